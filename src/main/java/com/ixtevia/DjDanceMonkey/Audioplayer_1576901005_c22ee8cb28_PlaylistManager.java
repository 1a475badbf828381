package com.ixtevia.DjDanceMonkey;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * See helper methods {@link #createLoadIntent(Context, String) createLoadIntent} and 
 * {@link #getStatus(ContextWrapper)} for details on this service's usage.
 */
public class Audioplayer_1576901005_c22ee8cb28_PlaylistManager extends IntentService {

	/**
	 * ACTION_ and BROADCAST_ names are BASE_NAME plus a suffix, so getPrefix() + "action.CANCEL" equals
	 * ACTION_CANCEL.
	 */
	public static final String ACTION_CANCEL = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.action.SAVE";
	public static final String BROADCAST_ERROR = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * EXTRA_ keys start with com.ixtevia.DjDanceMonkey.PlaylistManager, not BASE_NAME, so they cannot
	 * be built from getPrefix().
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * BASE_NAME also names the SharedPreferences file that holds the persisted status. getStatus and
	 * putStatus must keep using this same name.
	 */
	public static final String BASE_NAME = "com.ixtevia.DjDanceMonkey.Audioplayer_1576901005_c22ee8cb28.PlaylistManager";

    /* The broadcast manager. */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    
    /** The flag indicating whether a request to cancel has been received from the client. */
    private volatile boolean cancelled;
    
	/** Data for the currently loaded Playlist. */
    private static Playlist currentPlaylist;

    /** The current object for expanding a Playlist. */
    private volatile Playlist.PlaylistExpander expander;
    
    /** The current object for loading a Playlist. */
    private volatile Playlist.PlaylistLoader loader;
    
    /* The status of playlist loading.  This is-- by design-- momentarily
     * more up-to-date than the status stored in shared preferences. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
	/**
     * Returns a fully formed {@link Intent Intent} object for requesting a 
     * playlist load in the PlaylistManager service.
     * 
     * @param context   the current context
     * @param filename  the name of the playlist file to load
     * @return  an Intent object with the 
     *      {@link #ACTION_LOAD ACTION_LOAD} action.
     */
    static Intent createLoadIntent(final Context context, 
    		final String filename) {
        // Sets the action.
    	final Intent action = new Intent(ACTION_LOAD, 
    			null, context, Audioplayer_1576901005_c22ee8cb28_PlaylistManager.class);
    		
        // Adds string extras.
    	action.putExtra(EXTRA_FILENAME, filename);
    	// A max age of 0 turns off the staleness check in loadPlaylist, which applies only when
    	// maxAge > 0, so this load accepts data of any age. Leaving the extra out gives the
    	// one-day default instead.
    	action.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	
    	return action;
	}
    
	/**
     * Method for retrieving Playlist Manager service status.
     * 
     * @param ctx   the current context
     * @return the status of the service, or {@link PlaylistStatus#UNKNOWN 
     * UNKNOWN} if not present 
     */
    static PlaylistStatus getStatus (final ContextWrapper ctx) {
    	
    	// Starting from UNKNOWN means a missing preferences file or a missing key yields UNKNOWN
    	// rather than null.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	// Reads what setStatus writes under key "STATUS", so other components can check progress
    	// without binding to the service.
    	SharedPreferences prefs = ctx.getSharedPreferences(BASE_NAME, MODE_PRIVATE);
    	
    	if (prefs != null && prefs.contains("STATUS")) {
    		
    			// Stored values come only from PlaylistStatus.name() in putStatus, so valueOf maps
    			// them back to the same constant.
    			status = 
        		     PlaylistStatus.valueOf(prefs.getString("STATUS", 
        		    		 		PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
    }
    
    /**
     * @return  the prefix prepended to action names, extra names, etc.
     */
    public static String getPrefix() {
    	// Matches the start of the ACTION_ and BROADCAST_ names, not the EXTRA_ names.
    	return BASE_NAME + ".";
    }
    
    /**
     * Sets the current Playlist.
     * 
     * @param playlist the new current Playlist
     */
    static void setCurrentPlaylist (final Playlist playlist) {
    	
    	// Static, so the playlist outlives this service instance and is shared across the process.
    	// onDestroy does not clear it.
    	currentPlaylist = playlist;
    }
    
    /**
     * Returns the current Playlist.
     * 
     * @return the current Playlist, or {@code null} if none is set
     */
    static Playlist getCurrentPlaylist () {
    	
    	return currentPlaylist;
    }
    
    /**
     * Tests whether the Playlist Manager service is currently expanding
     * a Playlist.
     * 
     * @param ctx   the current context
     * @return {@code true} if the service is currently expanding a Playlist.
     *  or {@code false} if not.
     */
    static boolean isExpanding (final ContextWrapper ctx) {
    	
    	final PlaylistStatus status = Audioplayer_1576901005_c22ee8cb28_PlaylistManager.getStatus(ctx);
    	
    	return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Tests whether the Playlist Manager service is currently loading or
     * expanding a Playlist.
     * 
     * @param ctx   the current context
     * @return {@code true} if the service is currently loading a Playlist.
     *  or {@code false} if not.
     */
    static boolean isLoadingOrExpanding (final ContextWrapper ctx) {
    	
    	/* Note that this will return {@code true} if the Playlist Manager 
    	 * is in the process of expanding a Playlist. */
    	final PlaylistStatus status = getStatus(ctx);
    	
    	return (status == PlaylistStatus.LOADING ||
    			status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Tests whether the Playlist Manager service is currently saving a 
     * Playlist.
     * 
     * @param ctx   the current context
     * @return {@code true} if the service is currently saving a Playlist.
     *  or {@code false} if not.
     */
    static boolean isSavingOrExpanding (final ContextWrapper ctx) {
    	
    	/* Note that this will return {@code true} if the Playlist Manager 
    	 * is in the process of expanding a Playlist.  This is because the 
    	 * Playlist can be written to disk at the end of the expansion. */
    	final PlaylistStatus status = getStatus(ctx);
    	
    	return (status == PlaylistStatus.SAVING ||
    			status == PlaylistStatus.EXPANDING);
    }

    /* The constructor. */
    public Audioplayer_1576901005_c22ee8cb28_PlaylistManager() {
        // The name labels the worker thread on which IntentService runs onHandleIntent, one queued
        // intent at a time.
        super("Audioplayer_1576901005_c22ee8cb28_PlaylistManager");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override 
    public void onCreate() {
    	super.onCreate();
    	
    	// Done here, not in the constructor, because the service has no usable context until
    	// onCreate.
    	this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onDestroy()
     */
    @Override 
    public void onDestroy() {
    	
    	// A save in progress is left to finish. Only a loader that is not saving is flagged as
    	// cancelled when the service stops.
    	if ((this.status != PlaylistStatus.SAVING) && (loader != null)) {
    		
    		/* Ask the loader to cancel. */
    		if (this.loader.isPending() || this.loader.isRunning()) {
    			
    			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}
    
    	if (this.expander != null) {
    		
    		/* Ask the expander to cancel. */
    		if (this.expander.isPending() || this.expander.isRunning()) {
    			
    			this.expander.cancel();
    		}
    	}
    	
    	super.onDestroy();
    }
    
    /**
     * Loads, expands or saves the specified playlist resource.
     * 
     * If the playlist can be loaded, broadcasts an intent using 
     * the {@link android.support.v4.content.LocalBroadcastManager#sendBroadcast 
     * LocalBroadcastManager.sendBroadcast} method and {@link #BROADCAST_PLAYLIST_LOADED 
     * BROADCAST_PLAYLIST_LOADED} action.  The intent will have the following 
     * extras:
     * <dl>
     * <dt>{@link #EXTRA_FILENAME EXTRA_FILENAME}</dt>
     * <dd>The name of the playlist file.</dd>
     * <dt>{@link #EXTRA_PLAYLIST_ID EXTRA_PLAYLIST_ID}</dt>
     * <dd>The ID of the playlist.</dd>
     * </dl>
     * 
     * @param intent    the intent that starts the service.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
    	
        // A null intent is ignored and changes no status.
        if (intent != null) {
        	
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
            	
            	/* Set the status in case anyone's trying to check. */
            	setStatus(PlaylistStatus.LOADING);
            	
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                /* Defaults to one day. */
                final long maxAgeMillisecs = 
                		intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                				86400000L);
                
                String playlistId;
                Playlist loadedPlaylist = null;
                
                // A missing or empty filename skips loading and ends in ERROR_LOADING.
                if (filename != null && !("").equals(filename)) {

                	// Runs synchronously on the worker thread. A CANCEL that arrives meanwhile is
                	// handled in onStartCommand on the main thread and shows up here through the
                	// flags checked next.
                	loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                	// Any of three signals counts as a cancel: the service flag, a cancelled
                	// loader, or a cancelled expander left over from an earlier EXPAND.
                	if (!this.cancelled && 
                			(this.loader == null || !this.loader.isCancelled()) &&
                    			(this.expander == null || !this.expander.isCancelled())) {

                		if (loadedPlaylist != null) {

                			if (loadedPlaylist != null) {
                		
                				/* Send a broadcast with the results. */
                				final Intent bcastIntent = new Intent();
                				bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                				bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		
                				/* Add the Playlist data. */
                				Audioplayer_1576901005_c22ee8cb28_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                				playlistId = loadedPlaylist.id;

                				/* Add the data dropped into the service. */
                				bcastIntent.putExtra(EXTRA_FILENAME, filename);
                				bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
                				// Sent after setCurrentPlaylist, so receivers that call
                				// getCurrentPlaylist see the new playlist. LocalBroadcastManager
                				// delivers it later on the main thread.
                				this.broadcastManager.sendBroadcast(bcastIntent);
                			}
                	
                		} else {
                		                		
                			// Reached when loadPlaylist returned null without a cancel.
                			// EXTRA_STATUS then carries the status it left, such as STALE,
                			// NOT_FOUND or ERROR_LOADING.
                			final Intent bcastIntent = new Intent();
                			bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                			bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		
                			/* Add the status. */
                			bcastIntent.putExtra(EXTRA_STATUS, status.name());

                			/* Add the data dropped into the service. */
                			bcastIntent.putExtra(EXTRA_FILENAME, filename);
                			this.broadcastManager.sendBroadcast(bcastIntent);
                		}
                
                	} else {
            		
            			/* User cancelled loading. */
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
            		}

                } else {
                	
                	/* Need to load a playlist file name, at least. */
                	setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
                }
      
            } else if (ACTION_EXPAND.equals(action)) {
            	
            	/* Set the status in case anyone's trying to check. */
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// EXPAND works on the playlist held from an earlier LOAD. With none set, it ends
            	// in ERROR_EXPANDING.
            	final Playlist currPlaylist = 
            			Audioplayer_1576901005_c22ee8cb28_PlaylistManager.getCurrentPlaylist();
            	
            	String playlistId = null;
            	Playlist expandedPl = null;
            	
            	if (currPlaylist != null) {
            		
                	playlistId = currPlaylist.id;
            	
            		/* Get the extras. */
                	final int filesResId = 
                		intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	final int titlesResId = 
                		intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	final int descriptionsResId = 
                		intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	final int trackTypesResId = 
                		intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	final String filename = 
                		intent.getStringExtra(EXTRA_FILENAME);
                	// An empty filename disables saving. A missing one does not, and savePlaylist
                	// then reports ERROR_SAVING.
                	final boolean saveAfterExpanding = 
                		!("").equals(filename) && 
                		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
                    
                	/* The cancel flag may have been set.  Stop everything now!!! */
                	if (this.cancelled) {
                		
                		// This checks the service flag before any work starts. A cancel during
                		// expand() is caught afterwards through the expander.
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, currPlaylist.id);
                		return;
                	
                	} else {
                	
	                	if (currPlaylist != null) {
	                		
	                		final Resources res = getResources();
	                		
	                		if (res != null) {
	                			
	                    		/* Create the new expander object. */
	                    		this.expander = 
	                    			new Playlist.PlaylistExpander(currPlaylist.id,
	                    					currPlaylist.name);
	                    		
	                    		/* Make sure it was created. */
	                    		if (this.expander != null) {
	                    			
	                    			// All four resource ids are required. 0, the default for a
	                    			// missing extra, is not a valid id, and getStringArray(0)
	                    			// throws Resources.NotFoundException.
	                    			final String [] files = 
	                    				res.getStringArray(filesResId);
	                    			final String [] titles = 
	                    				res.getStringArray(titlesResId);
	                    			final String [] descriptions = 
	                    				res.getStringArray(descriptionsResId);
	                    			final String [] trackTypes = 
	                    				res.getStringArray(trackTypesResId);
	                    			
	                    			/* Fill our expander object with the basic data. */
	                    			this.expander.description = currPlaylist.description;
	                    			this.expander.author = currPlaylist.author;
	                    			
	                    			/* Expand the playlist. */
	                    			expandedPl = 
		                        		this.expander.addTracks(files, titles, 
		                        					descriptions, trackTypes).build();
	                    		}
	
	                		}
	                	}
                	}
                	
                	/* The cancel flag may have been set.  Stop everything now!!! */
                	if (this.expander != null && this.expander.isCancelled()) {
                	
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistId);
                	
                	} else {
                	
	                	// expandedPl is still null if no Resources or expander was available,
	                	// which ends in ERROR_EXPANDING.
	                	if (expandedPl != null) {
	                		
	                		setStatus(PlaylistStatus.EXPANDED);
	                		
	                		/* Continue the PlaylistEvent sequence. */
	                		AudioService.onPlaylistExpanded(expandedPl);

	                		/* Send a broadcast with the results. */
	                		final Intent bcastIntent = new Intent();
	                		bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                	
	                		/* Add the Playlist data. */
	                		Audioplayer_1576901005_c22ee8cb28_PlaylistManager.setCurrentPlaylist(expandedPl);
	                		playlistId = expandedPl.id;

	                		/* Add the data dropped into the service. */
	                		bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	                		// Sent after the current playlist is replaced by the expanded one, so
	                		// receivers read the expanded data.
	                		this.broadcastManager.sendBroadcast(bcastIntent);
	                	
	                		// Saving runs after PLAYLIST_EXPANDED is sent, so receivers get that
	                		// broadcast before PLAYLIST_SAVED or the save error.
	                		if (saveAfterExpanding) {
	                			
	                			savePlaylist(expandedPl,filename);
	                		}
	                		
	                	} else {
	                		
	                		setStatus(PlaylistStatus.ERROR_EXPANDING);
	                		broadcastError(null, playlistId);
	                	}
                	}
            		
            	} else {
            		
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
     
            } else if (ACTION_SAVE.equals(action)) {
            	
            	/* Set the status in case anyone's trying to check. */
            	setStatus(PlaylistStatus.SAVING);

            	// May be null if nothing was loaded. savePlaylist then reports ERROR_SAVING.
            	final Playlist currPlaylist = 
            			Audioplayer_1576901005_c22ee8cb28_PlaylistManager.getCurrentPlaylist();
            	
            	final String filename = 
            			intent.getStringExtra(EXTRA_FILENAME);
            	
            	/* Save the playlist. */
            	savePlaylist(currPlaylist, filename);
         
            } else if (ACTION_CANCEL.equals(action)) {
            	
            	/* Already handled in onStartCommand. */
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, 
    		final int flags, final int startId) {
    	
    	// CANCEL is handled here on the main thread because onHandleIntent works through queued
    	// intents in order and would not see it until the current job ends. The flag is never
    	// cleared, so any later LOAD or EXPAND handled by this instance also ends as cancelled.
    	if (intent != null && 
            ACTION_CANCEL.equals(intent.getAction()) ) {
            
        	/* Immediately cancel whatever's going on. */
        	this.cancelled = true;
        	
        	if (loader != null) {
        		
        		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        	
        	if (this.expander != null) {
        		
        		this.expander.cancel();
        	}
            
            /* Shut it down, won't ya? */
            stopSelf();
    	}
    	
    	// The CANCEL intent is still queued, and onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
    
    /* Puts the string value of the current status in preferences. */
    private void putStatus (final String prefKey, final PlaylistStatus status) {
    	
        SharedPreferences prefs = getSharedPreferences(BASE_NAME, MODE_PRIVATE);
        
        if (prefs != null) {
        	
            final SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
            
            	/* Copy the string corresponding to this status into prefs. */
                editor.putString(prefKey, status.name());
                // commit() writes synchronously, so the new status is stored before setStatus
                // returns and getStatus can see it at once.
                editor.commit();
            }
        }
    }
    
    /* Attempts to load a playlist. */
    private Playlist loadPlaylist (final String filename, final long maxAge) {
    	
    	// Returns null unless the file loads, the loader is neither cancelled nor failed, and
    	// the data passes the age check.
    	Playlist pl = null;
    	
    	/* Attempt to load the Playlist. */
    	this.loader = new Playlist.PlaylistLoader();
    	
    	if (this.loader != null) {
    		
    		// This local status shadows the field and is set only in the catch blocks. The success,
    		// failed and STALE paths call setStatus themselves.
    		PlaylistStatus status = null;
    		
    		try {
    			
    			// Taken before load(), so the age is measured from the start of the request, not
    			// from the end of reading the file.
    			final long now = System.currentTimeMillis();
    			
    			this.loader.load(this, filename);
        		
        		/* Quit if the user cancelled loading while we were busy. */
        		if (this.loader.isCancelled() ||
        				this.loader.hasFailed()) {
        			
        			if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        			return pl;
        		}
        		
        		/* Determine whether we should proceed. */
        		final long age = now - this.loader.timestamp;
        		
        		// Example: maxAge 86,400,000 (one day) and timestamp 90,000,000 ms before now give
        		// age 90,000,000, so the data is STALE. A negative age, meaning timestamp is later
        		// than now, is also treated as stale.
        		if (maxAge > 0 && (age < 0 || age > maxAge)) {

        			/* Old stuff. */
        			setStatus(PlaylistStatus.STALE);
        			
        			return pl;
        		}
        		
        		/* We made it!  Create the Playlist object thingy. */
        		pl = this.loader.toPlaylist(this); 
        		setStatus(PlaylistStatus.FRESH);
        		AudioService.onPlaylistLoaded(pl);
        		
    		} catch (final FileNotFoundException fnfe) {
    			
    			// FileNotFoundException must be caught before its superclass IOException, or this
    			// branch would be unreachable and fail to compile.
    			status = PlaylistStatus.NOT_FOUND;
    		
    		} catch (final IOException ioe) {
    			
    			ioe.printStackTrace();
    			status = PlaylistStatus.ERROR_LOADING;
    		}
    		
    		if (status != null)
    		{
	    		setStatus(status);
    		}
    	}
    	
    	return pl;
    }
    
    /* Saves a playlist to a file for later use. */
    private void savePlaylist (final Playlist pl, final String filename) {
    	
    	/* Do not save if the playlist or the filename is not supplied. */
    	if (pl == null || filename == null || ("").equals(filename)) {
 
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	
    	/* Set status again, in case anyone's checking in while we're busy. */
    	setStatus(PlaylistStatus.SAVING);
    	
    	/* Dropped into this service to just save the Playlist. */
        this.loader = new Playlist.PlaylistLoader(pl);
        
        // Replaces any loader from an earlier LOAD, so onDestroy and CANCEL now act on this saving
        // loader.
        if (this.loader != null) {
        	
        	try {
	        	this.loader.save(this, filename);
	        	
	    		// SAVED is set before the broadcast, so a receiver that calls getStatus sees
	    		// SAVED.
	    		setStatus(PlaylistStatus.SAVED);
	    		
	    		/* Send a broadcast with the results. */
	    		broadcastSaved(filename);
	    		
        	} catch (final IOException ioe) {
        		
        		ioe.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_SAVING);
        		broadcastError(filename, null);
        	}
        }
    }
    
    /* Updates this object's local status value AND stores it in prefs. */
    private void setStatus (final PlaylistStatus status) {
    	
    	/* Update the local value. */
    	this.status = status;
    	
    	/* Store the new value in shared prefs. */
    	putStatus("STATUS", status);
    }
    
    /**
     * Broadcasts the error.
     */
    private void broadcastError(final String filename, final String playlistId) {
    		
		/* Send a broadcast with the error. */
		final Intent bcastIntent = new Intent();
		// EXTRA_STATUS comes from the status field, so callers must call setStatus before this
		// method.
		bcastIntent.setAction(BROADCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
		/* Add the status. */
		bcastIntent.putExtra(EXTRA_STATUS, status.name());

		/* Add the data appropriate to the request. */
		if (filename != null) {
		
			bcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		this.broadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * Broadcasts the result of the saved Playlist.
     */
    private void broadcastSaved(final String filename) {
    	
		/* Send a broadcast with the results. */
		final Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		/* Add the filename. */
		bcastIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(bcastIntent);
    }

}
