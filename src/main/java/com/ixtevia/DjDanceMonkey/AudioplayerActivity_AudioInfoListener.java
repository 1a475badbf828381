/*
 * Adapter handed to the audio info loader for one item: a result goes to the activity together
 * with the item captured at construction, and only two kinds of error leave a trace.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Receives audio info for one item on behalf of the activity.
 */
final class AudioplayerActivity_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {

final AudioplayerActivity outer;
final AudioItem item;

AudioplayerActivity_AudioInfoListener(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
this.outer = audioplayerActivity;
this.item = audioItem;
}

@Override
public final void onAudioInfo(AudioInfo audioInfo) {
// The captured item is passed, not whichever item is current when the result arrives.
this.outer.handleAudioInfo(this.item, audioInfo);
}

@Override
public final void onError(String errorMsg, int errorCode) {
// Only error codes -3 and -1 are kept; all other errors are ignored.
if (errorCode == AudioInfoLoader.STATUS_NOT_AUDIO || errorCode == AudioInfoLoader.STATUS_IO_ERROR) {
// Overwrites any earlier message, and the failing item is not recorded with it.
this.outer.lastErrorMessage = errorMsg;
}
}
}
