/*
 * Runs playlist jobs for a player screen as an IntentService. Load reads a file through a
 * Playlist.PlaylistLoader, expand builds a new playlist from four string-array resources, and save
 * writes the current playlist. Every job sets a status, which setStatus also writes to
 * SharedPreferences so the static is* helpers can answer from any component. Results go out as
 * local broadcasts, and a loaded or expanded playlist becomes the static lastPlaylist before its
 * broadcast is sent. Cancel requests are caught in onStartCommand on the main thread, while the
 * jobs themselves run in onHandleIntent on the worker.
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
import java.util.concurrent.TimeUnit;

/**
 * Handles load, save and expand requests one at a time on a single worker thread. Each step's
 * status is written to SharedPreferences so other components can read it through the static
 * helpers without binding.
 */
public class Audioplayer_1576900796_05b0108246_PlaylistManager extends IntentService {

	/**
	 * In-memory copy of the last status set on this instance. Broadcasts report it, and onDestroy
	 * checks it for SAVING.
	 */
	private PlaylistStatus status								= PlaylistStatus.UNKNOWN;
	/**
	 * The ACTION_ and BROADCAST_ constants below are built from this value once, when the class
	 * initializes.
	 */
	private static String							actionPrefix                    = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900796_05b0108246.PlaylistManager";

	//
	// playlist commands
	//
	private static final String ACTION_LOAD     = actionPrefix + ".action.LOAD";
	/**
	 * ACTION_CANCEL is acted on in onStartCommand; in onHandleIntent it does nothing.
	 */
	private static final String ACTION_SAVE     = actionPrefix + ".action.SAVE";
	private static final String ACTION_CANCEL   = actionPrefix + ".action.CANCEL";
	private static final String ACTION_EXPAND   = actionPrefix + ".action.EXPAND";

	/**
	 * Extra keys use a fixed package-wide prefix that does not depend on actionPrefix.
	 */
	private static final String EXTRA_FILENAME  = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE   = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID          = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID         = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID           = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS                = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.STATUS";

	/**
	 * These three fields are volatile because onStartCommand sets them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore			= null;
	private volatile Playlist.PlaylistExpander expander					= null;
	private volatile boolean cancelled									= false;

	/**
	 * This is static so it outlives each service instance. It is shared by every caller of
	 * getCurrentPlaylist.
	 */
	private static Playlist							lastPlaylist					= null;

	/**
	 * Assigned in onCreate. Every broadcast goes through it, so results reach only receivers
	 * registered in this app process.
	 */
	private LocalBroadcastManager 		   broadcastManager				= null;
	/**
	 * Broadcast actions start with actionPrefix + ".broadcast", so they also begin with the string
	 * getActionPrefix returns.
	 */
	private static final String BROADCAST_PREFIX   					= actionPrefix + ".broadcast";
	private static final String ACTION_ERROR        					= BROADCAST_PREFIX + ".ERROR";

	private static final String ACTION_PLAYLIST_SAVED 					= BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_LOADED 					= BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	/**
	 * Sent when a load finishes without a playlist; the intent carries the status name under
	 * EXTRA_STATUS.
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED              = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";

	//
	// the status is kept in SharedPreferences.
	//
	private static final String       SHARED_PREFS_NAME		    = "com.ixtevia.DjDanceMonkey.Audioplayer_1576900796_05b0108246.PlaylistManager";
	private static final String       PLAYLIST_STATUS				= "STATUS";

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1576900796_05b0108246_PlaylistManager() {

		super("Audioplayer_1576900796_05b0108246_PlaylistManager");

	} // Audioplayer_1576900796_05b0108246_PlaylistManager

	public static String getActionPrefix() {

		// The trailing dot lets receivers match any action of this service by prefix.
		return actionPrefix + ".";

	} // getActionPrefix

	/**
	 * Builds an explicit intent for this service, so startService delivers it to onHandleIntent as
	 * a load of the given file.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1576900796_05b0108246_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a file of any age is
		// accepted.
		intent.putExtra(EXTRA_MAX_AGE, 0L);

		return intent;

	} // createLoadIntent

	/**
	 * Returns null until a load or expansion succeeds or a screen sets a playlist.
	 */
	static Playlist getCurrentPlaylist() {

		return lastPlaylist;

	} // getCurrentPlaylist

	/**
	 * Player screens call this through setManagerPlaylist, and the worker thread also calls it
	 * when a load or expansion succeeds.
	 */
	static void setCurrentPlaylist(Playlist playlist) {

		lastPlaylist = playlist;

	} // setCurrentPlaylist

	static boolean isExpanding(ContextWrapper ctxWrapper) {

		return (readStatus(ctxWrapper) == PlaylistStatus.EXPANDING);

	} // isExpanding

	/**
	 * A stored LOADING makes this true and isSavingOrExpanding false, while a stored EXPANDING
	 * makes all three helpers true.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {

		PlaylistStatus sts = readStatus(ctxWrapper);

		return ((sts == PlaylistStatus.LOADING || sts == PlaylistStatus.EXPANDING));

	} // isLoadingOrExpanding

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {

		PlaylistStatus sts = readStatus(ctxWrapper);

		return ((sts == PlaylistStatus.SAVING || sts == PlaylistStatus.EXPANDING));

	} // isSavingOrExpanding

	@Override
	public void onCreate() {

		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);

	} // onCreate

	@Override
	public void onDestroy() {

		// A save in progress is left to finish and only loads are cancelled, since onDestroy would
		// otherwise abort a write mid-file.
		if (status != PlaylistStatus.SAVING && playlistStore != null &&
				(playlistStore.isRunning() || playlistStore.isPending())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		} // if

        // Unlike the loader, the expander is cancelled whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        } // if

		super.onDestroy();

	} // onDestroy

	/**
	 * Runs on the worker thread, one intent at a time. Each branch sets its starting status first,
	 * so the is* helpers report the job while it runs. A null intent or an unknown action does
	 * nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent. createLoadIntent
				// always sets 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, TimeUnit.DAYS.toMillis(1));
				// A null or empty filename never reaches the loader.
				if (filename != null && !"".equals(filename)) {
					Playlist p = loadPlaylist(filename, maxAge);
					// Cancellation is checked after loading, so a cancelled request reports
					// CANCELLED_LOADING even if a playlist was read.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {
						if (p != null) {
							// send notification to all listeners
							broadcastPlaylistLoaded(p, filename);
						} // if
						else {
							// The broadcast carries whatever status loadPlaylist left: STALE,
							// NOT_FOUND or ERROR_LOADING.
							broadcastPlaylistNotLoaded(filename);
						} // else
					} // if
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} // else
				} // if
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// With a null filename, broadcastError leaves out the filename extra; an empty
					// one is still sent.
					broadcastError(filename, null);
				} // else
			} // if
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expanded = null;
				// Expansion works on the current static playlist. With none, it falls to
				// ERROR_EXPANDING and the broadcast carries no playlist id.
				final Playlist current = getCurrentPlaylist();
				String playlistId = null;
				if (current != null) {
					playlistId = current.id;
					// All four resource ids must be supplied. With the default of 0,
					// getStringArray throws Resources.NotFoundException.
					final int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding = false;
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion is only requested when a filename is present.
					// savePlaylist still rejects a null or empty name with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					} // if
					// The flag is checked once, before any resources are read. A cancel that
					// arrives later is seen only through expander.isCancelled below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					} // if
					else if (current != null) {
						Resources r = getResources();
						if (r != null) {
							// Stored in the field so a cancel in onStartCommand or onDestroy can
							// reach this expander while addTracks runs.
							expander = new Playlist.PlaylistExpander(current.id, current.name);
							String[] files = null;
							if (expander != null) {
								files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);

								expander.description = current.description;
								expander.author = current.author;

								// The expander starts from the current playlist's id, name,
								// description and author, and the tracks come from the four
								// resource arrays.
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} // if
						} // if
					} // else if

					// The cancel check comes before the success check, so a cancelled expansion
					// never broadcasts a result even if one was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} // if
					else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService hears of the new playlist before the broadcast goes out.
						AudioService.onPlaylistExpanded(expanded);
						// This makes the expanded playlist the current one.
						broadcastPlaylistExpanded(expanded);
						if (saveAfterExpanding) {
							// savePlaylist sets SAVING and then SAVED or ERROR_SAVING, so after a
							// requested save the stored status is no longer EXPANDED.
							savePlaylist(expanded, filename);
						} // if
					} // else if
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} // else
				} // if
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} // else
			} // if
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// This saves whatever playlist is current. If there is none, or the filename is
				// null or empty, it ends in ERROR_SAVING and an error broadcast.
				savePlaylist(playlist, filename);
			} // if
			else if (ACTION_CANCEL.equals(action)) {
				// ignore
			} // else if
		} // if

	} // onHandleIntent

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent is serial, so a
			// queued cancel would only run after the job it should stop. The flag stays set for
			// the rest of this instance.
			if (ACTION_CANCEL.equals(action)) {
				// onHandleIntent reads this flag both before an expansion starts and after a load
				// returns.
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				} // if
				if (expander != null) {
					expander.cancel();
				} // if
				// Stopping the service also runs onDestroy, which checks the loader and the
				// expander again.
				stopSelf();
			} // if

		} // if

		// The cancel intent is still queued and later reaches the ignored branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);

	} // onStartCommand

	/**
	 * Returns a playlist only when the file loads and passes the age check, leaving the status
	 * FRESH. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING. The exception is a
	 * cancelled loader that has not failed: it matches neither branch, so the status stays
	 * LOADING, and onHandleIntent then turns that into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist result = null;

		// Kept in the field, replacing any earlier loader, so a cancel from the main thread can
		// set its state while load runs.
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
                // The time is taken before reading so that read time does not count toward the
                // age. With a max age of 86,400,000 ms (one day), a file stamped 25 hours earlier
                // has an age of 90,000,000 and is STALE.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;
					// a file older than maxAge (or dated in the future) is not used
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} // if
					else {
						result = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} // else
				} // if
				else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} // else if
			} // try
			catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} // catch
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} // catch
		} // if

		return result;

	} // loadPlaylist

	/**
	 * Writes the playlist and reports the outcome by broadcast. Success gives SAVED and a
	 * broadcast with the filename. A null playlist, a null or empty name, or an IOException from
	 * save gives ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any loader. onDestroy tests for status SAVING so it does not cancel
			// this writer.
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} // try
				catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename,  null);
				} // catch
			} // if
		} // if
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,  null);
		} // else

	} // savePlaylist

	private void setStatus(PlaylistStatus sts) {

		// The status is kept both in memory and in preferences. broadcastError and
		// broadcastPlaylistNotLoaded report the in-memory copy.
		status = sts;
		saveStatus(PLAYLIST_STATUS, sts);

	} // setStatus

	/**
	 * Static so callers outside the service can read the status. It opens the same preferences
	 * file that saveStatus writes, and returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus	readStatus(ContextWrapper ctxWrapper) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs =
				ctxWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PLAYLIST_STATUS)) {
				// valueOf throws IllegalArgumentException for a stored name that is not a
				// constant, so renaming PlaylistStatus constants breaks previously saved values.
				result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
			} // if
		} // if

		return result;

	} // readStatus

	private void broadcastPlaylistLoaded (Playlist playlist, String filename) {

		Intent playlistNotifyIntent = new Intent();
		playlistNotifyIntent.setAction(ACTION_PLAYLIST_LOADED);
		playlistNotifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current playlist is set before broadcasting, so receivers calling getCurrentPlaylist
		// see the new one.
		setCurrentPlaylist(playlist);
		playlistNotifyIntent.putExtra(EXTRA_FILENAME, filename);
		// playlist must be non-null here; the load branch calls this only when p is not null.
		playlistNotifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(playlistNotifyIntent);

	} // broadcastPlaylistLoaded

	private void broadcastPlaylistNotLoaded (String filename) {

		Intent statusIntent = new Intent();
		statusIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		PlaylistStatus sts = status;
		statusIntent.putExtra(EXTRA_STATUS, sts.name());
		statusIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(statusIntent);

	} // broadcastPlaylistNotLoaded

	private void broadcastPlaylistExpanded (Playlist playlist) {

		Intent playlistNotifyIntent = new Intent();
		// The expanded action is built inline under the same broadcast prefix, and the intent
		// carries the playlist id but no filename.
		playlistNotifyIntent.setAction(BROADCAST_PREFIX + ".PLAYLIST_EXPANDED");
		playlistNotifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(playlist);
		playlistNotifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(playlistNotifyIntent);

	} // broadcastPlaylistExpanded

	private void broadcastPlaylistSaved (String filename) {

		Intent playlistNotifyIntent = new Intent();
		playlistNotifyIntent.setAction(ACTION_PLAYLIST_SAVED);
		playlistNotifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistNotifyIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistNotifyIntent);

	} // broadcastPlaylistSaved

	private void saveStatus(String key, PlaylistStatus sts) {

		SharedPreferences prefs =
				this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, sts.name());
				// commit writes synchronously, so a readStatus call right after sees the new
				// value.
				editor.commit();
			} // if
		} // if

	} // saveStatus

	/**
	 * Every error broadcast carries the current status name. Filename and playlist id are added
	 * only when non-null, so receivers must allow for either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent statusIntent = new Intent();
		statusIntent.setAction(ACTION_ERROR);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

		statusIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			statusIntent.putExtra(EXTRA_FILENAME, filename);
		} // if
		if (playlistId != null) {
			statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		} // if
		broadcastManager.sendBroadcast(statusIntent);

	} // broadcastError

} // Audioplayer_1576900796_05b0108246_PlaylistManager
