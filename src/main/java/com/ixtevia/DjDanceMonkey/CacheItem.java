/*
 * Holds one cached download's file path, size, download status and done flag; copy hands out an
 * independent snapshot.
 */
package com.ixtevia.DjDanceMonkey;

/**
 * One entry of an AudioCacheMap: the file a url was downloaded to, its size, its download status
 * and whether it counts as downloaded.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path = "";
    public int size;
    public Status status = Status.READY;
    public boolean downloaded;

    /** A blank item: no file, READY. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Copies field by field; since every field is a primitive, an enum or a String, changing the
     * copy never touches this item.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.path = path;
        item.size = size;
        item.status = status;
        item.downloaded = downloaded;
        return item;
    }
}
