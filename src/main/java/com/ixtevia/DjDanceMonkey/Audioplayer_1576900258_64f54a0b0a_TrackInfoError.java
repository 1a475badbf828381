/*
 * Failure path of a track info request: the progress dialog is taken down and a long toast is
 * shown, leaving the trackInfo fields untouched.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1576900258_64f54a0b0a_TrackInfoError implements java.lang.Runnable {
final Audioplayer_1576900258_64f54a0b0a activity;

Audioplayer_1576900258_64f54a0b0a_TrackInfoError(Audioplayer_1576900258_64f54a0b0a activity) {
  this.activity = activity;
}

/**
 * Gives up on track info: the progress dialog is removed and a long toast is shown instead of the
 * info dialog.
 */
@Override
public final void run() {
  activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO); // "getting track info" dialog
  // The toast is tied to the activity as its context, and no info dialog follows.
  Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}

}
