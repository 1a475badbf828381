/*
 * Runnable that shows the track-info dialog for an item without fetching its info. Only the item's
 * title and URL are used, and every other metadata field is blanked before applyTrackInfo and
 * showDialog run on the outer player.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901223_d7cf189df6_TrackInfoWithoutFetch
  implements Runnable
{
  final Audioplayer_1576901223_d7cf189df6 outer;
  final AudioItem item;

  Audioplayer_1576901223_d7cf189df6_TrackInfoWithoutFetch(Audioplayer_1576901223_d7cf189df6 player, AudioItem audioItem)
  {
    this.outer = player;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
    Audioplayer_1576901223_d7cf189df6.dismissProgress(this.outer);
    // Here refreshPlayerState runs before the fields are set and before needsRefresh is raised, unlike
    // the track-info callback.
    Audioplayer_1576901223_d7cf189df6.refreshPlayerState(this.outer);
    this.outer.title = this.item.title;
    // No track info is used, so all metadata is blanked. Only the title and URL come from the
    // item.
    this.outer.artist = "";
    this.outer.album = "";
    this.outer.genre = "";
    this.outer.comment = "";
    this.outer.trackUrl = this.item.url;
    Audioplayer_1576901223_d7cf189df6.applyTrackInfo(this.outer);
    this.outer.needsRefresh = true;
    // The dialog is shown last, after applyTrackInfo has received the blanked fields and
    // needsRefresh is raised.
    this.outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
  }
}
