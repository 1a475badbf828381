/*
 * Callback for one item's track lookup. It removes the progress dialog, cancels the fetch and sets
 * the info fields. It then applies them to the view, sets showingTrackInfo, finishes the fetch and
 * shows the track info dialog.
 */
package com.ixtevia.DjDanceMonkey;

// Fills the player's track fields from the fetched tag


final class Audioplayer_1581929117_53832b3886_TrackInfoListener implements TrackInfoListener
{
	final Audioplayer_1581929117_53832b3886 outer;
	final AudioItem audioItem;

	Audioplayer_1581929117_53832b3886_TrackInfoListener(Audioplayer_1581929117_53832b3886 outer, AudioItem item)
	{
		this.outer = outer;
		audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) 
	{
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(Audioplayer.DIALOG_GETTING_TRACK_INFO);
		Audioplayer_1581929117_53832b3886.dismissProgress(outer);
		outer.infoTitle = audioItem.title;
                
		// Comment comes from the result here; a null result makes artist, album and comment empty
		// strings.
		if(trackinfo != null) 
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoComment = trackinfo.comment;
		} 
		else 
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoComment = "";
		}
		outer.infoExtra = "";
		// Description always comes from the item.
		outer.infoDescription = audioItem.description;
		Audioplayer_1581929117_53832b3886.applyTrackInfo(outer);
		// The flag is set before showDialog.
		outer.showingTrackInfo = true;
		// finishTrackInfoFetch runs only after the fields are applied and the flag is set.
		Audioplayer_1581929117_53832b3886.refreshPlayerState(outer);
		outer.showDialog(Audioplayer.DIALOG_TRACK_INFO);
	}

}
