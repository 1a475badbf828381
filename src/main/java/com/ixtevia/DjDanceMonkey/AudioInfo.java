/*
 * Immutable result of one track fetch, built by AudioInfoLoader, where size is the number of bytes
 * it read.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * What AudioInfoLoader found for a track: where it was read from, its size and its tag (null for
 * a track without one).
 */
public class AudioInfo {
    public final String url;
    public final long size;
    public final TrackInfo trackInfo;

    AudioInfo(String url, long size, TrackInfo trackInfo) {
        this.url = url;
        this.size = size;
        this.trackInfo = trackInfo;
    }
}
