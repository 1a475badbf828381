/*
 * Bridges the audio-info loader back to one player screen for one item. Results are forwarded
 * through the player's static handleAudioInfo, and qualifying errors leave their message in the
 * player's errorMessage field.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Receives fetched audio info for one item and passes it to the outer player.
 */
final class Audioplayer_1581928999_86b3a2b7c5_AudioInfoListener
    implements AudioInfoLoader.AudioInfoListener
{
    final Audioplayer_1581928999_86b3a2b7c5 outer;
    final AudioItem item;

    Audioplayer_1581928999_86b3a2b7c5_AudioInfoListener(Audioplayer_1581928999_86b3a2b7c5 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onAudioInfo(AudioInfo info)
    {
        // The item passed on is the one captured at construction.
        Audioplayer_1581928999_86b3a2b7c5.handleAudioInfo(outer, item, info);
    }

    @Override
    public final void onError(String message, int statusCode)
    {
        // Only status codes -3 and -1 record the message on the outer player. Other errors are
        // ignored.
        if (statusCode == AudioInfoLoader.STATUS_NOT_AUDIO || statusCode == AudioInfoLoader.STATUS_IO_ERROR)
        {
            // A later qualifying error overwrites this message, and nothing in this class clears
            // it.
            outer.errorMessage = message;
        }
    }
}
