/*
 * Hands the audio download result for one item to the 0674 player and, on error, copies only
 * certain messages onto the player's downloadError.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Passes the download result for an audio item on to the player and keeps
 * the message of some download errors.
 */
final class Audioplayer_1576900674_56954d9abb_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {
    Audioplayer_1576900674_56954d9abb_AudioInfoListener(final Audioplayer_1576900674_56954d9abb activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onAudioInfo(AudioInfo result) {
        // Uses the item fixed at construction, so the result is always reported with the item this
        // listener was built with.
        Audioplayer_1576900674_56954d9abb.handleAudioInfo(this.activity, this.item, result);
    }

    /**
     * Codes -3 and -1 keep the message on the activity, with -3 falling through into the -1 case.
     * Any other code is dropped.
     */
    @Override
    public final void onError(String message, int result) {
        switch (result) {
        case AudioInfoLoader.STATUS_NOT_AUDIO: {
        }
        case AudioInfoLoader.STATUS_IO_ERROR: {
            this.activity.downloadError = message;
            return;
        }
        default: {
            // Returns without touching downloadError, so an earlier stored message survives.
            return;
        }
    }
}

    private final Audioplayer_1576900674_56954d9abb activity;
    private final AudioItem item;
}
