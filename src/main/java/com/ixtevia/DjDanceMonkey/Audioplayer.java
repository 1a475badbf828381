/*
 * Three flows run through the screen. The playlist manager is started on create, its broadcasts
 * fill the grid, and a NOT_LOADED reply triggers an EXPAND request. The cache service is bound on
 * create and unbound on destroy, and play and the delete action use it only while bound. A long
 * press can start an AudioInfoLoader with the subclass's listener; deliverAudioInfo,
 * showTrackInfoFields and finishTrackInfoFetch are the hooks that listener code can call back.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A player screen: one album, whose playlist its own playlist manager loads (or expands from the
 * album's string arrays and saves), shown as a grid of tracks. A tap plays a track, downloading it
 * into the audio cache first; a long press offers the track's info and deleting its download.
 * Each subclass joins the screen to its own manager and to its own track-info classes (fetch
 * listener, tag listener, info without fetch, fetch failed).
 */
public abstract class Audioplayer extends Activity {
    /**
     * Prefix for the extra names of the playlist manager's intents and broadcasts.
     */
    static final String EXTRA = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.";
    /**
     * Prefix for the cache and player extras, the same one AudioCacheUpdater and AudioService use.
     */
    static final String CACHE_EXTRA = "com.ixtevia.DjDanceMonkey.extra.";
    /**
     * Dialog ids for showDialog and onCreateDialog; AudioItemErrorTask removes
     * DIALOG_GETTING_TRACK_INFO by this constant.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Parallel to INFO_FORMATS and to the argument order of showTrackInfoFields: view i shows
     * field i through format i, so all three must keep the same length and order.
     */
    private static final int[] INFO_VIEWS = {R.id.info_title, R.id.info_artist, R.id.info_album, R.id.info_year,
            R.id.info_genre, R.id.info_comment, R.id.info_detail};
    private static final int[] INFO_FORMATS = {R.string.info_title, R.string.info_artist, R.string.info_album,
            R.string.info_year, R.string.info_genre, R.string.info_comment, R.string.info_detail};

    /** The player's manager: its load intent for a file, its action prefix, its current playlist. */
    protected abstract Intent managerLoadIntent(String filename);

    /**
     * Actions are built as this prefix plus action. plus a name, and broadcasts as this prefix
     * plus broadcast. plus a name.
     */
    protected abstract String managerActionPrefix();

    protected abstract Playlist managerPlaylist();

    protected abstract void setManagerPlaylist(Playlist playlist);

    /** The player's own track-info classes; a player without the track-info action has none. */
    protected AudioInfoLoader.AudioInfoListener newAudioInfoListener(AudioItem item) {
        return null;
    }

    protected TrackInfoListener newTrackInfoListener(AudioItem item) {
        return null;
    }

    protected Runnable newTrackInfoWithoutFetch(AudioItem item) {
        return null;
    }

    protected Runnable newTrackInfoError() {
        return null;
    }

    /**
     * Null until the cache service connects and again after it disconnects; play and
     * downloadedFile check it first.
     */
    AudioCacheApi mCache;
    /**
     * The most recent track-info fetch, kept so it can be cancelled.
     */
    private AudioInfoLoader mFetch;
    /**
     * True from the first load request until the manager reports loaded, expanded or error;
     * NOT_LOADED leaves it true because an expand is then pending. onDestroy sends CANCEL only
     * while it is true.
     */
    private boolean mLoading;
    private final TrackAdapter mAdapter = new TrackAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last fields given to showTrackInfoFields, kept so a dialog built later can be filled;
     * all null at first, which hides every line.
     */
    private String[] mInfoFields = new String[INFO_VIEWS.length];
    /**
     * Set when dialog 2 is first built; null before that.
     */
    private View mInfoView;

    private final BroadcastReceiver mPlaylistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Strips the prefix and broadcast. to leave the event name: for a prefix p, the action
            // p + broadcast.ERROR yields ERROR. Other event names are ignored.
            String event = intent.getAction().substring((managerActionPrefix() + "broadcast.").length());
            if ("PLAYLIST_NOT_LOADED".equals(event)) {
                // A fresh, empty playlist named after the subclass and the screen title is handed
                // to the manager before the expand fills it.
                setManagerPlaylist(new Playlist(getClass().getSimpleName(), String.valueOf(getTitle())));
                startService(putAlbumExtras(managerIntent("EXPAND"), playlistFileName()));
            } else if ("PLAYLIST_LOADED".equals(event) || "PLAYLIST_EXPANDED".equals(event)) {
                mLoading = false;
                Playlist playlist = managerPlaylist();
                // A null playlist shows an empty grid; otherwise the adapter uses the playlist's
                // own tracks list.
                mAdapter.setTracks(playlist == null ? Collections.<AudioItem>emptyList() : playlist.tracks);
            } else if ("ERROR".equals(event)) {
                mLoading = false;
                // The manager's STATUS extra fills the playlist_error text.
                Toast.makeText(Audioplayer.this, getString(R.string.playlist_error, intent.getStringExtra(EXTRA + "STATUS")),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    private final ServiceConnection mCacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The unchecked cast expects the cache service's binder to be a LocalBinder.
            mCache = ((LocalBinder<AudioCacheService>) binder).getService();
            // Both this and the mCache assignment run in one main-thread callback, so no tap can
            // reach the cache before it points at this screen's file.
            mCache.setCurrentFile(cacheFileName());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCache = null;
        }
    };

    String playlistFileName() {
        // Example: a subclass named Jazz uses Jazz.playlist and Jazz.cache, so each player keeps
        // its own files.
        return getClass().getSimpleName() + ".playlist";
    }

    String cacheFileName() {
        return getClass().getSimpleName() + ".cache";
    }

    /** An EXPAND intent's extras: the album's four string arrays, saved to the file once expanded. */
    static Intent putAlbumExtras(Intent expand, String filename) {
        // Returns the same intent with the extras added, so calls can be chained.
        return expand.putExtra(EXTRA + "FILES_RES_ID", R.array.track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.track_types)
                .putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent managerIntent(String action) {
        // The component is copied so the action intent is explicit, which Android requires of
        // intents passed to startService.
        return new Intent(managerActionPrefix() + "action." + action)
                .setComponent(managerLoadIntent(playlistFileName()).getComponent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        RecyclerView tracks = (RecyclerView) findViewById(R.id.tracks);
        tracks.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        tracks.setAdapter(mAdapter);

        IntentFilter filter = new IntentFilter();
        for (String event : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(managerActionPrefix() + "broadcast." + event);
        }
        // Manager broadcasts carrying the DEFAULT category match this filter only because the
        // filter lists that category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load below is started, so no manager broadcast can arrive before
        // the receiver is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlaylistReceiver, filter);
        // BIND_AUTO_CREATE creates the cache service if it is not running; the connection callback
        // then sets mCache.
        bindService(new Intent(this, AudioCacheService.class), mCacheConnection, BIND_AUTO_CREATE);

        // Set before the request so that onDestroy can cancel a load still in progress.
        mLoading = true;
        startService(managerLoadIntent(playlistFileName()));
    }

    @Override
    protected void onStop() {
        // Sent as a start command rather than through the binding, so the save request still
        // reaches the service after this screen unbinds.
        startService(new Intent(this, AudioCacheService.class)
                .setAction("com.ixtevia.DjDanceMonkey.AudioCache.action.SAVE_CACHE")
                .putExtra(CACHE_EXTRA + "FILENAME", cacheFileName())
                .putExtra(CACHE_EXTRA + "ONLY_IF_CHANGED", true));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaylistReceiver);
        unbindService(mCacheConnection);
        if (mLoading) {
            // CANCEL goes to the same manager component as the load.
            startService(managerIntent("CANCEL"));
        }
        // A cancelled loader calls back nothing, so no result reaches a destroyed screen.
        cancelTrackInfoFetch();
        super.onDestroy();
    }

    /** Plays a track: at once when it is in the cache, else once its download is done. */
    void play(AudioItem item) {
        if ("stream".equals(item.type)) {
            startService(AudioService.playIntent(this, item.url, null));
        } else if (mCache != null) {
            Intent play = AudioService.playIntent(this, item.url, cacheFileName());
            if (downloadedFile(item) != null) {
                startService(play);
            } else {
                // The first tap on a track not yet downloaded starts a download that plays it
                // afterwards. The url's hashCode is the request code, giving each track its own
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one that already
                // exists.
                mCache.download(item.url, false, true, PendingIntent.getService(this, item.url.hashCode(), play,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }

    /** The track's downloaded file when it is in the cache and on disk, else null. */
    private String downloadedFile(AudioItem item) {
        if (mCache == null || !mCache.hasItemFile(item.url)) return null;
        String path = mCache.getItemPath(item.url);
        // A cache entry can name a file that is no longer on disk; such a track counts as not
        // downloaded, so play downloads it again.
        return new File(path).exists() ? path : null;
    }

    /** The long-press menu: the track's info, and deleting its download when there is one. */
    void showTrackMenu(final AudioItem item) {
        // The two lists are filled in step, so the index the dialog reports picks the matching
        // action.
        final List<Runnable> actions = new ArrayList<Runnable>();
        List<String> labels = new ArrayList<String>();
        // The listener built here only tests for the feature and is then dropped.
        if (newTrackInfoListener(item) != null) {
            labels.add(getString(R.string.track_info));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    showTrackInfo(item);
                }
            });
        }
        if (downloadedFile(item) != null) {
            labels.add(getString(R.string.delete_download));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // This entry is added only when downloadedFile found mCache bound at menu
                    // time.
                    mCache.deleteItem(item.url);
                }
            });
        }
        // With neither entry available, no dialog is shown.
        if (actions.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle(item.title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actions.get(which).run();
                    }
                })
                .show();
    }

    /** A stream shows its info without a fetch; any other track is fetched for its tag. */
    void showTrackInfo(AudioItem item) {
        if ("stream".equals(item.type)) {
            mHandler.post(newTrackInfoWithoutFetch(item));
            return;
        }
        // The progress dialog stays up until other code removes it, as AudioItemErrorTask does,
        // and cancelling the dialog cancels the fetch.
        showDialog(DIALOG_GETTING_TRACK_INFO);
        // A downloaded track is read from its file; otherwise null makes the loader fetch the url.
        mFetch = new AudioInfoLoader(item.url, downloadedFile(item), newAudioInfoListener(item));
        mFetch.start();
    }

    /**
     * The fetch listener's result hook: a result's tag (or null) goes to the tag listener, no result
     * to the fetch-failed runnable.
     */
    void deliverAudioInfo(AudioItem item, AudioInfo audioInfo) {
        if (audioInfo == null) {
            // A null result is what AudioInfoLoader delivers after an error.
            newTrackInfoError().run();
        } else {
            // trackInfo may be null for a track without a tag and is passed on unchanged.
            newTrackInfoListener(item).onTrackInfo(audioInfo.trackInfo);
        }
    }

    /** Cancels a pending fetch. */
    void cancelTrackInfoFetch() {
        // The loader then skips its callbacks; a result already delivered is unaffected.
        if (mFetch != null) mFetch.cancel();
    }

    /** Puts the fields into dialog 2; a null field is left out. */
    void showTrackInfoFields(String title, String artist, String album, String year, String genre, String comment,
                             String detail) {
        mInfoFields = new String[] {title, artist, album, year, genre, comment, detail};
        // If dialog 2 has not been built yet, onPrepareDialog fills it from these fields when it
        // is shown.
        if (mInfoView != null) fillTrackInfoView();
    }

    /** Clears the finished fetch and refreshes the grid. */
    void finishTrackInfoFetch() {
        mFetch = null;
        // Once the reference is dropped, onDestroy no longer cancels that fetch.
        mAdapter.notifyDataSetChanged();
    }

    private void fillTrackInfoView() {
        for (int i = 0; i < INFO_VIEWS.length; i++) {
            TextView view = (TextView) mInfoView.findViewById(INFO_VIEWS[i]);
            view.setVisibility(mInfoFields[i] == null ? View.GONE : View.VISIBLE);
            // A null field still gets formatted text, but its view is hidden.
            view.setText(getString(INFO_FORMATS[i], mInfoFields[i]));
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Backing out of the progress dialog cancels the fetch, so its result is never
            // delivered.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTrackInfoFetch();
                }
            });
            return progress;
        } else if (id == DIALOG_TRACK_INFO) {
            // The view is kept so that showTrackInfoFields and onPrepareDialog can refill this one
            // dialog later.
            mInfoView = getLayoutInflater().inflate(R.layout.track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setView(mInfoView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Refilled on every showing, because the dialog is built once but the fields change from
        // track to track.
        if (id == DIALOG_TRACK_INFO) fillTrackInfoView();
    }

    /** One cell per track, showing its title. */
    final class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.Cell> {
        /**
         * Empty until the manager's playlist arrives; setTracks keeps the caller's list rather
         * than a copy.
         */
        private List<AudioItem> tracks = Collections.emptyList();

        final class Cell extends RecyclerView.ViewHolder {
            final TextView title;

            Cell(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.track_title);
            }
        }

        void setTracks(List<AudioItem> tracks) {
            this.tracks = tracks;
            notifyDataSetChanged();
        }

        @Override
        public Cell onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Cell(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(Cell cell, int position) {
            final AudioItem item = tracks.get(position);
            cell.title.setText(item.title);
            // Listeners are set on every bind, so a recycled cell acts on the track it now shows.
            cell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play(item);
                }
            });
            cell.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showTrackMenu(item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
