/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL action intents, and reports each outcome to in-process receivers through
 * LocalBroadcastManager. onHandleIntent sends each queued intent to loadPlaylist, to the inline
 * expand step or to savePlaylist. Each step records its progress with setStatus, which writes the
 * status both to a volatile field and to private SharedPreferences, so the static readers such as
 * readStatus can query it from any ContextWrapper. The loaded or expanded playlist is kept in the
 * static currentPlaylist, which SAVE and EXPAND read. CANCEL is acted on in onStartCommand on the
 * calling thread, by setting a flag and cancelling the current loader or expander.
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
 * Intents are handled one at a time on the IntentService worker thread, while onStartCommand and
 * onDestroy run on the main thread; the volatile fields are how those two see the worker's status,
 * loader and expander.
 */
public class AudioplayerPlaylistManager extends IntentService {
    private static final String PACKAGE_PREFIX = "com.ixtevia.DjDanceMonkey.";
    private static final String BASE_PACKAGE_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900611_f76d7b0b2b";
    private static final String ACTION_BASE = BASE_PACKAGE_NAME + ".PlaylistManager.action.";
    private static final String BCAST_BASE = BASE_PACKAGE_NAME + ".PlaylistManager.broadcast.";
    /**
     * Extra keys are built on PACKAGE_PREFIX, whereas actions, broadcasts and the preferences file
     * use BASE_PACKAGE_NAME, so senders and receivers must use these exact constants.
     */
    private static final String EXTRA_BASE = PACKAGE_PREFIX + "PlaylistManager.extra.";
    /**
     * Serves both as the SharedPreferences file name and, with a trailing dot, as the prefix
     * returned by getActionPrefix.
     */
    private static final String SHARED_PREFS_BASE = BASE_PACKAGE_NAME + ".PlaylistManager";

    private static final String ACTION_LOAD = ACTION_BASE + "LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";

    private static final String BCAST_PLAYLIST_LOADED = BCAST_BASE + "PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BCAST_PLAYLIST_EXPANDED = BCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BCAST_PLAYLIST_SAVED = BCAST_BASE + "PLAYLIST_SAVED";
    private static final String BCAST_ERROR = BCAST_BASE + "ERROR";

    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_FILE_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";

    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    // Default maximum age of the loaded playlist in milliseconds before it is treated as stale (1 day/24 hours):
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 1000 * 60 * 60 * 24;


    /**
     * Static, so it outlives any one service instance; broadcastLoaded, broadcastExpanded and
     * setCurrentPlaylist assign it, and it stays null until one of them does.
     */
    private static Playlist currentPlaylist = null;


    /**
     * In-memory copy of the last status, used to fill EXTRA_STATUS in error and not-loaded
     * broadcasts and by onDestroy to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Nothing in this class resets the flag, so once CANCEL arrives, any later LOAD or EXPAND
     * handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;


    public AudioplayerPlaylistManager() {
        super("Audioplayer_1576900611_f76d7b0b2b_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * The result is BASE_PACKAGE_NAME + ".PlaylistManager.", the shared start of every action and
     * broadcast name, so a receiver can match all of them by prefix.
     */
    public static String getActionPrefix() {
        return SHARED_PREFS_BASE + ".";
    }
    
    /**
     * These readers use the persisted status rather than the field, so they work without a service
     * instance and reflect the last committed setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The intent names this class explicitly, so it is meant to be passed to startService.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);       // 0 disables the age check, so the file is always loaded

        return intent;
    }

    /**
     * Returns null when the read is cancelled or fails, or the file is stale, missing or
     * unreadable. Status is left as LOADING on cancel, and the caller reports that case; a failed
     * read is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // The loader goes into the field before load runs, so a CANCEL handled on the main thread
        // can mark it CANCELLED mid-read.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus loadStatus;

            try {
                // The start time is taken before the read and compared with loader.timestamp. With
                // the default limit of 86,400,000 ms, a timestamp 25 hours old gives 90,000,000
                // and is STALE. A timestamp in the future gives a negative age, which is also
                // STALE.
                long nowMilliSecs = System.currentTimeMillis();
                loader.load(this, filename);
                boolean cancelled = loader.isCancelled() || loader.hasFailed();
                if (!cancelled) {
                    long millisecsAgo = nowMilliSecs - loader.timestamp;
                    // maxAgeMillis of 0 disables the age-checking:
                    if (maxAgeMillis > 0 && (millisecsAgo < 0 || millisecsAgo > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException fnfe) {
                loadStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                loadStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(loadStatus);
        }

        return playlist;
    }


    /**
     * An invalid argument is reported as ERROR_SAVING right away. Otherwise the playlist is
     * wrapped in a PlaylistLoader to reuse its save. Replacing the loader field is harmless to
     * onDestroy, which leaves the loader alone while status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    
    /**
     * The field is set first so a broadcast built right after sees the new value; the persisted
     * copy serves readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREFS_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_BASE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so once setStatus returns, readStatus on another
                // thread already sees the new value.
                editor.commit();
            }
        }
    }
    
    /**
     * EXTRA_STATUS carries the current status so receivers can tell the kinds of error apart, for
     * example ERROR_SAVING from CANCELLED_LOADING. The filename and id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }
    
    /**
     * UNKNOWN is returned when no status was ever stored. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_BASE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * This runs before the intent is queued, so CANCEL takes effect while the worker is still busy
     * with an earlier intent. The CANCEL intent is still passed to super and queued, and
     * onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader in a save is not cancelled, so a save in progress can finish. A running or
        // pending expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isRunning() || loader.isPending()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * @param intent The Intent being handled
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            return;
        }

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent; createLoadIntent always
            // sends 0.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // A cancel seen after the read discards even a loaded playlist: the result is reported
            // as CANCELLED_LOADING and currentPlaylist is left unchanged, since only
            // broadcastLoaded assigns it on this path.
            if (!cancelled && ((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))) {
                if (playlist != null) {
                    broadcastLoaded(filename, playlist);
                } else {
                    broadcastNotLoaded(filename);
                }

            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }

            return;
        }

        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            // Reading the static field once into a local keeps the expand working on one playlist
            // even if another thread replaces currentPlaylist.
            Playlist currentPl = currentPlaylist;
            if (currentPl == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String plId = currentPl.id;
            // Absent extras yield resource id 0, which getStringArray rejects with
            // Resources.NotFoundException, so callers must supply all four ids.
            int fileResId = intent.getIntExtra(EXTRA_FILE_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag true and a filename that is not empty. A null filename passes
            // this test, but savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPl.id);
                return;
            } else if (currentPl != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander is stored in the field so CANCEL can stop it during addTracks
                    // or build. It copies id, name, description and author from the current
                    // playlist and takes tracks from four parallel string arrays.
                    expander = new Playlist.PlaylistExpander(currentPl.id, currentPl.name);
                    if (expander != null) {
                        final String[] files = res.getStringArray(fileResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descrResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        expander.description = currentPl.description;
                        expander.author = currentPl.author;

                        newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel during build is reported with the playlist id captured before expanding.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, plId);
                return;
            }

            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist; currentPlaylist becomes
                // newPlaylist in broadcastExpanded().
                AudioService.onPlaylistExpanded(newPlaylist);
                broadcastExpanded(newPlaylist);

                // The save runs on the same worker thread, so status goes EXPANDED, then SAVING,
                // then SAVED or ERROR_SAVING, and a second broadcast follows the expanded one.
                if (saveAfterExpanding) {
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, plId);
            }

            return;
        }

        if (ACTION_CANCEL.equals(action)) {
            // Nothing to do here; cancellation is handled in onStartCommand().
            return;
        }
    }

    /**
     * currentPlaylist is assigned before sending, so a receiver calling getCurrentPlaylist in
     * response gets the playlist just loaded.
     */
    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is whatever loadPlaylist() left: STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The same ordering as broadcastLoaded applies, so receivers of the expanded broadcast read
     * the new playlist from getCurrentPlaylist.
     */
    private void broadcastExpanded(Playlist newPlaylist) {
        if (newPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = newPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }
}
