/*
 * Ties the shared Audioplayer base to one playlist-manager service and one set of track-info
 * callbacks. The manager overrides hand intent creation, the action prefix and the current
 * playlist to static methods of Audioplayer_1576900725_936c653a1a_PlaylistManager, so the playlist
 * is kept there rather than on this screen. Each factory override returns a new object bound to
 * this screen and, where one is given, to the item. The static helpers below forward to inherited
 * methods and read the package-private track fields.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576900725_936c653a1a_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900725_936c653a1a extends Audioplayer {
    String errorMessage;
    String title;
    String artist;
    String album;
    String year;
    String comment;
    String url;
    boolean infoReady;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576900725_936c653a1a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576900725_936c653a1a_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576900725_936c653a1a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576900725_936c653a1a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new AudioInfoDownloadListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new TrackInfoFetchListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new TrackInfoFailedRunnable(this);
    }

    void applyDownloadResult(AudioItem item, AudioInfo audioInfo) {
        deliverAudioInfo(item, audioInfo);
    }

    static void resetTrackFields(Audioplayer_1576900725_936c653a1a player) {
        player.cancelTrackInfoFetch();
    }

    static void updateTrackView(Audioplayer_1576900725_936c653a1a player) {
        // Year goes in the fourth position and null in the fifth, while the sibling screens pass
        // null fourth and a genre fifth.
        player.showTrackInfoFields(player.title, player.artist, player.album, player.year, null, player.comment, player.url);
    }

    static void clearLoading(Audioplayer_1576900725_936c653a1a player) {
        player.finishTrackInfoFetch();
    }
}
