/*
 * Background service that handles playlist loads, expansions and saves one intent at a time on the
 * IntentService worker thread, and reports each outcome as a local broadcast. onHandleIntent
 * dispatches on the action: loadPlaylist and savePlaylist drive a Playlist.PlaylistLoader, while
 * expansion builds a new playlist with a Playlist.PlaylistExpander from four string-array
 * resources. The working playlist lives in a static field that callers reach through
 * getCurrentPlaylist and setCurrentPlaylist. Every status change goes both to a field and to
 * shared preferences, so the static helpers can read it. Cancellation arrives on the main thread
 * through onStartCommand, which raises a flag and cancels whichever loader or expander the worker
 * holds.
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
 * Handles background loading, saving and expanding of playlists.
 * <p>
 * Also provides get methods for the current PlaylistStatus and the current
 * Playlist. The status is persisted in shared preferences so that it can be
 * read without access to the running service.
 */
public class Audioplayer_1576901223_d7cf189df6_PlaylistManager extends IntentService {
	/**
	 * Actions and broadcasts use this prefix, while extras use a separate prefix. Senders and
	 * receivers match on the full strings, so changing either one breaks them.
	 */
	public static final String PACKAGE_PREFIX = 
			"com.ixtevia.DjDanceMonkey.Audioplayer_1576901223_d7cf189df6.PlaylistManager.";
	/** Extra is a String */
	public static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
	/**
	 * This extra is private, so only createLoadIntent sets it. A value of 0 or less turns the age
	 * check in loadPlaylist off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Action is a String */
	public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	/** Action is a String */
	public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	/** Action is a String */
	public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	/** Action is a String  */
	public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
	/** Extra is a String */
	public static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
	/** Broadcast action is a String */
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	/** Broadcast action is a String */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	/** Broadcast action is a String */
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	/** Broadcast action is a String */
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/** Broadcast action is a String */
	public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	/** Extra is a String */
	public static final String EXTRA_PLAYLIST_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
    /** Extra is an int */
    private static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
    /** Extra is an int */
    private static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
    /** Extra is an int */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** Extra is an int */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Extra is a boolean */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Key in the shared preferences for the persisted playlist status */
	private static final String STATE_CURRENT_PLAYLIST_STATUS = "STATUS";
	/** Name of the shared preferences holding the persisted status */
	private static final String PREF_CURRENT_STATE = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901223_d7cf189df6.PlaylistManager";
	/**
	 * Static, so the playlist outlives any one service instance and getCurrentPlaylist can read it
	 * without a bound service.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * works on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Created anew for each expansion and kept afterwards. onStartCommand and onDestroy cancel it
	 * through this field, and the load branch also counts a cancelled one as cancelling the load.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Holds the loader from whichever load or save ran last; savePlaylist replaces a load loader
	 * with its own.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Assigned in onCreate, which runs before any intent is handled, and used for every outcome
	 * broadcast; LocalBroadcastManager keeps these broadcasts inside the app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand and never cleared in this class, so after a
	 * cancel every later load or expansion this instance handles ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Sets a maximum age of 0, so loads requested through this method never end STALE; an
	 * ACTION_LOAD intent built without the extra falls back to the one-day default in
	 * onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1576901223_d7cf189df6_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, filename);
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}
	
	/**
	 * Returns the prefix shared by every action and broadcast action of this manager.
	 */
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}
	
	/**
	 * commit() writes synchronously, so the status is stored before any broadcast that follows it
	 * is sent.
	 */
	private void saveStatus(String key, PlaylistStatus state) {
		// getStatus opens the same preferences file under the same name, and MODE_PRIVATE limits
		// it to this app.
		SharedPreferences settings = getSharedPreferences(PREF_CURRENT_STATE, Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor edit = settings.edit();
			if(edit != null) {
				edit.putString(key, state.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * The field feeds the status extras that this instance broadcasts, while the stored copy
	 * serves the static getters used by other components.
	 */
	private void setStatus(PlaylistStatus state) {
		this.status = state;
		saveStatus(STATE_CURRENT_PLAYLIST_STATUS, state);
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus state = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				PREF_CURRENT_STATE, Context.MODE_PRIVATE);
		// Checking contains first keeps UNKNOWN for an absent key without parsing anything.
		if(settings != null && settings.contains(STATE_CURRENT_PLAYLIST_STATUS)) {
			String playlistStatusAsString = 
				settings.getString(STATE_CURRENT_PLAYLIST_STATUS, state.name());
			// valueOf throws if the stored text is not a PlaylistStatus constant name. Renaming a
			// constant therefore affects statuses saved under the old name.
			state = PlaylistStatus.valueOf(playlistStatusAsString);
		}
		return state;
	}

	
	/**
	 * Reads the stored status, so it reports whatever an instance last wrote; EXPANDING stays
	 * stored until a later setStatus replaces it.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;
		PlaylistStatus status = getStatus(context);
		isExpanding = status == PlaylistStatus.EXPANDING;
		return isExpanding;
	}
	
	/**
	 * EXPANDING counts as loading, and below as saving, because an expansion may end in a save.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Replaces the playlist that ACTION_SAVE writes and ACTION_EXPAND builds on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1576901223_d7cf189df6_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Retrieve the current playlist from whatever stage of loading or
	 * expanding was last completed.
	 * @return current playlist or NULL if no current playlist is available
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1576901223_d7cf189df6_PlaylistManager() {
		super("Audioplayer_1576901223_d7cf189df6_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Handles ACTION_CANCEL right away: stops any running load or expansion
	 * and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here because this runs on the main thread at once. Queued intents run
		// on the worker thread only after the current one finishes. The intent is still passed to
		// super, where its branch in onHandleIntent does nothing.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// The flag covers the span before a loader or expander exists: onHandleIntent checks
			// it after a load and again before an expansion starts.
			cancelled = true;
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			// Stopping the service also runs onDestroy, which repeats the cancellation for
			// anything still pending or running.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		/* Stop an unfinished load or expansion, but not a save */
		if(status != PlaylistStatus.SAVING &&
				loader != null &&
				(loader.isPending() || loader.isRunning())) {
			// While the status is SAVING, the loader field holds the loader that savePlaylist
			// created, which is why the status rather than the loader decides.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// An expansion that has already finished and moved on to saving is neither running nor
		// pending, so it is left alone.
		if(expander != null && 
				(expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is stored before the filename is checked, so isLoadingOrExpanding
            	// reports true even for a request that fails at once.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Defaults to one day
            	long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	// A missing or empty filename fails before any loader is created.
            	if(filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		// sendErrorBroadcast adds the filename only when it is non-null, so an empty
            		// name is still included.
            		sendErrorBroadcast(filename, null);
            	} else {
            		Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs); 
                	// Cancellation is checked before the result, so a playlist read just before a
                	// cancel is discarded. A cancelled expander from an earlier expansion also
                	// counts.
                	if(this.cancelled || 
                			(loader != null && loader.isCancelled()) || 
                			(expander != null && expander.isCancelled())) {
                		// CANCELLED_LOADING overwrites whatever loadPlaylist stored, even FRESH.
                		// By this point loadPlaylist has already passed a fresh playlist to
                		// AudioService.onPlaylistLoaded.
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		sendErrorBroadcast(filename, null);
                	} else if(playlist != null) {
                		if(playlist != null) {
                			// The loaded broadcast carries no status extra; a receiver that needs
                			// FRESH can read it through getStatus.
                			Intent playlistLoaded = new Intent();
                			playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                			playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                			// The shared playlist is replaced only after a successful, uncancelled
                			// load.
                			currentPlaylist = playlist;
                			playlistLoaded.putExtra(EXTRA_FILENAME, filename);
                			playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                			broadcastManager.sendBroadcast(playlistLoaded);
                		}
                	} else {
                		// Reached when loadPlaylist returned null without a cancel.
                		Intent playlistNotLoaded = new Intent();
                		playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                		playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                		// The status is whatever loadPlaylist left. It is STALE, NOT_FOUND or
                		// ERROR_LOADING.
                		playlistNotLoaded.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
                		playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                		broadcastManager.sendBroadcast(playlistNotLoaded);
                	}
            	}
            } else if(ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// This local shadows the static field, so the rest of the branch works on the
            	// playlist as it was when expansion started.
            	Playlist currentPlaylist = getCurrentPlaylist();
            	if(currentPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		// No filename or id is known yet, so the error broadcast carries only the
            		// status.
            		sendErrorBroadcast(null, null);
            	} else {
            		Playlist playlist = null;
            		// The id is kept so error broadcasts can name the playlist even if expansion
            		// produces nothing.
            		String originalPlaylistId = currentPlaylist.id;
            		// All four extras must name string-array resources, because getStringArray
            		// throws Resources.NotFoundException for an id such as the default 0.
            		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		// Saving stays off unless it was requested, and an empty filename forces it
            		// off.
            		boolean saveAfterExpanding = false;
            		String filename = intent.getStringExtra(EXTRA_FILENAME);
            		// A null filename passes this test too; savePlaylist then rejects it and
            		// reports ERROR_SAVING.
            		if(!"".equals(filename)) {
            			saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		}
            		// A cancel that has already arrived ends the expansion before any resources
            		// are read or an expander is created.
            		if(this.cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			sendErrorBroadcast(null, currentPlaylist.id);
            			return;
            		} else {
            			Resources res = getResources();
            			if(res != null) {
            				// The expander copies id, name and metadata from the current playlist
            				// before adding the tracks from the four string-array resources.
            				expander = new Playlist.PlaylistExpander(
            						currentPlaylist.id,
            						currentPlaylist.name);
            				if(expander != null) {
            					// The expander field is already set while these arrays are read,
            					// so a cancel that arrives now reaches this expander.
            					String[] files = res.getStringArray(filesResId);
            					String[] titles = res.getStringArray(titlesResId);
            					String[] descriptions = res.getStringArray(descriptionsResId);
            					String[] trackTypes = res.getStringArray(trackTypesResId);
            					expander.description = currentPlaylist.description;
            					expander.author = currentPlaylist.author;
            					playlist = expander.addTracks(
            							files,
            							titles,
            							descriptions,
            							trackTypes).build();
            				}
            			}
            		}
            		// Checked before the result so a cancelled expansion is never published.
            		if(expander != null && expander.isCancelled()) {
            			// A cancelled expansion is reported with the id of the playlist it started
            			// from.
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			sendErrorBroadcast(null, originalPlaylistId);
            		} else if(playlist != null) {
            			setStatus(PlaylistStatus.EXPANDED);
            			// AudioService receives the expanded playlist before it becomes the shared
            			// current playlist, so a getCurrentPlaylist call made inside that callback
            			// still returns the unexpanded one.
            			AudioService.onPlaylistExpanded(playlist);
            			if(playlist != null) {
            				Intent playlistExpanded = new Intent();
            				playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
            				playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
            				// From here on, getCurrentPlaylist returns the expanded playlist.
            				setCurrentPlaylist(playlist);
            				playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            				broadcastManager.sendBroadcast(playlistExpanded);
            			}
            			// The expanded playlist is saved, not the one it was built from.
            			if(saveAfterExpanding) {
            				// savePlaylist moves the status on from EXPANDED to SAVING, then to
            				// SAVED or ERROR_SAVING, and its broadcast follows the expanded one.
            				savePlaylist(playlist, filename);
            			}
            		} else {
            			// Reached when getResources returned null or expansion produced no
            			// playlist.
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
            			sendErrorBroadcast(null, originalPlaylistId);
            		}
            	}
            } else if(ACTION_SAVE.equals(action)) {
            	// SAVING is stored before savePlaylist checks its arguments, so a rejected save
            	// still passes through SAVING on its way to ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	// Saves the shared current playlist. If it is null, savePlaylist reports
            	// ERROR_SAVING.
            	savePlaylist(currentPlaylist, 
            			intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
            	
            }
    	}
    }

	/**
	 * Receivers must treat filename and playlist id as optional; each is added only when non-null.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		// The status extra comes from the field, so each caller stores the failing status first,
		// as every call site here does.
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		if(filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Writes the playlist through a PlaylistLoader built around it. A null playlist, or a null or
	 * empty filename, skips the write and goes straight to ERROR_SAVING with an error broadcast.
	 * An IOException from save does the same after its stack trace is printed. Only a completed
	 * save stores SAVED and sends BROADCAST_PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist, String filename) {
		boolean error = false;
		if(playlist != null && filename != null && 
				!"".equals(filename)) {
			// Set again here because the call after an expansion arrives with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			// This replaces any load loader. onDestroy leaves it running while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSavedBroadcast(filename);
				} catch(IOException e) {
					error = true;
					// A failed write sends no saved broadcast; the error branch below reports it
					// along with the filename.
					e.printStackTrace();
				}
			}
		} else {
			error = true;
		}
		if(error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	/**
	 * Carries only the filename, with no status or playlist id.
	 */
	private void sendPlaylistSavedBroadcast(String filename) {
		Intent saved = new Intent();
		saved.setAction(BROADCAST_PLAYLIST_SAVED);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(saved);
	}
	
	/**
	 * Returns null unless the file opens, is neither cancelled nor failed, and passes the age
	 * check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
    	Playlist playlist = null;
		// The loader is stored in the field before load starts, so onStartCommand and onDestroy on
		// the main thread can reach it during the load.
		loader = new Playlist.PlaylistLoader();
    	if(loader != null) {
			try {
				// The time is taken before open(), so the time spent opening does not add to the
				// measured age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// Cancelled opens return null and leave the status unchanged; failed ones are
				// ERROR_LOADING.
				if(loader.isCancelled()) {
					
				} else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Example: with the maximum age of 0 from createLoadIntent the check below is
					// skipped, so a file whose timestamp gives an age of 200,000,000 ms still
					// loads as FRESH.
					long age = now - loader.timestamp;
		    		// A negative age means the stored timestamp lies in the future, which is also
		    		// stale. Example: with a limit of 86,400,000 ms, a file stamped 90,000,000 ms
		    		// ago is STALE.
		    		if(maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
		    			setStatus(PlaylistStatus.STALE);
		    		} else {
		    			// Only this path builds a playlist and stores FRESH; onHandleIntent then
		    			// publishes the playlist unless it sees a cancel.
		    			playlist = loader.toPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
		    			// AudioService is told here, before the cancellation check in
		    			// onHandleIntent and before the playlist becomes the shared current
		    			// playlist.
		    			AudioService.onPlaylistLoaded(playlist);
		    		}
				}
			} catch(FileNotFoundException e) {
    			// FileNotFoundException extends IOException, so this catch must come before the
    			// general one; a missing file ends as NOT_FOUND and prints no stack trace.
    			setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
    	return playlist;
	}
}
