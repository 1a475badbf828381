/*
 * Ends a track info request in failure: the progress dialog goes and a long toast appears, while
 * the prop fields stay as they were.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class AudioplayerActivity_TrackInfoError implements Runnable {

final AudioplayerActivity outer;

AudioplayerActivity_TrackInfoError(AudioplayerActivity audioplayerActivity) {
this.outer = audioplayerActivity;
}

/**
 * Closes dialog 3 and shows a long toast instead of the properties dialog.
 */
@Override
public final void run() {
// removeDialog also drops the saved dialog instance, so it is built afresh next time.
this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
