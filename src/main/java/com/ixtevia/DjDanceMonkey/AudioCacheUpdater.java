/*
 * Handles each SET_DOWNLOADED intent on IntentService's worker thread. It finds the cache map,
 * updates the one item, writes the whole map back to the app's private file and reports by local
 * broadcast. When no map is registered it works on a map read from the file, or on a fresh empty
 * one. That map is written but never registered, so only the file changes.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records KEY as downloaded at PATH in the cache of AUDIO_CACHE_FILENAME (the map
 * registered under that name, else the file's) and saves it; broadcasts SAVED echoing KEY, PATH,
 * AUTOPLAY and AUTOPLAY_INTENT, or ERROR. Started as a foreground service.
 */
@SuppressWarnings("deprecation")
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA = "com.ixtevia.DjDanceMonkey.extra.";
    private static final String ACTION_SET_DOWNLOADED = "com.ixtevia.DjDanceMonkey.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST_PREFIX = "com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is dropped without a broadcast.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) return;
        String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String path = intent.getStringExtra(EXTRA + "PATH");
        File file = getFileStreamPath(fileName);
        // Starts as the ERROR broadcast and becomes SAVED only after the write succeeds, so any
        // IOException on the way, such as an unparsable file, reports ERROR.
        Intent broadcast = new Intent(BROADCAST_PREFIX + "ERROR");
        try {
            AudioCacheMap map = AudioCacheService.getCache(fileName);
            if (map == null) {
                try {
                    map = AudioCacheMap.readFrom(file, AudioCacheService.getDefaultCacheSize());
                } catch (FileNotFoundException e) {
                    // A missing file starts an empty map of the default size instead of failing.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            map.setFile(key, path);
            map.setDownloaded(key, true);
            // Status is set last, so a status listener notified here already finds the path and
            // the downloaded flag in place; each of the three setters may evict.
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            map.writeTo(file);
            broadcast.setAction(BROADCAST_PREFIX + "SAVED");
            broadcast.putExtra(EXTRA + "PATH", path);
            broadcast.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
            // The cast selects putExtra's Parcelable overload for the generic result of
            // getParcelableExtra; a missing extra is passed on as null.
            broadcast.putExtra(EXTRA + "AUTOPLAY_INTENT", (Parcelable) intent.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // KEY is added for both results, so a receiver of ERROR still learns which url failed.
        broadcast.putExtra(EXTRA + "KEY", key);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
