/*
 * Runnable used when track info cannot be fetched: it removes the getting-track-info dialog from
 * the outer player and shows a long toast with the unable_to_get_track_info message.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1576901223_d7cf189df6_TrackInfoError
  implements Runnable
{
  final Audioplayer_1576901223_d7cf189df6 outer;

  Audioplayer_1576901223_d7cf189df6_TrackInfoError(Audioplayer_1576901223_d7cf189df6 player)
  {
    this.outer = player;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
    // Dialog 3 is dismissed first.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
