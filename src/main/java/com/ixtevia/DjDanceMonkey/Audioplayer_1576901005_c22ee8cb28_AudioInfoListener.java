/*
 * Passes a loaded result, with the item this listener was made for, to the player's
 * handleAudioInfo. On a not-audio or I/O error it keeps the message in the player's downloadError.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901005_c22ee8cb28_AudioInfoListener
  implements AudioInfoLoader.AudioInfoListener
{
  final Audioplayer_1576901005_c22ee8cb28 outer;
  final AudioItem item;

  Audioplayer_1576901005_c22ee8cb28_AudioInfoListener(Audioplayer_1576901005_c22ee8cb28 player, AudioItem item)
  {
    this.outer = player;
    this.item = item;
  }

  @Override
  public final void onAudioInfo(AudioInfo audioInfo)
  {
    // Hands the finished download and its item back to the activity.
    Audioplayer_1576901005_c22ee8cb28.handleAudioInfo(this.outer, this.item, audioInfo);
  }

  @Override
  public final void onError(String message, int status)
  {
    // Only status codes -3 and -1 store the message in downloadError; all other codes are ignored.
    if ((status == AudioInfoLoader.STATUS_NOT_AUDIO) || (status == AudioInfoLoader.STATUS_IO_ERROR))
      this.outer.downloadError = message;
  }
}
