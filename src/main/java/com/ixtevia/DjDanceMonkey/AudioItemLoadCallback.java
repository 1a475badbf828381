/*
 * Listener tied to one item: a successful load passes the item and its AudioInfo to the player's
 * handleAudioInfo, while an error only stores the message for certain statuses and opens no
 * dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class AudioItemLoadCallback implements AudioInfoLoader.AudioInfoListener {
	final Audioplayer_1576900796_05b0108246 audioplayer;
	final AudioItem item;
	
	AudioItemLoadCallback(
		final Audioplayer_1576900796_05b0108246 audioplayer, final AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onAudioInfo(final AudioInfo audioInfo) {
		Audioplayer_1576900796_05b0108246.handleAudioInfo(this.audioplayer, this.item, audioInfo);
	}
	
	@Override
	public final void onError(final String message, final int status) {
		// Only statuses -3 and -1 record the message. Any other status leaves errorMessage
		// unchanged.
		if (status == AudioInfoLoader.STATUS_NOT_AUDIO || status == AudioInfoLoader.STATUS_IO_ERROR) {
			this.audioplayer.errorMessage = message;
		}
	}
}
