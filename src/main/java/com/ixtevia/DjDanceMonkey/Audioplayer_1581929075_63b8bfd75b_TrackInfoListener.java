/*
 * Callback for one item's track lookup. It clears the progress dialog and cancels the fetch, then
 * fills title and location from the item and artist, album and year from the result. It applies
 * the fields to the view, marks the dialog visible, finishes the fetch and shows the track info
 * dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1581929075_63b8bfd75b_TrackInfoListener implements TrackInfoListener
{
    final Audioplayer_1581929075_63b8bfd75b audioplayer;
    final AudioItem item;

    Audioplayer_1581929075_63b8bfd75b_TrackInfoListener(Audioplayer_1581929075_63b8bfd75b player, AudioItem audioitem)
    {
        audioplayer = player;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the fields set below.
        audioplayer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1581929075_63b8bfd75b.dismissProgress(audioplayer);
        audioplayer.infoTitle = item.title;
        // A null result blanks artist, album and year, so applyTrackInfo passes (item.title, "",
        // "", "", null, "", item.url).
        if (trackinfo != null)
        {
            audioplayer.infoArtist = trackinfo.artist;
            audioplayer.infoAlbum = trackinfo.album;
            audioplayer.infoYear = trackinfo.year;
        } else
        {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoYear = "";
        }
        // The comment is always cleared, whatever trackinfo holds.
        audioplayer.infoComment = "";
        // The location always comes from the item's url, whether or not a result arrived.
        audioplayer.infoLocation = item.url;
        Audioplayer_1581929075_63b8bfd75b.applyTrackInfo(audioplayer);
        audioplayer.infoDialogVisible = true;
        // finishTrackInfoFetch follows applyTrackInfo here; the WithoutFetch runnable calls it
        // before any field is set.
        Audioplayer_1581929075_63b8bfd75b.refreshPlayerState(audioplayer);
        audioplayer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
