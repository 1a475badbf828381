/*
 * Runnable that opens the track info dialog for one item without a lookup, using only the item's
 * title and url.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581929075_63b8bfd75b_TrackInfoWithoutFetch implements Runnable
{
    final Audioplayer_1581929075_63b8bfd75b audioplayer;
    final AudioItem item;

    Audioplayer_1581929075_63b8bfd75b_TrackInfoWithoutFetch(Audioplayer_1581929075_63b8bfd75b player, AudioItem audioitem)
    {
        audioplayer = player;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only title and location known. The other fields are blanked so
        // values from an earlier item do not show.
        audioplayer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1581929075_63b8bfd75b.dismissProgress(audioplayer);
        // finishTrackInfoFetch runs before the fields are written, unlike in onTrackInfo.
        Audioplayer_1581929075_63b8bfd75b.refreshPlayerState(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoYear = "";
        audioplayer.infoComment = "";
        audioplayer.infoLocation = item.url;
        Audioplayer_1581929075_63b8bfd75b.applyTrackInfo(audioplayer);
        // The end state equals onTrackInfo with a null TrackInfo.
        audioplayer.infoDialogVisible = true;
        audioplayer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
