package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1576901223_d7cf189df6_TrackInfoError
  implements Runnable
{
  final Audioplayer_1576901223_d7cf189df6 this$0;

  Audioplayer_1576901223_d7cf189df6_TrackInfoError(Audioplayer_1576901223_d7cf189df6 paramAudioplayer)
  {
    this.this$0 = paramAudioplayer;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is dismissed first.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
