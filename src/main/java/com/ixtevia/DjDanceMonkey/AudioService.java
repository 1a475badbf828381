package com.ixtevia.DjDanceMonkey;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the players' tracks. The playlist managers hand it each playlist they load or expand.
 */
public class AudioService extends Service {
    static volatile Playlist loadedPlaylist;
    static volatile Playlist expandedPlaylist;

    static void onPlaylistLoaded(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static void onPlaylistExpanded(Playlist playlist) {
        expandedPlaylist = playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
