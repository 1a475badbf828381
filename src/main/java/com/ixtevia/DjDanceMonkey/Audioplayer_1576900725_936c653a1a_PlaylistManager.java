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

//!  This class manages the lifecycle of {@link Playlist} objects.
//!  We use it to have a centralized way of dealing with the state of playlists.
//!  It also allows the user to cancel an operation such as loading 
//!  or expanding a playlist.
public class Audioplayer_1576900725_936c653a1a_PlaylistManager extends IntentService {	
	/**
	 * Volatile because onStartCommand and onDestroy read these fields on the main thread while
	 * onHandleIntent writes them on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	
	//!  We use this field to store the last playlist that was
	//!  loaded or expanded.
	private static Playlist currentPlaylist;

	//!  This is an in-application message bus. We use it to communicate 
	//!  back to the application.
	private LocalBroadcastManager localBroadcastManager;
	
	public Audioplayer_1576900725_936c653a1a_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1576900725_936c653a1a_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	protected final void onHandleIntent(final Intent intent) {
		// IntentService may pass a null intent when the system restarts the service, so a null
		// intent is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// The status must be set before broadcastError, which copies this.status into
				// EXTRA_STATUS; here that carries ERROR_LOADING.
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a playlist older than one day is stale. createLoadIntent
				// always sends 0, which turns the age check off.
				long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS
					,	DEFAULT_MAX_AGE_MILLISECS);
				
				if (null == filename || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				
				// loadPlaylist sets the status itself (STALE, FRESH, NOT_FOUND or ERROR_LOADING),
				// and the NOT_LOADED broadcast below reports it.
				final Playlist playlist = this.loadPlaylist(filename, maxAge);
				
				// Cancellation is checked before success, so a playlist finished after a cancel is
				// not made current.
				if (this.cancelled 
					||	(		(null != this.playlistLoader)
							&&	(this.playlistLoader.isCancelled()))
                    || (		(null != this.playlistExpander)
							&&	(this.playlistExpander.isCancelled()))) { 
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);					
				} else if (null != playlist) {
					// Publish an event saying that the playlist was successfully loaded
					if (null != playlist) {
						setCurrentPlaylist(playlist);
						
						// Broadcast an intent saying that we successfully loaded the playlist.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								EXTRA_FILENAME
							  , filename);
						broadcastIntent.putExtra(
								EXTRA_PLAYLIST_ID
							  , playlist.id);
						
						this.localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// EXTRA_STATUS tells receivers why nothing loaded, for example STALE or
					// NOT_FOUND.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							EXTRA_STATUS
						  , this.status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					
					this.localBroadcastManager.sendBroadcast(broadcastIntent);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expanding only works on the playlist last loaded or expanded in this process.
				// Without one, the error broadcast has neither a filename nor an id.
				final Playlist destinationPlaylist = Audioplayer_1576900725_936c653a1a_PlaylistManager.currentPlaylist;
				if (null == destinationPlaylist) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				final String playlistId = destinationPlaylist.id;

				// All four ids are required. 0 is never a valid resource id, and getStringArray
				// throws Resources.NotFoundException for it.
				final int sourceFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int sourceTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int sourceDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int sourceTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filenameToSaveAfterExpanding = intent.getStringExtra(EXTRA_FILENAME);

				// A null filename passes this test, but savePlaylist then rejects it and
				// broadcasts ERROR_SAVING.
				final boolean saveAfterExpanding =
					!"".equals(filenameToSaveAfterExpanding) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				final Playlist playlist;
				// Set when an ACTION_CANCEL arrived before this intent left the queue.
				if (this.cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, destinationPlaylist.id);
					playlist = null;
					return;
				} else if (null != destinationPlaylist) {
					Resources sourceResources = this.getResources();
					if (sourceResources != null) {
						// Try to expand the playlist.
						this.playlistExpander = new Playlist.PlaylistExpander(
								destinationPlaylist.id
							  , destinationPlaylist.name);
						
						if (null != this.playlistExpander) {
							final String[] sourceFiles = sourceResources
									.getStringArray(sourceFilesResId);
							final String[] sourceTitles = sourceResources
									.getStringArray(sourceTitlesResId);
							final String[] sourceDescriptions = sourceResources
									.getStringArray(sourceDescriptionsResId);
							final String[] sourceTrackTypes = sourceResources
									.getStringArray(sourceTrackTypesResId);
							
							// Copying these keeps the expanded playlist's metadata equal to the
							// destination playlist's.
							this.playlistExpander.description = destinationPlaylist.description;
							this.playlistExpander.author = destinationPlaylist.author;							
							
							// Add all the tracks specified in the parameters and take
							// the expanded playlist.
							// If the user wants us to save it after expanding, it is
							// saved later in the call to savePlaylist.
							playlist = this.playlistExpander.addTracks(
											  sourceFiles
											, sourceTitles
											, sourceDescriptions
											, sourceTrackTypes).build();
						} else {
							playlist = null;
						}							
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
				
				
				// The expander may have been cancelled by onStartCommand or onDestroy while
				// addTracks was running.
				if (	(null != this.playlistExpander)
							&&	(this.playlistExpander.isCancelled())) { 
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);					
				} else if (null != playlist) {
					this.setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before the current playlist is
					// replaced and before the broadcast goes out.
					AudioService.onPlaylistExpanded(playlist);
					
					// Publish an event saying that the playlist was successfully expanded.
					if (null != playlist) {
						setCurrentPlaylist(playlist);
						
						// Broadcast an intent saying that we successfully expanded the playlist.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								EXTRA_PLAYLIST_ID
							  , playlist.id);
						
						this.localBroadcastManager.sendBroadcast(broadcastIntent);
					}
					
					// Saving comes after the EXPANDED broadcast, so receivers see EXPANDED first
					// and then SAVED or ERROR.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filenameToSaveAfterExpanding);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// With no current playlist or no filename, savePlaylist sets ERROR_SAVING and
				// broadcasts an error.
				this.savePlaylist(
							Audioplayer_1576900725_936c653a1a_PlaylistManager.currentPlaylist
						  , intent.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)){
				// Nothing to do here.  
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Request actions and broadcast actions share this prefix, and getActionPrefix returns it to
	 * callers. Senders and receivers must use the same strings.
	 */
	static final String ACTION_PREFIX = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900725_936c653a1a.PlaylistManager.";

	static final String EXTRA_PREFIX = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.";

	//! The action for loading a playlist.  
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	//! The action for expanding a playlist.
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	//! The action for saving a playlist.
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	//! The action for cancelling a loading or expanding operation.
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	//! A playlist was successfully loaded event's intent.
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	//! A playlist was successfully expanded event's intent.
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	//! A playlist was successfully saved event's intent.
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	//! A playlist was not loaded (even though we tried).
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	//! An intent with information about an error that occurred due to 
	//! a worker activity PlaylistManager initiated.
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	//! The name of the file to load or save.
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	//! The maximum age in milliseconds of a saved playlist that is still loaded.
	//! A value of 0 or less loads it whatever its age.
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	//! The status of loading, saving or expanding a playlist when an error
	//! occurs.
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	//! The id of the playlist concerned.
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	//! The resource ids of the playlist arrays.  
	//! Used by ACTION_EXPAND.
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	//! The resource ids of the playlist arrays.  
	//! Used by ACTION_EXPAND.
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	//! The resource ids of the playlist arrays.  
	//! Used by ACTION_EXPAND.
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	//! The resource ids of the playlist arrays.  
	//! Used by ACTION_EXPAND.
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	//! Do we save after expanding.
	//! Used by ACTION_EXPAND.
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Quick shortcut for figuring out if a playlist is being
	 * expanded.
	 *
	 * @param context represents the activity requesting the info
	 */
	static final boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so it works from any component even when the service is not
		// running. It reports whatever was written last.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	//! The status of the last playlist operation, as stored in the shared preferences.
	static final PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// The same preferences file and mode that putStatus writes to.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SHARED_PREFS_NAME
			  , Context.MODE_PRIVATE);
		
		// Before any operation has run, nothing is stored and UNKNOWN is returned.
		if (	(null != sharedPreferences)
			&&	(sharedPreferences.contains("STATUS"))) {
			result = PlaylistStatus.valueOf(
					sharedPreferences.getString("STATUS"
					  , PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
			
	/**
	 * Quick shortcut for figuring out if a playlist is being
	 * loaded or expanded all in one.
	 *
	 * @param context represents the activity requesting the info
	 */
	static final boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Quick shortcut for figuring out if a playlist is being
	 * saved or expanded all in one.
	 *
	 * @param context represents the activity requesting the info
	 */
	static final boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. Used only when a load intent has no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;
	
	//! The name to use for storing the last loaded/saved playlists status
	//! information.
	private static final String SHARED_PREFS_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900725_936c653a1a.PlaylistManager";
	
	static final Intent createLoadIntent(final Context context, final String filename) {
		Intent result = new Intent(
				  ACTION_LOAD
				, null
				, context
				, Audioplayer_1576900725_936c653a1a_PlaylistManager.class);
		
		result.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 loads the saved playlist whatever its age.
		result.putExtra(
				  EXTRA_MAX_AGE_MILLISECS
				, 0L);
		return result;
	}
	
	/**
	 * Loads the supplied filename into a {@link Playlist} within the given max age limit.
	 *  
	 * @param filename	The file to load the playlist from.
	 * @param maxAgeMillisec	If positive, a playlist saved longer ago than this many
	 * 							milliseconds (or with a save time in the future) is
	 * 							reported as stale and not loaded.
	 * 
	 * @return The playlist that was loaded, or null.
	 */
	private final Playlist loadPlaylist(
			final String filename
		  , final long maxAgeMillisec) {
		Playlist result = null;
		
		// Kept in a field so onStartCommand and onDestroy can cancel it from the main thread.
		this.playlistLoader = new Playlist.PlaylistLoader();
		if (null != this.playlistLoader) {			
			try {
				// Taken before loading so the time spent loading does not count toward the
				// playlist's age.
				long timeBeforeLoadingMillis = System.currentTimeMillis();

				this.playlistLoader.load(this, filename);
				
				// If the loader was cancelled without throwing, null is returned and the status is
				// not changed here; a failed load is ERROR_LOADING.
				if (	(!this.playlistLoader.isCancelled())
					&&	(!this.playlistLoader.hasFailed())) {
					long lastSaved = this.playlistLoader.timestamp;
					
					// A negative age means the save time lies in the future.
					long ageMilliseconds = timeBeforeLoadingMillis - lastSaved;
					
					// Example: max age 86,400,000 and saved 90,000,000 ms ago gives STALE. A max
					// age of 0 or less skips the check entirely.
					if (	(0 < maxAgeMillisec) 
						&&	(	(0 > ageMilliseconds)
							||	(ageMilliseconds > maxAgeMillisec))) {
						this.setStatus(PlaylistStatus.STALE);
						return result;
					} else {
						result = this.playlistLoader.toPlaylist(this);
						
						this.setStatus(PlaylistStatus.FRESH);	
						AudioService.onPlaylistLoaded(result);
					}
				} else if (this.playlistLoader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {					
				// FileNotFoundException is a subclass of IOException, so it must be caught first.
				// Java rejects the reverse order.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		
		return result;
	}
	
	
	public static String getActionPrefix(){
		return ACTION_PREFIX;
	}
	
	/**
	 * @param cp the currentPlaylist to set
	 */
	static final void setCurrentPlaylist(final Playlist cp) {
		currentPlaylist = cp;
	}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Save the playlist passed in if possible.
	 * @param playlist The playlist to save.
	 * @param filename The file to save it to.
	 */
	private final void savePlaylist(
			  final Playlist playlist
			, final String filename) {
		// Every path that does not reach saved = true ends in ERROR_SAVING: null playlist, null or
		// empty filename, or an IOException.
		boolean saved = false;
		
		if (		(null != playlist)
				&&	(null != filename)
				&&	(!"".equals(filename))){
			this.setStatus(PlaylistStatus.SAVING);
			
			// This replaces any loader held from an earlier load. onDestroy leaves it running
			// while the status is SAVING.
			this.playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (null != this.playlistLoader){
				try {
					this.playlistLoader.save(
							  this
							, filename);
					saved = true;	
					
					// SAVED is stored before the broadcast, so a receiver that calls getStatus
					// already sees it.
					this.setStatus(PlaylistStatus.SAVED);
					
					this.broadcastPlaylistSaved(filename);
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		} 
			
		if (!saved){
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(
					filename, null);
		}
		
		return;
	}
	
	/**
	 * Every change is persisted so getStatus and the is… helpers can read it from other
	 * components.
	 */
	private final void setStatus(final PlaylistStatus status) {
		this.status = status;
		
		this.putStatus(SHARED_PREFS_KEY_STATUS, this.status);
	}

	private final void broadcastPlaylistSaved(String filename) {
		// Broadcast an intent saying that we successfully saved the playlist.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				EXTRA_FILENAME
			  , filename);
		
		this.localBroadcastManager.sendBroadcast(intent);
	}

	private static final String SHARED_PREFS_KEY_STATUS = "STATUS";
	
	private final void putStatus(
		final String key
	  , final PlaylistStatus status) {
	
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				SHARED_PREFS_NAME
			  , Context.MODE_PRIVATE);
		if (null == sharedPreferences){
			return;
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null != editor) {
			editor.putString(
					key 
				  , status.name());
			
			// commit writes synchronously, so the new status is stored before setStatus returns.
			// It runs on the worker thread except from onStartCommand, which never calls it.
			editor.commit();
		}
	}
	
	private final void broadcastError(
			final String filename
			 , final String playlistId) {
		// Broadcast an intent saying that an error occurred.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS is always present. Filename and playlist id are added only when non-null.
		intent.putExtra(
				EXTRA_STATUS
			  , this.status.name());
		if (null != filename) {
			intent.putExtra(
					EXTRA_FILENAME
				  , filename);
		}
		if (null != playlistId) {
			intent.putExtra(
					EXTRA_PLAYLIST_ID
				  , playlistId);
		}
		
		this.localBroadcastManager.sendBroadcast(intent);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get a message broadcaster that we can use to tell the 
		// application when a playlist has been loaded or saved or 
		// there has been an error.
		this.localBroadcastManager = 
			LocalBroadcastManager.getInstance(this);
		
	}
	
	

	@Override
	public void onDestroy() {
		// Don't cancel a playlist that is being saved.
		if (		this.status != PlaylistStatus.SAVING
				&&	null != this.playlistLoader 
				&&	(		this.playlistLoader.isRunning()
						||	this.playlistLoader.isPending())) {
			// The loader is cancelled by setting its state directly. The expander below is
			// cancelled with cancel().
			this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (		null != this.playlistExpander 
				&&	(		this.playlistExpander.isRunning()
						||	this.playlistExpander.isPending())) {
			this.playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(
			final Intent intent
		  , final int flags
		  , final int startId){
		// onStartCommand runs on the main thread, so a cancel takes effect at once instead of
		// waiting behind the running intent. The cancel intent is still queued, and onHandleIntent
		// ignores it.
		if (	null != intent
				&& ACTION_CANCEL.equals(intent.getAction())) {
			
			this.cancelled = true;
			
			if (null != this.playlistLoader) {
				this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (null != this.playlistExpander) {
				this.playlistExpander.cancel();
			}
			// Stopping the service also runs onDestroy, which cancels any loader or expander still
			// running.
			this.stopSelf();
		}
				
		return super.onStartCommand(
						intent
					  , flags
					  , startId);
	}
}
