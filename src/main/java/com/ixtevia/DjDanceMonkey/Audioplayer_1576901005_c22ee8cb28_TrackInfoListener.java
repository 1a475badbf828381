/*
 * Receives fetched track info for one item and shows it in the player's track dialog. It dismisses
 * progress and fills the player's track fields from the item and, when present, from the info. It
 * then pushes them into the view, marks them loaded, ends the fetch through refreshPlayerState and
 * opens the dialog.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901005_c22ee8cb28_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1576901005_c22ee8cb28 outer;
  final AudioItem item;

  Audioplayer_1576901005_c22ee8cb28_TrackInfoListener(Audioplayer_1576901005_c22ee8cb28 player, AudioItem audioItem)
  {
    this.outer = player;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown with the collected details.
    this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
    Audioplayer_1576901005_c22ee8cb28.dismissProgress(this.outer);
    this.outer.trackTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.trackArtist = trackInfo.artist;
      this.outer.trackAlbum = trackInfo.album;
      this.outer.trackGenre = trackInfo.genre;
    }
    else
    {
      // Cleared so values from a previously shown track do not remain when no info came back.
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
      this.outer.trackGenre = "";
    }
    // The comment is always cleared, whether or not track info was found.
    this.outer.trackComment = "";
    // The path always comes from the item's url, never from trackInfo.
    this.outer.trackPath = this.item.url;
    Audioplayer_1576901005_c22ee8cb28.applyTrackInfo(this.outer);
    // Set before showDialog so the dialog sees the loaded fields.
    this.outer.trackInfoLoaded = true;
    // The fetch is ended only after the fields are applied, the reverse of the order in the
    // no-fetch runnable.
    Audioplayer_1576901005_c22ee8cb28.refreshPlayerState(this.outer);
    this.outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
  }
}
