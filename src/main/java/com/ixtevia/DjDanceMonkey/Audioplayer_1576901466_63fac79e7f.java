/*
 * Ties the shared Audioplayer base to one playlist manager by routing the four manager hooks to
 * that manager's static methods. These build the load intent, give the broadcast prefix, and read
 * and replace the manager's current playlist.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Intent;

/**
 * A player screen, joined to its playlist manager Audioplayer_1576901466_63fac79e7f_PlaylistManager;
 * it has no track-info action.
 */
public class Audioplayer_1576901466_63fac79e7f extends Audioplayer {
    @Override
    protected Intent managerLoadIntent(String filename) {
        return Audioplayer_1576901466_63fac79e7f_PlaylistManager.loadIntent(this, filename);
    }

    @Override
    protected String managerActionPrefix() {
        return Audioplayer_1576901466_63fac79e7f_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist managerPlaylist() {
        return Audioplayer_1576901466_63fac79e7f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1576901466_63fac79e7f_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
