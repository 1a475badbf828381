/*
 * Runs playlist loading, expanding and saving as queued background work on an IntentService worker
 * thread, while cancel requests arrive on the main thread through onStartCommand. A load reads a
 * file through a Playlist.PlaylistLoader, checks its age against a maximum and, if fresh, hands
 * the playlist to AudioService. An expand builds a larger playlist from the current one plus four
 * string-array resources, and can then save it. Every step records a PlaylistStatus in
 * SharedPreferences, so other components can poll it through readStatus. Each outcome goes out as
 * a local broadcast, and the loaded or expanded playlist is kept in a static field that callers
 * read back through getLoadedPlaylist.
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

//This class is used to load/expand playlists, as background operations


public class Audioplayer_1581929075_63b8bfd75b_PlaylistManager extends IntentService {
    



    /**
     * SharedPreferences file that holds the persisted status. setStatus writes to it and
     * readStatus reads from it, so both must use this same name.
     */
    static final String PREFS = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b.PlaylistManager";
    static final String PKG = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b";
    private static final String PKG_FOR_EXTRAS = "com.ixtevia.DjDanceMonkey.PlaylistManager";
    /**
     * Every ACTION_* and BROADCAST_* string starts with PKG + ".PlaylistManager.", the value that
     * getActionPrefix returns.
     */
    public static final String ACTION_LOAD = PKG + ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = PKG + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = PKG + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = PKG + ".PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.ixtevia.DjDanceMonkey.Audioplayer_1581929075_63b8bfd75b.PlaylistManager.broadcast.ERROR";
    /**
     * Extras use the PKG_FOR_EXTRAS prefix, not PKG, so senders and receivers must use these
     * constants rather than rebuild the keys.
     */
    private static final String EXTRA_FILENAME = PKG_FOR_EXTRAS + ".extra.FILENAME";
    private static final String EXTRA_STATUS = PKG_FOR_EXTRAS + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = PKG_FOR_EXTRAS + ".extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = PKG_FOR_EXTRAS + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = PKG_FOR_EXTRAS + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PKG_FOR_EXTRAS + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PKG_FOR_EXTRAS + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PKG_FOR_EXTRAS + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PKG_FOR_EXTRAS + ".extra.SAVE_AFTER_EXPANDING";
    private static final String PREF_STATUS = "STATUS";
    /**
     * The shared result of the last successful load or expand. It is static so it outlives each
     * service instance, and it is set in broadcastPlaylistLoaded and broadcastPlaylistExpanded
     * before their intents are sent.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread. broadcastError and broadcastPlaylistNotLoaded send its current name, so it
     * must be set before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request, and checked by the load and expand paths. Nothing in this
     * class sets it back to false.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    
    
    
    
    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, so a playlist loaded through
     * this intent is never reported STALE however old its timestamp is.
     */
    static Intent buildLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581929075_63b8bfd75b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    
    
    public Audioplayer_1581929075_63b8bfd75b_PlaylistManager() 
    {
        super("Audioplayer_1581929075_63b8bfd75b_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        if (intent != null) 
        {
            String action = intent.getAction();
            
            // Cancel is handled here, on the main thread, because onHandleIntent runs queued
            // intents one at a time. A cancel sent there would wait behind the load or expand it
            // is meant to stop.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;   //flag the load/expand as cancelled
                
                if(loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                
                if(expander != null)
                {
                    expander.cancel();
                }
                
                stopSelf();
            }
        }
        
        // The cancel intent is still passed to super, which queues it for onHandleIntent. That
        // method ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() 
    {
        // savePlaylist stores its saving loader in the same loader field. The SAVING check keeps
        // that loader from being marked CANCELLED here, while the expander is cancelled whatever
        // the status.
        if(status != PlaylistStatus.SAVING)     //allow saving playlist to continue if service destroyed
        {
            //if this service was loading a playlist, cancel it
            if(loader != null)
            {
                if(loader.isPending() || loader.isRunning())
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        
        //if this service was expanding a playlist, cancel it
        if(expander != null)
        {
            if(expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent != null) 
        {
            final String action = intent.getAction();
            Playlist playlist = null;
            
            if (ACTION_LOAD.equals(action)) //start loading/reading a new playlist
            {
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the max age defaults to 86400000 ms, which is one day.
                // buildLoadIntent always sets it to 0.
                long milliSecsMaxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                
                // A null or empty filename skips loading and reports ERROR_LOADING with the
                // filename as given.
                if (filename != null && !"".equals(filename))
                {
                    //this is the meat of the operation
                    playlist = loadPlaylist(filename, milliSecsMaxAge);
                    
                    // The result counts only if no cancel flag is set and neither the loader nor
                    // the last expander was cancelled. Otherwise even a loaded playlist is dropped
                    // and CANCELLED_LOADING is broadcast.
                    if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            broadcastPlaylistLoaded(playlist, filename);
                        }
                        else
                        {
                            // The status left by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING)
                            // goes out as EXTRA_STATUS.
                            broadcastPlaylistNotLoaded(filename);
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
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) //expand the currently loaded playlist
            {
                setStatus(PlaylistStatus.EXPANDING);
                
                // Reads the static field once, so the whole expansion works on one playlist even
                // if setLoadedPlaylist runs meanwhile.
                final Playlist loadedPlaylist = currentPlaylist;
                if(loadedPlaylist != null)
                {
                    final String currentPlaylistId = loadedPlaylist.id;
                    Resources resources = null;
                    // All four resource ids must be supplied. An absent one defaults to 0, which
                    // names no resource, so getStringArray would throw
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename blocks saving here. With a null filename canBeSaved
                    // is true, and savePlaylist later rejects the name and broadcasts
                    // ERROR_SAVING.
                    boolean canBeSaved = !"".equals(filename);
                    boolean saveAfterExpanding = canBeSaved && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    playlist = null;
                    
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.id);
                        return;
                    }
                    else if(loadedPlaylist != null)
                    {
                        resources = getResources();
                        if(resources != null)
                        {
                            // The expander is kept in the field, not a local, so onStartCommand
                            // and onDestroy can cancel it while addTracks runs.
                            expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                            
                            if(expander != null)
                            {
                                final String[] trackFiles = resources.getStringArray(filesResId);
                                final String[] trackTitles = resources.getStringArray(titlesResId);
                                final String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // The description and author are copied from the loaded playlist,
                                // so the expanded playlist keeps them along with its id and name.
                                expander.description = loadedPlaylist.description;
                                expander.author = loadedPlaylist.author;
                                
                                //this is the meat of the operation
                                playlist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                            }
                        }
                    }
                    
                    // If the expander was cancelled, the expansion is treated as cancelled.
                    if(expander == null || !expander.isCancelled())
                    {
                        if(playlist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            
                            // AudioService gets the expanded playlist. The broadcast after this
                            // replaces currentPlaylist with it.
                            AudioService.onPlaylistExpanded(playlist);     //tell audioservice the playlist is now expanded
                            
                            broadcastPlaylistExpanded(playlist);
                            //save expanded playlist if necessary
                            if(saveAfterExpanding)
                            {                            
                                // Saving happens after the expanded broadcast, so receivers get
                                // EXPANDED first and then SAVED or ERROR.
                                savePlaylist(playlist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds. If nothing has been loaded or expanded,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                //should be handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns the playlist only when it loaded, was not cancelled and is fresh. In every other
     * case it returns null and leaves a status that explains why: STALE, NOT_FOUND, ERROR_LOADING,
     * or, for a cancelled load, the LOADING status that was already set.
     */
    private Playlist loadPlaylist(String filename, long milliSecsMaxAge)
    {
        Playlist result = null;
        
        loader = new Playlist.PlaylistLoader();
        
        if(loader != null)
        {
            try 
            {
                // The start time is taken before load, so the age is measured from when loading
                // began. Time spent reading the file does not count toward the age.
                final long loadMilliSecsStart = System.currentTimeMillis();
                loader.load(this, filename);
                
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    final long msecAge = loadMilliSecsStart - loader.timestamp;
                    // Example: start is 100000000, timestamp is 10000000 and the max is 86400000.
                    // The age is 90000000, which is greater than the max, so the playlist is
                    // STALE. A timestamp later than the start gives a negative age and also counts
                    // as stale. A max of 0 or less skips this test entirely.
                    if(milliSecsMaxAge > 0 && (msecAge < 0 || msecAge > milliSecsMaxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        Context context = this;
                        result = loader.toPlaylist(context);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent checks
                        // for cancellation. It therefore gets the playlist even if the load is
                        // reported as cancelled afterwards.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) 
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }
    
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one built from the playlist to write. While the
            // status is SAVING, onDestroy leaves this loader alone.
            loader = new Playlist.PlaylistLoader(playlist);
            
            if(loader != null)
            {
                try 
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here is the only way to skip the error broadcast below. A null
                    // playlist, a null or empty filename, or an IOException all fall through to
                    // ERROR_SAVING.
                    return;
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    static Playlist getLoadedPlaylist()
    {
        return currentPlaylist;
    }
    
    static void setLoadedPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    private void setStatus(PlaylistStatus status)
    {
        // The volatile field serves this running service, and the preference serves other
        // components through readStatus.
        this.status = status;
        // commit writes synchronously on this worker thread, so the stored status is in place
        // before the broadcast that follows.
        saveStatusPref(PREF_STATUS, status);
    }

    static PlaylistStatus readStatus(ContextWrapper context) 
    {
        // Returns UNKNOWN when no status has ever been stored.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        
        if(prefs != null && prefs.contains(PREF_STATUS))
        {
           String strStatus = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
           // The stored string is the enum name written by saveStatusPref, so valueOf maps it back
           // to the same constant.
           result = PlaylistStatus.valueOf(strStatus);
        }
        
        return result;
    }
    
    
    //if status indicates expanding, return true
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    private void saveStatusPref(String prefName, PlaylistStatus status) 
    {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
       
        if(sharedPrefs != null)
        {        
            SharedPreferences.Editor editor = sharedPrefs.edit();
            
            if(editor != null)
            {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Receivers can match any action or broadcast of this service by testing for this prefix.
     */
    public static String getActionPrefix()
    {
        return PKG + ".PlaylistManager.";
    }
    
    private void broadcastPlaylistLoaded(Playlist playlist, String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before the broadcast is sent, so a receiver that calls
        // getLoadedPlaylist gets the new one.
        setLoadedPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        // Sends nothing for a null playlist, so currentPlaylist stays unchanged.
        if(playlist != null) 
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setLoadedPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastError(String filename, String playlistid)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status at the moment of the call, which is why each caller sets the status
        // first. The filename and playlist id extras are added only when they are not null.
        intent.putExtra(EXTRA_STATUS, status.name());
        
        if(filename != null)
        {   
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if(playlistid != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistid);
        }
        
        broadcaster.sendBroadcast(intent);
    }
}
