/*
 * Binds one track to a player: a fetch result goes to that player's applyDownloadResult together
 * with the track, while failures only store their message on it.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioInfoDownloadListener implements AudioInfoLoader.AudioInfoListener {
    final Audioplayer_1576900725_936c653a1a owner;
    final AudioItem item;

    AudioInfoDownloadListener( Audioplayer_1576900725_936c653a1a audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onAudioInfo( AudioInfo result)
    {
        owner.applyDownloadResult(item, result);
    }

    @Override
    public final void onError( String msg, int error_code)
    {
        // Only codes -3 and -1 record the message on the owner; any other code is ignored.
        switch (error_code)
        {
            case AudioInfoLoader.STATUS_NOT_AUDIO:
            case AudioInfoLoader.STATUS_IO_ERROR:
                // AudioInfoLoader calls onError before onAudioInfo(null), so the message is
                // already set when the owner receives the null result.
                this.owner.errorMessage =  msg;
                break;
        }
    }
}
