/*
 * Failure runnable for the track-info request: run drops the progress dialog and shows a long
 * toast with the unable_to_get_track_info text.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1581929075_63b8bfd75b_TrackInfoError implements Runnable
{
    final Audioplayer_1581929075_63b8bfd75b audioplayer;

    Audioplayer_1581929075_63b8bfd75b_TrackInfoError(Audioplayer_1581929075_63b8bfd75b player)
    {
        audioplayer = player;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        // No info field and no fetch state on the player is changed here.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
