/*
 * Ties the shared Audioplayer base to Audioplayer_1576901223_d7cf189df6_PlaylistManager, whose
 * prefix method is getPackagePrefix, and to its own callback classes. Loading, the action prefix
 * and the current playlist are delegated to that service's static methods, so the playlist is kept
 * there rather than on this screen. Each factory override returns a fresh callback bound to this
 * screen and, for three of them, to the item. The static helpers take the screen as an argument so
 * package classes can drive it, and they forward to inherited methods.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576901223_d7cf189df6_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576901223_d7cf189df6 extends Audioplayer {
    String downloadErrorMessage;
    String title;
    String artist;
    String album;
    String genre;
    String comment;
    String trackUrl;
    boolean needsRefresh;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576901223_d7cf189df6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576901223_d7cf189df6_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576901223_d7cf189df6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576901223_d7cf189df6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1576901223_d7cf189df6_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1576901223_d7cf189df6_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1576901223_d7cf189df6_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1576901223_d7cf189df6_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1576901223_d7cf189df6 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1576901223_d7cf189df6 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1576901223_d7cf189df6 player) {
        // The fourth position gets null and genre the fifth, matching the c22ee8cb28 screen, and
        // comment and trackUrl fill the last two.
        player.showTrackInfoFields(player.title, player.artist, player.album, null, player.genre, player.comment, player.trackUrl);
    }

    static void refreshPlayerState(Audioplayer_1576901223_d7cf189df6 player) {
        player.finishTrackInfoFetch();
    }
}
