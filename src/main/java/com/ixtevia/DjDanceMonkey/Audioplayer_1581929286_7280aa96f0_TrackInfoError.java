/*
 * Failure runnable: it removes the progress dialog and shows a long toast saying track info could
 * not be fetched.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1581929286_7280aa96f0_TrackInfoError implements Runnable {
	final Audioplayer_1581929286_7280aa96f0 outer;

	Audioplayer_1581929286_7280aa96f0_TrackInfoError(Audioplayer_1581929286_7280aa96f0 player) {
		outer = player;
	}

	@Override
	public final void run() {
		// Neither the info fields nor trackInfoUpdated change on this path.
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed first, so the toast is not hidden behind it.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
