package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901005_c22ee8cb28_AudioInfoListener
  implements AudioInfoLoader.AudioInfoListener
{
  final Audioplayer_1576901005_c22ee8cb28 outer;
  final AudioItem item;

  Audioplayer_1576901005_c22ee8cb28_AudioInfoListener(Audioplayer_1576901005_c22ee8cb28 paramAudioplayer_Activity, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_Activity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onAudioInfo(AudioInfo paramDownloadResult)
  {
    // Hands the finished download and its item back to the activity.
    Audioplayer_1576901005_c22ee8cb28.handleAudioInfo(this.outer, this.item, paramDownloadResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store the message in downloadError; all other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.outer.downloadError = paramString;
  }
}
