/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus in a
 * volatile field and mirrored into private shared preferences, so other components can query it
 * through readStatus and the isXxx helpers. The static currentPlaylist is the shared working copy:
 * a successful load or expansion sets it, and EXPAND and SAVE read it, so a load or
 * setCurrentPlaylist must come first. A CANCEL request is caught in onStartCommand on the main
 * thread, where it flags and cancels the loader or expander still in use by the worker thread.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1581929286_7280aa96f0_PlaylistManager extends IntentService {

    /**
     * Set in onCreate and used by every broadcast helper, so results can only be sent once
     * onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read in onDestroy on the main thread; broadcastError and
     * the not-loaded broadcast copy its name into EXTRA_STATUS at send time.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds whichever loader the last load or save created; onStartCommand and onDestroy mark it
     * CANCELLED from the main thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public static final String ACTION_PREFIX = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929286_7280aa96f0.PlaylistManager.";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PREFIX = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Equals 86,400,000 ms. It applies only when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS.
     */
    private static final int MAX_PLAYLIST_AGE_IN_MILLISECS = 1000 * 3600 * 24; // milliseconds in 24 hours

    /**
     * Used for saving status to shared preferences that this service can access.
     */
    private static final String STATUS_STORE = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929286_7280aa96f0.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Only ever set to true, so once a CANCEL arrives, every later LOAD or EXPAND handled by this
     * instance reports a cancellation; SAVE does not check it.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a single service instance; broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist write it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which applies only to positive
     * ages, so a saved playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent ret = new Intent(ACTION_LOAD, null, context, Audioplayer_1581929286_7280aa96f0_PlaylistManager.class);
        ret.putExtra(Audioplayer_1581929286_7280aa96f0_PlaylistManager.EXTRA_FILENAME, filename);
        ret.putExtra(Audioplayer_1581929286_7280aa96f0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return ret;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. Stored values come only from storeStatus as
     * enum names, so valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(Audioplayer_1581929286_7280aa96f0_PlaylistManager.STATUS_STORE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Audioplayer_1581929286_7280aa96f0_PlaylistManager.STATUS_KEY)) {
            String statusName = prefs.getString(Audioplayer_1581929286_7280aa96f0_PlaylistManager.STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            ret = PlaylistStatus.valueOf(statusName);
        }
        return ret;
    }

    /**
     * Each helper rereads the persisted status, not the instance field, so it works from any
     * component even when the service is not running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Audioplayer_1581929286_7280aa96f0_PlaylistManager() {
        super("Audioplayer_1581929286_7280aa96f0_PlaylistManager");
    }

    /**
     * We need to manage a broadcast manager to dispatch broadcast intents reporting results
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If a save is in progress, the loader is left to finish writing. Otherwise a pending or
        // running loader is marked CANCELLED, so an in-flight load comes back as a cancellation.
        PlaylistStatus currentStatus = status;
        if (currentStatus != PlaylistStatus.SAVING) {
            if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
            {
                playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Copies the volatile field once, so the null check and the cancel call act on the same
        // expander.
        Playlist.PlaylistExpander expander = playlistExpander;

        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so observers see the
                // request as busy right away.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxPlaylistAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_IN_MILLISECS);
                // A missing or empty filename fails at once with ERROR_LOADING, and the error
                // broadcast then carries no filename or an empty one.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets the resulting status itself: FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeInMillisecs);

                    // Report a cancellation instead of a result if the request was cancelled meanwhile.
                    if (cancelled ||
                            (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // Reached when no cancellation was seen but no playlist was returned.
                            // The status loadPlaylist chose is sent along; for example, a file
                            // saved 30 hours ago with a 24-hour limit is reported as STALE.
                            Intent localBroadcast = new Intent();
                            localBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set fields on Intent
                            localBroadcast.putExtra(EXTRA_STATUS, status.name());
                            localBroadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(localBroadcast);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared playlist, so one must already have been loaded or
                // set.
                Playlist originalPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (originalPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = originalPlaylist.id;
                    // Each id must name a string-array resource; the four arrays are handed
                    // together to addTracks.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the flag is true and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This check comes before any resource work, so a cancel that arrived earlier
                    // skips the build.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before the build starts, so onStartCommand or
                            // onDestroy can cancel it midway.
                            playlistExpander =
                                    new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the id, name, description and author
                                // of the original; only the tracks come from the resource arrays.
                                playlistExpander.description = originalPlaylist.description;
                                playlistExpander.author = originalPlaylist.author;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Report a cancellation instead of a result if the expansion was cancelled meanwhile.
                    if ((playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is set, AudioService is told, and then the broadcast updates
                        // currentPlaylist. An optional save afterwards moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is currently shared; a null playlist or filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL can flag work the
        // worker thread is already doing. The CANCEL intent is still passed to super and queued,
        // and onHandleIntent ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistStorage != null) {
                    playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when it loaded without failure or cancellation and is fresh enough;
     * every other path returns null with the status set accordingly.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeInMillisecs) {
        Playlist playlist = null;
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // The time is read before loading, so slow I/O does not add to the measured age.
                long time_now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // If the loader was cancelled without throwing, this returns null and leaves the
                // status as it was; a failed load is ERROR_LOADING.
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
                {
                    long playlistAge = time_now - playlistStorage.timestamp;
                    // A timestamp in the future, which gives a negative age, also counts as stale.
                    // For example, with a limit of 86,400,000 ms, a file stamped 90,000,000 ms ago
                    // gives STALE and a null result.
                    if (maxPlaylistAgeInMillisecs > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAgeInMillisecs))
                    {
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistStorage.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist before any broadcast is sent; the
                        // caller then publishes it as currentPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (playlistStorage.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException noFile) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else
        {
            updateStatus(PlaylistStatus.SAVING);
            // This replaces the field with a saving loader; onDestroy checks for SAVING so that it
            // leaves this loader alone.
            playlistStorage = new Playlist.PlaylistLoader(playlist);
            if (playlistStorage == null) {
                return;
            }
            try {
                if (false) throw new IOException(); // workaround catch IOException problem
                playlistStorage.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error status and broadcast below, which only an
                // IOException reaches.
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }



    /**
     * Keeps the field and the persisted value in step; the broadcast helpers read the field, so
     * the status must be updated before a broadcast is sent.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent localBroadcast = new Intent();
            localBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            localBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set fields on Intent
            currentPlaylist = playlist;
            localBroadcast.putExtra(EXTRA_FILENAME, filename);
            localBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(localBroadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localBroadcast = new Intent();
        localBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        localBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Set fields on Intent
        localBroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localBroadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent localBroadcast = new Intent();
            localBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            localBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set fields on Intent
            currentPlaylist = playlist;
            localBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(localBroadcast);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent localBroadcast = new Intent();
        localBroadcast.setAction(BROADCAST_ERROR);
        localBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Set fields on Intent
        localBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localBroadcast);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(STATUS_STORE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right afterwards sees the
                // new value.
                editor.commit();
            }
        }
    }



}
