/*
 * Fills the player's track fields for an item without fetching further details, then opens the
 * track dialog. It closes the getting-info dialog and the progress, then runs refreshPlayerState.
 * It copies the title and description from the item and blanks the rest. applyTrackInfo pushes the
 * fields to the view, and trackInfoLoaded is set before showDialog.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Fills the player's track variables without further track information and
 * shows the track dialog.&nbsp;
 * 
 */
final class Audioplayer_1576900674_56954d9abb_TrackInfoWithoutFetch implements Runnable {
    Audioplayer_1576900674_56954d9abb_TrackInfoWithoutFetch(final Audioplayer_1576900674_56954d9abb activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same outcome as a null TrackInfo in Audioplayer_1576900674_56954d9abb_TrackInfoListener, except that refreshPlayerState
        // runs before the fields are filled.
        this.activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1576900674_56954d9abb.dismissProgress(this.activity);
        Audioplayer_1576900674_56954d9abb.refreshPlayerState(this.activity);
        this.activity.trackTitle = this.item.title;
        // Empty strings, not null, so details left from an earlier track are overwritten before
        // applyTrackInfo reads them.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackGenre = "";
        this.activity.trackDescription = this.item.description;
        Audioplayer_1576900674_56954d9abb.applyTrackInfo(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(Audioplayer.DIALOG_TRACK_INFO);

    }

    private final Audioplayer_1576900674_56954d9abb activity;
    private final AudioItem item;
}
