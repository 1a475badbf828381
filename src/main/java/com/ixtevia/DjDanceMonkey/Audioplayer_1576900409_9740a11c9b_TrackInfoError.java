/*
 * Reports a failed track-info lookup for the 0409 player: it holds that player and, when run,
 * closes its DIALOG_GETTING_TRACK_INFO and shows the unable_to_get_track_info text as a long
 * toast.
 */
package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

/**
 * Runnable for missing track info.
 */
final class Audioplayer_1576900409_9740a11c9b_TrackInfoError implements Runnable {
	/**
	 * The player whose dialog is removed and which is the Context for the toast; set once by the
	 * constructor.
	 */
	final Audioplayer_1576900409_9740a11c9b outer;

	Audioplayer_1576900409_9740a11c9b_TrackInfoError(Audioplayer_1576900409_9740a11c9b audio) {
		this.outer = audio;
	};
	
	/**
	 * Only the wait dialog is removed. The track fields and the info dialog are left untouched.
	 */
	@Override
	public final void run() {
		// Error getting track info, dismiss the wait dialog (id 3).
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		
		// Display the 'unable to get track info' toast.
		Toast.makeText(outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
		
	}
}
