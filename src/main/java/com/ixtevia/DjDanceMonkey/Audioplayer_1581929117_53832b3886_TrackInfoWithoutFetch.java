/*
 * Runnable that shows the track info dialog for one item with only its title and description,
 * skipping the lookup.
 */
package com.ixtevia.DjDanceMonkey;

// Runnable showing the track info dialog without fetched info


final class Audioplayer_1581929117_53832b3886_TrackInfoWithoutFetch implements Runnable
{
	final Audioplayer_1581929117_53832b3886 outer;
	final AudioItem audioItem;

    Audioplayer_1581929117_53832b3886_TrackInfoWithoutFetch(Audioplayer_1581929117_53832b3886 outer, AudioItem item)
    {
        this.outer = outer;
        audioItem = item;
    }

    @Override
    public final void run() 
    {
        // Same steps as the TrackInfoCallback path with empty info, except that refreshPlayerState runs
        // before the info fields are filled.
        outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
        Audioplayer_1581929117_53832b3886.dismissProgress(outer);
        Audioplayer_1581929117_53832b3886.refreshPlayerState(outer);
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoExtra = "";
        // With every result field blank, applyTrackInfo passes (item.title, "", "", null, null,
        // "", item.description).
        outer.infoDescription = audioItem.description;
        Audioplayer_1581929117_53832b3886.applyTrackInfo(outer);
        // Set after the fields are applied, as in the listener path.
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
