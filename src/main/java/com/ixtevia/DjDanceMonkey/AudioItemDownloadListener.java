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
		outer.handleDownloadResult(item, result);							
		
	}

	/**
	 * Only error codes -3 and -1 record the failed id, and any other code is ignored.
	 */
	@Override
	public void onError(String audioId, int errorCode) {
		// Remember the audio id for error codes -3 and -1.
		if (errorCode == -3
				|| errorCode == -1)
			outer.failedAudioId = audioId;
	}
}
