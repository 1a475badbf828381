/*
 * Binds the shared Audioplayer screen to one playlist service and one set of helper classes. Each
 * overridden factory either calls a static method of
 * Audioplayer_1576900062_06e2df1724_PlaylistManager or builds a helper that holds this activity
 * and, except for the error runnable, an item. The helpers fill the prop fields and then call the
 * package-private methods below, which only forward to inherited Audioplayer methods.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900062_06e2df1724_PlaylistManager and
 * its own track-info classes.
 */
public class AudioplayerActivity extends Audioplayer {
    /**
     * Set by the audio info listener for two kinds of load error; each such error replaces the
     * previous message.
     */
    String lastErrorMessage;
    /**
     * The prop fields are filled by the track info helpers just before showPropertiesLayout reads
     * them, and they keep the last item's values until the next fill.
     */
    String propTitle;
    String propArtist;
    String propAlbum;
    String propGenre;
    String propComment;
    String propDescription;
    /**
     * Set to true by both track info helpers just before the properties dialog is shown; the
     * helpers never set it back.
     */
    boolean showingProperties;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900062_06e2df1724_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900062_06e2df1724_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900062_06e2df1724_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900062_06e2df1724_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new AudioplayerActivity_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new AudioplayerActivity_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new AudioplayerActivity_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new AudioplayerActivity_TrackInfoError(this);
    }

    /**
     * The helper classes reach inherited behaviour only through this and the other forwarding
     * methods below.
     */
    void handleAudioInfo(AudioItem item, AudioInfo audioInfo) {
        deliverAudioInfo(item, audioInfo);
    }

    void cancelTaskIfRunning() {
        cancelTrackInfoFetch();
    }

    void showPropertiesLayout() {
        // The fourth slot is always null, so this screen never passes a value for it.
        showTrackInfoFields(propTitle, propArtist, propAlbum, null, propGenre, propComment, propDescription);
    }

    void clearCurrentTask() {
        finishTrackInfoFetch();
    }
}
