package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901223_d7cf189df6_AudioInfoListener
  implements AudioInfoLoader.AudioInfoListener
{
  final Audioplayer_1576901223_d7cf189df6 this$0;
  final AudioItem val$item;

  Audioplayer_1576901223_d7cf189df6_AudioInfoListener(Audioplayer_1576901223_d7cf189df6 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message on the outer object. Any other code is dropped.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.downloadErrorMessage = paramString;
  }

  @Override
  public final void onAudioInfo(AudioInfo paramDownloadResult)
  {
    // Passes the result on with the item captured when this listener was created.
    Audioplayer_1576901223_d7cf189df6.handleAudioInfo(this.this$0, this.val$item, paramDownloadResult);
  }
}
