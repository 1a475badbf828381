/*
 * Runnable that shows an AudioItem's title and url in owner's track info dialog, with artist,
 * album, year and comment blank.
 */
package com.ixtevia.DjDanceMonkey;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1576900725_936c653a1a owner;
    final AudioItem item;

    ShowTrackInfoRunnable( Audioplayer_1576900725_936c653a1a audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        // resetTrackFields and clearLoading run before any field is set, and updateTrackView only
        // after all of them.
        Audioplayer_1576900725_936c653a1a.resetTrackFields(owner);
        Audioplayer_1576900725_936c653a1a.clearLoading(owner);
        owner.title = item.title;
        owner.artist = "";
        owner.album = "";
        owner.year = "";
        owner.comment = "";
        owner.url = item.url;
        Audioplayer_1576900725_936c653a1a.updateTrackView(owner);
        owner.infoReady = true;
        owner.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
