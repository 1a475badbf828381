/*
 * Builds the track info dialog for one item from fetched info, taking the title and URL from the
 * item itself.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576900258_64f54a0b0a_TrackInfoListener implements TrackInfoListener {
final Audioplayer_1576900258_64f54a0b0a activity;
final AudioItem item;

Audioplayer_1576900258_64f54a0b0a_TrackInfoListener(Audioplayer_1576900258_64f54a0b0a activity, AudioItem item) {
  this.activity = activity;
  this.item = item;
}

/**
 * The progress dialog is removed before the info dialog is shown. Null info still shows the
 * dialog, with the item's title and URL and empty artist, album and genre. The comment is always
 * cleared.
 */
@Override
public final void onTrackInfo(TrackInfo info) {
  activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO); // "getting track info" dialog
  // Stops the fetch before any field is written.
  activity.dismissTrackInfoProgress();
  activity.trackInfoTitle = item.title;
  // Example: null info for an item with url "u" shows its title, URL "u" and empty artist, album
  // and genre.
  if (info != null) {
    activity.trackInfoArtist = info.artist;
    activity.trackInfoAlbum = info.album;
    activity.trackInfoGenre = info.genre;
  } else {
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoGenre = "";
  }
  activity.trackInfoComment = "";
  activity.trackInfoUrl = item.url;
  // Must run after all assignments above, since it reads the trackInfo fields.
  activity.updateTrackInfoViews();
  // Set before prepareTrackInfoDialog and showDialog, so the flag is already true when the dialog
  // opens.
  activity.trackInfoShown = true;
  // Called after the views are filled and before the dialog is shown.
  activity.prepareTrackInfoDialog();
  activity.showDialog(Audioplayer.DIALOG_TRACK_INFO); // track info dialog
}

}
