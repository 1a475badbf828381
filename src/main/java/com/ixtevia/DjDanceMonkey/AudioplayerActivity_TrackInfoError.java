package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class AudioplayerActivity_TrackInfoError implements Runnable {

final AudioplayerActivity this$0;

AudioplayerActivity_TrackInfoError(AudioplayerActivity audioplayerActivity) {
this.this$0 = audioplayerActivity;
}

/**
 * Closes dialog 3 and shows a long toast instead of the properties dialog.
 */
@Override
public final void run() {
this.this$0.removeDialog(3);
Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
}
}
