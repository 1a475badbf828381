/*
 * Forwards the result of an audio-info load for one AudioItem to its owning
 * Audioplayer_1576900611_f76d7b0b2b, which handles the info or records an error message.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioInfoCallback implements AudioInfoLoader.AudioInfoListener
{
    final Audioplayer_1576900611_f76d7b0b2b owner;
    final AudioItem item;

    AudioInfoCallback(Audioplayer_1576900611_f76d7b0b2b activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onAudioInfo(AudioInfo audioInfo)
    {
        owner.handleAudioInfo(item, audioInfo);
    }

    @Override
    public final void onError(String message, int status)
    {
        // Only not-audio and I/O errors store their message; any other status is ignored, so the
        // owner keeps its previous message.
        if(status == AudioInfoLoader.STATUS_NOT_AUDIO || status == AudioInfoLoader.STATUS_IO_ERROR)
        {
            owner.audioInfoStatusMessage = message;
        }
    }
}
