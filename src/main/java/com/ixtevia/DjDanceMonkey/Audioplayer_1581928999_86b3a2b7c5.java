/*
 * Player screen that fills in the base Audioplayer's hooks. The manager hooks forward to this
 * screen's playlist manager, and the factory hooks create the four track-info helper classes bound
 * to this instance. Those helpers write the info fields below and call back through the static
 * bridges at the end, each of which forwards to one base-class method on the given player.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1581928999_86b3a2b7c5_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1581928999_86b3a2b7c5 extends Audioplayer {
    /**
     * Written by the audio-info listener when a load fails as not-audio or with an I/O error.
     */
    String errorMessage;
    /**
     * The info fields are filled by the track-info listener and the without-fetch runnable, then
     * read by applyTrackInfo.
     */
    String infoLocation;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    /**
     * Raised by both track-info helpers just before the dialog is shown.
     */
    boolean infoDialogRequested;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1581928999_86b3a2b7c5_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1581928999_86b3a2b7c5_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1581928999_86b3a2b7c5_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1581928999_86b3a2b7c5_TrackInfoError(this);
    }

    /**
     * Passes the item captured by the listener along with the fetched info.
     */
    static void handleAudioInfo(Audioplayer_1581928999_86b3a2b7c5 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1581928999_86b3a2b7c5 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1581928999_86b3a2b7c5 player) {
        // The fourth and fifth arguments are always null, so this screen never fills those slots
        // of showTrackInfoFields.
        player.showTrackInfoFields(player.infoTitle, player.infoArtist, player.infoAlbum, null, null, player.infoComment, player.infoDescription);
    }

    static void refreshPlayerState(Audioplayer_1581928999_86b3a2b7c5 player) {
        player.finishTrackInfoFetch();
    }
}
