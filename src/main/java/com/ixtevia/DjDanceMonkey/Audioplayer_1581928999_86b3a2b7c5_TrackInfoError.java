/*
 * Failure path of the track-info fetch for this screen. It removes the progress dialog and shows a
 * long toast. Unlike the success paths, it neither calls dismissProgress nor touches the info
 * fields.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1581928999_86b3a2b7c5_TrackInfoError
    implements Runnable
{
    final Audioplayer_1581928999_86b3a2b7c5 outer;

    Audioplayer_1581928999_86b3a2b7c5_TrackInfoError(Audioplayer_1581928999_86b3a2b7c5 outer)
    {
        this.outer = outer;
    }

    /**
     * Removes dialog 3 and shows a toast saying the track info could not be fetched.
     */
    public final void run()
    {
        outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
