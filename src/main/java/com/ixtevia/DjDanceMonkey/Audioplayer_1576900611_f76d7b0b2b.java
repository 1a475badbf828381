/*
 * Binds the 0611 player screen to AudioplayerPlaylistManager and to its named callback classes,
 * each built around this instance by an overridden factory hook. The info fields and
 * trackInfoReady are state shared with those callbacks. refreshTrackState pushes the info fields
 * to the view, while the other three helpers pass straight through to Audioplayer's fetch and
 * audio-info methods.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager AudioplayerPlaylistManager and
 * its own track-info classes.
 */
public class Audioplayer_1576900611_f76d7b0b2b extends Audioplayer {
    String audioInfoStatusMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoNotes;
    String infoUri;
    boolean trackInfoReady;

    @Override
    protected Intent managerLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return new AudioInfoCallback(this, item);
    }

    @Override
    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return new ShowTrackInfoTask(this, item);
    }

    @Override
    protected Runnable newTrackInfoError() {
        return new TrackInfoErrorTask(this);
    }

    /**
     * An instance method, unlike the static helpers of the sibling players, so a callback calls it
     * on the player directly.
     */
    void handleAudioInfo(AudioItem item, AudioInfo audioInfo) {
        deliverAudioInfo(item, audioInfo);
    }

    void clearTrackState() {
        cancelTrackInfoFetch();
    }

    void refreshTrackState() {
        // Slot four is always null, and infoGenre, infoNotes and infoUri fill the last three, so
        // these fields must be assigned before this call.
        showTrackInfoFields(infoTitle, infoArtist, infoAlbum, null, infoGenre, infoNotes, infoUri);
    }

    void resetPlaybackState() {
        finishTrackInfoFetch();
    }
}
