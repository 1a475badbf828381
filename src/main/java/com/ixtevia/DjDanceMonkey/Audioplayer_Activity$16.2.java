package com.ixtevia.DjDanceMonkey;

/**
 * Passes the download result for an audio item on to the player and keeps
 * the message of some download errors.
 */
final class Audioplayer_Activity$16 implements Downloader.DownloadListener {
    Audioplayer_Activity$16(final Audioplayer_Activity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadResult(DownloadResult result) {
        Audioplayer_Activity.access$3300(this.activity, this.item, result);
    }

    /**
     * Codes -3 and -1 keep the message on the activity, with -3 falling through into the -1 case.
     * Any other code is dropped.
     */
    @Override
    public final void onDownloadError(String message, int result) {
        switch (result) {
        case -3: {
        }
        case -1: {
            this.activity.downloadError = message;
            return;
        }
        default: {
            return;
        }
    }
}

    private final Audioplayer_Activity activity;
    private final AudioItem item;
}
