/*
 * A started, unbound service that holds at most one MediaPlayer. Each start command releases
 * whatever is playing, works out a source from the intent and, if there is one, prepares and
 * starts a new player. Completion or destruction releases the player, and completion also stops
 * the service.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the players' tracks with MediaPlayer. A start intent names the track by FROM_URI; with
 * AUDIO_CACHE_FILENAME it plays that cache's downloaded file of the track, without it the url
 * itself (a stream). Playing stops at the end of the track.
 */
public class AudioService extends Service {
    static final String EXTRA_FROM_URI = "com.ixtevia.DjDanceMonkey.extra.FROM_URI";
    static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixtevia.DjDanceMonkey.extra.AUDIO_CACHE_FILENAME";

    /**
     * At most one player exists; every start command releases the previous one first.
     */
    MediaPlayer player;

    /** The managers' hooks: a track is played by its url, so nothing of the playlist is kept. */
    static void onPlaylistLoaded(Playlist playlist) {
    }

    static void onPlaylistExpanded(Playlist playlist) {
    }

    /** The intent that plays a track: from the cache file named, or streamed when it is null. */
    static Intent playIntent(Context context, String url, String cacheFileName) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra(EXTRA_FROM_URI, url);
        intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, cacheFileName);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(EXTRA_FROM_URI);
        String cacheFileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(cacheFileName);
        // Example: with no cache name the url itself plays; with a name but no registered map, or
        // with a url the map lacks, the source is empty and nothing plays.
        String source = cacheFileName == null ? url : cache == null ? "" : cache.getPath(url);
        // The old player is released even when nothing new will play, so every start stops the
        // current track.
        stopPlaying();
        if (source.length() > 0) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlaying();
                    stopSelf();
                }
            });
            try {
                player.setDataSource(source);
                player.prepare();
                player.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                stopPlaying();
            }
        }
        // The system does not recreate the service after killing it unless start intents are
        // pending, so a killed track is not resumed.
        return START_NOT_STICKY;
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
