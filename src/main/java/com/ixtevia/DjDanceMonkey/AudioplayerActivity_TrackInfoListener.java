package com.ixtevia.DjDanceMonkey;

final class AudioplayerActivity_TrackInfoListener implements TrackInfoListener {

final AudioplayerActivity this$0;
final AudioItem val$item;

AudioplayerActivity_TrackInfoListener(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
this.this$0 = audioplayerActivity;
this.val$item = audioItem;
}

/**
 * Fills the properties dialog from the track info. Null info blanks artist, album and genre so
 * values from a previously shown item do not remain.
 */
@Override
public final void onTrackInfo(TrackInfo trackInfo) {
this.this$0.removeDialog(3);
this.this$0.cancelTaskIfRunning();
this.this$0.propTitle = this.val$item.title;
if (trackInfo != null) {
this.this$0.propArtist = trackInfo.artist;
this.this$0.propAlbum = trackInfo.album;
this.this$0.propGenre = trackInfo.genre;
} else {
this.this$0.propArtist = "";
this.this$0.propAlbum = "";
this.this$0.propGenre = "";
}
this.this$0.propComment = "";
this.this$0.propDescription = this.val$item.description;
this.this$0.showPropertiesLayout();
this.this$0.showingProperties = true;
this.this$0.clearCurrentTask();
this.this$0.showDialog(2);
}
}
