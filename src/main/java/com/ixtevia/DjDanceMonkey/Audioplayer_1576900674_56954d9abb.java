/*
 * Binds the 0674 player screen to Audioplayer_1576900674_56954d9abb_PlaylistManager and to its
 * four track-info callbacks. Factory hooks build each callback around this instance. The callbacks
 * write downloadError, the track fields and trackInfoLoaded directly, then use the static helpers
 * to reach the base Audioplayer. applyTrackInfo reads six track fields, so the track-info listener
 * sets all of them before calling it, then finishes the fetch and opens the track dialog.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900674_56954d9abb_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900674_56954d9abb extends Audioplayer {
    /**
     * Holds the last message the audio-info listener kept from an error; stays null until it
     * stores one.
     */
    String downloadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackGenre;
    String trackDescription;
    /**
     * Raised by the track-info listener after the fields reach the view; nothing in this class
     * lowers it.
     */
    boolean trackInfoLoaded;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900674_56954d9abb_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900674_56954d9abb_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900674_56954d9abb_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900674_56954d9abb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1576900674_56954d9abb_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1576900674_56954d9abb_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1576900674_56954d9abb_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1576900674_56954d9abb_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1576900674_56954d9abb player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1576900674_56954d9abb player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1576900674_56954d9abb player) {
        // trackYear and trackGenre fill slots four and five, and slot six is always null.
        // trackDescription goes last. The listener sets trackGenre to an empty string before each
        // call.
        player.showTrackInfoFields(player.trackTitle, player.trackArtist, player.trackAlbum, player.trackYear, player.trackGenre, null, player.trackDescription);
    }

    static void refreshPlayerState(Audioplayer_1576900674_56954d9abb player) {
        player.finishTrackInfoFetch();
    }
}
