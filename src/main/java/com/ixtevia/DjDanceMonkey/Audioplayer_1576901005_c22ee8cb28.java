/*
 * Ties the shared Audioplayer base to Audioplayer_1576901005_c22ee8cb28_PlaylistManager and the
 * four Audioplayer_1576901005_c22ee8cb28_ callback classes. Those callbacks hold this screen and
 * write its package-private fields. The audio-info listener stores an error message in
 * downloadError. The track-info listener and the no-fetch runnable fill the track fields, call
 * applyTrackInfo to show them and set trackInfoLoaded. The static helpers take the screen as an
 * argument so the callbacks can drive it, and they forward to inherited methods.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576901005_c22ee8cb28_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576901005_c22ee8cb28 extends Audioplayer {
    String downloadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    /**
     * Set true by both track-info paths just before the track dialog is shown; nothing shown here
     * sets it back to false.
     */
    boolean trackInfoLoaded;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576901005_c22ee8cb28_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576901005_c22ee8cb28_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576901005_c22ee8cb28_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576901005_c22ee8cb28_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1576901005_c22ee8cb28_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1576901005_c22ee8cb28_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1576901005_c22ee8cb28_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1576901005_c22ee8cb28_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1576901005_c22ee8cb28 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1576901005_c22ee8cb28 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1576901005_c22ee8cb28 player) {
        // This screen has no year field, so null fills the fourth position and trackGenre the
        // fifth.
        player.showTrackInfoFields(player.trackTitle, player.trackArtist, player.trackAlbum, null, player.trackGenre, player.trackComment, player.trackPath);
    }

    static void refreshPlayerState(Audioplayer_1576901005_c22ee8cb28 player) {
        player.finishTrackInfoFetch();
    }
}
