/*
 * Reports that track info could not be fetched: it dismisses the owner's progress dialog and shows
 * a long toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
    final Audioplayer_1576900611_f76d7b0b2b owner;

    TrackInfoErrorTask(Audioplayer_1576900611_f76d7b0b2b activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
