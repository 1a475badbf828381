/*
 * Runnable for the failed track-info case; run uses removeDialog so a later showDialog with that
 * id builds the dialog anew.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

/**
 * Failure path: drops dialog 3 and shows a toast instead of the track info dialog.
 */
final class Audioplayer_1581929036_1d6c61d380_TrackInfoError
      implements Runnable {
    final Audioplayer_1581929036_1d6c61d380 outer;

    Audioplayer_1581929036_1d6c61d380_TrackInfoError(final Audioplayer_1581929036_1d6c61d380 activity) {
      outer = activity;
    }
    
    @Override
    public final void run() {
      // Unlike the success paths, it calls neither dismissProgress nor refreshPlayerState and
      // leaves every track field as it was.
      outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
      Toast.makeText(outer,
                     R.string.unable_to_get_track_info,
                     Toast.LENGTH_LONG).show();
    }
  }
