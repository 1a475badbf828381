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
    public final void onError(String album_art, int cdn_index)
      {
        // Only codes -3 and -1 keep the reported value.
        if (cdn_index == -3 || cdn_index == -1) {
          // Other codes leave pending_album_art unchanged.
          outer.pending_album_art = album_art;
        }
      }

    Audioplayer_1576900508_9329d00da1_AudioInfoListener(Audioplayer_1576900508_9329d00da1 audioplayer,
            AudioItem audioitem) {
      outer = audioplayer;
      item = audioitem;
    }

     final Audioplayer_1576900508_9329d00da1 outer;
     final AudioItem item;
}
