/*
 * Fills an Audioplayer_1576900409_9740a11c9b's track fields from an AudioItem alone and opens its
 * track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Runnable to show track without track info.
 */
final class ShowTrackWithoutInfoRunnable implements Runnable {
	final AudioItem item;
	final Audioplayer_1576900409_9740a11c9b outer;	


	ShowTrackWithoutInfoRunnable(Audioplayer_1576900409_9740a11c9b audio, AudioItem audioItem) {
		this.outer = audio;
		this.item  = audioItem;
	};
	
	/**
	 * Used when no track info is available. Only the title and url come from the item, and every
	 * other field is blanked before showing the info dialog.
	 */
	@Override
	public final void run() {
		// Dismiss the wait dialog (id 3).
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		// hideProgress and updateControls run first, before any track field changes.
		outer.hideProgress();
		outer.updateControls();

		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackUrl = item.url;
		// updateTrackInfo runs only after all six fields are set, so it never shows the previous
		// track's values.
		outer.updateTrackInfo();
						
		outer.showingTrackInfo = true;

		// Show the info dialog (id 2).
		outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);

	}
}
