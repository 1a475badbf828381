/*
 * Runnable that shows the track-info dialog for an item without fetching its info. It ends any
 * fetch through cancelTrackInfoFetch and finishTrackInfoFetch, fills the outer player's info
 * fields from the item alone, applies them and shows the dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581928999_86b3a2b7c5_TrackInfoWithoutFetch
    implements Runnable
{
    final Audioplayer_1581928999_86b3a2b7c5 outer;
    final AudioItem item;

    Audioplayer_1581928999_86b3a2b7c5_TrackInfoWithoutFetch(Audioplayer_1581928999_86b3a2b7c5 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Shows the info dialog with only the item's location and description. The other fields are
     * blanked so that nothing from an earlier track remains.
     */
    public final void run()
    {
        outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);

        Audioplayer_1581928999_86b3a2b7c5.dismissProgress(outer);
        // Here finishTrackInfoFetch runs before the fields are filled, whereas the fetch callback
        // runs it after applyTrackInfo.
        Audioplayer_1581928999_86b3a2b7c5.refreshPlayerState(outer);
        outer.infoLocation = item.url;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // The blanked title, artist, album and comment reach showTrackInfoFields as empty strings.
        Audioplayer_1581928999_86b3a2b7c5.applyTrackInfo(outer);
        outer.infoDialogRequested = true;
        outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
