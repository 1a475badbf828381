/*
 * Runnable that swaps the getting-track-info dialog for the track-info dialog, filling the
 * player's info fields from the item alone: title and url, with artist, album, genre and comment
 * blanked.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioItemDisplayTask implements Runnable {
	final Audioplayer_1576900796_05b0108246 audioplayer;
	final AudioItem item;
	
	AudioItemDisplayTask(
		final Audioplayer_1576900796_05b0108246 audioplayer, final AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.audioplayer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);

		Audioplayer_1576900796_05b0108246.dismissProgress(this.audioplayer);
		Audioplayer_1576900796_05b0108246.refreshPlayerState(this.audioplayer);
		this.audioplayer.infoTitle = item.title;
		this.audioplayer.infoArtist = "";
		this.audioplayer.infoAlbum = "";
		this.audioplayer.infoGenre = "";
		this.audioplayer.infoComment = "";
		this.audioplayer.infoPath = item.url;
		// Runs after all info fields are set and before showDialog, so the dialog shows this
		// item's values.
		Audioplayer_1576900796_05b0108246.applyTrackInfo(this.audioplayer);
		this.audioplayer.showingInfoDialog = true;
		this.audioplayer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}	
}
