/*
 * TrackInfoDialogListener and TrackInfoFetchListener implement this to fill a player's track
 * fields.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * Receives a track's ID3v1 tag, or null when the track has none.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
