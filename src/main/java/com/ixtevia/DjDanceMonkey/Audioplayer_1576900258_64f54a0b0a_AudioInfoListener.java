/*
 * Listener given to the audio info loader for one item: results are forwarded with that item, and
 * errors of two statuses store their message on the activity.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Forwards results for the item captured when this listener was built.
 */
final class Audioplayer_1576900258_64f54a0b0a_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {
  final Audioplayer_1576900258_64f54a0b0a activity;
  final AudioItem item;

  Audioplayer_1576900258_64f54a0b0a_AudioInfoListener(Audioplayer_1576900258_64f54a0b0a activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onAudioInfo(AudioInfo audioInfo) {
    // Uses the item fixed at construction, so a late result still pairs with the item that was
    // requested.
    activity.handleAudioInfo(item, audioInfo);
  }

  @Override
  public final void onError(String errmsg, int status) {
    // Only statuses -3 and -1 store the message on the activity; other error statuses are ignored.
    if ((status == AudioInfoLoader.STATUS_NOT_AUDIO)
     || (status == AudioInfoLoader.STATUS_IO_ERROR)) {
      // Each stored message overwrites the last, and the item it belongs to is not kept.
      activity.audioInfoError = errmsg;
    }
  }

}
