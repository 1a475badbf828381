/*
 * Adapts the loader's callback interface for one player and one audio item: a finished result goes
 * to the player's handleAudioInfo with that item, and an error may store its message on the
 * player.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Forwards the finished result together with the item this listener was created for.
 */
final class Audioplayer_1576900508_9329d00da1_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {

    @Override
    public final void onAudioInfo(AudioInfo downloadResult) {
        // This passes the item captured at construction, not whatever the player holds now.
        Audioplayer_1576900508_9329d00da1.handleAudioInfo(outer, item, downloadResult);
    }

    @Override
    public final void onError(String message, int status)
      {
        // Only codes -3 and -1 keep the reported value.
        if (status == AudioInfoLoader.STATUS_NOT_AUDIO || status == AudioInfoLoader.STATUS_IO_ERROR) {
          // Other codes leave errorMessage unchanged.
          outer.errorMessage = message;
        }
      }

    Audioplayer_1576900508_9329d00da1_AudioInfoListener(Audioplayer_1576900508_9329d00da1 audioplayer,
            AudioItem audioitem) {
      outer = audioplayer;
      item = audioitem;
    }

     /**
      * The player that receives results and error messages; it is never null-checked here, so a
      * null player fails on the first callback.
      */
     final Audioplayer_1576900508_9329d00da1 outer;
     final AudioItem item;
}
