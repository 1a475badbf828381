/*
 * Binds the shared Audioplayer screen to Audioplayer_1576900409_9740a11c9b_PlaylistManager and to
 * its own helper classes. Playlist calls go to static methods of that service, and the factories
 * build helpers that hold this activity and, except for the error runnable, an item. The helpers
 * fill the track fields and then call the forwarding methods below, each of which calls one
 * inherited Audioplayer method. updateTrackInfo reads the track fields, so they must be filled
 * first.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900409_9740a11c9b_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900409_9740a11c9b extends Audioplayer {
    /**
     * Holds an error message for the activity; nothing in this class writes it.
     */
    String errorMessage;
    /**
     * The track fields are read by updateTrackInfo in this order: title, artist, album, then
     * genre, comment and url after a null slot.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    /**
     * A flag with no reader or writer in this class.
     */
    boolean showingTrackInfo;

    @Override
    protected Intent managerLoadIntent(String filename) {
        // The intent carries a zero age limit, so a cached playlist of any age is accepted.
        return Audioplayer_1576900409_9740a11c9b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900409_9740a11c9b_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        // Returns the service's static playlist, which may be null before any load.
        return Audioplayer_1576900409_9740a11c9b_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900409_9740a11c9b_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new AudioItemDownloadListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new TrackInfoDialogListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new ShowTrackWithoutInfoRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1576900409_9740a11c9b_TrackInfoError(this);
    }

    void handleDownloadResult(AudioItem item, AudioInfo audioInfo) {
        deliverAudioInfo(item, audioInfo);
    }

    void hideProgress() {
        cancelTrackInfoFetch();
    }

    void updateTrackInfo() {
        // The fourth slot is always null here.
        showTrackInfoFields(trackTitle, trackArtist, trackAlbum, null, trackGenre, trackComment, trackUrl);
    }

    void updateControls() {
        finishTrackInfoFetch();
    }
}
