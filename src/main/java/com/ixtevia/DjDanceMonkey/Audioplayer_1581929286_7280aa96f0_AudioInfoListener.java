package com.ixtevia.DjDanceMonkey;

/**
 * Forwards the result together with the item captured at construction, so the info stays tied to
 * the track that was requested.
 */
final class Audioplayer_1581929286_7280aa96f0_AudioInfoListener implements AudioInfoLoader.AudioInfoListener {
	final AudioItem val$item;
	final Audioplayer_1581929286_7280aa96f0 this$0;

	Audioplayer_1581929286_7280aa96f0_AudioInfoListener(Audioplayer_1581929286_7280aa96f0 audioplayer_1581929286_7280aa96f0, AudioItem audioitem)
	{
		this$0 = audioplayer_1581929286_7280aa96f0;
		val$item = audioitem;
	}

	@Override
	public final void onAudioInfo(AudioInfo info)
	{
		Audioplayer_1581929286_7280aa96f0.handleAudioInfo(this$0, val$item, info);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Other status codes leave trackInfoMessage unchanged.
		if (i == -3 || i == -1)
			this$0.trackInfoMessage = s;
	}
}
