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
    public final void onAudioInfo(AudioInfo ai)
    {
        owner.handleAudioInfo(item, ai);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only status codes -3 and -1 overwrite the owner's stored message, and all other codes
        // are ignored.
        if(i == -3 || i == -1)
        {
            owner.audioInfoStatusMessage = s;
        }
    }
}
