package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

/**
 * Failure path: drops dialog 3 and shows a toast instead of the track info dialog.
 */
final class Audioplayer_1581929036_1d6c61d380_TrackInfoError
      implements Runnable {
    final Audioplayer_1581929036_1d6c61d380 this$0;

    Audioplayer_1581929036_1d6c61d380_TrackInfoError(final Audioplayer_1581929036_1d6c61d380 activity) {
      this$0 = activity;
    }
    
    @Override
    public final void run() {
      this$0.removeDialog(3);
      Toast.makeText(this$0,
                     R.string.unable_to_get_track_info,
                     Toast.LENGTH_LONG).show();
    }
  }
