/*
 * Player activity whose playlist calls go to its own manager class, using getPrefix,
 * getLoadedPlaylist and setLoadedPlaylist. Its factories return track-info callbacks bound to this
 * activity. Those callbacks set the info fields below, including a comment taken from the lookup
 * result. They then use the static helpers to reach deliverAudioInfo, cancelTrackInfoFetch,
 * showTrackInfoFields and finishTrackInfoFetch. All fields read by applyTrackInfo must be set
 * before it is called.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1581929117_53832b3886_PlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1581929117_53832b3886 extends Audioplayer {
    /**
     * Set only from the audio info listener's onError for the two recorded codes.
     */
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoExtra;
    String infoDescription;
    boolean showingTrackInfo;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1581929117_53832b3886_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1581929117_53832b3886_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1581929117_53832b3886_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581929117_53832b3886_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new Audioplayer_1581929117_53832b3886_AudioInfoListener(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1581929117_53832b3886_TrackInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new Audioplayer_1581929117_53832b3886_TrackInfoWithoutFetch(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new Audioplayer_1581929117_53832b3886_TrackInfoError(this);
    }

    static void handleAudioInfo(Audioplayer_1581929117_53832b3886 player, AudioItem item, AudioInfo audioInfo) {
        player.deliverAudioInfo(item, audioInfo);
    }

    static void dismissProgress(Audioplayer_1581929117_53832b3886 player) {
        player.cancelTrackInfoFetch();
    }

    static void applyTrackInfo(Audioplayer_1581929117_53832b3886 player) {
        // Both the fourth and fifth slots are null, so only title, artist, album, comment and
        // description reach the view; a null result gives (item.title, "", "", null, null, "",
        // item.description).
        player.showTrackInfoFields(player.infoTitle, player.infoArtist, player.infoAlbum, null, null, player.infoComment, player.infoDescription);
    }

    static void refreshPlayerState(Audioplayer_1581929117_53832b3886 player) {
        player.finishTrackInfoFetch();
    }
}
