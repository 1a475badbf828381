/*
 * Runs playlist load, expand and save jobs on a background worker, reports each outcome as a local
 * broadcast, and stores a status value in shared preferences that other components poll through
 * the static read helpers. A load reads a file through Playlist.PlaylistLoader and rejects it if
 * stale. A successful load hands the playlist to AudioService and makes it the static current
 * playlist. An expand builds a new playlist from four string-array resources on top of the current
 * one and can then save it. A save writes the current playlist to a path. CANCEL is caught in
 * onStartCommand on the main thread, which flags the running loader or expander and stops the
 * service; the volatile fields carry this between threads.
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

/**
 * IntentService hands intents to onHandleIntent one at a time on a single worker thread, so load,
 * expand and save never overlap within one instance. onStartCommand runs on the main thread, which
 * is why the task, status and cancel fields are volatile.
 */
public class Audioplayer_1576901466_63fac79e7f_PlaylistManager extends IntentService {
    /**
     * Static so it outlives each service instance; it is set after a successful load or expand and
     * read by expand, save and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the loader of the most recent load or save, since savePlaylist also stores its saving
     * loader here; onDestroy and a CANCEL read it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * Kept after an expand finishes, so a cancelled expander still counts as cancelled in a later
     * LOAD's check.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * In-memory copy of the last status written; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it, so setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so it stays true for the rest of
     * this instance.
     */
    private volatile boolean cancelled = false;

    public Audioplayer_1576901466_63fac79e7f_PlaylistManager() {
        super("Audioplayer_1576901466_63fac79e7f_PlaylistManager");
    }

    static Intent loadIntent(Context context, String filepath) {
        Intent intent = new Intent(ACTION_PREFIX + PlaylistManagerAction.LOAD.name(), null, context, Audioplayer_1576901466_63fac79e7f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filepath);

        // A max age of 0 turns off the staleness check in loadPlaylist, which applies only to
        // limits above 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first and then persisted, so readStatus in other components sees
        // the same value.
        status = newStatus;
        writeStatus(STATUS, newStatus);
    }

    private void writeStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixtevia.DjDanceMonkey.Audioplayer_1576901466_63fac79e7f.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously on the worker thread, so the stored status is in
                // place before any broadcast that follows.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN when nothing has been stored yet; otherwise the stored name is mapped back
        // to its enum constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ixtevia.DjDanceMonkey.Audioplayer_1576901466_63fac79e7f.PlaylistManager",
                Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as saving here and as loading in isLoadingOrExpanding.
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    private static final String STATUS
            = "STATUS";

    /**
     * Actions and broadcasts share this prefix, while extras use EXTRA_PREFIX, a different string.
     * Receivers must build action names from these constants with the enum name appended.
     */
    public static final String PREFIX
            = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901466_63fac79e7f.PlaylistManager.";
    public static String getPrefix() { return PREFIX; }

    private static final String ACTION_PREFIX
            = PREFIX + "action.";

    public enum PlaylistManagerAction {
        LOAD,
        EXPAND,
        SAVE,
        CANCEL;
    }

    private static final String BROADCAST_PREFIX
            = PREFIX + "broadcast.";

    /**
     * Each broadcast action is BROADCAST_PREFIX plus one of these names; ERROR carries
     * EXTRA_STATUS and, when known, the file name or playlist ID.
     */
    public enum PlaylistManagerBroadcast {
        PLAYLIST_LOADED,
        PLAYLIST_NOT_LOADED,
        PLAYLIST_EXPANDED,
        PLAYLIST_SAVED,
        ERROR;
    }

    private static final String EXTRA_PREFIX
            = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME
            = EXTRA_PREFIX + "FILENAME";

    public static final String EXTRA_STATUS
            =  EXTRA_PREFIX + "STATUS";

    /**
     * Private, so within this class only loadIntent sets it.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS
            =  EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID
            = EXTRA_PREFIX + "PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID
            = EXTRA_PREFIX + "FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID
            = EXTRA_PREFIX + "TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    @Override
    public void onCreate() {
        super.onCreate();

        // Local broadcasts reach only receivers registered in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //Leave a running save alone
        if ((status != PlaylistStatus.SAVING)
                && (loadTask != null) && (loadTask.isPending() || loadTask.isRunning())) {
            // During SAVING, loadTask holds the saving loader, which the status check leaves
            // untouched.
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on a background thread
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent==null) {
            return;
        }

        String action = intent.getAction();

        // LOAD, EXPAND and SAVE each write their in-progress status first, so readStatus callers
        // see LOADING, EXPANDING or SAVING while the work runs.
        if ((ACTION_PREFIX + PlaylistManagerAction.LOAD.name()).equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An intent without this extra gets 86400000 ms, a 24-hour limit.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);

            // A missing or empty name fails at once with ERROR_LOADING, and no load is attempted.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            //If the load was cancelled, only report the cancellation.
            if (cancelled || ((loadTask != null) && loadTask.isCancelled())
                    || (expandTask != null) && expandTask.isCancelled()) {
                // Cancellation can come from the flag, from the loader, or from an expander left
                // over from an earlier EXPAND. Each case ends here, and CANCELLED_LOADING replaces
                // whatever status loadPlaylist wrote.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PREFIX + PlaylistManagerBroadcast.PLAYLIST_LOADED.name());
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced only on success, so a failed load keeps the
                    // previous playlist for EXPAND and SAVE.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            else {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PREFIX + PlaylistManagerBroadcast.PLAYLIST_NOT_LOADED.name());
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                // Holds what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if ((ACTION_PREFIX + PlaylistManagerAction.EXPAND.name()).equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            String playlistId;
            Playlist playlist = null, current = currentPlaylist;
            // EXPAND needs a playlist from an earlier LOAD or from setCurrentPlaylist; without one
            // it fails before reading any extras.
            if (current == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = current.id;

            // Callers must supply all four IDs as string-array resources, because getStringArray
            // is called on each one; a missing extra yields 0.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty-string test. The save is then left to savePlaylist,
            // which reports ERROR_SAVING for it.
            boolean saveAfterExpanding = !"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            //Expand the original playlist
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.id);
                return;
            }
            else if (current != null) {
                Resources res = getResources();
                if (res != null) {
                    // The new expander keeps the current playlist's ID and name; a CANCEL arriving
                    // from now on reaches it through expandTask.
                    expandTask = new Playlist.PlaylistExpander(current.id,
                            current.name);
                    if (expandTask != null) {
                        String files[], titles[], descriptions[], trackTypes[];
                        files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        descriptions = res.getStringArray(descriptionsResId);
                        trackTypes = res.getStringArray(trackTypesResId);

                        // The expander takes its description and author from the
                        // playlist being expanded.
                        expandTask.description = current.description;
                        expandTask.author = current.author;

                        // The four arrays go to addTracks in this order, and build produces the
                        // expanded playlist that is checked below.
                        playlist = expandTask.addTracks(files, titles,
                                descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel during addTracks or build is checked before the result is used, so a
            // cancelled expansion never reaches AudioService or currentPlaylist.
            if ((expandTask != null) && expandTask.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist. currentPlaylist becomes the
                // expanded one below.
                AudioService.onPlaylistExpanded(playlist);

                //Broadcast that the expanded playlist is ready
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PREFIX + PlaylistManagerBroadcast.PLAYLIST_EXPANDED.name());
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }

                // Runs on the same worker thread, so the save finishes before the next queued
                // intent; its SAVING, SAVED or ERROR_SAVING status replaces EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ((ACTION_PREFIX + PlaylistManagerAction.SAVE.name()).equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Saves whatever currentPlaylist holds now; a null playlist or an empty path gives
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if ((ACTION_PREFIX + PlaylistManagerAction.CANCEL.name()).equals(action)) {
            //Don't do anything...
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            String action = intent.getAction();

            // Handled here on the main thread, before the intent is queued, so a CANCEL reaches
            // work already running on the worker. The intent is still passed on, and
            // onHandleIntent later ignores it.
            if ((ACTION_PREFIX + PlaylistManagerAction.CANCEL.name()).equals(action)) {
                cancelled = true;

                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expandTask != null) {
                    expandTask.cancel();
                }

                // stopSelf asks the system to stop this instance; onDestroy then cancels any
                // loader or expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null on cancel, failure, stale file, missing file or IO error. Status is left
     * unchanged on cancel; a failure is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filepath, long maxAgeMillisecs) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // now is taken before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();

                loadTask.load(this, filepath);
                if (loadTask.isCancelled()) {
                    return playlist;
                }
                if (loadTask.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                //Only load if not older than the cut-off time
                long playlistAge = now - loadTask.timestamp;
                // With the 24-hour default of 86400000 ms, a file stamped 90000000 ms before now
                // has an age of 90000000, which is above the limit, so it is STALE. A stamp later
                // than now gives a negative age and is also STALE.
                if (maxAgeMillisecs > 0L) {
                    if ((playlistAge < 0L)
                            || (playlistAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }

                playlist = loadTask.toPlaylist(this);

                // FRESH is written before AudioService gets the playlist; onHandleIntent sets
                // currentPlaylist and broadcasts only after this method returns.
                setStatus(PlaylistStatus.FRESH);

                //Hand the loaded playlist over to the AudioService
                AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException e) {
                // NOT_FOUND lets receivers of PLAYLIST_NOT_LOADED tell a missing file apart from a
                // read error.
                setStatus(PlaylistStatus.NOT_FOUND);
                //Swallow the exception; it is reported back to the caller by the null playlist ref
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filepath) {
        // These checks run before SAVING is written, so a bad request goes straight to
        // ERROR_SAVING.
        if ((playlist == null)
                || (filepath == null) || "".equals(filepath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filepath, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Saving goes through a loader built from the playlist and stored in loadTask, which is
        // why onDestroy checks for SAVING before cancelling it.
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask != null) {
            try {
                loadTask.save(this, filepath);
                // SAVED is written only if save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filepath);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filepath, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filepath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + PlaylistManagerBroadcast.PLAYLIST_SAVED.name());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filepath);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filepath, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + PlaylistManagerBroadcast.ERROR.name());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The current status name is always included; the file name and playlist ID are added only
        // when non-null, so receivers must allow them to be absent.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filepath != null) {
            intent.putExtra(EXTRA_FILENAME, filepath);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Lets other components replace the playlist that later EXPAND and SAVE requests will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
