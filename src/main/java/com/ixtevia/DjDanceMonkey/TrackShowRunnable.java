/*
 * Runnable that shows a track using only what the AudioItem carries, with artist, album, genre and
 * cover blank. It does the same steps as TrackInfoHandler with no info, except it stops the
 * current track before setting the fields.
 */
package com.ixtevia.DjDanceMonkey;

final class TrackShowRunnable implements Runnable {

    final Audioplayer_1576900326_a8b9e70001 activity;
    final AudioItem item;

    TrackShowRunnable(Audioplayer_1576900326_a8b9e70001 owner, AudioItem i) {
        activity = owner;
        item = i;
    } // TrackShowRunnable

    @Override
    public final void run() {

        activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1576900326_a8b9e70001.clearPendingTrack(activity);
        Audioplayer_1576900326_a8b9e70001.stopCurrentTrack(activity);
        activity.url = item.url;
        // Blanking these keeps the previous track's metadata from showing.
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.coverUrl = "";
        activity.title = item.title; // we know the title
        Audioplayer_1576900326_a8b9e70001.refreshTrackDisplay(activity);
        activity.trackReady = true;
        activity.showDialog(Audioplayer.DIALOG_TRACK_INFO);

    } // run

} // TrackShowRunnable
