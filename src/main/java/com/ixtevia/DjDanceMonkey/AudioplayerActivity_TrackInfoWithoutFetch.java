/*
 * Shows the properties dialog straight from an item, without any fetched track info.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioplayerActivity_TrackInfoWithoutFetch implements Runnable {

final AudioplayerActivity outer;
final AudioItem item;

AudioplayerActivity_TrackInfoWithoutFetch(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
this.outer = audioplayerActivity;
this.item = audioItem;
}

/**
 * Shows the properties dialog using only the item's own title and description, blanking every
 * field that track info would fill.
 */
@Override
public final void run() {
this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
this.outer.cancelTaskIfRunning();
// Unlike the listener, the fetch is finished here before the fields are written.
this.outer.clearCurrentTask();
this.outer.propTitle = this.item.title;
// Artist, album, genre and comment are always blanked, so nothing from an earlier item remains.
this.outer.propArtist = "";
this.outer.propAlbum = "";
this.outer.propGenre = "";
this.outer.propComment = "";
this.outer.propDescription = this.item.description;
// Must follow the assignments above, since it reads the prop fields.
this.outer.showPropertiesLayout();
this.outer.showingProperties = true;
this.outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
}
}
