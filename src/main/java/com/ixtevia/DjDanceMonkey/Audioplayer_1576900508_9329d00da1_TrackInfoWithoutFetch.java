/*
 * Fills the 0508 player's track-info view for an item without fetching anything. The wait dialog
 * goes and the fetch is cancelled and finished. The text fields are blanked, both URL fields take
 * the item's url, and the track-info dialog opens.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576900508_9329d00da1_TrackInfoWithoutFetch implements Runnable {

    @Override
    public final void run()
            {
                outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
                // cancelTrackInfoFetch comes before finishTrackInfoFetch here, just as in the
                // listener path.
                Audioplayer_1576900508_9329d00da1.dismissProgress(outer);
                // This path matches a null track info, except that refreshPlayerState runs before the
                // fields are set rather than after.
                Audioplayer_1576900508_9329d00da1.refreshPlayerState(outer);
                outer.album_art = item.url;
                outer.artist = "";
                outer.title = "";
                outer.album = "";
                outer.album_art_url = "";
                outer.link_url = item.url;
                // Runs only after every field above is written, because it reads title, artist,
                // album and link_url from the player.
                Audioplayer_1576900508_9329d00da1.applyTrackInfo(outer);
                // update_ui is raised only after all fields are written.
                outer.update_ui = true;
                outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
            }

    Audioplayer_1576900508_9329d00da1_TrackInfoWithoutFetch(Audioplayer_1576900508_9329d00da1 audioplayer,
            AudioItem audioitem) {
      outer = audioplayer;
      item = audioitem;
    }

     final Audioplayer_1576900508_9329d00da1 outer;
     final AudioItem item;
}
