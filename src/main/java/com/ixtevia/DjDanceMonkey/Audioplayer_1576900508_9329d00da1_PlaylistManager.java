/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager broadcasts. onHandleIntent picks a branch
 * by action. Loading reads a file with Playlist.PlaylistLoader and can reject it as stale.
 * Expanding adds tracks from resource string arrays to the current playlist with
 * Playlist.PlaylistExpander and can chain a save. Saving writes the current playlist. setStatus
 * keeps the progress both in a field and in shared preferences, so static helpers can query it
 * from other components, while the static currentPlaylist is replaced by load and expand and read
 * by save.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1576900508_9329d00da1_PlaylistManager extends IntentService
{
  /**
   * These action strings select the branch in onHandleIntent; ACTION_CANCEL takes effect in
   * onStartCommand instead.
   */
  private static final String ACTION_LOAD = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.action.EXPAND";
  private static final String ACTION_CANCEL = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.action.CANCEL";
  /**
   * Result broadcasts go to local receivers, and each one carries CATEGORY_DEFAULT.
   */
  public static final String BROADCAST_PLAYLIST_LOADED =
    "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED =
    "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_EXPANDED =
    "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR =
    "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.broadcast.ERROR";

  /**
   * Extra keys for request intents and result broadcasts; EXTRA_FILENAME is used in both
   * directions, EXTRA_STATUS only in broadcasts.
   */
  private static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
  private static final String EXTRA_MAX_AGE_MILLISECS =
    "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
    "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
    "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
    "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_PLAYLIST_ID =
    "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
    "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * These fields are written on the main thread by onStartCommand and read on the worker thread
   * during onHandleIntent, hence volatile; cancelled is only ever set to true, never cleared, for
   * this service instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * The last status passed to setStatus; broadcasts copy its name into EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so the playlist survives the service being destroyed after its queue empties; load and
   * expand replace it, save reads it.
   */
  private static Playlist currentPlaylist;

  /**
   * Creates an intent that makes this service load the given playlist file,
   * regardless of its age.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1576900508_9329d00da1_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 turns off the age check in loadPlaylist; without this extra, onHandleIntent
    // would fall back to one day.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
  }

  /**
   * Stores a new loader in playlistLoader so onStartCommand can cancel it. Returns a Playlist,
   * also passed to AudioService, only when the load succeeds and passes the age check; every other
   * case returns null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
  {
    Playlist playlist = null;

    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null)
    {
      try
      {
        // Load the playlist file.
        long timestampBegin = System.currentTimeMillis();
        playlistLoader.load(this, filename);

        // If the loader was cancelled without throwing, the status is left unchanged and null is
        // returned; a failed load is ERROR_LOADING.
        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
        {
          // Check if the playlist file is older than the max allowed age.
          long timePassed = timestampBegin - playlistLoader.timestamp;
          // Age runs from the loader's timestamp to the start of this load. Example: with a max
          // age of 86,400,000 ms and a file stamped 90,000,000 ms before the load, timePassed is
          // 90,000,000, so the result is STALE; a future timestamp makes timePassed negative,
          // which is also STALE unless the max age is 0 or less.
          if (maxAgeMilliseconds <= 0 || (timePassed >= 0 && timePassed <= maxAgeMilliseconds))
          {
            // Build a Playlist object.
            playlist = playlistLoader.toPlaylist(this);

            // Update status and pass the playlist to the AudioService.
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(playlist);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (playlistLoader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // A missing file becomes NOT_FOUND, which onHandleIntent passes on in the not-loaded
        // broadcast.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Reads the status that setStatus persisted, or UNKNOWN if none was ever written; because it
   * reads preferences, it works without a service instance.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = contextWrapper.getSharedPreferences(
      "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      if (prefs.contains("STATUS"))
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * True while the persisted status is LOADING or EXPANDING.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    boolean loadingOrExpanding = false;

    PlaylistStatus status = getStatus(contextWrapper);
    if (status == PlaylistStatus.LOADING)
    {
      loadingOrExpanding = true;
    }
    else if (status == PlaylistStatus.EXPANDING)
    {
      loadingOrExpanding = true;
    }

    return loadingOrExpanding;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    boolean expanding = false;

    PlaylistStatus status = getStatus(contextWrapper);
    if (status == PlaylistStatus.EXPANDING)
    {
      expanding = true;
    }

    return expanding;
  }

  /**
   * True while the persisted status is SAVING or EXPANDING.
   */
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    boolean savingOrExpanding = false;

    PlaylistStatus status = getStatus(contextWrapper);
    if (status == PlaylistStatus.SAVING)
    {
      savingOrExpanding = true;
    }
    else if (status == PlaylistStatus.EXPANDING)
    {
      savingOrExpanding = true;
    }

    return savingOrExpanding;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Lets callers supply the playlist that ACTION_EXPAND and ACTION_SAVE will work on.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Saves the given playlist to the given file and broadcasts the result.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    boolean saved = false;

    // A null playlist or a null or empty filename skips to the error path below, so the caller
    // still gets an ERROR broadcast.
    if (playlist != null && filename != null && !"".equals(filename))
    {
      // Save the playlist file.
      setStatus(PlaylistStatus.SAVING);
      
      // Held in playlistLoader; onDestroy does not cancel it while the status is SAVING, so a save
      // in progress can finish.
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader != null)
      {
        try
        {
          playlistLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          saved = true;
          // Sent only after the status is already SAVED, so receivers that query getStatus see the
          // final state.
          broadcastPlaylistSaved(filename);
        }
        catch (IOException e)
        {
          // The exception leaves saved false, so the failure falls through to ERROR_SAVING below.
          e.printStackTrace();
        }
      }
    }

    if (!saved)
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      // A null filename is simply left out of the broadcast extras.
      broadcastError(filename, null);
    }
  }

  /**
   * IntentService names its worker thread with this string.
   */
  public Audioplayer_1576900508_9329d00da1_PlaylistManager()
  {
    super(Audioplayer_1576900508_9329d00da1_PlaylistManager.class.getSimpleName());
  }

  /**
   * commit writes synchronously, so a getStatus call right after setStatus returns the new value.
   */
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(
      "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Every status change goes through here, so the field used in broadcasts and the persisted value
   * stay the same.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  /**
   * The common prefix of the action and broadcast names; for example, prefix plus
   * "broadcast.ERROR" equals BROADCAST_ERROR.
   */
  public static String getPackagePrefix()
  {
    return "com.ixtevia.DjDanceMonkey.Audioplayer_1576900508_9329d00da1.PlaylistManager.";
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Obtained in onCreate, where the service context is attached, and used by every broadcast
    // helper afterwards.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish; otherwise a pending or running load is marked
    // cancelled.
    if (status != PlaylistStatus.SAVING)
    {
      if (playlistLoader != null)
      {
        if (playlistLoader.isPending() || playlistLoader.isRunning())
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    // An expander is cancelled whatever the status, including during a save chained after
    // expanding.
    if (playlistExpander != null)
    {
      if (playlistExpander.isPending() || playlistExpander.isRunning())
        playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one queued intent at a time. Each branch sets a busy status first
   * and ends with a status and a broadcast describing the outcome.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
        // true for the whole request.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // With no extra, the limit is 24*60*60*1000 = 86,400,000 ms; createLoadIntent always sets
        // 0 instead.
        final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
        if (filename != null && !"".equals(filename))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

          // A cancel flag set by onStartCommand during the load, including one on an expander left
          // from an earlier expand, turns the result into CANCELLED_LOADING.
          if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
              && (playlistExpander == null || !playlistExpander.isCancelled()))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                // Only a loaded, uncancelled playlist replaces currentPlaylist.
                currentPlaylist = playlist;
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                broadcastManager.sendBroadcast(broadcast);
              }
            }
            else
            {
              // Carries the status loadPlaylist set, such as NOT_FOUND, STALE or ERROR_LOADING, so
              // receivers can tell why nothing was loaded.
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              broadcast.putExtra(EXTRA_STATUS, status.name());
              broadcast.putExtra(EXTRA_FILENAME, filename);

              broadcastManager.sendBroadcast(broadcast);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else
        {
          // Reached when the filename is null or empty.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        Playlist expandedPlaylist = null;

        // Expanding always works on currentPlaylist; it is captured once here, so a later
        // replacement does not affect this request.
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          final String playlistId = playlist.id;

          // Get resource IDs from extras
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);

          boolean saveAfterExpanding = false;
          // An empty filename turns off saving after expanding, whatever the extra says.
          if (!"".equals(filename))
          {
            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }

          // A cancel that arrived before expansion started aborts the request early, with
          // CANCELLED_EXPANDING and no expanded broadcast.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in the field so onStartCommand and onDestroy can cancel it during addTracks
              // or build; it starts from the current playlist's id and name, and description and
              // author are copied below.
              playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (playlistExpander != null)
              {
                // Load arrays (from XML) of tracks to be added to the playlist.
                String[] trackUris = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);

                playlistExpander.description = playlist.description;
                playlistExpander.author = playlist.author;

                expandedPlaylist = playlistExpander.addTracks(trackUris,
                                                           titles,
                                                           descriptions,
                                                           trackTypes)
                                                   .build();
              }
            }
          }

          // Catches a cancel made during expansion; a null expandedPlaylist, for example when
          // resources were unavailable, leads to ERROR_EXPANDING.
          if (playlistExpander == null || !playlistExpander.isCancelled())
          {
            if (expandedPlaylist != null)
            {
              setStatus(PlaylistStatus.EXPANDED);

              // AudioService is notified before receivers get the broadcast and before the
              // optional save.
              AudioService.onPlaylistExpanded(expandedPlaylist);

              if (expandedPlaylist != null)
              {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                // Replacing currentPlaylist means a later ACTION_SAVE writes the expanded list.
                currentPlaylist = expandedPlaylist;
                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                broadcastManager.sendBroadcast(broadcast);
              }

              if (saveAfterExpanding)
              {
                // The chained save moves the status on to SAVING and then SAVED or ERROR_SAVING,
                // and sends its own broadcast.
                savePlaylist(expandedPlaylist, filename);
              }
            }
            else
            {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // There is no current playlist to expand, so the error broadcast carries neither a
          // filename nor a playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is set here before the filename is read, and savePlaylist sets it again only when
        // its inputs are valid.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancelling is handled in onStartCommand.
      }
    }
  }

  /**
   * Builds the ERROR broadcast from the current status field, so callers must call setStatus
   * first; a null filename or id is left out of the extras.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      broadcast.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

    broadcastManager.sendBroadcast(broadcast);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Runs on the main thread as each intent arrives, before the base class queues it for
   * onHandleIntent, so this is where a cancel can reach a load or expand already running on the
   * worker thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();

      if (ACTION_CANCEL.equals(action))
      {
        // This flag makes queued or running requests end as cancelled: onHandleIntent checks it at
        // the start of expanding and again after loading.
        cancelled = true;

        if (playlistLoader != null)
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null)
          playlistExpander.cancel();

        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
