/*
 * Per-item listener given to AudioInfoLoader: it forwards a result with its item to the owner's
 * deliverAudioInfo and keeps some error messages.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Download listener bound to one audio item. Results are forwarded to handleAudioInfo.
 */
final class Audioplayer_Activity_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {
	final AudioItem item;
	final Audioplayer_Activity owner;
	
	Audioplayer_Activity_AudioInfoListener(Audioplayer_Activity activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	public final void onAudioInfo(AudioInfo downloadResult) {
		Audioplayer_Activity.handleAudioInfo(this.owner, this.item, downloadResult);
	}

	/**
	 * A later kept error overwrites the earlier message.
	 */
	public final void onError(String errorMessage, int errorCode) {
		// Only codes -1 and -3 keep the message on the owner. Other errors are dropped.
		if (errorCode == AudioInfoLoader.STATUS_NOT_AUDIO || errorCode == AudioInfoLoader.STATUS_IO_ERROR) {
			this.owner.errorMessage = errorMessage;
		}
	}
}
