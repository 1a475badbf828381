/*
 * Adapter registered with AudioInfoLoader for one AudioItem. Successful audio info goes through
 * the outer player's static handleAudioInfo together with that item. Not-audio and I/O errors
 * leave their message in the outer player's downloadErrorMessage, where a later error of either
 * kind overwrites it.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901223_d7cf189df6_AudioInfoListener
  implements AudioInfoLoader.AudioInfoListener
{
  final Audioplayer_1576901223_d7cf189df6 outer;
  final AudioItem item;

  Audioplayer_1576901223_d7cf189df6_AudioInfoListener(Audioplayer_1576901223_d7cf189df6 player, AudioItem item)
  {
    this.outer = player;
    this.item = item;
  }

  @Override
  public final void onError(String message, int status)
  {
    // Only codes -3 and -1 store the message on the outer object. Any other code is dropped.
    if ((status == AudioInfoLoader.STATUS_NOT_AUDIO) || (status == AudioInfoLoader.STATUS_IO_ERROR))
      this.outer.downloadErrorMessage = message;
  }

  @Override
  public final void onAudioInfo(AudioInfo audioInfo)
  {
    // Passes the result on with the item captured when this listener was created.
    Audioplayer_1576901223_d7cf189df6.handleAudioInfo(this.outer, this.item, audioInfo);
  }
}
