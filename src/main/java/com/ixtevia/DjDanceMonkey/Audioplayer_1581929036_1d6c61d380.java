/*
 * Plugs one playlist manager and four per-item callback objects into the shared Audioplayer base.
 * The first four overrides send playlist loading, the action prefix and the stored playlist to
 * static calls on the manager class. The four factories give the base fresh callbacks bound to
 * this activity. Those callbacks write into the package-visible fields below and then reach the
 * base through the static helpers at the end. Every track field must be set before applyTrackInfo
 * runs, because it reads them all in one call.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1581929036_1d6c61d380_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1581929036_1d6c61d380 extends Audioplayer {
    /**
     * Written only by the audio info listener's onError for the two recorded statuses; it holds
     * the latest such message until another replaces it.
     */
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    /**
     * Set to true by both display paths, after applyTrackInfo has pushed the fields.
     */
    boolean trackInfoReady;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1581929036_1d6c61d380_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1581929036_1d6c61d380_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1581929036_1d6c61d380_PlaylistManager.getPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581929036_1d6c61d380_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1581929036_1d6c61d380_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1581929036_1d6c61d380_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1581929036_1d6c61d380_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1581929036_1d6c61d380_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1581929036_1d6c61d380 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1581929036_1d6c61d380 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1581929036_1d6c61d380 player) {
        // Argument order is title, artist, album, null, genre, comment, description. With a null
        // lookup result the call becomes (item.title, "", "", null, "", "", item.description).
        player.showTrackInfoFields(player.trackTitle, player.trackArtist, player.trackAlbum, null, player.trackGenre, player.trackComment, player.trackDescription);
    }

    static void refreshPlayerState(Audioplayer_1581929036_1d6c61d380 player) {
        player.finishTrackInfoFetch();
    }
}
