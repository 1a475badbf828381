/*
 * Track-info listener that closes the waiting dialog and progress, fills the player's info fields
 * from the item plus any reported artist, album and genre, applies them, then refreshes player
 * state and opens the track-info dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioItemInfoCallback implements TrackInfoListener {
	final Audioplayer_1576900796_05b0108246 audioplayer;
	final AudioItem item;
	
	AudioItemInfoCallback(
		final Audioplayer_1576900796_05b0108246 audioplayer, final AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.audioplayer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);

		Audioplayer_1576900796_05b0108246.dismissProgress(this.audioplayer);
		this.audioplayer.infoTitle = item.title;
		// A null trackInfo blanks artist, album and genre instead of failing, so the dialog still
		// opens with title and path.
		if (null != trackInfo) {
			this.audioplayer.infoArtist = trackInfo.artist;
			this.audioplayer.infoAlbum = trackInfo.album;
			this.audioplayer.infoGenre = trackInfo.genre;
		} else {
			this.audioplayer.infoArtist = "";
			this.audioplayer.infoAlbum = "";
			this.audioplayer.infoGenre = "";
		}
		this.audioplayer.infoComment = "";
		this.audioplayer.infoPath = item.url;
		Audioplayer_1576900796_05b0108246.applyTrackInfo(this.audioplayer);	
		this.audioplayer.showingInfoDialog = true;
		
		Audioplayer_1576900796_05b0108246.refreshPlayerState(this.audioplayer);
		this.audioplayer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}	
}
