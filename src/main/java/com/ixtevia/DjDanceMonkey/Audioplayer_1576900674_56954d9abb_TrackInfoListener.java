/*
 * Applies a track-info result to the 0674 player. It takes the title and description from the
 * captured item, and the artist, album and year from the result or as empty strings. It pushes all
 * six fields to the view through applyTrackInfo, raises trackInfoLoaded, finishes the fetch and
 * opens the track dialog.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * See {@link TrackInfoListener}.&nbsp;Copies the received track information
 * into the player's fields and shows the track dialog.&nbsp;
 * 
 */
final class Audioplayer_1576900674_56954d9abb_TrackInfoListener implements TrackInfoListener {
    Audioplayer_1576900674_56954d9abb_TrackInfoListener(final Audioplayer_1576900674_56954d9abb activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Assigns the result to the player's track variables and shows the
     * track dialog.&nbsp;
     * 
     * @param trackInfo   the track information, or null if no information was
     *                    obtained
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields change. Dialog 2 is shown only after every track
        // field is set.
        this.activity.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1576900674_56954d9abb.dismissProgress(this.activity);
        // The title always comes from the item, not from trackInfo, so it is set even when the
        // result is null.
        this.activity.trackTitle = this.item.title;
        // Without track information the fields become empty strings instead of keeping the
        // previous track's values. The genre is always cleared and the description always comes
        // from the item.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            // For a result with artist "A", album "B" and year "Y", applyTrackInfo receives the
            // item title, "A", "B", "Y", "", null and the item description.
            this.activity.trackYear = trackInfo.year;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackGenre = "";
        this.activity.trackDescription = this.item.description;
        // Reads the six fields just written; calling it earlier would show the previous track's
        // values.
        Audioplayer_1576900674_56954d9abb.applyTrackInfo(this.activity);
        // trackInfoLoaded is set before refreshPlayerState and showDialog(Audioplayer.DIALOG_TRACK_INFO) run.
        this.activity.trackInfoLoaded = true;
        Audioplayer_1576900674_56954d9abb.refreshPlayerState(this.activity);
        this.activity.showDialog(Audioplayer.DIALOG_TRACK_INFO);

    }

    private final Audioplayer_1576900674_56954d9abb activity;
    private final AudioItem item;
}
