package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is acted on
 * in onStartCommand on the main thread, because a queued cancel intent would only be handled after
 * the work it is meant to stop. Status is kept in SharedPreferences so the static getters can read
 * it without a service instance.
 */
public class Audioplayer_1576900458_b018958617_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX =
        "com.ixtevia.DjDanceMonkey.Audioplayer_1576900458_b018958617.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    private static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + "ERROR";

    /**
     * Extras use a prefix different from the actions and broadcasts. Senders and receivers must
     * use these constants rather than rebuilding the names.
     */
    private static final String EXTRA_PREFIX =
            "com.ixtevia.DjDanceMonkey.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX +
        "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";
    private static final String PREFS_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900458_b018958617.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * This is written on the main thread and read on the worker thread.
     */
    private volatile boolean cancelled;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;

    /**
     * This is static, so it outlives each service instance while the process lives. It is shared
     * by LOAD, EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;

    /**
     * Each load, save or expand replaces these fields. The main thread reads them in
     * onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1576900458_b018958617_PlaylistManager() {
        super("Audioplayer_1576900458_b018958617_PlaylistManager");
    }

    /**
     * Creates an Intent to start an intent service to load a playlist.
     *
     * @param context the caller's context
     * @param filename the file that contains the playlist.
     *
     * @return the Intent to start the service.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1576900458_b018958617_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check. The one-day default in onHandleIntent
        // applies only when this extra is absent.
        i.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
        return i;
    }

    /**
     * Loads a playlist from the specified file.
     *
     * @param filename the name of the file that stores the playlist data.
     * @param maxAge the maximum age of the serialized data (milliseconds)
     *
     * @return the playlist, or null if it could not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        // Create a loader to load the playlist.

        loader = new Playlist.PlaylistLoader();

        Playlist playlist = null;

        if (loader != null) {

            // The loader was created.  Now load the playlist.

            try {
                // The time is taken before loading, so the age is measured from the start of the
                // load. Example: timestamp 1,000, currentTime 61,000 and maxAge 60,000 give age
                // 60,000, which is not over maxAge, so the data is kept.
                long currentTime = System.currentTimeMillis();

                loader.load(
                        this, filename);

                // If the process of loading was not cancelled, keep the
                // playlist.

                if (!(loader.isCancelled() || loader.hasFailed())) {
                    // A timestamp later than currentTime gives a negative age, which counts as
                    // stale. A maxAge of 0 or less disables the check entirely.
                    long age = currentTime - loader.timestamp;

                    // If the data can't be older than a certain age and the
                    // age of the data is greater than the max age, don't
                    // keep it.

                    if ((maxAge > 0) && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Pass the loaded playlist to the audio service.

                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // If the loader was cancelled without throwing, the status is left as the caller's
        // LOADING and null is returned.
        return playlist;
    }

    /**
     * Gets the current status of the playlist (i.e. is it loaded, loading,
     * saving, etc.)
     *
     * @param context the caller's context
     *
     * @return the current status of the playlist
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Read the state from its shared preference.
        SharedPreferences prefs = context.getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                String statusName = prefs.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored text is not a current
                // PlaylistStatus name. Renaming an enum constant therefore breaks reading a
                // previously saved status.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     * Returns a prefix that can be used to compose action names.
     *
     * @return the prefix that can be used to compose action names.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the most recently loaded playlist.
     *
     * @param loadedPlaylist the playlist that was most recently loaded
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1576900458_b018958617_PlaylistManager.loadedPlaylist =
                loadedPlaylist;
    }

    /**
     * Saves a playlist to the specified file.
     *
     * @param filename the name of the file that stores the playlist data.
     * @param playlist the playlist to save
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Saving a null playlist or saving to an empty filename is an error.

        if ((playlist == null) ||
            (filename == null) || ("".equals(filename))) {
            // A null playlist, or a null or empty filename, is reported without touching the
            // loader.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so a cancel during a save targets the saving loader.
            // onDestroy skips it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(
                            this, filename);
                    // SAVED is set before the broadcast, so a receiver calling getStatus already
                    // sees it.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the current playlist status.
     *
     * @param status the status to set
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds broadcastError's status extra, and the preference feeds the static
        // getters. Callers must therefore set the status before broadcasting an error.
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * Broadcasts a message to notify listeners that the given playlist was
     * saved.
     *
     * @param filename the name of the file that stores the playlist data.
     */
    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    /**
     * Stores the playlist status in its shared preference.
     *
     * @param key the key under which the status is stored
     * @param status the status to save
     */
    private void saveStatus(String key, PlaylistStatus status) {
        // Save the state to its shared preference.
        SharedPreferences prefs = getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously. It runs on the worker thread, and getStatus
                // elsewhere sees the value as soon as this returns.
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the current field. A null filename or id is left out of the
     * intent.
     */
    private void broadcastError(String sourceFilename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (sourceFilename != null) {
            i.putExtra(EXTRA_FILENAME, sourceFilename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    /**
     * Gets the most recently loaded playlist.
     *
     * @return the playlist that was most recently loaded or null if the
     * playlist has not been loaded.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Determines if the playlist is being expanded.
     *
     * @param context the caller's context
     *
     * @return true if the playlist is being expanded, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if the playlist is being loaded or is expanding.
     *
     * @return true if the playlist is being loaded or is expanding, false
     * otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Determines if the playlist is being saved or is expanding.
     *
     * @return true if the playlist is being saved or is expanding, false
     * otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcast methods depend on this; onHandleIntent always runs after onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Unless a playlist is being saved, tell a working loader that it
        // should stop.

        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
                (loader.isPending() || loader.isRunning())) {
            // This checks this instance's status field, not the stored preference.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Cancel the expander if it is still working.

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String sourceFilename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the age limit is DateUtils.DAY_IN_MILLIS, which is
                // 86,400,000 ms.
                final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLIS,
                        DateUtils.DAY_IN_MILLIS);
                // An empty or missing filename never reaches loadPlaylist.
                if (sourceFilename == null || "".equals(sourceFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(sourceFilename, null);
                    return;
                }
                // loadPlaylist has already handed a fresh playlist to AudioService before
                // cancellation is checked below. A cancel only suppresses the broadcast and the
                // static field update, and replaces the status with CANCELLED_LOADING.
                Playlist loadedPlaylist = loadPlaylist(sourceFilename, maxAge);

                // Don't announce the loaded playlist if the request to
                // load has been cancelled.

                if (!cancelled &&
                    (loader == null || !loader.isCancelled()) &&
                    (expander == null || !expander.isCancelled())) {

                    if (loadedPlaylist != null) {

                        // Broadcast an intent to notify listeners that the
                        // playlist has been loaded.

                        if (loadedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);

                            // Save the loaded playlist to the shared instance
                            // variable before broadcasting it.

                            setLoadedPlaylist(loadedPlaylist);
                            i.putExtra(EXTRA_FILENAME, sourceFilename);
                            i.putExtra(EXTRA_PLAYLIST_ID,
                                    loadedPlaylist.id);
                            broadcaster.sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra may be STALE, NOT_FOUND or ERROR_LOADING.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, sourceFilename);
                        broadcaster.sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(sourceFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding reads the static playlist, so a LOAD in this process must have stored
                // one first. Without it the status is ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist loadedPlaylist = getLoadedPlaylist();
                String destinationFilename = "";
                Playlist expandedPlaylist = null;
                String unexpandedPlaylistId = null;

                if ((loadedPlaylist == null)) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    unexpandedPlaylistId = loadedPlaylist.id;

                    // Get the IDs of the resources that store data to fill
                    // the playlist.

                    final int filesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Get the destination filename, and determine whether the
                    // playlist should be saved after expanding it.

                    destinationFilename =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename still counts as non-empty
                    // here. With the save flag set, savePlaylist then receives null and reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = ((!"".equals(
                        destinationFilename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false));

                    // Don't expand the playlist if the request has been
                    // cancelled.

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.id);
                        return;
                    } else if (loadedPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field so that a cancel or onDestroy
                            // can reach it during fill.
                            expander = new Playlist.PlaylistExpander(loadedPlaylist.id,
                                    loadedPlaylist.name);
                            if (expander != null) {
                                final String[] files =
                                    resources.getStringArray(filesResId);
                                final String[] titles =
                                    resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                                // Attach the loaded playlist's parameters
                                // to the expanded playlist, and fill the
                                // playlist.

                                expander.description = loadedPlaylist.description;
                                expander.author = loadedPlaylist.author;

                                expandedPlaylist =
                                    expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrives during fill takes precedence over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The order here is EXPANDED, hand over the expanded playlist, replace the
                        // static playlist, broadcast, then the optional save. The save moves the status
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Hand the expanded playlist to the audio service.

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Replace the loaded playlist instance variable.

                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);

                            // Save the filled playlist to the shared instance
                            // variable before broadcasting it.

                            setLoadedPlaylist(expandedPlaylist);
                            i.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            broadcaster.sendBroadcast(i);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, destinationFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String sourceFilename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // This saves the static playlist; if nothing was loaded, it reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, sourceFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while onHandleIntent may be busy on the worker
                // thread. It relies on the volatile fields, so the worker sees the flags without
                // locking. Once set, cancelled stays true for the life of this instance.
                cancelled = true;

                // If a loader instance variable exists, notify it that it
                // should stop.

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                // If an expander instance variable exists, notify it that it
                // should stop expanding the playlist.

                if (expander != null) {
                    expander.cancel();
                }

                // Stop the service.

                stopSelf();
            }
        }
        // The CANCEL intent is still queued by super, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
