package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1576901005_c22ee8cb28_TrackInfoError
  implements Runnable
{
  final Audioplayer_1576901005_c22ee8cb28 outer;

  Audioplayer_1576901005_c22ee8cb28_TrackInfoError(Audioplayer_1576901005_c22ee8cb28 paramAudioplayer_Activity)
  {
    this.outer = paramAudioplayer_Activity;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
