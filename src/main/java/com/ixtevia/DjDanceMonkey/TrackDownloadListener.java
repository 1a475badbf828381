/*
 * Relays the result of an AudioInfoLoader request for one AudioItem back to the owning activity: a
 * result goes to applyAudioInfo, and some failures store their message in the activity's
 * errorMessage.
 */
package com.ixtevia.DjDanceMonkey;

final class TrackDownloadListener implements AudioInfoLoader.AudioInfoListener {

    final Audioplayer_1576900326_a8b9e70001 activity;
    final AudioItem item;

    TrackDownloadListener(Audioplayer_1576900326_a8b9e70001 owner, AudioItem i) {
        activity = owner;
        item = i;
    } // TrackDownloadListener

    @Override
    public final void onAudioInfo(AudioInfo result) {

        Audioplayer_1576900326_a8b9e70001.applyAudioInfo(activity, item, result);

    } // onDownloaded

    @Override
    public final void onError(String message, int errorType) {

        // Only not-audio and I/O failures record the message; any other error type leaves
        // errorMessage as it was.
        if (errorType == AudioInfoLoader.STATUS_NOT_AUDIO || errorType == AudioInfoLoader.STATUS_IO_ERROR) {
            activity.errorMessage = message;
        } // if

    } // onError

} // TrackDownloadListener
