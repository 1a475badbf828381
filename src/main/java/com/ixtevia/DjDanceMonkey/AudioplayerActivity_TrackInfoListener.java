/*
 * Turns a finished track info fetch into the properties dialog, mixing fetched fields with the
 * item's own title and description.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioplayerActivity_TrackInfoListener implements TrackInfoListener {

final AudioplayerActivity outer;
final AudioItem item;

AudioplayerActivity_TrackInfoListener(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
this.outer = audioplayerActivity;
this.item = audioItem;
}

/**
 * Fills the properties dialog from the track info. Null info blanks artist, album and genre so
 * values from a previously shown item do not remain.
 */
@Override
public final void onTrackInfo(TrackInfo trackInfo) {
this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
// Runs before the fields are written, so the fetch is stopped before its result is shown.
this.outer.cancelTaskIfRunning();
this.outer.propTitle = this.item.title;
// Example: a null info for an item titled "A" shows "A" with empty artist, album and genre.
if (trackInfo != null) {
this.outer.propArtist = trackInfo.artist;
this.outer.propAlbum = trackInfo.album;
this.outer.propGenre = trackInfo.genre;
} else {
this.outer.propArtist = "";
this.outer.propAlbum = "";
this.outer.propGenre = "";
}
// The comment is always blank, whatever the info holds.
this.outer.propComment = "";
this.outer.propDescription = this.item.description;
// Must follow every prop assignment above, because it reads those fields.
this.outer.showPropertiesLayout();
this.outer.showingProperties = true;
// Called after the layout is filled and before the dialog is shown.
this.outer.clearCurrentTask();
this.outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
}
}
