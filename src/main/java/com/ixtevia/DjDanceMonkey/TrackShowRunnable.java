package com.ixtevia.DjDanceMonkey;

/**
 * Same update as TrackInfoHandler without fetched info: artist, album and genre are always
 * blanked, and the current track stops first.
 */
final class TrackShowRunnable implements Runnable {

    final AudioplayerActivity activity;
    final AudioItem item;

    TrackShowRunnable(AudioplayerActivity owner, AudioItem i) {
        activity = owner;
        item = i;
    } // TrackShowRunnable

    @Override
    public final void run() {

        activity.removeDialog(3);
        AudioplayerActivity.clearPendingTrack(activity);
        AudioplayerActivity.stopCurrentTrack(activity);
        activity.url = item.url;
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.coverUrl = "";
        activity.title = item.title; // we know the title
        AudioplayerActivity.refreshTrackDisplay(activity);
        activity.trackReady = true;
        activity.showDialog(2);

    } // run

} // TrackShowRunnable
