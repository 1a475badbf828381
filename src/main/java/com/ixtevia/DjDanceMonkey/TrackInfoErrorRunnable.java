/*
 * Runnable that removes the getting-track-info dialog and shows a long toast, using the activity
 * as context, saying the track info could not be got.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1576900326_a8b9e70001 activity;

    TrackInfoErrorRunnable(Audioplayer_1576900326_a8b9e70001 owner) {
        activity = owner;
    } // TrackInfoErrorRunnable

    @Override
    public final void run() {

        activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    } // run

} // TrackInfoErrorRunnable
