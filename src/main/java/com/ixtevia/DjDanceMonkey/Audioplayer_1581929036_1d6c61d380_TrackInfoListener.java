package com.ixtevia.DjDanceMonkey;

/**
 * Fills the track fields for one item once its track info arrives, then shows dialog 2.
 */
final class Audioplayer_1581929036_1d6c61d380_TrackInfoListener
      implements TrackInfoListener {
    final Audioplayer_1581929036_1d6c61d380 this$0;
    final AudioItem item;
  
    Audioplayer_1581929036_1d6c61d380_TrackInfoListener(final Audioplayer_1581929036_1d6c61d380 activity,
                                         final AudioItem item) {
      this$0 = activity;
      this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
      this$0.removeDialog(3);
      Audioplayer_1581929036_1d6c61d380.dismissProgress
          (this$0);
      this$0.trackTitle = item.title;
      if (trackInfo != null) {
        this$0.trackArtist = trackInfo.artist;
        this$0.trackAlbum = trackInfo.album;
        this$0.trackGenre = trackInfo.genre;
      } else {
        //no track info found
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
      }
      this$0.trackComment = "";
      // Title and description always come from the item, not from the lookup result.
      this$0.trackDescription = item.description;
      
      Audioplayer_1581929036_1d6c61d380.applyTrackInfo
          (this$0);
      // Set only after all the fields above are filled.
      this$0.trackInfoReady = true;
      Audioplayer_1581929036_1d6c61d380.refreshPlayerState
          (this$0);
      this$0.showDialog(2);
    }
  }
