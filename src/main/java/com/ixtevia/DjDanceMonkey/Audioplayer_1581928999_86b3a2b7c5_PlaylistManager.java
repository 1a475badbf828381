/*
 * Runs playlist load, expand and save requests one at a time on a background worker, started
 * through action intents, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so static helpers can
 * check progress without a reference to the service. A successful load or expand puts the playlist
 * into a static slot that later EXPAND and SAVE requests read, so a load has to come first. CANCEL
 * is caught in onStartCommand before it reaches the worker queue, which flags the service and
 * marks any running loader or expander cancelled.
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
 * As an IntentService, onStartCommand queues each intent and onHandleIntent handles them in order
 * on one worker thread, so a new request waits until the current one finishes.
 */
public class Audioplayer_1581928999_86b3a2b7c5_PlaylistManager extends IntentService {
  private LocalBroadcastManager broadcastManager;

  /**
   * Static, so it outlives a single service instance; written after a successful load or expand
   * and before the matching broadcast, and read by EXPAND, SAVE and getCurrentPlaylist.
   */
  private static Playlist loadedPlaylist;

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while the worker writes
   * these; each load or save replaces playlistStore with a new PlaylistLoader.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Mirrors the value persisted by setStatus; error and not-loaded broadcasts copy its name into
   * EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL intent and not cleared afterwards, so every later load or expand on this
   * instance ends as cancelled.
   */
  private volatile boolean cancelled;

  private static final String ACTION_CANCEL =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager.action.CANCEL";
  private static final String ACTION_LOAD =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager.action.EXPAND";

  /**
   * Result actions sent through LocalBroadcastManager, so only receivers registered inside this
   * app get them.
   */
  private static final String BROADCAST_PLAYLIST_LOADED =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager"
      + ".broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager"
      + ".broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager"
      + ".broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager"
      + ".broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =
      "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager"
      + ".broadcast.ERROR";

  /**
   * Extra keys shared by request intents and result broadcasts; package-private so callers can
   * build requests and read results.
   */
  static final String EXTRA_FILENAME =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final String EXTRA_FILES_RES_ID =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_PLAYLIST_ID =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_STATUS =
      "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";

  private static final String PREFS_STATUS = "STATUS";

  public Audioplayer_1581928999_86b3a2b7c5_PlaylistManager() {
    super("Audioplayer_1581928999_86b3a2b7c5_PlaylistManager");
  }

  /**
   * Builds a LOAD request with max age 0, which turns off the staleness test in loadPlaylist, so a
   * saved playlist of any age is accepted.
   */
  static Intent createLoadIntent(final Context context, final String playlistFilename) {
    Intent intent = new Intent(ACTION_LOAD, null, context,
        Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.class);
    intent.putExtra(Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.EXTRA_FILENAME,
        playlistFilename);
    intent.putExtra(Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
        0L);
    return intent;
  }

  /**
   * Returns the playlist only when the loader finished without being cancelled or failing and the
   * data is fresh enough; otherwise it returns null and leaves the reason in status for
   * onHandleIntent to broadcast. On success AudioService is told before the caller publishes or
   * broadcasts anything.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    Playlist playlist = null;

    this.playlistStore = new Playlist.PlaylistLoader();

    if (playlistStore != null) {
      try {
        // Read before load, so the time spent reading the file does not count toward the age.
        long currentTimeMillis = System.currentTimeMillis();

        this.playlistStore.load(this, filename);

        //skip when loading was cancelled or failed
        if (!this.playlistStore.isCancelled()
            && !this.playlistStore.hasFailed()) {

          long ageInMillisecs = 
              currentTimeMillis - this.playlistStore.timestamp;
          // Example: maxAge 3600000 with a timestamp 7200000 ms old gives age 7200000 > 3600000,
          // so the status is STALE and the result null; with maxAge above 0 a timestamp in the
          // future gives a negative age and is stale too, while maxAge 0 or less skips this test.
          if (maxAgeMillisecs > 0
              && (ageInMillisecs < 0
                      || ageInMillisecs > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = this.playlistStore.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        } else if (this.playlistStore.hasFailed()) {
          // Only failure is reported here; a cancelled loader leaves status at LOADING, and
          // onHandleIntent turns that into CANCELLED_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fileNotFoundException) {
        // This catch has to come before the IOException one because FileNotFoundException is its
        // subclass; the separate NOT_FOUND status lets receivers of PLAYLIST_NOT_LOADED tell a
        // missing file from a read error.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioException) {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Writes through a fresh PlaylistLoader wrapping the playlist; a null playlist, a null or empty
   * filename, or an IOException all end as ERROR_SAVING plus an error broadcast, while success
   * sends PLAYLIST_SAVED.
   */
  private void savePlaylist(final Playlist playlistToSave, final String saveToFilename) {
    IOException ioException;
    boolean saved = false;

    if (playlistToSave != null
        && saveToFilename != null
        && !"".equals(saveToFilename)) {

      setStatus(PlaylistStatus.SAVING);

      playlistStore = new Playlist.PlaylistLoader(playlistToSave);
      if (playlistStore == null) {
        return;
      }
      try {
        playlistStore.save(this, saveToFilename);

        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(saveToFilename);
        saved = true;
      } catch (IOException e) {
        ioException = e;
        ioException.printStackTrace();
      }
    }

    // saved becomes true only after save returns, so every path that skipped or aborted the write
    // arrives here.
    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(saveToFilename, null);
    }
  }

  /**
   * Each status change is persisted at once, so readStatus reflects the worker's progress for
   * callers outside the service.
   */
  private void setStatus(final PlaylistStatus theStatus) {
    this.status = theStatus;

    saveStatus(PREFS_STATUS, theStatus);
  }

  private void saveStatus(final String key, final PlaylistStatus theStatus) {
    SharedPreferences settings = getSharedPreferences(
        "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager", Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(key, theStatus.name());
        // commit writes synchronously on the worker thread, so the status is stored before the
        // next step or broadcast.
        editor.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when no status has been stored yet.
   */
  static PlaylistStatus readStatus(final ContextWrapper aContext) {
    PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;

    SharedPreferences settings = aContext.getSharedPreferences(
        "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager", Context.MODE_PRIVATE);
    if (settings != null
        && settings.contains(PREFS_STATUS)) {
      theStatus = PlaylistStatus.valueOf(settings.getString(PREFS_STATUS,
          PlaylistStatus.UNKNOWN.name()));
    }

    return theStatus;
  }

  /**
   * Returns the static slot as is; it is null until something sets it.
   */
  static Playlist getCurrentPlaylist() {
    return loadedPlaylist;
  }

  static void setCurrentPlaylist(final Playlist currentPlaylist) {
    Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.loadedPlaylist = currentPlaylist;
  }

  /**
   * These checks read the persisted status, so they report the last state written by any instance
   * of the service, including one that has since stopped.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus theStatus = readStatus(contextWrapper);
    return theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus theStatus = readStatus(contextWrapper);
    return theStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus theStatus = readStatus(contextWrapper);
    return theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Obtained once per instance; every broadcast in this class goes through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // The loader is marked cancelled on teardown unless status is SAVING, so a write in progress
    // keeps its own state.
    if (status != PlaylistStatus.SAVING
        && playlistStore != null
        && (playlistStore.isPending()
            || playlistStore.isRunning())) {
      playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if (expander != null) {
      if (expander.isPending()
          || expander.isRunning()) {
        expander.cancel();
      }
    }

    super.onDestroy();
  }

  /**
   * Dispatches on the action; IntentService runs this on its worker thread one intent at a time,
   * so LOAD, EXPAND and SAVE do not overlap within this service.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        final String
          filename = intent.getStringExtra(EXTRA_FILENAME);
        // 86400000 ms (24 hours) applies only when the extra is absent; createLoadIntent always
        // supplies 0.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            86400000L);
        if (filename == null
            || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          // loadPlaylist either returns a playlist or leaves NOT_FOUND, STALE, ERROR_LOADING or
          // LOADING in status; the branches below turn that into one broadcast.
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          //don't broadcast if cancelled
          if (cancelled
              || (playlistStore != null
                  && playlistStore.isCancelled())
              || (expander != null
                  && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Published before sendBroadcast, so a receiver calling getCurrentPlaylist already
            // sees the new playlist.
            loadedPlaylist = playlist;

            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcastIntent);
          } else {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            
            // Here status gives the reason nothing was loaded, such as STALE or NOT_FOUND.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
  
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works on whatever the last LOAD or EXPAND left in the static slot; with nothing
        // loaded it reports ERROR_EXPANDING with neither filename nor id.
        Playlist playlistToExpand = loadedPlaylist;
        if (playlistToExpand != null) {
          final String playlistId = playlistToExpand.id;

          Playlist expandedPlaylist = null;

          // Each resource id falls back to 0 when its extra is absent; the four arrays go to
          // addTracks together.
          int filesResId =
              intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId =
              intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId =
              intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId =
              intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String saveToFilename =
              intent.getStringExtra(EXTRA_FILENAME);
          // Needs both the flag and a non-empty filename; a null filename passes the empty-string
          // check, and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding =
              !"".equals(saveToFilename)
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          //don't expand if cancelled
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null) {
            Resources res = getResources();
            if (res != null) {
              this.expander = new Playlist.PlaylistExpander(playlistToExpand.id,
                                                            playlistToExpand.name);
              if (this.expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                
                // Carried over so the expanded playlist keeps the source's description
                // and author.
                this.expander.description = playlistToExpand.description;
                this.expander.author = playlistToExpand.author;
                
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }

          //don't broadcast if the expander was cancelled
          if (expander != null
              && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              // AudioService is handed the expanded playlist; loadedPlaylist switches to it just
              // below.
              AudioService.onPlaylistExpanded(expandedPlaylist);
              if (expandedPlaylist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Replacing the slot means a later SAVE or EXPAND uses the expanded playlist
                // rather than the one first loaded.
                loadedPlaylist = expandedPlaylist;
                
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
  
                broadcastManager.sendBroadcast(broadcastIntent);
              }
  
              // Saving runs after the EXPANDED broadcast, so receivers may get PLAYLIST_EXPANDED
              // followed by either PLAYLIST_SAVED or an ERROR carrying ERROR_SAVING.
              if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, saveToFilename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
          }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist was last loaded or expanded; an empty slot ends as ERROR_SAVING.
        Playlist playlistToSave = loadedPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);

        savePlaylist(playlistToSave, filename);
      } else if (ACTION_CANCEL.equals(action)) {
          //cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;

        if (playlistStore != null) {
          // Setting the state directly marks the current loader cancelled, so the checks in
          // loadPlaylist and onHandleIntent discard its result.
          playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null) {
          expander.cancel();
        }

        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Always carries the current status name; filename and playlist id are added only when non-null,
   * so receivers must cope with either one missing.
   */
  private void broadcastError(final String filename,
                              final String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastPlaylistSaved(final String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Matches the start of every ACTION_ and BROADCAST_ constant here, but not the EXTRA_ keys, so
   * callers can recognise this service's intents by prefix.
   */
  public static String getActionPrefix() {
    return "com.ixtevia.DjDanceMonkey.Audioplayer_1581928999_86b3a2b7c5.PlaylistManager.";
  }
}
