/*
 * Failure runnable that removes the progress dialog and shows a long toast that track info is
 * unavailable, touching no field.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_Activity_TrackInfoError implements Runnable {
	final Audioplayer_Activity owner;
	
	Audioplayer_Activity_TrackInfoError(Audioplayer_Activity activity) {
		this.owner = activity;
	}
	
	public final void run() {
		this.owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
