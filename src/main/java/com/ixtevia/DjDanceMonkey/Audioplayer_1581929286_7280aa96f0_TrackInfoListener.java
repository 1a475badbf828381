/*
 * Track lookup callback for one item. It removes the progress dialog, cancels the fetch and fills
 * the info fields from the item and the result. It then applies them, sets trackInfoUpdated,
 * finishes the fetch and shows the track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581929286_7280aa96f0_TrackInfoListener implements TrackInfoListener {
	final AudioItem item;
	final Audioplayer_1581929286_7280aa96f0 outer;

	Audioplayer_1581929286_7280aa96f0_TrackInfoListener(Audioplayer_1581929286_7280aa96f0 player, AudioItem audioitem) {
		outer = player;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		Audioplayer_1581929286_7280aa96f0.dismissProgress(outer);
		outer.infoTitle = item.title;
		// A null result blanks artist, album and genre, giving (item.title, "", "", null, "", "",
		// item.url) at applyTrackInfo.
		if (trackinfo != null) {
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.url;
		Audioplayer_1581929286_7280aa96f0.applyTrackInfo(outer);
		outer.trackInfoUpdated = true;
		// Runs after the flag is set, unlike in the WithoutFetch runnable.
		Audioplayer_1581929286_7280aa96f0.refreshPlayerState(outer);
		outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}
}
