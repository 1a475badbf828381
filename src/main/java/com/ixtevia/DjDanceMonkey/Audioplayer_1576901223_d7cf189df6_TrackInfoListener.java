/*
 * Callback for fetched track info. It fills the outer player's title, artist, album, genre,
 * comment and track URL, then shows the track-info dialog. The title and URL always come from the
 * captured item, and artist, album and genre come from the TrackInfo when one arrives. The steps
 * run in a fixed order: the progress dialog is removed, dismissProgress runs, the fields are set,
 * applyTrackInfo runs, needsRefresh is raised, refreshPlayerState runs and showDialog comes last.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901223_d7cf189df6_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1576901223_d7cf189df6 outer;
  final AudioItem item;

  Audioplayer_1576901223_d7cf189df6_TrackInfoListener(Audioplayer_1576901223_d7cf189df6 player, AudioItem audioItem)
  {
    this.outer = player;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
    Audioplayer_1576901223_d7cf189df6.dismissProgress(this.outer);
    this.outer.title = this.item.title;
    // Null info blanks artist, album and genre, so values from a previously shown track are not
    // kept.
    if (trackInfo != null)
    {
      this.outer.artist = trackInfo.artist;
      this.outer.album = trackInfo.album;
      this.outer.genre = trackInfo.genre;
    }
    else
    {
      this.outer.artist = "";
      this.outer.album = "";
      this.outer.genre = "";
    }
    // The comment is cleared whether or not info arrived.
    this.outer.comment = "";
    // The URL comes from the item even when TrackInfo is present.
    this.outer.trackUrl = this.item.url;
    Audioplayer_1576901223_d7cf189df6.applyTrackInfo(this.outer);
    this.outer.needsRefresh = true;
    Audioplayer_1576901223_d7cf189df6.refreshPlayerState(this.outer);
    this.outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
  }
}
