/*
 * Takes fetched track info for one AudioItem and shows it in the owner's track-info dialog,
 * filling artist, album and genre from the TrackInfo. Title and URL always come from the item,
 * notes are always blank, and the info is marked ready before the dialog opens.
 */
package com.ixtevia.DjDanceMonkey;

final class TrackInfoCallback implements TrackInfoListener
{
    final Audioplayer_1576900611_f76d7b0b2b owner;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1576900611_f76d7b0b2b activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        owner.clearTrackState();
        owner.infoTitle = item.title;
        // A null TrackInfo gives empty strings rather than nulls for the three fields.
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoNotes = "";
        owner.infoUri = item.url;
        owner.refreshTrackState();
        owner.trackInfoReady = true;
        owner.resetPlaybackState();
        owner.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
