/*
 * Handles each intent on IntentService's single worker thread, one at a time. It parses the named
 * file from the app's private files into a map sized by AudioCacheService's default and hands that
 * map to AudioCacheService under the same name. It then reports the outcome by a local broadcast
 * whose action is the prefix followed by the result word. On any failure no map is registered.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file FILENAME into a new AudioCacheMap, registers it with AudioCacheService and
 * broadcasts LOADED (echoing MERGE_AND_DELETE), FILE_NOT_FOUND or ERROR.
 */
@SuppressWarnings("deprecation")
public class AudioCacheLoader extends IntentService {
    static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.extra.FILENAME";
    static final String EXTRA_MERGE_AND_DELETE = "com.ixtevia.DjDanceMonkey.extra.MERGE_AND_DELETE";
    private static final String BROADCAST_PREFIX = "com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        try {
            AudioCacheMap map = AudioCacheMap.readFrom(getFileStreamPath(fileName), AudioCacheService.getDefaultCacheSize());
            AudioCacheService.registerCache(fileName, map);
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent(BROADCAST_PREFIX + result);
        // A broadcast carrying the DEFAULT category only matches receiver filters that list that
        // category too.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        // Defaults to false when the start intent lacks the extra, so the broadcast always carries
        // a value.
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
