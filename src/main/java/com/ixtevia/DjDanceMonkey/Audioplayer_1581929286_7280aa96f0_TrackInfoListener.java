package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581929286_7280aa96f0_TrackInfoListener implements TrackInfoListener {
	final AudioItem val$item;
	final Audioplayer_1581929286_7280aa96f0 this$0;

	Audioplayer_1581929286_7280aa96f0_TrackInfoListener(Audioplayer_1581929286_7280aa96f0 audioplayer_1581929286_7280aa96f0, AudioItem audioitem) {
		this$0 = audioplayer_1581929286_7280aa96f0;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1581929286_7280aa96f0.dismissProgress(this$0);
		this$0.infoTitle = val$item.title;
		if (trackinfo != null) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = val$item.url;
		Audioplayer_1581929286_7280aa96f0.applyTrackInfo(this$0);
		this$0.trackInfoUpdated = true;
		Audioplayer_1581929286_7280aa96f0.refreshPlayerState(this$0);
		this$0.showDialog(2);
	}
}
