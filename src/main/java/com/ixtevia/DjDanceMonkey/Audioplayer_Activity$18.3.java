package com.ixtevia.DjDanceMonkey;

final class Audioplayer_Activity$18
  implements Runnable
{
  final Audioplayer_Activity outer;
  final AudioItem item;

  Audioplayer_Activity$18(Audioplayer_Activity paramAudioplayer_Activity, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_Activity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Same outcome as the track-info callback, but without info the details fall back to the
    // item's title and path.
    this.outer.removeDialog(3);
    Audioplayer_Activity.access$5300(this.outer);
    Audioplayer_Activity.access$5500(this.outer);
    this.outer.trackTitle = this.item.title;
    // Emptied so fields from an earlier track are not shown.
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackGenre = "";
    this.outer.trackComment = "";
    this.outer.trackPath = this.item.path;
    Audioplayer_Activity.access$5100(this.outer);
    this.outer.trackInfoLoaded = true;
    this.outer.showDialog(2);
  }
}
