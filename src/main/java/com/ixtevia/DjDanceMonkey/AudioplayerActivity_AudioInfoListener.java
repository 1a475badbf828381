package com.ixtevia.DjDanceMonkey;

/**
 * Receives audio info for one item on behalf of the activity.
 */
final class AudioplayerActivity_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {

final AudioplayerActivity this$0;
final AudioItem val$item;

AudioplayerActivity_AudioInfoListener(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
this.this$0 = audioplayerActivity;
this.val$item = audioItem;
}

@Override
public final void onAudioInfo(AudioInfo audioInfo) {
this.this$0.handleAudioInfo(this.val$item, audioInfo);
}

@Override
public final void onError(String errorMsg, int errorCode) {
// Only error codes -3 and -1 are kept; all other errors are ignored.
if (errorCode == -3 || errorCode == -1) {
this.this$0.lastErrorMessage = errorMsg;
}
}
}
