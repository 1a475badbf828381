/*
 * Runnable that reports a failed track-info lookup on the 0508 player by closing its
 * getting-track-info dialog and showing a long toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

/**
 * Toast needs a thread with a Looper, so this must be run on the UI thread.
 */
final class Audioplayer_1576900508_9329d00da1_TrackInfoError implements Runnable {

    @Override
    public final void run()
            {
                // The player's track fields are left untouched on this path.
                outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
                Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }

    Audioplayer_1576900508_9329d00da1_TrackInfoError(Audioplayer_1576900508_9329d00da1 audioplayer) {
      outer = audioplayer;
    }

     /**
      * Serves as both the dialog owner and the toast Context.
      */
     final Audioplayer_1576900508_9329d00da1 outer;
}
