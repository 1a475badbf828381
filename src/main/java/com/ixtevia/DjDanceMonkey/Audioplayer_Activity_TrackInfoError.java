package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_Activity_TrackInfoError implements Runnable {
	final Audioplayer_Activity owner;
	
	Audioplayer_Activity_TrackInfoError(Audioplayer_Activity activity) {
		this.owner = activity;
	}
	
	public final void run() {
		this.owner.removeDialog(3);
		// The duration argument 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}
}
