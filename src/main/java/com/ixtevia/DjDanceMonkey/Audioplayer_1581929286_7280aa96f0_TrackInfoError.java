package com.ixtevia.DjDanceMonkey;

import android.widget.Toast;

final class Audioplayer_1581929286_7280aa96f0_TrackInfoError implements Runnable {
	final Audioplayer_1581929286_7280aa96f0 this$0;

	Audioplayer_1581929286_7280aa96f0_TrackInfoError(Audioplayer_1581929286_7280aa96f0 audioplayer_1581929286_7280aa96f0) {
		this$0 = audioplayer_1581929286_7280aa96f0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// The value 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so the toast is not hidden
		// behind it.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
