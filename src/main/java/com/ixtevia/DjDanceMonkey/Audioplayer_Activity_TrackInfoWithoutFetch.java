/*
 * Runnable that shows the track info dialog for one item from its title and url, without a lookup.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_Activity_TrackInfoWithoutFetch implements Runnable {
	final AudioItem item;
	final Audioplayer_Activity owner;
	
	Audioplayer_Activity_TrackInfoWithoutFetch(Audioplayer_Activity activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	/**
	 * Fallback with the same end state as a null TrackInfo, except refreshPlayerState runs before
	 * the fields and trackInfoLoaded change.
	 */
	public final void run() {
		this.owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		Audioplayer_Activity.dismissProgress(this.owner);
		Audioplayer_Activity.refreshPlayerState(this.owner);
		this.owner.title = this.item.title;
		this.owner.artist = "";
		this.owner.album = "";
		this.owner.genre = "";
		this.owner.comment = "";
		this.owner.url = this.item.url;
		// Applies (item.title, "", "", null, "", "", item.url).
		Audioplayer_Activity.applyTrackInfo(this.owner);
		this.owner.trackInfoLoaded = true;
		this.owner.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}
}
