package com.ixtevia.DjDanceMonkey;

final class Audioplayer_Activity$16
  implements Downloader.DownloadListener
{
  final Audioplayer_Activity outer;
  final AudioItem item;

  Audioplayer_Activity$16(Audioplayer_Activity paramAudioplayer_Activity, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_Activity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onDownloadFinished(DownloadResult paramDownloadResult)
  {
    // Hands the finished download and its item back to the activity.
    Audioplayer_Activity.access$3300(this.outer, this.item, paramDownloadResult);
  }

  @Override
  public final void onDownloadStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store the message in downloadError; all other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.outer.downloadError = paramString;
  }
}
