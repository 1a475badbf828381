/*
 * Applies a fetched track-info result to the 0508 player. It writes the player's string fields
 * from the result, or empty strings when the result is null, and takes album_art and link_url from
 * the captured item's url. It then pushes the fields to the view, raises update_ui, finishes the
 * fetch and opens the track-info dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576900508_9329d00da1_TrackInfoListener implements TrackInfoListener {

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first, and dialog 2 is shown only after every field has been set.
        outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        // Cancels the pending fetch before any field changes.
        Audioplayer_1576900508_9329d00da1.dismissProgress(outer);
        outer.album_art = item.url;
        // A null trackinfo yields empty strings, never null, for artist, title and album.
        if(trackinfo != null)
        {
            outer.artist = trackinfo.artist;
            outer.title = trackinfo.title;
            outer.album = trackinfo.album;
        } else
        {
            outer.artist = "";
            outer.title = "";
            outer.album = "";
        }
        // album_art_url is cleared on both paths.
        outer.album_art_url = "";
        outer.link_url = item.url;
        // Must follow the field writes above, since applyTrackInfo reads title, artist, album and
        // link_url from the player.
        Audioplayer_1576900508_9329d00da1.applyTrackInfo(outer);
        outer.update_ui = true;
        Audioplayer_1576900508_9329d00da1.refreshPlayerState(outer);
        outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }

    Audioplayer_1576900508_9329d00da1_TrackInfoListener(Audioplayer_1576900508_9329d00da1 audioplayer,
            AudioItem audioitem) {
      outer = audioplayer;
      item = audioitem;
    }

     final Audioplayer_1576900508_9329d00da1 outer;
     final AudioItem item;
}
