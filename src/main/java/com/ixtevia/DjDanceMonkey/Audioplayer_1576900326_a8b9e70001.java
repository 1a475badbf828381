/*
 * Binds the shared Audioplayer screen to Audioplayer_1576900326_a8b9e70001_PlaylistManager through
 * static calls and to its own helper classes. Each factory builds a helper that holds this player
 * and, except for the error runnable, the item. The static methods below take the player as an
 * argument and forward to inherited Audioplayer methods, so helpers can reach those methods
 * through the class. refreshTrackDisplay reads the player's title, artist, album, genre and url
 * fields, so they must be set before it runs.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900326_a8b9e70001_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900326_a8b9e70001 extends Audioplayer {
    String errorMessage;
    /**
     * Read by refreshTrackDisplay into the last slot.
     */
    String url;
    String artist;
    String album;
    String genre;
    String coverUrl;
    /**
     * Read by refreshTrackDisplay into the first slot, even though it is declared last.
     */
    String title;
    boolean trackReady;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900326_a8b9e70001_PlaylistManager.loadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900326_a8b9e70001_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900326_a8b9e70001_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900326_a8b9e70001_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new TrackDownloadListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new TrackInfoHandler(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new TrackShowRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new TrackInfoErrorRunnable(this);
    }

    /**
     * Static, so the player is passed explicitly; this and the three below each forward to exactly
     * one inherited method.
     */
    static void applyAudioInfo(Audioplayer_1576900326_a8b9e70001 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void clearPendingTrack(Audioplayer_1576900326_a8b9e70001 player) {
        player.cancelTrackInfoFetch();
    }

    static void refreshTrackDisplay(Audioplayer_1576900326_a8b9e70001 player) {
        // The fourth and sixth slots are always null, so this screen never supplies those two
        // values.
        player.showTrackInfoFields(player.title, player.artist, player.album, null, player.genre, null, player.url);
    }

    static void stopCurrentTrack(Audioplayer_1576900326_a8b9e70001 player) {
        player.finishTrackInfoFetch();
    }
}
