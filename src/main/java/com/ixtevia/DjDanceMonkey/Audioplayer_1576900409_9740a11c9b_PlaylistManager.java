/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A load goes through loadPlaylist; an expand
 * rebuilds the last loaded playlist from four string-array resources and may chain into
 * savePlaylist; a save writes the last loaded playlist. Every step records its status through
 * setStatus, which keeps it in a volatile field and in shared preferences, where the static
 * helpers read it. The static loadedPlaylist is shared with the player screen and between
 * requests, and cancellation is flagged on the main thread and checked by the worker after each
 * stage.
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
 * An {@link IntentService} subclass for handling asynchronous loading,
 * expanding and saving of playlists that are persisted locally on the
 * file system.
 */
public class Audioplayer_1576900409_9740a11c9b_PlaylistManager extends IntentService {
    /**
     * Written from the main thread in onStartCommand and onDestroy and read on the worker thread
     * in onHandleIntent, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load and save on the worker thread, and read on the main thread by
     * onStartCommand and onDestroy, which cancel it by writing its state directly.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created only by an expand and kept afterwards, so its cancelled state outlives the request
     * that made it.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, so once a cancel arrives this service instance treats later loads and
     * expands as cancelled until it is destroyed.
     */
    private volatile boolean cancelled;

    // Keeps the last loaded playlist
    private static Playlist loadedPlaylist;

    // A broadcast manager instance
    private LocalBroadcastManager broadcastManager;

    /**
     * Matched exactly in onHandleIntent and onStartCommand; ACTION_CANCEL does its work in
     * onStartCommand.
     */
    public static final String ACTION_LOAD = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.action.CANCEL";

    // Broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * All broadcasts go out only through LocalBroadcastManager, so receivers must register with it
     * in this process. NOT_LOADED marks a load that failed without being cancelled; ERROR covers
     * empty filenames, cancellations and expand or save failures.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.broadcast.ERROR";

    /** A filename to load the playlist from or save it to */
    public static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
    /** A playlist ID */
    public static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
    /** The name of the current status */
    public static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
    /** Maximum age of the loaded playlist */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Resource ID for the playlist files */
    public static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
    /** Resource ID for the playlist items' titles */
    public static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
    /** Resource ID for the playlist items' descriptions */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** Resource ID for the playlist items' track types */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** A boolean Extra to trigger saving after expanding a playlist */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Creates a new PlaylistManager instance.
     */
    public Audioplayer_1576900409_9740a11c9b_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1576900409_9740a11c9b_PlaylistManager");
    }

    /**
     * An age limit of 0 turns off the staleness check. Without this extra, onHandleIntent applies
     * a one-day limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent: naming the class means only this service receives it.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1576900409_9740a11c9b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // Don't limit age of cached playlist
        return intent;
    }

    /**
     * Returns null when the load fails, is cancelled or is stale. The status stays unchanged when
     * the loader reports cancelled without throwing; a failed load is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        // Stays null on every path except a fresh, uncancelled load.
        Playlist result = null;

        // A new loader per call. A cancel that reached the previous loader does not carry over,
        // which is why onHandleIntent also checks the cancelled flag.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                // Either exception skips the age check and leaves the result null.
                loader.load(this, filename);
                // A loader that reports both cancelled and failed takes the hasFailed branch
                // below.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Playlist has been loaded, check for maximum age
                    long age;
                    age = now - loader.timestamp;
                    // A limit of 0 or less accepts any age, and a timestamp later than now gives a
                    // negative age that counts as stale. Example: now 10000 and timestamp 4000
                    // give age 6000, which is stale with a limit of 5000 and fresh with 6000.
                    if (max_age_millisecs <= 0 || age >= 0 && age <= max_age_millisecs) {
                        // toPlaylist runs only after the age check passes, so a stale playlist is
                        // never built.
                        result = loader.toPlaylist(this);
                        // FRESH is persisted before AudioService receives the playlist.
                        setStatus(PlaylistStatus.FRESH);

                        // The loaded playlist is handed to the audio service
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        // The loaded data is dropped, and onHandleIntent then sends NOT_LOADED
                        // carrying STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the general one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Same status as a loader that reports failure, so receivers cannot tell the two
                // apart.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status persisted by setStatus, so other components can query it without a service
     * instance. Returns UNKNOWN when nothing was saved.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // The preferences name must match the one in saveStatus, or readers only ever see UNKNOWN.
        SharedPreferences sharedPrefs = c.getSharedPreferences(
                "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            // Only names written by saveStatus are stored, so valueOf finds a constant; any other
            // string would make it throw IllegalArgumentException.
            if (sharedPrefs.contains("STATUS")) {
                // The status was previously saved
                result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    public static String getActionPrefix() {
        // Matches the start of every action and broadcast constant above, but not the EXTRA_ keys,
        // which use a shorter prefix.
        return "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        // Static, so the value outlives this service instance and is what later expand and save
        // requests work on.
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING plus an error broadcast,
     * and no file is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // These checks run before SAVING is set here, although an ACTION_SAVE request has already
        // set SAVING in onHandleIntent.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError copies the current status into the intent, so setStatus must run
            // first.
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel arriving during the write marks this saving
            // loader; onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // SAVED is committed before the broadcast, so a receiver calling readStatus
                    // already sees it.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The same order as the invalid-input case: the status first, then the error
                    // broadcast that carries it.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change is also persisted, so readStatus and the static helpers see it from
     * outside this instance.
     */
    private void setStatus(PlaylistStatus status) {
        // The field serves this instance's own broadcasts, and the stored copy serves readStatus
        // and the static helpers.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Carries only the filename; a receiver that needs the status calls readStatus.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum name, which readStatus turns back with valueOf; setStatus always passes the
     * key STATUS.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.ixtevia.DjDanceMonkey.Audioplayer_1576900409_9740a11c9b.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is current before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * A null filename or id is left out of the intent. EXTRA_STATUS always carries the current
     * status, so callers set the status before calling this.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Example: broadcastError(null, id) from the expand path sends the status and playlist ID
        // but no filename.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    // A getter for the loaded playlist
    static Playlist getLoadedPlaylist() {
        // Null before any successful load or expand, unless setLoadedPlaylist has supplied one.
        return loadedPlaylist;
    }

    // Status helpers

    static boolean isExpanding(ContextWrapper c) {
        // These helpers read only the persisted status, so they report the last status written by
        // any instance, even after the service has stopped.
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        // An expand that chains into a save moves on to SAVING, after which only
        // isSavingOrExpanding still reports it.
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        // Android calls onCreate before the first onStartCommand, so broadcastManager is set
        // before any request can send through it.
        super.onCreate();
        
        // Get a handle to the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left running so the file write is not cut
        // short. Otherwise a running load or save is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Stop loading
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // The state is written directly, the same way onStartCommand cancels a loader.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Stop expanding
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Unlike the loader, the expander is cancelled even while the status is SAVING.
            expander.cancel();
        }
        // Called last, so the cancellations above are in place before IntentService shuts down its
        // worker.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order. ACTION_CANCEL takes
        // effect earlier, in onStartCommand.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename check, so even a request rejected below
                // reports loading for a moment.
                setStatus(PlaylistStatus.LOADING);
                // A missing EXTRA_MAX_AGE_MILLISECS means 86400000 ms (24 × 60 × 60 × 1000, one
                // day), while createLoadIntent passes 0 to turn the limit off.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Example: a LOAD intent without a filename gives ERROR_LOADING and an ERROR
                // broadcast with no EXTRA_FILENAME; an empty string is put into that broadcast as
                // it is.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load the playlist
                    Playlist playlist = loadPlaylist(filename, max_age_millisecs);

                    // Cancellation wins over a result, so a playlist loaded before the cancel
                    // arrived is discarded. A cancelled expander left from an earlier expand in
                    // this instance also marks this load as cancelled.
                    if (cancelled || loader != null && loader.isCancelled() ||
                            expander != null && expander.isCancelled()) {
                        // Overwrites any FRESH set by loadPlaylist. The discarded playlist does
                        // not replace loadedPlaylist, although AudioService already received it
                        // inside loadPlaylist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast that the playlist has been loaded
                        if (playlist != null) {
                            // loadedPlaylist is replaced below before the broadcast is sent, so
                            // receivers calling getLoadedPlaylist get this playlist.
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Keep the playlist
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);  // TODO: Will this work when file is known only to the loader?
                            // Receivers get only the ID and filename; the playlist itself is read
                            // through getLoadedPlaylist.
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Broadcast to listeners of a failure to load the playlist
                        Intent loadedIntent = new Intent();
                        // A separate action from ERROR, so receivers can tell a missing, stale or
                        // unreadable file apart from a rejected or cancelled request.
                        loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                        loadedIntent.putExtra(EXTRA_STATUS, status.name());
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the source check, so status readers see EXPANDING for the whole
                // request.
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the last loaded playlist. If none has been loaded yet, the request ends
                // in ERROR_EXPANDING.
                Playlist sourcePlaylist = loadedPlaylist;

                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Kept for the later broadcasts, which report the source playlist's ID.
                    String id = sourcePlaylist.id;
                    Playlist expandedPlaylist = null;

                    // All four resource IDs must be given, because 0 is not a valid resource ID
                    // and getStringArray then throws Resources.NotFoundException.
                    int files_resId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_resId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_resId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_resId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean do_save_after_expand = false;
                    // A null filename passes this check, and savePlaylist then ends in
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        do_save_after_expand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Only a cancel that arrived before this point skips the expansion. A later
                    // one is seen through expander.isCancelled().
                    if (cancelled) {
                        // The return ends the request without creating an expander, so any earlier
                        // expander keeps its state.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Only id, title and the metadata fields below are carried over from
                            // the source. The tracks come from the four resource arrays.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (expander != null) {
                                // Each lookup can throw Resources.NotFoundException, which is not
                                // caught here and ends onHandleIntent with the status still
                                // EXPANDING.
                                String files[] = resources.getStringArray(files_resId);
                                String titles[] = resources.getStringArray(titles_resId);
                                String descriptions[] = resources.getStringArray(descriptions_resId);
                                String track_types[] = resources.getStringArray(track_types_resId);

                                // Only description and author are copied onto the expander; the
                                // name was already passed to its constructor.
                                expander.description = sourcePlaylist.description;
                                expander.author = sourcePlaylist.author;

                                expandedPlaylist = expander.addTracks(files, titles, descriptions, track_types).build();
                            }
                        }
                    }

                    // Cancellation wins over a finished build, including a cancelled expander left
                    // from an earlier request in this instance.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is persisted, and AudioService receives the playlist,
                            // before the broadcast goes out.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                // Broadcast that the playlist has been expanded
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before the broadcast so receivers calling
                                // getLoadedPlaylist see the expanded playlist. The optional save
                                // below writes this same playlist.
                                loadedPlaylist = expandedPlaylist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }

                            if (do_save_after_expand) {
                                // Reuses this request's filename and moves the status on to SAVING
                                // and then SAVED or ERROR_SAVING, so EXPANDED is not the final
                                // status when a save follows.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // Reached when getResources returned null or the build produced null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // loadedPlaylist is static and may come from an earlier service instance. With
                // none loaded, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // A missing EXTRA_FILENAME yields null, which savePlaylist rejects with
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else  if (ACTION_CANCEL.equals(action)){
                // Cancelling is handled by onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, while onHandleIntent may still be busy with
     * an earlier one. Cancellation therefore acts here instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean do_stop = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                // Set first so onHandleIntent sees the cancellation even if no loader or expander
                // has been created yet.
                cancelled = true;
                // Only a cancel stops the service; every other action is just queued by super.
                do_stop = true;

                if (loader != null) {
                    // Unlike onDestroy, this also marks a loader that is in the middle of a save.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
            }
        }

        // stopSelf leads to onDestroy, which cancels any running loader and expander again.
        if (do_stop) {
            // onDestroy is called when this intent service stops
            stopSelf();
        }

        // The cancel intent is still queued by super, where onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
