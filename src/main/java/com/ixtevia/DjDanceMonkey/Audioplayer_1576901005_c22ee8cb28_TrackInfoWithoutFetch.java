/*
 * Shows the track dialog for an item when no details are fetched. Only the title and path come
 * from the item, and every other field is blanked before applyTrackInfo pushes them to the view.
 */
package com.ixtevia.DjDanceMonkey;

final class Audioplayer_1576901005_c22ee8cb28_TrackInfoWithoutFetch
  implements Runnable
{
  final Audioplayer_1576901005_c22ee8cb28 outer;
  final AudioItem item;

  Audioplayer_1576901005_c22ee8cb28_TrackInfoWithoutFetch(Audioplayer_1576901005_c22ee8cb28 player, AudioItem audioItem)
  {
    this.outer = player;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    // Same outcome as the track-info callback, but without info the details fall back to the
    // item's title and path.
    this.outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
    Audioplayer_1576901005_c22ee8cb28.dismissProgress(this.outer);
    // Unlike the fetch listener, refreshPlayerState runs here before the fields are filled and
    // applied.
    Audioplayer_1576901005_c22ee8cb28.refreshPlayerState(this.outer);
    this.outer.trackTitle = this.item.title;
    // Emptied so fields from an earlier track are not shown.
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackGenre = "";
    this.outer.trackComment = "";
    this.outer.trackPath = this.item.url;
    Audioplayer_1576901005_c22ee8cb28.applyTrackInfo(this.outer);
    this.outer.trackInfoLoaded = true;
    this.outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
  }
}
