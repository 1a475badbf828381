package com.ixtevia.DjDanceMonkey;

/**
 * Fills the activity's track fields from fetched info, or blanks them when none arrived, so values
 * from the previous track never remain.
 */
final class TrackInfoHandler implements TrackInfoListener {

    final AudioplayerActivity activity;
    final AudioItem item;

    TrackInfoHandler(AudioplayerActivity owner, AudioItem i) {
        activity = owner;
        item = i;
    } // TrackInfoHandler

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        activity.removeDialog(3);
        AudioplayerActivity.clearPendingTrack(activity);
        activity.url = item.url;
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
        activity.coverUrl = "";
        // The title comes from the item even when track info has one.
        activity.title = item.title; // we know the title
        AudioplayerActivity.refreshTrackDisplay(activity);
        activity.trackReady = true;
        AudioplayerActivity.stopCurrentTrack(activity);
        activity.showDialog(2);

    } // onTrackInfo

} // TrackInfoHandler
