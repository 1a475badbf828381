/*
 * Listener passed to AudioInfoLoader for one item. A result is forwarded with that item to
 * deliverAudioInfo through the player's static helper, and a recorded failure message is written
 * into audioInfoError.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581929075_63b8bfd75b_AudioInfoListener implements AudioInfoLoader.AudioInfoListener
{
    final Audioplayer_1581929075_63b8bfd75b audioplayer;
    final AudioItem item;

    Audioplayer_1581929075_63b8bfd75b_AudioInfoListener(Audioplayer_1581929075_63b8bfd75b player, AudioItem audioitem)
    {
        audioplayer = player;
        item = audioitem;
    }

    @Override
    public final void onAudioInfo(AudioInfo audioinfo)
    {
        // The item stored at construction is passed along, not anything taken from audioinfo.
        Audioplayer_1581929075_63b8bfd75b.handleAudioInfo(audioplayer, item, audioinfo);
    }

    @Override
    public final void onError(String message, int status)
    {
        // Only codes -3 and -1 store the message; other codes leave audioInfoError unchanged.
        if (status == AudioInfoLoader.STATUS_NOT_AUDIO || status == AudioInfoLoader.STATUS_IO_ERROR)
        {
            audioplayer.audioInfoError = message;
        }
    }
}
