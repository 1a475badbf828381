/*
 * Per-item AudioInfoLoader listener. Success goes through handleAudioInfo to the player's
 * deliverAudioInfo along with the captured item, and two error codes leave their message in
 * lastErrorMessage.
 */
package com.ixtevia.DjDanceMonkey;

// Hands the fetch result for one item to the player
final class Audioplayer_1581929117_53832b3886_AudioInfoListener implements AudioInfoLoader.AudioInfoListener
{
    final Audioplayer_1581929117_53832b3886 outer;
    final AudioItem audioItem;

    Audioplayer_1581929117_53832b3886_AudioInfoListener(Audioplayer_1581929117_53832b3886 outer, AudioItem item)
    {
        this.outer = outer;
        audioItem = item;
    }
    
    @Override
    public final void onAudioInfo(AudioInfo info) 
    {
        // audioItem is the one captured at construction, so the result stays tied to the requested
        // item.
        Audioplayer_1581929117_53832b3886.handleAudioInfo(outer, audioItem, info);
    }
	
    @Override
    public final void onError(String message, int errorCode) 
    {
        // Only error codes -3 and -1 record the message. Other codes are ignored.
        if (errorCode == AudioInfoLoader.STATUS_NOT_AUDIO || errorCode == AudioInfoLoader.STATUS_IO_ERROR)
        {
            outer.lastErrorMessage = message;
        }
    }

}
