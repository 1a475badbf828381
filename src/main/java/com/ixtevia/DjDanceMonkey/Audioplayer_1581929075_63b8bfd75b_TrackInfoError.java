package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1581929075_63b8bfd75b_TrackInfoError implements Runnable
{
    final Audioplayer_1581929075_63b8bfd75b audioplayer;

    Audioplayer_1581929075_63b8bfd75b_TrackInfoError(Audioplayer_1581929075_63b8bfd75b audioplayer1)
    {
        audioplayer = audioplayer1;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        // Duration 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
