package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class AudioItemErrorTask implements Runnable {
	final Audioplayer_1576900796_05b0108246 audioplayer;

	AudioItemErrorTask(final Audioplayer_1576900796_05b0108246 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		this.audioplayer.removeDialog(3);

		// A duration of 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this.audioplayer
				, R.string.unable_to_get_track_info
				, 1).show();
	}
}
