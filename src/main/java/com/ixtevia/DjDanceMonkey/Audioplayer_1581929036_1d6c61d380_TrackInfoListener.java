/*
 * TrackInfoListener bound to one item. onTrackInfo clears the progress dialog and copies the item
 * and the lookup result into the player's track fields. It then pushes them to the view through
 * applyTrackInfo, marks them ready, ends the fetch and opens the track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Fills the track fields for one item once its track info arrives, then shows dialog 2.
 */
final class Audioplayer_1581929036_1d6c61d380_TrackInfoListener
      implements TrackInfoListener {
    final Audioplayer_1581929036_1d6c61d380 outer;
    final AudioItem item;
  
    Audioplayer_1581929036_1d6c61d380_TrackInfoListener(final Audioplayer_1581929036_1d6c61d380 activity,
                                         final AudioItem item) {
      outer = activity;
      this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
      outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
      // cancelTrackInfoFetch runs on the player before any field is written.
      Audioplayer_1581929036_1d6c61d380.dismissProgress
          (outer);
      outer.trackTitle = item.title;
      // A null result gives empty strings for artist, album and genre, so applyTrackInfo then
      // passes (item.title, "", "", null, "", "", item.description).
      if (trackInfo != null) {
        outer.trackArtist = trackInfo.artist;
        outer.trackAlbum = trackInfo.album;
        outer.trackGenre = trackInfo.genre;
      } else {
        //no track info found
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
      }
      outer.trackComment = "";
      // Title and description always come from the item, not from the lookup result.
      outer.trackDescription = item.description;
      
      Audioplayer_1581929036_1d6c61d380.applyTrackInfo
          (outer);
      // Set only after all the fields above are filled.
      outer.trackInfoReady = true;
      // finishTrackInfoFetch runs only after the flag is set; the WithoutFetch runnable calls it
      // before the fields change.
      Audioplayer_1581929036_1d6c61d380.refreshPlayerState
          (outer);
      outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
  }
