package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901223_d7cf189df6_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1576901223_d7cf189df6 this$0;
  final AudioItem val$item;

  Audioplayer_1576901223_d7cf189df6_TrackInfoListener(Audioplayer_1576901223_d7cf189df6 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1576901223_d7cf189df6.dismissProgress(this.this$0);
    this.this$0.title = this.val$item.title;
    // Null info blanks artist, album and genre, so values from a previously shown track are not
    // kept.
    if (paramTrackInfo != null)
    {
      this.this$0.artist = paramTrackInfo.artist;
      this.this$0.album = paramTrackInfo.album;
      this.this$0.genre = paramTrackInfo.genre;
    }
    else
    {
      this.this$0.artist = "";
      this.this$0.album = "";
      this.this$0.genre = "";
    }
    // The comment is cleared whether or not info arrived.
    this.this$0.comment = "";
    this.this$0.trackUrl = this.val$item.url;
    Audioplayer_1576901223_d7cf189df6.applyTrackInfo(this.this$0);
    this.this$0.needsRefresh = true;
    Audioplayer_1576901223_d7cf189df6.refreshPlayerState(this.this$0);
    this.this$0.showDialog(2);
  }
}
