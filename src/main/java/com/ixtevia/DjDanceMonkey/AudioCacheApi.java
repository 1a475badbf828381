/*
 * Declares what a screen bound to the cache service may call, keyed by track url: item and file
 * queries, downloads and their cancelling, item pin, status and size changes, deletion, and cache
 * file choice.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.PendingIntent;

/**
 * What a screen bound to AudioCacheService calls.
 */
public interface AudioCacheApi {
    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }

    boolean isItemPresent(String key);

    CacheItem getItem(String key);

    boolean hasItemFile(String key);

    String getItemPath(String key);

    String getItemTempPath(String key);

    /**
     * Audioplayer.play calls this with overwrite false and autoplay true, handing over a
     * PendingIntent that starts AudioService on the track.
     */
    boolean download(String uriString, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean downloadFile(String uriString);

    void cancelDownload(String uriString);

    void setItemPinned(String key, boolean pinned);

    void setItemState(String key, CacheItem.Status state);

    void setItemSize(String key, int size);

    void setItemSizeAndState(String key, int size, CacheItem.Status state);

    boolean deleteItem(String key);

    void setCurrentFile(String fileName);

    String getCachePath();

    void loadAndMerge(String fileName);
}
