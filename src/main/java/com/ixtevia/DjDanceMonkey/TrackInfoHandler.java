/*
 * Applies a track-info callback for one AudioItem: it closes the progress dialog, clears the
 * pending track, copies the item's url and title plus any artist, album and genre into the
 * activity, refreshes the display, marks the track ready, stops playback and opens the track-info
 * dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class TrackInfoHandler implements TrackInfoListener {

    final Audioplayer_1576900326_a8b9e70001 activity;
    final AudioItem item;

    TrackInfoHandler(Audioplayer_1576900326_a8b9e70001 owner, AudioItem i) {
        activity = owner;
        item = i;
    } // TrackInfoHandler

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1576900326_a8b9e70001.clearPendingTrack(activity);
        activity.url = item.url;
        // A null trackInfo blanks artist, album and genre, so no values from the previous track
        // stay on screen.
        if (trackInfo != null) {
            activity.artist = trackInfo.artist;
            activity.album = trackInfo.album;
            activity.genre = trackInfo.genre;
        } // if
        else {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        } // else
        // No cover URL comes from this callback, so it is always reset.
        activity.coverUrl = "";
        activity.title = item.title; // we know the title
        Audioplayer_1576900326_a8b9e70001.refreshTrackDisplay(activity);
        activity.trackReady = true;
        Audioplayer_1576900326_a8b9e70001.stopCurrentTrack(activity);
        activity.showDialog(Audioplayer.DIALOG_TRACK_INFO);

    } // onTrackInfo

} // TrackInfoHandler
