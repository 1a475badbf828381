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
 * <p>An {@code IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1581929117_53832b3886_PlaylistManager extends IntentService {

	/**
	 * The current load or save task, cancelled in 
	 * {@link Audioplayer_1581929117_53832b3886_PlaylistManager#onDestroy()} 
	 */
	private volatile Playlist.PlaylistLoader ioTask;

	/**
	 * An expand task that can be cancelled in 
	 * {@link Audioplayer_1581929117_53832b3886_PlaylistManager#onDestroy()} 
	 */
	private volatile Playlist.PlaylistExpander expandTask;
	
	/**
	 * Cancellation flag that can be set in 
	 * {@link Audioplayer_1581929117_53832b3886_PlaylistManager#onStartCommand(Intent, int, int)}
	 * for {@link Audioplayer_1581929117_53832b3886_PlaylistManager#onHandleIntent(Intent)} to use
	 * between tasks or between chunks of a task
	 */
	private volatile boolean cancelled;

	/** Status of the current operation */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** Manager for broadcasting in-app messages */
	private LocalBroadcastManager broadcastManager;

	/** Playlist that has been successfully loaded from a file */
	private static Playlist loadedPlaylist;

	/**
	 * Action to load a playlist from a file
	 */
	private static final String ACTION_LOAD = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.action.LOAD";

	/**
	 * Action to expand the loaded playlist with resource arrays
	 */
	private static final String ACTION_EXPAND = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.action.EXPAND";

	/**
	 * Action to save data
	 */
	private static final String ACTION_SAVE = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.action.SAVE";

	/**
	 * Action to cancel a task
	 */
	private static final String ACTION_CANCEL = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast action indicating that a file has been successfully loaded
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast action indicating that no playlist could be loaded
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast action indicating that a playlist has been successfully expanded
	 */
	public static final String ACTION_PLAYLIST_EXPANDED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast action indicating that a file has been successfully saved.
	 */
	public static final String ACTION_PLAYLIST_SAVED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast action indicating that an error has occurred.
	 */
	public static final String ACTION_ERROR = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";

	/** Name of the shared preferences holding the status */
	private static final String PREFS_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager";

	/** Key of the status value in the shared preferences */
	private static final String STATUS = "STATUS";

	/**
	 * The name passed to super names the IntentService worker thread; intents are handled one at a
	 * time on that thread, in arrival order.
	 */
	public Audioplayer_1581929117_53832b3886_PlaylistManager() {
		super("Audioplayer_1581929117_53832b3886_PlaylistManager");
	}

	/**
	 * Reads the persisted status rather than the status field, so UI code can call it without
	 * holding a service instance.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * loadedPlaylist is static, so it is shared by every instance and outlives onDestroy for as
	 * long as the process lives.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581929117_53832b3886_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * A missing key yields UNKNOWN, as does a preferences object that is null.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Get the status from the preferences
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS)) {
			result = PlaylistStatus.valueOf(
					settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Equals PREFS_NAME followed by a dot and starts every action string; the EXTRA_ keys use a
	 * shorter prefix and do not start with it.
	 */
	public static String getPrefix() {
		return "com.ixtevia.DjDanceMonkey.Audioplayer_1581929117_53832b3886.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel any IO that can be canceled w/o corrupting the data
		if (status != PlaylistStatus.SAVING && ioTask != null 
				&& (ioTask.isRunning() || ioTask.isPending())) {
			ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Cancel the expand operation
		if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}

		super.onDestroy();
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent response = new Intent();
		response.setAction(ACTION_PLAYLIST_SAVED);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(response);
	}

	/**
	 * Returns null when the load was cancelled or failed, when the file is stale, missing or
	 * unreadable, or when an IOException is caught. The status field is set for the stale, missing,
	 * failed and error cases before returning.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		ioTask = new Playlist.PlaylistLoader();
		// Default result invalidates the cache
		Playlist result = null;
		if (ioTask != null) {
			PlaylistStatus loadStatus;
			try {
				// Reference time for the age check
				long now = System.currentTimeMillis();
				ioTask.load(this, filename);
				// This is not an error per se even if not done, 
				// it simply means loading hasn't taken place
				if (!ioTask.isCancelled() && !ioTask.hasFailed()) {
					// Example: with the 24 h default, maxAge is 86,400,000 ms. A timestamp 25 h
					// old gives an age of 90,000,000, so the result is STALE. A negative age means
					// the timestamp is in the future, and that is treated as stale too.
					long age = now - ioTask.timestamp;
					// A max age of zero disables the check
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}
					// Playlist loading fully complete only if this step succeeds
					result = ioTask.toPlaylist(this);
					// Valid, fresh playlist received, update the status
					setStatus(PlaylistStatus.FRESH);
					// Let the service know about the playlist
					AudioService.onPlaylistLoaded(result);
				} else if (ioTask.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return result;
			} catch (FileNotFoundException e) {
				loadStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				loadStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Persist the state
			setStatus(loadStatus);
		}

		return result;
	}

	/**
	 * Writes the volatile field and the shared preferences. broadcastError and the NOT_LOADED
	 * broadcast read the field, so it must be set before either is sent.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences savedState = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (savedState != null) {
			SharedPreferences.Editor editor = savedState.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit() writes synchronously, so readStatus callers see the new value at once
				// and the value survives a process restart.
				editor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancellation flag so that IO doesn't restart
				cancelled = true;
				// Cancel the IO task
				if (ioTask != null) {
					ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// Cancel the expand operation
				if (expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		// Just call the super method
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 *
	 * @param intent The value passed to {@link
	 * 				 android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Synchronously load the playlist from a file
			if (ACTION_LOAD.equals(action)) {
				// Update the status
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the default max age is 24 h, which is 86,400,000 ms.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Synchronous loading
				final Playlist playlist = loadPlaylist(filename, maxAge);
				// Loading was cancelled
				if (cancelled || (ioTask != null && ioTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// No playlist, e.g. a stale, missing or unreadable file
				if (playlist == null) {
					// Send a message to the UI thread based on the status
					Intent response = new Intent();
					response.setAction(ACTION_PLAYLIST_NOT_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status that loadPlaylist set, so receivers can tell STALE,
					// NOT_FOUND and ERROR_LOADING apart.
					response.putExtra(EXTRA_STATUS, status.name());
					response.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(response);
				} else {
					finishPlaylistLoading(filename, playlist);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Update the status
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = loadedPlaylist;
				// Nothing loaded to expand
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Keep the id of the playlist being expanded
				String playlistId = currentPlaylist.id;	
				// Resource ids of the string arrays to add
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME); 
				// A null filename passes this test. savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean saveIt = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);	// default
				Playlist expandedPlaylist = null;
				// Cancelled before expanding
				if (cancelled) {
					// Update the status
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expandTask = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if (expandTask != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descrsResId);
							String[] types = resources.getStringArray(typesResId);
							// Copy the playlist description and author
							expandTask.description = currentPlaylist.description;
							expandTask.author = currentPlaylist.author;
							// An expanded playlist is returned
							expandedPlaylist = expandTask.addTracks(files, titles, descriptions, types)
									.build();
						}
					}
				}
				// The expand task was cancelled
				if (expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist == null) {
					// Update the status
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// Persist the status
				setStatus(PlaylistStatus.EXPANDED);
				// Notify the audio service
				AudioService.onPlaylistExpanded(expandedPlaylist);
				// Set the new playlist
				if (expandedPlaylist != null) {
					final Intent response = new Intent();
					response.setAction(ACTION_PLAYLIST_EXPANDED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// The "global", "singleton" playlist object is replaced
					loadedPlaylist = expandedPlaylist;
					response.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(response);
				}

				// The status then moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING,
				// so isSavingOrExpanding stays true while the save runs.
				if (saveIt) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Update the status
				setStatus(PlaylistStatus.SAVING);
				// Save on the worker thread rather than having the
				// UI activity 'hang' on the serializing operation
				Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no playlist loaded or no filename, savePlaylist only reports ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
		}
	}

	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Save the playlist
		setStatus(PlaylistStatus.SAVING);
		// Replaces any earlier loader in ioTask. From here on, cancellation through ioTask applies
		// to this save.
		ioTask = new Playlist.PlaylistLoader(playlistToSave);
		if (ioTask == null) {
			return;
		}
		try {
			ioTask.save(this, filename);
			// Update the status
			setStatus(PlaylistStatus.SAVED);
			// Send a message to the UI that the file has been saved successfully
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void finishPlaylistLoading(String filename, Playlist playlist) {
		if (playlist != null) {
			// Set the current playlist
			Intent response = new Intent();
			response.setAction(ACTION_PLAYLIST_LOADED);
			response.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before the broadcast, so receivers that call getLoadedPlaylist() see the
			// playlist that was just loaded.
			loadedPlaylist = playlist;
			response.putExtra(EXTRA_FILENAME, filename);
			response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(response);
		}
	}

	/**
	 * Every caller sets the status first, so the STATUS extra holds the reason for this error. The
	 * filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent response = new Intent();
		response.setAction(ACTION_ERROR);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		// Status must always be sent if an error takes place
		response.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			response.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(response);
	}

}
