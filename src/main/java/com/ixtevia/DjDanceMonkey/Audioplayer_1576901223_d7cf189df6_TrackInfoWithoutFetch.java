package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901223_d7cf189df6_TrackInfoWithoutFetch
  implements Runnable
{
  final Audioplayer_1576901223_d7cf189df6 this$0;
  final AudioItem val$item;

  Audioplayer_1576901223_d7cf189df6_TrackInfoWithoutFetch(Audioplayer_1576901223_d7cf189df6 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1576901223_d7cf189df6.dismissProgress(this.this$0);
    // Here refreshPlayerState runs before the fields are set and before needsRefresh is raised, unlike
    // the track-info callback.
    Audioplayer_1576901223_d7cf189df6.refreshPlayerState(this.this$0);
    this.this$0.title = this.val$item.title;
    // No track info is used, so all metadata is blanked. Only the title and URL come from the
    // item.
    this.this$0.artist = "";
    this.this$0.album = "";
    this.this$0.genre = "";
    this.this$0.comment = "";
    this.this$0.trackUrl = this.val$item.url;
    Audioplayer_1576901223_d7cf189df6.applyTrackInfo(this.this$0);
    this.this$0.needsRefresh = true;
    this.this$0.showDialog(2);
  }
}
