/*
 * Player activity that binds its own playlist manager and track-info callbacks to the Audioplayer
 * base. Playlist loading and storage go to static methods on the manager, and the factories hand
 * the base callbacks that hold this activity. The callbacks fill the info fields below, shaped
 * around year and a location taken from the item's url. They then call the static helpers, which
 * forward to deliverAudioInfo, cancelTrackInfoFetch, showTrackInfoFields and finishTrackInfoFetch.
 * applyTrackInfo reads every info field at once, so they must be filled before it runs.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1581929075_63b8bfd75b_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1581929075_63b8bfd75b extends Audioplayer {
    /**
     * Set only by the audio info listener's onError for the two recorded statuses; other statuses
     * leave the last message in place.
     */
    String audioInfoError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoLocation;
    /**
     * Becomes true in both display paths once the fields have been applied.
     */
    boolean infoDialogVisible;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1581929075_63b8bfd75b_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1581929075_63b8bfd75b_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1581929075_63b8bfd75b_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581929075_63b8bfd75b_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1581929075_63b8bfd75b_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1581929075_63b8bfd75b_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1581929075_63b8bfd75b_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1581929075_63b8bfd75b_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1581929075_63b8bfd75b player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1581929075_63b8bfd75b player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1581929075_63b8bfd75b player) {
        // Argument order is title, artist, album, year, null, comment, location. With a null
        // lookup result this becomes (item.title, "", "", "", null, "", item.url).
        player.showTrackInfoFields(player.infoTitle, player.infoArtist, player.infoAlbum, player.infoYear, null, player.infoComment, player.infoLocation);
    }

    static void refreshPlayerState(Audioplayer_1581929075_63b8bfd75b player) {
        player.finishTrackInfoFetch();
    }
}
