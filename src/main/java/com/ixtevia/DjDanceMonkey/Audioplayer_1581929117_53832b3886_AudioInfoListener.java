package com.ixtevia.DjDanceMonkey;

// Anonymous class implementing AudioInfoListener
final class Audioplayer_1581929117_53832b3886_AudioInfoListener implements AudioInfoLoader.AudioInfoListener
{
    final Audioplayer_1581929117_53832b3886 this$0;
    final AudioItem audioItem;

    Audioplayer_1581929117_53832b3886_AudioInfoListener(Audioplayer_1581929117_53832b3886 outer, AudioItem item)
    {
        this$0 = outer;
        audioItem = item;
    }
    
    @Override
    public final void onAudioInfo(AudioInfo info) 
    {
        Audioplayer_1581929117_53832b3886.handleAudioInfo(this$0, audioItem, info);
    }
	
    @Override
    public final void onError(String message, int errorCode) 
    {
        // Only error codes -3 and -1 record the message. Other codes are ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            this$0.lastErrorMessage = message;
        }
    }

}
