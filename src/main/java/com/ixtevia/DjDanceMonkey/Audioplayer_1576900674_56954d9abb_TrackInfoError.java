/*
 * Runnable that reports a failed track lookup on the 0674 player by closing its getting-track-info
 * dialog and showing the unable_to_get_track_info text as a long toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

/**
 * Reports that the track information could not be obtained.&nbsp;
 * 
 */
final class Audioplayer_1576900674_56954d9abb_TrackInfoError implements Runnable {
    Audioplayer_1576900674_56954d9abb_TrackInfoError(final Audioplayer_1576900674_56954d9abb activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        // Only dialog 3 is removed, and the track fields keep their values.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

    /**
     * Dialog owner and toast Context.
     */
    private final Audioplayer_1576900674_56954d9abb activity;
}
