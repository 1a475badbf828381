/*
 * Ties the shared Audioplayer base to Audioplayer_1576900796_05b0108246_PlaylistManager and to its
 * own callback classes. Loading, the action prefix and the current playlist go through static
 * methods of that service, so the playlist outlives this screen in the service's static field.
 * Each factory override builds a fresh callback bound to this screen and, for three of them, to an
 * item. The static helpers take the screen as a parameter so callback classes can drive it, and
 * forward to inherited methods that end the fetch or push the info fields into the view.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900796_05b0108246_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900796_05b0108246 extends Audioplayer {
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean showingInfoDialog;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900796_05b0108246_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900796_05b0108246_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900796_05b0108246_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900796_05b0108246_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new AudioItemLoadCallback(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new AudioItemInfoCallback(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new AudioItemDisplayTask(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new AudioItemErrorTask(this);
    }

    static void handleAudioInfo(Audioplayer_1576900796_05b0108246 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1576900796_05b0108246 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1576900796_05b0108246 player) {
        // Null fills the fourth position, where the 0725 screen passes a year, and infoGenre goes
        // fifth.
        player.showTrackInfoFields(player.infoTitle, player.infoArtist, player.infoAlbum, null, player.infoGenre, player.infoComment, player.infoPath);
    }

    static void refreshPlayerState(Audioplayer_1576900796_05b0108246 player) {
        player.finishTrackInfoFetch();
    }
}
