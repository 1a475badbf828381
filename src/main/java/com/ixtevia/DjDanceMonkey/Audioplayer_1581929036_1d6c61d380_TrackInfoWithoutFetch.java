/*
 * Runnable for one item that skips the lookup. It does the same dialog and fetch cleanup as the
 * listener, fills the track fields from the item alone and opens the track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1581929036_1d6c61d380_TrackInfoWithoutFetch
      implements Runnable {
    final Audioplayer_1581929036_1d6c61d380 outer;
    final AudioItem item;
  
    Audioplayer_1581929036_1d6c61d380_TrackInfoWithoutFetch(final Audioplayer_1581929036_1d6c61d380 activity,
                                         final AudioItem item) {
      outer = activity;
      this.item = item;
    }
    
    @Override
    public final void run() {
      outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
      Audioplayer_1581929036_1d6c61d380.dismissProgress
          (outer);
      // Here finishTrackInfoFetch runs before the fields are written, the reverse of the order in
      // onTrackInfo.
      Audioplayer_1581929036_1d6c61d380.refreshPlayerState
          (outer);
      outer.trackTitle = item.title;
      // Cleared so values from an earlier track are not shown for this item.
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackGenre = "";
      outer.trackComment = "";
      outer.trackDescription = item.description;
      
      Audioplayer_1581929036_1d6c61d380.applyTrackInfo
          (outer);
      // The end state matches onTrackInfo given a null TrackInfo: title and description from the
      // item, the rest empty.
      outer.trackInfoReady = true;
      
      outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
  }
