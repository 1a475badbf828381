/*
 * Fills an Audioplayer_1576900409_9740a11c9b's track fields from an AudioItem plus its tag, if
 * any, and opens the track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Listener for the retrieval of track info for an audio item.
 */
final class TrackInfoDialogListener implements TrackInfoListener {

	final AudioItem item;
	final Audioplayer_1576900409_9740a11c9b outer;
	
	TrackInfoDialogListener(Audioplayer_1576900409_9740a11c9b audio, AudioItem audioItem) {
		this.outer = audio;
		this.item  = audioItem;
	}
	
	/**
	 * The wait dialog is removed before the info dialog is shown. A null trackInfo blanks artist,
	 * album and genre so values from an earlier track never show.
	 */
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dismiss the wait dialog (id 3).
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		outer.hideProgress();
		// Title and url always come from the item, never from the tag.
		outer.trackTitle = item.title;
		
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		// The tag's year and comment are never used; the comment is always blank.
		outer.trackComment = "";
		outer.trackUrl = item.url;
		outer.updateTrackInfo();
						
		outer.showingTrackInfo = true;
		// updateControls runs after showingTrackInfo is set, unlike in
		// ShowTrackWithoutInfoRunnable where it runs first.
		outer.updateControls();
		// Show the info dialog (id 2).
		outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}
}
