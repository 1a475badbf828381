/*
 * Handles a failed track-info fetch by closing the getting-info dialog and showing a long toast,
 * leaving the player's track fields and trackInfoLoaded unchanged.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1576901005_c22ee8cb28_TrackInfoError
  implements Runnable
{
  final Audioplayer_1576901005_c22ee8cb28 outer;

  Audioplayer_1576901005_c22ee8cb28_TrackInfoError(Audioplayer_1576901005_c22ee8cb28 player)
  {
    this.outer = player;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
