/*
 * Binds one player screen to Audioplayer_1576900508_9329d00da1_PlaylistManager and to its own
 * track-info callbacks. The overridden hooks forward playlist calls to that manager's static
 * methods and build each callback around this instance. The callbacks write the string fields and
 * update_ui directly, then call the static helpers here, which pass straight through to the
 * Audioplayer methods. applyTrackInfo reads title, artist, album and link_url, so a callback must
 * set them before calling it.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900508_9329d00da1_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900508_9329d00da1 extends Audioplayer {
    /**
     * Written only from the audio-info listener's onError; starts as null.
     */
    String errorMessage;
    String album_art;
    String artist;
    String title;
    String album;
    String album_art_url;
    String link_url;
    /**
     * Set to true by the track-info callbacks after the fields have been pushed to the view;
     * nothing in this class sets it back to false.
     */
    boolean update_ui;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900508_9329d00da1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900508_9329d00da1_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900508_9329d00da1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900508_9329d00da1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1576900508_9329d00da1_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1576900508_9329d00da1_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1576900508_9329d00da1_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1576900508_9329d00da1_TrackInfoError(this);
    }

    /**
     * Static entry point for the audio-info listener; the item passed is the one that listener was
     * built with.
     */
    static void handleAudioInfo(Audioplayer_1576900508_9329d00da1 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1576900508_9329d00da1 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1576900508_9329d00da1 player) {
        // The three middle slots are always null, so album_art and album_art_url, though set by
        // the callbacks, never reach this call.
        player.showTrackInfoFields(player.title, player.artist, player.album, null, null, null, player.link_url);
    }

    static void refreshPlayerState(Audioplayer_1576900508_9329d00da1 player) {
        player.finishTrackInfoFetch();
    }
}
