/*
 * Binds the shared Audioplayer screen to Audioplayer_Service_PlaylistManager and to its own helper
 * classes. The factories return helpers that hold this activity and, except for the error
 * runnable, an item. The helpers write the trackInfo fields and then call the forwarding methods
 * below, which pass straight on to inherited Audioplayer methods. updateTrackInfoViews reads the
 * fields, so they must be set before it runs.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_Service_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900258_64f54a0b0a extends Audioplayer {
    /**
     * Written by the audio info listener for two error statuses only; a later such error replaces
     * it.
     */
    String audioInfoError;
    /**
     * The trackInfo fields are written by the helpers right before updateTrackInfoViews reads
     * them, and they hold the last shown item until the next fill.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    /**
     * Filled from the item's url and shown in the last slot of showTrackInfoFields.
     */
    String trackInfoUrl;
    /**
     * Only ever set to true by the helpers, just before the info dialog opens.
     */
    boolean trackInfoShown;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_Service_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_Service_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_Service_PlaylistManager.getSharedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_Service_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1576900258_64f54a0b0a_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1576900258_64f54a0b0a_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1576900258_64f54a0b0a_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1576900258_64f54a0b0a_TrackInfoError(this);
    }

    /**
     * Forwarding methods for the helper classes; each calls exactly one inherited method.
     */
    void handleAudioInfo(AudioItem item, AudioInfo audioInfo) {
        deliverAudioInfo(item, audioInfo);
    }

    void dismissTrackInfoProgress() {
        cancelTrackInfoFetch();
    }

    void updateTrackInfoViews() {
        // The fourth slot is always null here.
        showTrackInfoFields(trackInfoTitle, trackInfoArtist, trackInfoAlbum, null, trackInfoGenre, trackInfoComment, trackInfoUrl);
    }

    void prepareTrackInfoDialog() {
        finishTrackInfoFetch();
    }
}
