/*
 * Player activity connected to its own playlist manager through getCurrentPlaylist and
 * setCurrentPlaylist. It supplies track-info callbacks that carry this activity and one item. The
 * callbacks fill the info fields below, with a genre from the lookup and a path from the item's
 * url. They then call the static helpers, which forward to the base's fetch and display methods.
 * applyTrackInfo reads all fields in one call, so they must be set first.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1581929286_7280aa96f0_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1581929286_7280aa96f0 extends Audioplayer {
    /**
     * Written only by the audio info listener's onError, for the two recorded statuses.
     */
    String trackInfoMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    /**
     * Set to true by both display paths after the fields are applied.
     */
    boolean trackInfoUpdated;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1581929286_7280aa96f0_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1581929286_7280aa96f0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1581929286_7280aa96f0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581929286_7280aa96f0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1581929286_7280aa96f0_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1581929286_7280aa96f0_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1581929286_7280aa96f0_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1581929286_7280aa96f0_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1581929286_7280aa96f0 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1581929286_7280aa96f0 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1581929286_7280aa96f0 player) {
        // Argument order is title, artist, album, null, genre, comment, path. A null result gives
        // (item.title, "", "", null, "", "", item.url).
        player.showTrackInfoFields(player.infoTitle, player.infoArtist, player.infoAlbum, null, player.infoGenre, player.infoComment, player.infoPath);
    }

    static void refreshPlayerState(Audioplayer_1581929286_7280aa96f0 player) {
        player.finishTrackInfoFetch();
    }
}
