/*
 * AudioInfoLoader listener for one item. It routes a result through handleAudioInfo to
 * deliverAudioInfo, and for two statuses it keeps the error message in trackInfoMessage.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Forwards the result together with the item captured at construction, so the info stays tied to
 * the track that was requested.
 */
final class Audioplayer_1581929286_7280aa96f0_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {
	final AudioItem item;
	final Audioplayer_1581929286_7280aa96f0 outer;

	Audioplayer_1581929286_7280aa96f0_AudioInfoListener(Audioplayer_1581929286_7280aa96f0 player, AudioItem audioitem)
	{
		outer = player;
		item = audioitem;
	}

	@Override
	public final void onAudioInfo(AudioInfo info)
	{
		// The item passed on is the one fixed at construction.
		Audioplayer_1581929286_7280aa96f0.handleAudioInfo(outer, item, info);
	}

	@Override
	public final void onError(String message, int status)
	{
		// Other status codes leave trackInfoMessage unchanged.
		if (status == AudioInfoLoader.STATUS_NOT_AUDIO || status == AudioInfoLoader.STATUS_IO_ERROR)
			outer.trackInfoMessage = message;
	}
}
