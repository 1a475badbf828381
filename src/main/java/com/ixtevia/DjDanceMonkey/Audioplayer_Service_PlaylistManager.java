/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports results as broadcasts that stay inside this process. A load reads a named file through
 * Playlist.PlaylistLoader, rejects it as stale when it is older than a maximum age, and caches the
 * result in the static sharedPlaylist. An expand uses sharedPlaylist as a template, fills it from
 * four string-array resources and can save it afterwards, while a save writes sharedPlaylist to a
 * file. Each status change is also written to private shared preferences, so other components can
 * query it through the static helpers. A cancel request is caught in onStartCommand, sets volatile
 * flags that the worker checks once a load or expansion returns, and stops the service.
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

public class Audioplayer_Service_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives this service instance. An expand takes it as its template, a save
	 * writes it, and other classes read or replace it through getSharedPlaylist and
	 * setSharedPlaylist.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * These are volatile because the worker thread creates them, while the main thread reads them
	 * and marks them cancelled in onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel request and never cleared, so every later load or expand handled by this
	 * same instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the value last written to shared preferences; broadcastError and
	 * broadcastPlaylistNotLoaded attach its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private final static String ACTION_PLAYLIST_EXPANDED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String ACTION_PLAYLIST_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private final static String ACTION_PLAYLIST_NOT_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String ACTION_PLAYLIST_SAVED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private final static String ACTION_ERROR = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.broadcast.ERROR";
	private final static String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
	private final static String ACTION_PLAYLIST_EXPAND = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.action.EXPAND";
	private final static String ACTION_PLAYLIST_LOAD = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.action.LOAD";
	private final static String ACTION_PLAYLIST_SAVE = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.action.SAVE";
	private final static String ACTION_PLAYLIST_CANCEL = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.action.CANCEL";
	private final static String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_FILES_RESOURCE_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RESOURCE_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private final static String STATUS_PREFS_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager";
	private final static String STATUS_PREFS_KEY = "STATUS";
	
	public Audioplayer_Service_PlaylistManager() {
		super("Audioplayer_1576900258_64f54a0b0a_PlaylistManager");
	}
	
	/**
	 * Every ACTION_ constant begins with this prefix, but the EXTRA_ keys do not.
	 */
	public static String getPackagePrefix() {
		return "com.ixtevia.DjDanceMonkey.Audioplayer_1576900258_64f54a0b0a.PlaylistManager.";
	}

	public void onCreate() {
		super.onCreate();		
	
		// Every broadcast helper sends through this manager, so it must be set before
		// onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	public void onDestroy() {
		// A running save is left to finish. A pending or running load is only flagged as
		// cancelled, and the load branch checks that flag after load returns.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Handled here on the main thread, because onHandleIntent would see it only after
			// every queued request had finished. The intent is still passed to super and queued,
			// but onHandleIntent has no branch for this action.
			if (ACTION_PLAYLIST_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_PLAYLIST_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);				
				// The default of 24 * 60 * 60 * 1000 = 86,400,000 ms applies only when the extra
				// is missing. createLoadIntent always sends 0, which turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000)); // 24 hours is the default
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Cancellation takes priority even over a successful load. A playlist already
				// passed to AudioService.onPlaylistLoaded is then reported as CANCELLED_LOADING
				// and is not cached in sharedPlaylist.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
		        	broadcastPlaylistLoaded(filename, playlist);
		        } else {
		        	// Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
		        	// ERROR_LOADING.
		        	broadcastPlaylistNotLoaded(filename);
		        }
			} else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local, so a concurrent setSharedPlaylist cannot swap the
				// template partway through the expansion.
				final Playlist template = sharedPlaylist;
				Playlist playlist = null;
	
				if (template != null) {
					final String partialPlaylistId = template.id;
					// Each id names a string-array resource, and the four arrays are passed to
					// addTracks together.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING after the expanded broadcast has gone out.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.id);
						return;
					} else if (template != null) {				
						final Resources res = getResources();
						
						if (res != null) {
							playlistExpander = new Playlist.PlaylistExpander(template.id, template.name);
							
							if (playlistExpander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies the description and author so the expanded playlist keeps the
								// template's.
								playlistExpander.description = template.description;
								playlistExpander.author = template.author;
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();			
							}
						}
					}
					
					// Checked after build, so a cancel that arrived during addTracks discards the
					// result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, partialPlaylistId);
						return;
					}
					
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. The broadcast that follows
						// replaces sharedPlaylist with it.
						AudioService.onPlaylistExpanded(playlist);
						
				        broadcastPlaylistExpanded(playlist);
						
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, (playlist == null) ? partialPlaylistId : playlist.id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, (playlist == null) ? null : playlist.id);
				}
			} else if (ACTION_PLAYLIST_SAVE.equals(action)) {
				// When sharedPlaylist is null, savePlaylist reports ERROR_SAVING instead.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(sharedPlaylist, filename);
			}
		}
	}
	
	/**
	 * Updates the field and the persisted copy together, so broadcasts and readStatus report the
	 * same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_PREFS_KEY, status);
	}

	/**
	 * Works from any ContextWrapper, so other components can read the worker's status. It returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences statusPrefs = cw.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);

		if (statusPrefs != null && statusPrefs.contains(STATUS_PREFS_KEY)) {
			status = PlaylistStatus.valueOf(statusPrefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	private void putStatus(String prefsKey, PlaylistStatus status) {
		final SharedPreferences statusPrefs = getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);

		if (statusPrefs != null) {
			SharedPreferences.Editor statusPrefsEditor = statusPrefs.edit();
				
			if (statusPrefsEditor != null) {
				statusPrefsEditor.putString(prefsKey, status.name());
				// commit writes synchronously, so the status is stored before the matching
				// broadcast is sent.
				statusPrefsEditor.commit();
			}
		}
	}

	
	/**
	 * Each of these helpers reads the persisted status, so it reflects the last value written by
	 * any instance, including one that has since been destroyed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
	/**
	 * Max age 0 means a load started this way accepts a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING and returns a playlist only for
	 * FRESH. A cancelled load returns null and leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		final long currentTime = System.currentTimeMillis();
		final long maxAge = maxAgeMillisecs;
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {
			try {
				playlistLoader.load(this, filename);
				
				if (playlistLoader.isCancelled()) {
					playlist = null;
				} else if (playlistLoader.hasFailed()) {
					playlist = null;
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// With maxAge 86,400,000 and a file stamped 90,000,000 ms ago, age exceeds
					// maxAge and the file is STALE. A timestamp in the future gives a negative
					// age, which is also STALE.
					final long age = currentTime - playlistLoader.timestamp;
					
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);				
						playlist = null;
					} else {
						playlist = playlistLoader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);				
						
						AudioService.onPlaylistLoaded(playlist);
					}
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
	 * Only success returns early. A null playlist, a null or empty filename, or an IOException all
	 * fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any earlier loader. While this save runs, the status is SAVING, so
			// onDestroy leaves the loader alone.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if (playlistLoader == null) {
				return;
			}
			
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	
	
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// cache the newly loaded playlist
		sharedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		// A null playlist sends nothing and leaves sharedPlaylist unchanged.
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// cache the newly expanded playlist
			sharedPlaylist = playlist;	
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * EXTRA_STATUS is always present, but the filename and playlist id are added only when they
	 * are non-null, so receivers must test for them before reading.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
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
}
