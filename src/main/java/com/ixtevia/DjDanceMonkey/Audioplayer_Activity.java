/*
 * Player activity tied to the playlist manager class named in the imports of its calls. It builds
 * per-item callbacks that write into the fields below and then call the static helpers. Those
 * helpers forward to the base's deliverAudioInfo, cancelTrackInfoFetch, showTrackInfoFields and
 * finishTrackInfoFetch. The url field carries the item's url into the last display slot. All
 * fields must be set before applyTrackInfo reads them.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900458_b018958617_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_Activity extends Audioplayer {
    /**
     * Written only by the audio info listener's onError for the two kept codes.
     */
    String errorMessage;
    String title;
    String artist;
    String album;
    String genre;
    String comment;
    String url;
    boolean trackInfoLoaded;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900458_b018958617_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900458_b018958617_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900458_b018958617_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900458_b018958617_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_Activity_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_Activity_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_Activity_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_Activity_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_Activity player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_Activity player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_Activity player) {
        // Argument order is title, artist, album, null, genre, comment, url. A null result yields
        // (item.title, "", "", null, "", "", item.url).
        player.showTrackInfoFields(player.title, player.artist, player.album, null, player.genre, player.comment, player.url);
    }

    static void refreshPlayerState(Audioplayer_Activity player) {
        player.finishTrackInfoFetch();
    }
}
