/*
 * Saves a cache map that another component has already registered, running on IntentService's
 * worker thread. The service runs in the foreground while it does so, with a notification it
 * shares with AudioCacheUpdater.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the AudioCacheMap registered under FILENAME to that file and broadcasts SAVED or ERROR.
 * Started as a foreground service.
 */
@SuppressWarnings("deprecation")
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST_PREFIX = "com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** The notification a cache file service shows while it runs in the foreground. */
    static void startForeground(Service service) {
        // Used by both this service and AudioCacheUpdater, with the same notification id and
        // channel name.
        service.startForeground(R.id.audio_cache_file_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(service.getString(R.string.status_saving_cache))
                        .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before super queues the intent for the worker thread, so the service is in the
        // foreground before the write starts.
        startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
        // Only a registered map can be saved; with none, the result stays ERROR and no file is
        // touched.
        AudioCacheMap map = AudioCacheService.getCache(fileName);
        String result = "ERROR";
        if (map != null) {
            try {
                map.writeTo(getFileStreamPath(fileName));
                result = "SAVED";
            } catch (IOException e) {
                // A failed write leaves the result as ERROR, and since writeTo only replaces the
                // file by renaming, the old file survives.
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(BROADCAST_PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheLoader.EXTRA_FILENAME, fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
