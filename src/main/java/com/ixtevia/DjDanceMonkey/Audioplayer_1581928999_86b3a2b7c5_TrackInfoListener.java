/*
 * Success callback of the track-info fetch for this screen. It ends the fetch and copies the
 * result into the outer player's info fields, mixing values from the TrackInfo with the location
 * and description of the captured item. It then pushes the fields to the screen through
 * applyTrackInfo and shows the track-info dialog. Each static helper on the outer class forwards
 * to one player method, so the order here is the order those methods run.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581928999_86b3a2b7c5_TrackInfoListener
    implements TrackInfoListener
{
    final Audioplayer_1581928999_86b3a2b7c5 outer;
    final AudioItem item;

    Audioplayer_1581928999_86b3a2b7c5_TrackInfoListener(Audioplayer_1581928999_86b3a2b7c5 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the details.
        outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);

        // dismissProgress calls cancelTrackInfoFetch on the player, and refreshPlayerState below
        // calls finishTrackInfoFetch.
        Audioplayer_1581928999_86b3a2b7c5.dismissProgress(outer);
        outer.infoLocation = item.url;
        // Without track info, title, artist and album are blanked so that values from an earlier
        // track don't remain.
        if (trackInfo!=null)
        {
            outer.infoTitle = trackInfo.title;
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
        }
        else
        {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        // The comment is always cleared. Location and description always come from the item.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // applyTrackInfo reads the info fields, so it must follow every assignment above, or the
        // previous track's values would be shown.
        Audioplayer_1581928999_86b3a2b7c5.applyTrackInfo(outer);
        outer.infoDialogRequested = true;
        Audioplayer_1581928999_86b3a2b7c5.refreshPlayerState(outer);
        outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
