/*
 * Shows the track-info dialog for one AudioItem using only its title and URL. It dismisses the
 * progress dialog, resets the owner's track and playback state, blanks artist, album, genre and
 * notes, then marks the info ready and opens DIALOG_TRACK_INFO.
 */
package com.ixtevia.DjDanceMonkey;

final class ShowTrackInfoTask implements Runnable
{
    final Audioplayer_1576900611_f76d7b0b2b owner;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1576900611_f76d7b0b2b activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        owner.clearTrackState();
        owner.resetPlaybackState();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoNotes = "";
        owner.infoUri = item.url;
        owner.refreshTrackState();
        owner.trackInfoReady = true;
        owner.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
