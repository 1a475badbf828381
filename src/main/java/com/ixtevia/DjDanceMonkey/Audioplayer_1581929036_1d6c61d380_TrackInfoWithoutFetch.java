package com.ixtevia.DjDanceMonkey;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1581929036_1d6c61d380_TrackInfoWithoutFetch
      implements Runnable {
    final Audioplayer_1581929036_1d6c61d380 this$0;
    final AudioItem item;
  
    Audioplayer_1581929036_1d6c61d380_TrackInfoWithoutFetch(final Audioplayer_1581929036_1d6c61d380 activity,
                                         final AudioItem item) {
      this$0 = activity;
      this.item = item;
    }
    
    @Override
    public final void run() {
      this$0.removeDialog(3);
      Audioplayer_1581929036_1d6c61d380.dismissProgress
          (this$0);
      Audioplayer_1581929036_1d6c61d380.refreshPlayerState
          (this$0);
      this$0.trackTitle = item.title;
      // Cleared so values from an earlier track are not shown for this item.
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
      this$0.trackComment = "";
      this$0.trackDescription = item.description;
      
      Audioplayer_1581929036_1d6c61d380.applyTrackInfo
          (this$0);
      this$0.trackInfoReady = true;
      
      this$0.showDialog(2);
    }
  }
