/*
 * Track lookup callback for one item. It removes the progress dialog, cancels the fetch and fills
 * the owner's fields. It then applies them, sets trackInfoLoaded, finishes the fetch and opens the
 * track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_Activity_TrackInfoListener implements TrackInfoListener {
	final AudioItem item;
	final Audioplayer_Activity owner;
	
	Audioplayer_Activity_TrackInfoListener(Audioplayer_Activity activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}
	
	/**
	 * A null trackInfo blanks artist, album and genre rather than keeping values from the previous
	 * track.
	 */
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		Audioplayer_Activity.dismissProgress(this.owner);
		this.owner.title = this.item.title;

		if (trackInfo != null) {
			this.owner.artist = trackInfo.artist;
			this.owner.album = trackInfo.album;
			this.owner.genre = trackInfo.genre;
		} else {
			this.owner.artist = "";
			this.owner.album = "";
			this.owner.genre = "";
		}

		// Comment is always empty and url always comes from the item, whatever the result holds.
		this.owner.comment = "";
		this.owner.url = this.item.url;
		Audioplayer_Activity.applyTrackInfo(this.owner);
		// Set after applyTrackInfo and before refreshPlayerState and dialog 2.
		this.owner.trackInfoLoaded = true;
		Audioplayer_Activity.refreshPlayerState(this.owner);
		this.owner.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}
}
