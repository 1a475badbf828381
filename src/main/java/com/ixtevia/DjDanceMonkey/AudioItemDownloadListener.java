/*
 * Ties a fetch to the track and player that asked for it, passing the result to the player's
 * handleDownloadResult and storing the message of a recognised error on the player.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Listener for the download of an audio item.
 */
final class AudioItemDownloadListener implements AudioInfoLoader.AudioInfoListener {

	final AudioItem item;
	final Audioplayer_1576900409_9740a11c9b outer;
	
	/**
	 * Ties the result to the item that was requested.
	 */
	AudioItemDownloadListener(Audioplayer_1576900409_9740a11c9b audio, AudioItem audioItem) {
		this.outer = audio;
		this.item  = audioItem;
	}
	
	@Override
	public void onAudioInfo(AudioInfo result) {
		// Also called with null after an error, once the message has been stored.
		outer.handleDownloadResult(item, result);							
		
	}

	/**
	 * Only error codes -3 and -1 record the message, and any other code is ignored.
	 */
	@Override
	public void onError(String message, int errorCode) {
		// Remember the message for error codes -3 and -1.
		if (errorCode == AudioInfoLoader.STATUS_NOT_AUDIO
				|| errorCode == AudioInfoLoader.STATUS_IO_ERROR)
			outer.errorMessage = message;
	}
}
