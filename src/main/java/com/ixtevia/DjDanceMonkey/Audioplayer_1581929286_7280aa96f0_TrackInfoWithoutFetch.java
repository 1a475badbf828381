/*
 * Runnable that opens the track info dialog for one item from its title and url alone, without a
 * lookup.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581929286_7280aa96f0_TrackInfoWithoutFetch implements Runnable {
	final AudioItem item;
	final Audioplayer_1581929286_7280aa96f0 outer;

	Audioplayer_1581929286_7280aa96f0_TrackInfoWithoutFetch(Audioplayer_1581929286_7280aa96f0 player, AudioItem audioitem) {
		outer = player;
		item = audioitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		Audioplayer_1581929286_7280aa96f0.dismissProgress(outer);
		// finishTrackInfoFetch runs before any info field is set; the final field values match a
		// null TrackInfo in the listener.
		Audioplayer_1581929286_7280aa96f0.refreshPlayerState(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.url;
		Audioplayer_1581929286_7280aa96f0.applyTrackInfo(outer);
		outer.trackInfoUpdated = true;
		outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}
}
