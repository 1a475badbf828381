/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist from a file, expands
 * the current playlist with tracks taken from resource string arrays, saves it to a file, and
 * cancels. Each step records a PlaylistStatus both in a field and in shared preferences under
 * "STATUS", so other components can poll it through getStatus and the is… helpers without holding
 * a service instance. Results go out as local broadcasts whose actions share ACTION_PREFIX. The
 * loaded or expanded playlist is kept in a static field read through getPlaylist. Cancel intents
 * are handled in onStartCommand because onHandleIntent runs queued intents one at a time.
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

public class Audioplayer_1581929036_1d6c61d380_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * The trailing dot matters: getStatus and saveStatus drop the last character to name the
	 * preferences file, so both must keep deriving the name the same way.
	 */
	private static final String ACTION_PREFIX = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929036_1d6c61d380.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
	
	private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
	
	private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
	
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
	
	private static final String ACTION_ERROR = ACTION_PREFIX+"broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
	
	private static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Written on the worker thread by setStatus and read in onDestroy on the main thread, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Holds the in-flight loader so onStartCommand and onDestroy can mark it cancelled from the
	 * main thread; savePlaylist also replaces it with a loader that wraps the playlist being
	 * written.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set only by a cancel intent; nothing here sets it back to false, so later LOAD and EXPAND
	 * intents handled by the same instance also report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static so it outlives a single service instance; only successful loads and expansions, or
	 * setPlaylist, replace it.
	 */
	private static Playlist playlist;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Because the max-age extra is always set here, the one-day default in onHandleIntent applies
	 * only to LOAD intents built elsewhere.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD,
				null,
				context,
				Audioplayer_1581929036_1d6c61d380_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	public Audioplayer_1581929036_1d6c61d380_PlaylistManager() {
		super("Audioplayer_1581929036_1d6c61d380_PlaylistManager");
		
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Reads the persisted value, returning UNKNOWN when the key is absent; the stored string
	 * always comes from status.name() in saveStatus, so valueOf round-trips it.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length()-1), Context.MODE_PRIVATE);
		
		if ((sharedPrefs != null) &&
		    (sharedPrefs.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Reads preferences once so both comparisons see the same snapshot.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}

	static void setPlaylist(Playlist playlist) {
		Audioplayer_1581929036_1d6c61d380_PlaylistManager.playlist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while SAVING because savePlaylist reuses it to write the file;
		// a running expander is cancelled in every case.
		if ((status != PlaylistStatus.SAVING) &&
		    (loader != null) &&
		    (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if ((expander != null) &&
		    (expander.isPending() || 
		     expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String filename;
			
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename is checked, so pollers see activity even when
				// the request fails at once.
				setStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Defaults to one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
								86400000L);

				if ((filename == null) ||
				    ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked after the load returns and wins over a loaded
					// result, so a cancelled load never replaces the static playlist.
					if (cancelled || 
					    ((loader != null) && loader.isCancelled()) ||
					    ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcastIntent = 
									new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(
									Intent.CATEGORY_DEFAULT);
							
							playlist = loadedPlaylist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = 
								new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(
								Intent.CATEGORY_DEFAULT);
						
						// Carries the status loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				
				// Taking a local copy means a concurrent setPlaylist cannot change which playlist
				// gets expanded partway through.
				Playlist currentPlaylist = playlist;

				if (currentPlaylist != null) {
					String playlistId = currentPlaylist.id;
					
					// Callers must supply all four array ids; with the default 0, getStringArray
					// throws Resources.NotFoundException, which nothing here catches.
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID,
							0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID,
							0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID,
							0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID,
							0);
					
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set
					// savePlaylist is still called and ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
												 intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, 
							false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new expander starts from the current playlist's id and name, and
							// its description and author are copied over so the expanded playlist
							// keeps that metadata.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

							if (expander != null) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								Playlist.PlaylistExpander playlistExpander = expander;
								playlistExpander.description = currentPlaylist.description;
								playlistExpander.author = currentPlaylist.author;

								expandedPlaylist = 
										playlistExpander.
										addTracks(
											filenames, 
											titles, 
											descriptions, 
											trackTypes).
										build();
							}
						}
					}
					
					// A cancel that arrives during addTracks or build is checked first and
					// discards the built playlist.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// EXPANDED is set and AudioService notified before the broadcast; an
						// optional save then moves the status on to SAVING and then SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent broadcastIntent = 
									new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(
									Intent.CATEGORY_DEFAULT);
							
							playlist = expandedPlaylist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saves whatever the static field holds; savePlaylist reports a null playlist or
				// an empty filename as ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * The time is taken before load, so age is measured from the start of the request. For
	 * example, with maxAgeMillis 86400000 and a timestamp two days before now, age is 172800000,
	 * which exceeds the limit, so the status is STALE and null is returned. A negative age,
	 * meaning a timestamp in the future, is also STALE, and a maxAgeMillis of 0 skips the check.
	 * If the loader is cancelled without failing, no status is set here and the caller reports the
	 * cancellation. FileNotFoundException is caught before IOException because it is a subclass.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if (! loader.isCancelled() &&
					! loader.hasFailed()) {
					long age = now - loader.timestamp;

					if ((maxAgeMillis > 0) &&
						((age < 0) ||
						 age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * commit writes synchronously, so getStatus called from another thread sees the new value once
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		saveStatus("STATUS", status);
	}
	
	/**
	 * The loader is replaced with one wrapping the playlist so that cancel paths can reach the
	 * save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		
		if ((playlist != null) &&
		    (filename != null) &&
		    (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
				
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();

				saved = false;
			}
		}
		
		// This covers both rejected input and a failed write, so each failure ends with
		// ERROR_SAVING and an error broadcast.
		if (! saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
	}
	
	/**
	 * The status extra is the current field value, so callers set the status before calling this.
	 * The filename and id extras are added only when non-null, so receivers must handle their
	 * absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = 
				new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(
				Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = 
				new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(
				Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Mode 0 is MODE_PRIVATE, so this opens the same preferences file that getStatus reads.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences sharedPrefs = 
				getSharedPreferences(
						ACTION_PREFIX.substring(0, ACTION_PREFIX.length()-1), 
						0);
						
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = 
					sharedPrefs.edit();
			
			if (editor != null) {
				editor.putString(name, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches the work
		// in progress instead of waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();
			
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
		// The cancel intent is still passed on and queued, and onHandleIntent treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
