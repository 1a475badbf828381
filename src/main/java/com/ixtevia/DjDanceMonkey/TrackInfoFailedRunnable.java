/*
 * Runnable for a failed track info lookup on owner: closes the waiting dialog and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1576900725_936c653a1a owner;

    TrackInfoFailedRunnable( Audioplayer_1576900725_936c653a1a audioplayer)
    {
        owner = audioplayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
