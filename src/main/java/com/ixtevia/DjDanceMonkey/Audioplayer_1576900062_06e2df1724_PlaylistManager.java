/*
 * Runs playlist loading, saving and expansion on the IntentService worker thread and reports each
 * outcome through local broadcasts. Every step goes through setStatus, which keeps the status in a
 * field and also persists it to private shared preferences, so the static is… helpers can query it
 * without a service instance. A successful LOAD or EXPAND stores its result in the static
 * currentPlaylist, which later EXPAND and SAVE intents read, so those two need an earlier load or
 * setCurrentPlaylist. CANCEL is handled in onStartCommand on the main thread, through the volatile
 * cancelled flag and the current loader or expander.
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

public class Audioplayer_1576900062_06e2df1724_PlaylistManager extends IntentService {
  private final static String EXTRA_PREFIX = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.";
  public final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  /**
   * Preference file that holds the STATUS_KEY entry written by saveStatus and read by readStatus.
   */
  private final static String PREFS_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900062_06e2df1724.PlaylistManager";

  private final static String ACTION_PREFIX = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900062_06e2df1724" + ".PlaylistManager.";
  public final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  public final static String BROADCAST_PREFIX = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900062_06e2df1724" + ".PlaylistManager.broadcast.";
  public final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  public final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  public final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  public final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private final static String STATUS_KEY = "STATUS";
  /**
   * Static, so it is shared by every instance of this service and outlives a destroyed instance
   * for as long as the process lives.
   */
  private static Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcastManager;

  /**
   * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Set by onStartCommand and never cleared here, so once it is set, any LOAD intent this instance
   * handles later ends as CANCELLED_LOADING.
   */
  private volatile boolean cancelled;

  public Audioplayer_1576900062_06e2df1724_PlaylistManager() {
    // The name passed to super is used for the worker thread.
    super("Audioplayer_1576900062_06e2df1724_PlaylistManager");
  }

  /**
   * Passes a max age of 0; without this extra, onHandleIntent would apply a one-day limit instead.
   */
  static Intent buildLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1576900062_06e2df1724_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
    return intent;
  }

  /**
   * Returns null when the file is missing, stale, cancelled, failed or unreadable. On the
   * cancelled path the status is left unchanged; a failed load is ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;

    // Kept in a field so that onStartCommand and onDestroy can mark it cancelled from the main
    // thread while load runs.
    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      try {
        // Taken before load, so the time spent reading the file is not counted in the age.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long ageInMillis = now - loader.timestamp;
          // Example: with the one-day default of 86,400,000 ms and a timestamp two hours old, the
          // age is 7,200,000, so the playlist is FRESH. A timestamp in the future gives a negative
          // age, which counts as stale unless maxAgeMillis is 0 or less.
          if ((maxAgeMillis <= 0) || ((ageInMillis >= 0) && (ageInMillis <= maxAgeMillis))) {
            playlist = loader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist before onHandleIntent sends the LOADED broadcast.
            AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch(FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch(IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Falls back to UNKNOWN when nothing has been stored yet. valueOf throws
   * IllegalArgumentException if the stored text is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    if (prefs != null) {
      if (prefs.contains(STATUS_KEY)) {
        status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
    }

    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * Replaces the playlist that EXPAND and SAVE read.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    Audioplayer_1576900062_06e2df1724_PlaylistManager.currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist, or a null or empty filename, skips the save and falls through to
    // ERROR_SAVING and an error broadcast.
    if ((playlist != null) && (filename != null) && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field; while status is SAVING, onDestroy leaves this loader alone.
      loader = new Playlist.PlaylistLoader(playlist);

      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          // The early return makes sure a successful save sends only the SAVED broadcast.
          return;
        } catch(IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * The field is set before persisting, so broadcastError, which reads the field, picks up the new
   * status.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(STATUS_KEY, status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  private SharedPreferences getSharedPreferences() {
    return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences();

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously on the calling thread, so the status is on disk before
        // setStatus returns. Its boolean result is ignored.
        editor.commit();
      }
    }
  }

  /**
   * Sends the status the field holds at the time of the call, so each caller sets the status
   * first.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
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

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * These three checks read the persisted status, so they show the last value written, even after
   * the service has stopped.
   */
  static boolean isExpanding(ContextWrapper context) {
     PlaylistStatus status = readStatus(context);
     return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
     PlaylistStatus status = readStatus(context);
     return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
     PlaylistStatus status = readStatus(context);
     return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast uses this manager; onCreate runs before any start command is delivered.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    /* Don't cancel the loader if we're in the middle of actually saving the playlist */
    if (status != PlaylistStatus.SAVING) {
      if ((loader != null) && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    // The expander is cancelled through its method, while the loader above has its state field set
    // directly.
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted before the filename is checked, so a bad intent briefly shows
        // LOADING and then ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // When the extra is missing, the limit is 24 hours, which is 86,400,000 ms.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l);

        if ((filename != null) && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);

          // A cancel from any of three sources (the flag, the loader or the expander) turns the
          // result into CANCELLED_LOADING, and no LOADED or NOT_LOADED broadcast is sent.
          if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
            if (playlist != null) {
              Intent broadcastIntent = null;

              if (playlist != null) {
                broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The current playlist is set before the broadcast, so receivers calling
                // getCurrentPlaylist see the new one.
                setCurrentPlaylist(playlist);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
              }
            }
            else {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status that loadPlaylist left, such as STALE, NOT_FOUND or
              // ERROR_LOADING, so receivers can tell the cause.
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
          else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else {
          // Reached when the intent has no filename or an empty one.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } 
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {
          Playlist playlist = null;
          // Captured before expansion, so the error broadcasts name the playlist that was being
          // expanded.
          String playlistId = currentPlaylist.id;

          // A missing resource extra stays 0, and getStringArray rejects that with
          // Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Only an empty filename turns saving off here. A null filename passes this test, and
          // savePlaylist then ends with ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // Checked before any resources are read, so a cancel that arrives early avoids building
          // the expansion.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          }
          else if (currentPlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              // Kept in a field so that onStartCommand and onDestroy can cancel it while tracks
              // are being added.
              expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
              if (expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);

                // The constructor takes only the id and the name, so description and author are
                // copied across separately.
                expander.description = currentPlaylist.description;
                expander.author = currentPlaylist.author;

                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
  
          // A cancel seen after build takes precedence over a playlist that was built.
          if ((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // This receives the expanded playlist, which also becomes current below.
            AudioService.onPlaylistExpanded(playlist);

            Intent broadcastIntent = null;

            if (playlist != null) {
              broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set after AudioService is notified but before the broadcast, so receivers see the
              // expanded playlist as current.
              setCurrentPlaylist(playlist);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }

            // The save runs after the EXPANDED broadcast, so a save failure leaves status at
            // ERROR_SAVING and sends an error broadcast after the success one.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // No current playlist exists, so the error carries no playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again. With no current playlist, the status goes straight to
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        Playlist currentPlaylist = getCurrentPlaylist();
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;

      if (loader != null) {
        // Setting the state lets the loader and the check in onHandleIntent see the cancel.
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (expander != null) {
        expander.cancel();
      }

      // stopSelf with no start ID stops the service even if other intents are still queued.
      // onDestroy then repeats the cancellation for any loader or expander that is pending or
      // running.
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

}
