/*
 * Runnable run when track info cannot be fetched: it removes the progress dialog and shows a long
 * toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

// Runnable reporting that track info could not be fetched


final class Audioplayer_1581929117_53832b3886_TrackInfoError implements Runnable
{
	final Audioplayer_1581929117_53832b3886 outer;

    Audioplayer_1581929117_53832b3886_TrackInfoError(Audioplayer_1581929117_53832b3886 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run() 
    {
        outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        // The info fields and showingTrackInfo are left untouched.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
