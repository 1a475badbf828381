/*
 * Callback handed to AudioInfoLoader for one item. A success result is paired with the item
 * captured at construction and goes to the player's deliverAudioInfo. A failure may leave its
 * message in the player's lastErrorMessage field.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Stores the lookup result for one audio item and keeps connection error messages.
 */
final class Audioplayer_1581929036_1d6c61d380_AudioInfoListener
      implements AudioInfoLoader.AudioInfoListener {
    final Audioplayer_1581929036_1d6c61d380 outer;
    final AudioItem item;
  
    Audioplayer_1581929036_1d6c61d380_AudioInfoListener(final Audioplayer_1581929036_1d6c61d380 activity,
                                         final AudioItem item) {
      outer = activity;
      this.item = item;
    }
  
    @Override
    public final void onAudioInfo(final AudioInfo audioInfo) {
      // The item comes from the constructor, not from audioInfo, so the result is always delivered
      // for the item this listener was built for.
      Audioplayer_1581929036_1d6c61d380.handleAudioInfo
          (outer, item, audioInfo);
    }

    @Override
    public final void onError(final String errorMessage, final int connectionStatus) {
      // Only statuses -3 and -1 record the message; any other status leaves lastErrorMessage as it
      // was.
      if (connectionStatus == AudioInfoLoader.STATUS_NOT_AUDIO
          || connectionStatus == AudioInfoLoader.STATUS_IO_ERROR) {
        outer.lastErrorMessage = errorMessage;
      }
    }
  }
