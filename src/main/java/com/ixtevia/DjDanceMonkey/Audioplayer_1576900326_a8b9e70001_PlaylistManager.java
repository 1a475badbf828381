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
 * Runs load, expand and save requests one at a time on a worker thread. Status is kept in a field
 * and also persisted to shared preferences, so other components can read it through readStatus.
 */
public class Audioplayer_1576900326_a8b9e70001_PlaylistManager
		extends IntentService
{
	private static Playlist loadedPlaylist;							// The currently loaded playlist.
	/**
	 * These fields are volatile because onStartCommand and onDestroy read them on the main thread
	 * while onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only in onStartCommand when a cancel action arrives.
	 */
	private volatile boolean cancelled;								// True if operation has been cancelled.
	private LocalBroadcastManager broadcastManager;

	/*
	 *  Action definitions
	 */
	public static final String ACTION_LOAD = getPrefix() + "action.LOAD";

	public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

	public static final String ACTION_SAVE = getPrefix() + "action.SAVE";

	public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

	/*
	 *  Intent bundle extras
	 */
	public static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";

	/*
	 *  Broadcast intent actions
	 */
	public static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

	public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";

	/**
	 * One day is 24 * 60 * 60 * 1000 = 86,400,000 ms. It applies when a load intent carries no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;


	/**
	 * Static methods may be called from the static field initializers, so the action and broadcast
	 * names can be built from this prefix.
	 */
	public static String getPrefix()
	{
		return "com.ixtevia.DjDanceMonkey.Audioplayer_1576900326_a8b9e70001.PlaylistManager.";
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN until setStatus has stored a value. A stored string that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus answer = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"com.ixtevia.DjDanceMonkey.Audioplayer_1576900326_a8b9e70001.PlaylistManager", MODE_PRIVATE);

		if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
			answer = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));

		return answer;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts here because an expand can end with a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * A max age of 0 turns off the age check, so the file loads however old it is.
	 */
	static Intent loadIntent(Context packageContext, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, packageContext,
				Audioplayer_1576900326_a8b9e70001_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Tries to load a playlist from a file.
	 * 
	 * @param filename
	 *            The name of the file to load the playlist from.
	 * 
	 * @param maxAgeMillis
	 *            The maximum age of the file in milliseconds or 0 if no age
	 *            check is required.
	 * 
	 * @return The loaded playlist or null if this fails.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader == null)
			return playlist;

		try
		{
			// Age is measured from the time before loading starts.
			long now = System.currentTimeMillis();
			long modificationTime;

			loader.load(this, filename);

			// Make sure the loader was not cancelled and did not fail.
			if (!loader.isCancelled() && !loader.hasFailed())
			{
				// With a one-day max age, a file modified 25 hours earlier gives 90,000,000 >
				// 86,400,000 and becomes STALE. A modification time after now is also STALE, and
				// the playlist stays null.
				modificationTime = loader.timestamp;

				// If there is a maximum age and the file is either in the 
				// future or too old then don't load it.
				if (maxAgeMillis > 0 &&
						(now - modificationTime < 0 || 
									now - modificationTime > maxAgeMillis))
					setStatus(PlaylistStatus.STALE);
				else
				{
					// AudioService is told only about a fresh load. STALE and error paths return
					// null, which onHandleIntent reports as not loaded.
					playlist = loader.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					// Tell the AudioService about the loaded playlist.
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			else if (loader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
		} 
		catch (FileNotFoundException e)
		{
			// NOT_FOUND is kept apart from other IOExceptions, but both paths return null.
			setStatus(PlaylistStatus.NOT_FOUND);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * The field and the persisted copy are always updated together. broadcastError reads the
	 * field, so call this first.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus statusEnumValue)
	{
		SharedPreferences settings = 
				getSharedPreferences("com.ixtevia.DjDanceMonkey.Audioplayer_1576900326_a8b9e70001.PlaylistManager", MODE_PRIVATE);

		// Save in shared preferences, so that other activities will 
		// know the status of the playlist.
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, statusEnumValue.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Tries to save a playlist to a file.
	 * 
	 * @param playlist
	 *            The playlist to save.
	 * @param filename
	 *            The name of the file to save the playlist in.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, ends in ERROR_SAVING with an error
		// broadcast, the same as an IOException.
		boolean success = false;

		// Make sure we have a playlist and a filename to save it to.
		if (playlist != null && filename != null && ! "".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;

			try
			{
				loader.save(this, filename);

				// SAVED is set before the broadcast, so receivers that read the status see SAVED.
				setStatus(PlaylistStatus.SAVED);
				success = true;
				broadcastSaved(filename);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (! success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}


	}

	/**
	 * Creates a new PlaylistManager with a name.
	 */
	public Audioplayer_1576900326_a8b9e70001_PlaylistManager()
	{
		// The name is used for the worker thread.
		super("Audioplayer_1576900326_a8b9e70001_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		// Every broadcast from this service goes only through this local broadcast manager.
		super.onCreate();

		// Create a broadcast manager to broadcast the status of the playlist
		// operations.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;

		String action = intent.getAction();

		if (ACTION_LOAD.equals(action))
		{
			// LOADING is persisted before any checks, so isLoadingOrExpanding is true for the
			// whole request.
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// An absent extra means a one-day limit, while loadIntent passes 0 to skip the age
			// check.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			
			Playlist playlist = null;

			// Make sure we have a filename to load the playlist from.
			if ((filename != null) && ! "".equals(filename))
			{
				playlist = loadPlaylist(filename, maxAgeMillis);
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Cancellation wins over the result, so a cancelled load never replaces
			// loadedPlaylist.
			if (cancelled || (loader != null && loader.isCancelled()) || 
					(expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist == null)
			{
				// Loading the playlist failed, so broadcast failure.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why loading failed, for example STALE, NOT_FOUND or
				// ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
			else
			{
				// Successfully loaded playlist, so broadcast success.
				if (playlist != null)
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Store this playlist in the static variable.
					loadedPlaylist = playlist;
					
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			// Trying to expand the currently loaded playlist.
			setStatus(PlaylistStatus.EXPANDING);

			// Fail if no playlist is currently loaded.
			Playlist oldPlaylist = loadedPlaylist;

			// Expanding needs a playlist from an earlier successful load or expand.
			if (oldPlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			} 
			else
			{
				// First get the playlist info resource ids from the intent.

				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

				int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);

				int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);

				// A save after expanding happens only when the extra is true and the filename
				// isn't empty.
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				boolean save = ! "".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist playlist = null;

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} 
				else if (oldPlaylist != null)
				{
					Resources r = getResources();

					if (r != null)
					{
						expander = new Playlist.PlaylistExpander(oldPlaylist.id,
								oldPlaylist.name);

						if (expander != null)
						{

							// A missing resource-id extra gives 0, and getStringArray(0) throws
							// Resources.NotFoundException, which is not caught here.
							String[] fileNames = r.getStringArray(filesResId);

							String[] titles = r.getStringArray(titlesResId);

							String[] descriptions = r
									.getStringArray(descriptionsResId);

							String[] trackTypes = r
									.getStringArray(trackTypesResId);

							// The old playlist's metadata is copied so the expanded playlist keeps
							// its id, name and these fields.
							expander.description = oldPlaylist.description;
							expander.author = oldPlaylist.author;

							playlist = expander.addTracks(fileNames, titles,
									descriptions, trackTypes).build();
						}
					}
				}

				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
				} 
				else if (playlist != null)
				{
					// AudioService receives the expanded playlist, before loadedPlaylist is
					// replaced below.
					setStatus(PlaylistStatus.EXPANDED);

					// Tell the AudioService about the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);


					// Successfully expanded playlist, so broadcast success.
					if (playlist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Store this playlist in the static variable.
						loadedPlaylist = playlist;
						
						// NOTE: no file was loaded, so broadcast only playlist id.
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(broadcastIntent);
					}

					// The save runs after the expanded broadcast, so receivers get EXPANDED first
					// and then SAVED or an error.
					if (save)
					{
						savePlaylist(playlist, filename);
					}
				} 
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylist.id);
				}
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// savePlaylist sets SAVING again only when its inputs are valid.
			setStatus(PlaylistStatus.SAVING);
			// Save the currently loaded playlist.
			savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// Cancelling is handled in onStartCommand().
		}
	}

	/**
	 * onStartCommand runs on the main thread before the intent is queued, so a cancel reaches work
	 * already in progress. The queued cancel intent does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;

			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (expander != null)
				expander.cancel();

			// Stopping leads to onDestroy, which also cancels a pending or running loader or
			// expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy()
	{
		// A loader that is saving is left alone so the file write can finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		{
			// If we are not saving, then cancel the loader.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			// If we are expanding the playlist, then cancel the expander.
			expander.cancel();
		}

		super.onDestroy();
	}
}
