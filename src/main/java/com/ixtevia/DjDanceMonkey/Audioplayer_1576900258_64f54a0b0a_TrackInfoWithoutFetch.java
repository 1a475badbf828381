/*
 * Opens the track info dialog straight from an item, with no fetched info behind it.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576900258_64f54a0b0a_TrackInfoWithoutFetch implements java.lang.Runnable {
final Audioplayer_1576900258_64f54a0b0a activity;
final AudioItem item;

Audioplayer_1576900258_64f54a0b0a_TrackInfoWithoutFetch(Audioplayer_1576900258_64f54a0b0a activity, AudioItem item) {
  this.activity = activity;
  this.item = item;
}

/**
 * Fallback that shows the track info dialog with only the item's title and URL; every other field
 * is empty. The views are updated after the fields are set.
 */
@Override
public final void run() {
  activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO); // "getting track info" dialog
  activity.dismissTrackInfoProgress();
  // Unlike the listener, prepareTrackInfoDialog runs here before any field is written.
  activity.prepareTrackInfoDialog();
  activity.trackInfoTitle = item.title;
  // Artist, album, genre and comment are always blanked, so values from an earlier item never
  // show.
  activity.trackInfoArtist = "";
  activity.trackInfoAlbum = "";
  activity.trackInfoGenre = "";
  activity.trackInfoComment = "";
  activity.trackInfoUrl = item.url;
  activity.updateTrackInfoViews();
  // Set before showDialog, so the flag is true when the dialog opens.
  activity.trackInfoShown = true;
  activity.showDialog(Audioplayer.DIALOG_TRACK_INFO); // track info dialog
}

}
