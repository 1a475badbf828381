/*
 * Runnable for the player it holds: it closes that player's getting-track-info progress dialog and
 * shows the unable_to_get_track_info string as a long toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class AudioItemErrorTask implements Runnable {
	final Audioplayer_1576900796_05b0108246 audioplayer;

	AudioItemErrorTask(final Audioplayer_1576900796_05b0108246 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		this.audioplayer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);

		Toast.makeText(this.audioplayer
				, R.string.unable_to_get_track_info
				, Toast.LENGTH_LONG).show();
	}
}
