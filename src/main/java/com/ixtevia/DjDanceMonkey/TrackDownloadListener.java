package com.ixtevia.DjDanceMonkey;

final class TrackDownloadListener implements DownloadListener {

    final AudioplayerActivity activity;
    final AudioItem item;

    TrackDownloadListener(AudioplayerActivity owner, AudioItem i) {
        activity = owner;
        item = i;
    } // TrackDownloadListener

    @Override
    public final void onDownloaded(DownloadResult result) {

        AudioplayerActivity.applyAudioInfo(activity, item, result);

    } // onDownloaded

    @Override
    public final void onError(String message, int errorType) {

        // Only error types -3 and -1 store the message on the activity. Every other type is
        // dropped.
        if (errorType == -3 || errorType == -1) {
            activity.errorMessage = message;
        } // if

    } // onError

} // TrackDownloadListener
