/*
 * Runs as an Android service that keeps a map of remote audio URIs to locally cached files, starts
 * downloads for them and persists that map by handing file names to separate loader, saver and
 * updater services. Requests arrive through the binder returned by onBind or as onStartCommand
 * actions. Results come back as local broadcasts, which the four inner receivers turn into status
 * changes on currentCache and into this service's own AudioCache broadcasts. These paths share the
 * current map and its file name, the set of URIs queued here, a count of active downloads that
 * drives the foreground notification, and change and save timestamps that decide when to save.
 * onCreate must run before anything else, because it creates the broadcast manager, the
 * notification channel and the receivers.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Set in onCreate. Every broadcast sent here and every receiver registered here goes through
     * it, so they stay inside this app's process.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Capacity argument passed to every AudioCacheMap this service creates: the initial map, the
     * fresh maps in switchCurrentFile and the one made in onCreate.
     */
    static int getDefaultCacheSize() { return 1024; }
    /**
     * Turns the map's delete reports into broadcasts: success becomes a DELETED broadcast, failure
     * an ERROR broadcast whose message names the target. It is declared before currentCache
     * because field initializers run in textual order, so the initializer below receives a
     * non-null listener.
     */
    private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(String from, String to, boolean success) {
            if (success) {
                broadcastDeleted(from, to);
            } else {
                String msg = getString(R.string.unable_to_delete_file, to);
                broadcastErrorMessage(from, msg);
            }
        }
    };

    /**
     * Starts with an unnamed map so the API works before setCurrentFile is called. statusListener
     * is attached in onCreate, because that field is initialized after this one.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
    /**
     * Empty means no cache file is chosen yet. While it is empty, setCurrentFile merges the
     * startup map's entries into the first named map. The receivers compare the
     * AUDIO_CACHE_FILENAME extra against it to decide whether an event belongs to the current map.
     */
    private String currentFileName = "";
    /**
     * Every status change of the current map stamps lastChangeTime, which makes hasUnsavedChanges
     * true until the next successful save. It then rebroadcasts the key and the enum name as
     * STATUS_CHANGE, and forwards to externalListener when one is set.
     */
    private AudioCacheApi.CacheStatusListener statusListener = new AudioCacheApi.CacheStatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.ixtevia.DjDanceMonkey.extra.STATUS", status.name());
            intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILE", key);
            broadcastManager.sendBroadcast(intent);

            if (externalListener != null) {
                externalListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Optional second listener; while it is null only the broadcast is sent.
     */
    private CacheStatusListener externalListener;

    /**
     * Handles the FileDownloader broadcasts. An event is applied to currentCache only when it
     * carries the current file name or its URI is already a key of the current map. A completed
     * download for another cache file is also forwarded to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.AUDIO_CACHE_FILENAME");
            // True when the extra is missing or names another file. For example, with
            // currentFileName "a" and extra "b", the event is still applied if currentCache
            // already contains the URI.
            boolean notInCurrentCache = cacheFileName == null || !cacheFileName.equals(currentFileName);

            if ("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0
                        && (!notInCurrentCache || currentCache.contains(uriString))) {
                    String path = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH");

                    // Recording the URI as pending makes isPending true for it. A later terminal
                    // event is then counted even if it names another cache file, and a repeated
                    // download call for the URI returns early.
                    currentCache.setStatus(uriString, CacheItem.Status.DOWNLOADING);

                    addPendingDownload(uriString);

                    // Re-sent under the AudioCache action, so listeners of this service learn of
                    // it without watching the downloader directly.
                    Intent newIntent = new Intent();
                    newIntent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.DOWNLOADING");
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI", uriString);
                    newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(newIntent);
                }
            }
            if ("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0) {
                    /*
                        Only write the DOWNLOADED state to the current cache if the download
                        belongs to the current cache file, or the item is already in the cache.

                        This same kind of contingency is used everywhere else we deal with the cache
                    */
                    if (!notInCurrentCache || currentCache.contains(uriString)) {
                        String path = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH");
                        // setItemPinned uses the same setDownloaded call, so a finished download
                        // is kept as a pinned item.
                        currentCache.setDownloaded(uriString, true);
                        currentCache.setStatus(uriString, CacheItem.Status.DOWNLOADED);

                        // When autoplay was requested, the PendingIntent carried through the
                        // download is fired now. A cancelled PendingIntent is ignored, so the
                        // bookkeeping below still runs.
                        if (intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY",
                                false)) {
                            PendingIntent pending =
                                    intent.getParcelableExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY_INTENT");
                            if (pending != null) {
                                try {
                                    pending.send();
                                } catch (PendingIntent.CanceledException canceledException) { /*eat it*/ }
                            }
                        }

                        /*
                            Only count the download if it belongs to the current cache file,
                            or if it was queued by this service.
                         */
                        boolean countDownload = !notInCurrentCache || isPending(uriString);

                        // countDownload must be read before the URI is removed here. Otherwise
                        // isPending would already be false for downloads tagged with another cache
                        // file. The set is dropped to null once empty, and isPending treats null
                        // as empty.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uriString);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        // Broadcast for every accepted completion, whether or not it is counted.
                        broadcastDownloaded(uriString, path);

                        // A counted terminal event lowers the count by one, clamped at zero. When
                        // none remain, the map is saved if it changed and the foreground
                        // notification is removed. Example: two queued downloads give 2; the first
                        // finish leaves 1 and keeps the notification, the second reaches 0 and
                        // triggers the save.
                        if (countDownload) {
                            activeDownloadCount--;

                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // Both blocks can run for one event. A URI tagged with another file that is
                    // also a key of the current map is marked above and forwarded here as well.
                    if (notInCurrentCache) {
                        String path = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH");

                        // Forwarding needs a non-empty cache file name, URI and target path;
                        // without any of them nothing is sent.
                        if (cacheFileName == null || cacheFileName.length() == 0 || uriString == null ||
                                uriString.length() == 0 || path == null || path.length() == 0) {
                            return;
                        }

                        // Let the updater add the download to the cache file it belongs to.
                        Intent newIntent = new Intent("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null) {
                            // Copies every extra of the downloader broadcast, including AUTOPLAY
                            // and AUTOPLAY_INTENT. The three extras below are put afterwards, so
                            // they replace any copied value under the same key.
                            newIntent.putExtras(intent.getExtras());
                        }
                        newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.AUDIO_CACHE_FILENAME", cacheFileName);
                        newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.KEY", uriString);
                        newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.PATH", path);
                        // Started as a foreground service; the AudioCacheUpdater broadcasts are
                        // handled by AudioCacheUpdaterReceiver.
                        ContextCompat.startForegroundService(AudioCacheService.this, newIntent);
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0
                        && (!notInCurrentCache || currentCache.contains(uriString))) {
                    // Missing byte counts default to 0.
                    long progress = intent.getLongExtra("com.ixtevia.DjDanceMonkey.extra.PROGRESS_BYTES", 0);
                    long maxSize = intent.getLongExtra("com.ixtevia.DjDanceMonkey.extra.TOTAL_BYTES", 0);
                    String fileName = "";

                    // Only the last path segment is shown: "/cache/audio/track.mp3" yields
                    // "track.mp3". The string is split on the last backslash only when it contains
                    // no '/' at all.
                    String path = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH");
                    if (path != null) {
                        fileName = path;
                        int index = fileName.lastIndexOf('/');
                        if (index < 0) index = fileName.lastIndexOf('\\');
                        if (index >= 0) fileName = fileName.substring(index + 1);
                    }

                    // Mutates the shared builder, so this text and progress stay on it for later
                    // builds until download resets the content text. Posting under the id used by
                    // startForeground replaces the foreground notification in place rather than
                    // adding a second one.
                    NotificationCompat.Builder notification = getNotificationBuilder().setContentText(fileName)
                            .setProgress((int)maxSize, (int)progress, false);
                    notificationManager.notify(R.id.audio_download_notification, notification.build());
                }
            } else if ("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0
                        && (!notInCurrentCache || currentCache.contains(uriString))) {
                    // The status is recorded for any accepted event. The pending set and the count
                    // change only when the event belongs to the current file or the URI was queued
                    // here.
                    currentCache.setStatus(uriString, CacheItem.Status.CANCELLED);

                    // Checked before the removal below, as in the DOWNLOADED branch: removing
                    // first would make isPending false.
                    if (!notInCurrentCache || isPending(uriString)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uriString);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }

                        /*
                            We'll only count a cancel against the active download count if the
                            cancel applies to the current cache, or the download was queued here.
                         */
                        activeDownloadCount--;

                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.ERROR".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0
                        && (!notInCurrentCache || currentCache.contains(uriString))) {
                    currentCache.setStatus(uriString, CacheItem.Status.ERROR);

                    // The downloader's message is passed on when present; otherwise a generic
                    // error with an empty FILE extra is sent.
                    String text = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.ERROR_MESSAGE");
                    if (text != null && text.length() > 0) {
                        Intent newIntent = new Intent();
                        newIntent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.ERROR");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.ERROR_MESSAGE", text);
                        newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILE", uriString);
                        broadcastManager.sendBroadcast(newIntent);
                    } else broadcastError();

                    if (!notInCurrentCache || isPending(uriString)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uriString);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }

                        /*
                            We'll only count an error against the active download count if the
                            error applies to the current cache, or the download was queued here.
                        */
                        activeDownloadCount--;

                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results for downloads that FileDownloaderReceiver forwarded to AudioCacheUpdater.
     * These events never touch currentCache; they only settle the pending set and the active count
     * for URIs queued here.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.KEY");
                if (uriString != null && uriString.length() > 0) {
                    String path = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.PATH");

                    // Autoplay and the DOWNLOADED broadcast happen for every SAVED event that has
                    // a key. Only URIs queued here also release a count.
                    if (intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY",
                            false)) {
                        PendingIntent pending =
                                intent.getParcelableExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY_INTENT");
                        if (pending != null) {
                            try {
                                pending.send();
                            } catch (PendingIntent.CanceledException canceledException) { /*eat it*/ }
                        }
                    }

                    // A URI not queued by this service still gets its DOWNLOADED broadcast but
                    // leaves activeDownloadCount alone.
                    if (isPending(uriString)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uriString);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }

                        broadcastDownloaded(uriString, path);

                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(uriString, path);
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.KEY");
                // Cancel and error results matter only for URIs this service queued, and they just
                // release the pending entry and the count.
                if (uriString != null && uriString.length() > 0
                && isPending(uriString)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uriString);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }

                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.KEY");
                if (uriString != null && uriString.length() > 0
                        && isPending(uriString)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uriString);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results. A result is matched only against the save started by
     * startSave, through savingFileName. Each of the three outcomes clears that name, so the next
     * save of the same file is accepted.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // Recording the save time makes hasUnsavedChanges false until a later change
                    // stamps lastChangeTime. Example: change at 1000 and save reported at 1500
                    // give false; a change at 1600 makes it true again.
                    lastSaveTime = System.currentTimeMillis();

                    Intent newIntent = new Intent();
                    newIntent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.SAVED");
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newIntent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(newIntent);

                    savingFileName = "";
                    // Any load waiting in pendingFileName starts once the save has ended; the
                    // cancel and error branches below do the same.
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results for two kinds of load. Plain loads come from startLoad and
     * are tracked in loadingFileName; merge loads come from loadAndMerge and carry the
     * MERGE_AND_DELETE flag.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    /*
                        A cache loaded for merging takes over the current cache's entries,
                        then its file is deleted.
                    */
                    boolean deleteFile = intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.MERGE_AND_DELETE", false);
                    if (deleteFile) {
                        // A merge load of the current file itself is ignored. The loaded map is
                        // found through the registry, so nothing happens here if no map is
                        // registered under fileName.
                        if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFileName)) {
                            AudioCacheMap cache = getCache(fileName);
                            if (cache != null) {
                                // The listeners move to the loaded map, so its deletes and status
                                // changes reach this service.
                                cache.deleteListener = mapListener;
                                cache.statusListener = statusListener;

                                if (cache != currentCache && currentCache != null) {
                                    cache.merge(currentCache);
                                }

                                // The merged map becomes current and is registered under the
                                // current file name, not the merged one, so saveIfChanged and
                                // saveCache write it to the current file.
                                currentCache = cache;

                                registerCache(currentFileName, currentCache);

                                // getFileStreamPath resolves fileName in the app's private files
                                // directory. An existing file is handed to FileDeleteTask with no
                                // follow-up.
                                File oldFile = getFileStreamPath(fileName);
                                String oldPath = oldFile.getAbsolutePath();
                                if (oldFile.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onFileDeleted(boolean success) {
                                            // nothing to do after the old file is deleted
                                        }
                                    });
                                    task.execute(oldPath);
                                }

                                // This ensures that we won't try to merge the file for downloads
                                // a second time.
                                markNotFound(AudioCacheService.this, fileName);

                                // Dropping the registry entry leaves getCache(fileName) null, so a
                                // later merge LOADED for that name does nothing.
                                if(fileName != null && fileName.length() > 0 && cacheRegistry !=
                                        null) {
                                    cacheRegistry.remove(fileName);
                                }

                                // Stamping the change time makes the merged entries count as
                                // unsaved.
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(fileName);
                            }
                        }
                    } else {
                        // A plain load is applied only when it is for the current file.
                        // switchCurrentFile with loadFile true reuses the registered map and
                        // merges only when that map differs from currentCache.
                        if (fileName.equals(currentFileName)) {
                            switchCurrentFile(fileName, true);

                            if (fileName.equals(pendingFileName)) {
                                pendingFileName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);

                            // Cleared only after switchCurrentFile. If that call takes its
                            // unregistered branch, its startLoad still sees this name as loading
                            // and does not start the load again.
                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
                // Only the plain load in progress is reported as cancelled.
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");

                /*
                    If a cache that was to be merged doesn't exist, remember its file name so we
                    won't try to load it again, and don't broadcast an error for it.
                 */
                boolean deleteFile = intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.MERGE_AND_DELETE", false);
                if (deleteFile) {
                    markNotFound(AudioCacheService.this, fileName);
                } else if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
                boolean deleteFile = intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.MERGE_AND_DELETE", false);
                // Errors from merge loads are dropped silently. A plain load error is broadcast
                // only when it matches the load in progress.
                if (!deleteFile && fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * lastChangeTime and lastSaveTime hold System.currentTimeMillis() stamps compared by
     * hasUnsavedChanges. Both start at 0, so nothing counts as unsaved until a change is stamped.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Name of the save in flight, or empty; it stays null until registerCacheSaverReceiver runs in
     * onCreate.
     */
    private String savingFileName;
    /**
     * Name of the plain load in flight, or empty; startLoad uses it to avoid starting the same
     * load twice.
     */
    private String loadingFileName;
    /**
     * Raised only by showForegroundNotification and lowered by counted terminal events, never
     * below zero.
     */
    private int activeDownloadCount;
    /**
     * URIs queued or seen downloading by this service. Null stands for an empty set, so every
     * removal sets it back to null when the set empties.
     */
    private Set<String> pendingDownloads;
    /**
     * A file whose load waits for a running save to end; the saver receiver starts that load.
     */
    private String pendingFileName = "";
    private NotificationManager notificationManager;
    /**
     * Built once and reused, so changes made by progress updates carry over to later
     * notifications.
     */
    private NotificationCompat.Builder notificationBuilder;

    private void addPendingDownload(String uriString) {
        // The set is created lazily on the first addition; adding a URI already present leaves it
        // unchanged.
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(uriString);
    }

    final boolean isPending(String uriString) {
        // Returns false for a null URI or when no set exists.
        return pendingDownloads != null && uriString != null && pendingDownloads.contains(uriString);
    }

    private void showForegroundNotification(Notification notification) {
        // Called once per queued download, so each call must be matched by one counted terminal
        // event. Using the same id every time keeps a single notification however many downloads
        // run.
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private static void markNotFound(Context context, String fileName) {
        // Stores a flag in private preferences under "notfound_" plus the file name, so "mix" is
        // stored under "notfound_mix"; loadAndMerge reads the same key. apply writes to disk
        // asynchronously.
        if(fileName != null && fileName.length() > 0) {
            SharedPreferences prefs =
                    context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    String key = "notfound_";
                    key += fileName;

                    editor.putBoolean(key, true);
                    editor.apply();
                }
            }
        }
    }

    public final void loadAndMerge(String fileName) {
        // Starts a merge load through AudioCacheLoader with MERGE_AND_DELETE, unless the
        // preferences flag the file or it is the current file. The result arrives as a LOADED
        // broadcast handled by AudioCacheLoaderReceiver.
        if (fileName.length() > 0) {
            // If we've already attempted to load this cache and it didn't exist,
            // then we should not do anything at this point.
            boolean notFound = false;

            if (fileName.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    String key = "notfound_";
                    key += fileName;

                    notFound = prefs.getBoolean(key, false);
                }
            }

            if (!notFound && !fileName.equals(currentFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME", fileName);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    // Cache maps registered by their file names.
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * The registry is static, so it is shared by every instance in the process and outlives any
     * one service. It is created lazily. A null map removes the name, and null or empty names are
     * ignored, which also keeps null keys out of the ConcurrentHashMap.
     */
    public static void registerCache(String fileName, AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheRegistry != null) {
                if (cache != null) {
                    cacheRegistry.put(fileName, cache);
                } else {
                    cacheRegistry.remove(fileName);
                }
            }
        }
    }

    public static AudioCacheMap getCache(String fileName) {
        // Returns null for empty or unknown names and before anything was registered; callers
        // treat null as not loaded.
        if (fileName != null && fileName.length() > 0 && cacheRegistry != null) {
            return cacheRegistry.get(fileName);
        }
        return null;
    }

    /**
     * An unregistered name gets a fresh map, registered at once, and a load from its file. A
     * registered map is reused and gets this service's listeners. Either way, with loadFile true
     * the map takes over the entries of the previous current map.
     */
    private void switchCurrentFile(String fileName, boolean loadFile) {
        AudioCacheMap cache = getCache(fileName);

        if (cache == null) {
            // Not registered yet: start with a new cache and load it from its file. With
            // loadFile true it first takes over the entries of the previous cache.
            cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
            if (loadFile && currentCache != null) cache.merge(currentCache);
            currentCache = cache;
            currentCache.statusListener = statusListener;
            // Registered before the load starts, so when the LOADED broadcast arrives,
            // switchCurrentFile takes its registered branch with this same map.
            registerCache(fileName, currentCache);

            startLoad(fileName);
        } else {
            // Attach this service's listeners to the registered cache.
            cache.deleteListener = mapListener;
            cache.statusListener = statusListener;

            if (loadFile && currentCache != null && cache != currentCache) {
                // Carry the entries of the previous cache over into this one.
                cache.merge(currentCache);
            }

            currentCache = cache;
        }
        // Set last; the loader receiver accepts a plain LOADED broadcast only when it names this
        // file.
        currentFileName = fileName;
    }

    final void startLoad(String fileName) {
        // Skips empty names and a file already loading. loadingFileName is set before startService
        // so the result broadcast can be matched. A matching deferred pendingFileName is cleared,
        // because this load covers it.
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME", fileName);
            loadingFileName = fileName;
            startService(intent);

            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    private void startSave(String fileName, AudioCacheMap cache) {
        // Ignores a second save of the file already being saved. Registering first keeps
        // getCache(fileName) returning this map while the save runs. savingFileName is later
        // matched by AudioCacheSaverReceiver.
        if (fileName != null && fileName.length() > 0 && cache != null &&
                !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);

            registerCache(fileName, cache);
            intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME", fileName);
            savingFileName = fileName;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    private void saveIfChanged() {
        // Saves the current map to currentFileName only when a change is newer than the last save;
        // with an empty currentFileName, startSave does nothing.
        if (hasUnsavedChanges()) {
            startSave(currentFileName, currentCache);
        }
    }

    private boolean hasUnsavedChanges() {
        // Strictly greater, so a change stamped in the same millisecond as the save counts as
        // saved. Example: change at 2000 and save at 1500 give true.
        return lastChangeTime > lastSaveTime;
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // The "audio_cache" channel id must match the channel created in onCreate on Android O
            // and later. Ongoing and alert-once keep the notification in place and quiet while
            // progress updates repost it.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    public final boolean isItemPresent(String key) {
        // The read accessors fall back to false, CacheItem.empty() or "" when currentCache is
        // null, as after onDestroy.
        if (currentCache != null) {
            return currentCache.contains(key);
        }
        return false;
    }

    public final CacheItem getItem(String key) {
        if (currentCache != null) {
            return currentCache.getItem(key);
        }
        return CacheItem.empty();
    }

    public final boolean hasItemFile(String key) {
        if (currentCache != null) {
            return currentCache.hasFile(key);
        }
        return false;
    }

    public final String getItemPath(String key) {
        if (currentCache != null) {
            return currentCache.getPath(key);
        }
        return "";
    }

    public final String getItemTempPath(String key) {
        if (currentCache != null) {
            return currentCache.getTempPath(key);
        }
        return "";
    }

    /**
     * Returns true when the URI is already pending, already cached or newly queued. It returns
     * false for a null or empty URI, when there is no current map, or when no network is
     * available.
     */
    public final boolean download(String uriString, boolean overwrite, boolean autoplay,
                                  PendingIntent autoplayIntent) {
        // A repeated request for a URI in flight returns true without queuing it again or raising
        // the count.
        if (isPending(uriString)) return true;

        if (currentCache != null && uriString != null && uriString.length() > 0) {
            // Without overwrite, a file recorded in the map that still exists on disk is reported
            // as already cached with status READY. If that file is gone, the download proceeds.
            if (!overwrite && currentCache.hasFile(uriString)) {
                String path = currentCache.getPath(uriString);
                File file = new File(path);
                if (file.exists()) {
                    currentCache.setStatus(uriString, CacheItem.Status.READY);

                    broadcastAlreadyInCache(uriString, path);

                    return true;
                }
            }

            if (NetworkChecker.isAvailable()) {
                // The foreground notification is posted and counted only for a download that is
                // queued, so each one is taken away again by its terminal event.
                NotificationCompat.Builder builder = getNotificationBuilder();
                builder.setContentText("");
                showForegroundNotification(builder.build());

                currentCache.setStatus(uriString, CacheItem.Status.QUEUED);

                // The cache directory is created before the path is chosen, so the target's parent
                // exists; the result of mkdirs is not checked.
                File cacheDir = new File(currentCache.getDirectory());
                cacheDir.mkdirs();

                // A new file name is recorded for the URI before the intent is built, and TO_PATH
                // is then read back through getPath.
                String tempPath = currentCache.createFileName(uriString);
                currentCache.setFile(uriString, tempPath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI", uriString);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH", currentCache.getPath(uriString));
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY", autoplay);
                // Tagging the request with currentFileName lets the receivers later tell which
                // cache file this download belongs to, even after the current file changes.
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.AUDIO_CACHE_FILENAME", currentFileName);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY_INTENT",
                            autoplayIntent);
                }
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.OVERWRITE", false);
                // Responses of type text/html are listed as unacceptable for the downloader.
                ArrayList<String> mimeTypes = new ArrayList<String>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra(
                        "com.ixtevia.DjDanceMonkey.extra.UNACCEPTABLE_MIME_TYPES",
                        mimeTypes
                );
                startService(intent);

                // Added after startService. FileDownloaderReceiver adds the URI again on
                // DOWNLOADING, and the set ignores the duplicate.
                addPendingDownload(uriString);

                return true;
            }
        }
        return false;
    }

    public final boolean downloadFile(String uriString) {
        // Plain download: no overwrite and no autoplay.
        return download(uriString, false, false, null);
    }

    public final void cancelDownload(String uriString) {
        // Only a QUEUED or DOWNLOADING item gets a CANCEL request. The bookkeeping waits for a
        // CANCELLED broadcast, which FileDownloaderReceiver handles.
        if (currentCache != null && uriString != null && uriString.length() > 0) {
            CacheItem.Status status = currentCache.getStatus(uriString);

            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.ixtevia.DjDanceMonkey.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI", uriString);
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixtevia.DjDanceMonkey.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    public final void setItemPinned(String key, boolean pinned) {
        // Pinning maps to the same downloaded flag that a finished download sets.
        if (currentCache != null) {
            currentCache.setDownloaded(key, pinned);
        }
    }

    public final void setItemState(String key, CacheItem.Status state) {
        if (currentCache != null) {
            currentCache.setStatus(key, state);
        }
    }

    public final void setItemSize(String key, int size) {
        if (currentCache != null) {
            currentCache.setSize(key, size);
        }
    }

    public final void setItemSizeAndState(String key, int size, CacheItem.Status state) {
        if (currentCache != null) {
            currentCache.setSizeAndStatus(key, size, state);
        }
    }

    public final boolean deleteItem(String key) {
        // Needs a non-empty key, a recorded file and an available network; otherwise it returns
        // false and changes nothing. True means the deletion was handled or started, not that it
        // finished. An existing file is deleted in the background and the map update follows in
        // the callback; a missing file resets the item at once.
        if (currentCache != null && key != null && key.length() > 0 &&
                NetworkChecker.isAvailable() && currentCache.hasFile(key)) {
            String path;

            path = currentCache.getPath(key);
            // An item with a file recorded but no path is treated as already deleted.
            if (path == null || path.length() == 0) return true;

            File file = new File(path);
            if (file.exists()) {
                FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                    @Override
                    public final void onFileDeleted(boolean success) {
                        if (success) {
                            // On success the item stays in the map, unpinned and READY; only its
                            // file is gone.
                            currentCache.setDownloaded(key, false);
                            currentCache.setStatus(key, CacheItem.Status.READY);
                            broadcastDeleted(key, path);
                        } else {
                            String msg = getString(R.string.unable_to_delete_file, path);
                            broadcastErrorMessage(key, msg);
                        }
                    }
                });
                task.execute(path);
            } else {
                currentCache.setDownloaded(key, false);
                currentCache.setStatus(key, CacheItem.Status.READY);
            }
            return true;
        }
        return false;
    }

    public final void setCurrentFile(String fileName) {
        // Switching to a different file registers and saves the old map under its name, then
        // switches without merging. While currentFileName is still empty, the startup map is
        // merged into the new one instead. A null currentCache, as after onDestroy, also switches
        // without merging.
        if (fileName.length() > 0) {
            if (currentCache != null) {
                if (fileName.equals(currentFileName)) {
                    return;
                }

                // Register and save the current cache before switching to another one.
                if (currentFileName != null && currentFileName.length() > 0) {
                    registerCache(currentFileName, currentCache);
                    saveCache(currentFileName);
                } else {
                    switchCurrentFile(fileName, true);
                    return;
                }
            }

            switchCurrentFile(fileName, false);
        }
    }

    public final String getCachePath() {
        if (currentCache != null) {
            return currentCache.getDirectory();
        }
        return "";
    }

    private void saveCache(String fileName) {
        // For the current file the live map is saved; for any other name the registered map is
        // used, and startSave ignores a null.
        startSave(fileName, currentFileName.equals(fileName) ? currentCache : getCache(fileName));
    }

    ///////////// Broadcaster methods /////////////////////

    final void broadcastErrorMessage(String fileName, String errorMessage) {
        // Each broadcast below adds CATEGORY_DEFAULT, the same category this service's own filters
        // require of the broadcasts they receive.
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILE", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The generic error sends an empty FILE extra, so receivers cannot tie it to one item.
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixtevia.DjDanceMonkey.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixtevia.DjDanceMonkey.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    ///////// end of Broadcaster methods //////////////////

    //////////// Service overrides /////////////////////////

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects an action on every intent. START and SET_ITEM are accepted but do nothing beyond
        // starting the service.
        String action = intent.getAction();
        if (action.equals("com.ixtevia.DjDanceMonkey.AudioCache.action.START")) {
        } else if (action.equals("com.ixtevia.DjDanceMonkey.AudioCache.action.SAVE_CACHE")) {
            // Unless the caller indicates otherwise, by providing the FILENAME extra, always save
            // the current cache.
            String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    fileName = currentFileName;
                }
            }

            // With ONLY_IF_CHANGED the save is skipped when nothing changed since the last save.
            // An empty name left after the fallback makes startSave do nothing.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(fileName);
            }
        } else if (action.equals("com.ixtevia.DjDanceMonkey.AudioCache.action.LOAD_CACHE")) {
            // Without a FILENAME extra, reload the current cache.
            String fileName = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)) {
                if (currentFileName != null && currentFileName.length() > 0) {
                    fileName = currentFileName;
                }
            }
            // startLoad ignores an empty name and a load already running for the same file.
            startLoad(fileName);
        } else if (action.equals("com.ixtevia.DjDanceMonkey.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.ixtevia.DjDanceMonkey.AudioCache.action.DOWNLOAD")) {
            String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent =
                    intent.getParcelableExtra("com.ixtevia.DjDanceMonkey.extra.AUTOPLAY_INTENT");

            // The boolean result is dropped; callers learn the outcome through broadcasts.
            download(uriString, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.ixtevia.DjDanceMonkey.AudioCache.action.DELETE")) {
            String uriString = intent.getStringExtra("com.ixtevia.DjDanceMonkey.extra.FROM_URI");
            deleteItem(uriString);
        }

        // START_NOT_STICKY: the system does not restart the service with these intents after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new LocalBinder wrapping this service.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first, because the receivers registered at the end and every listener callback
        // send through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Initialized before any download can call isAvailable.
        NetworkChecker.init(this);
        // Sets the audio subfolder of the app cache directory through AudioCacheMap's static
        // setDirectory; download creates the folder when needed.
        AudioCacheMap.setDirectory(new File(getCacheDir(), "audio"));
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. This silent, low-importance channel
        // without a badge, hidden on the lock screen, backs the download notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Replace a missing or placeholder cache with an empty one.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
        }

        // Attached here rather than in the field initializer, where statusListener was still null.
        currentCache.statusListener = statusListener;

        // Registered last, once the map and the broadcast manager exist, because a broadcast can
        // arrive right after registration.
        registerFileDownloaderReceiver();
        registerCacheSaverReceiver();
        registerCacheLoaderReceiver();
        registerCacheUpdaterReceiver();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so this instance does not handle that
        // save's result. savingFileName is cleared first, which lets startSave accept the save.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // Detaching the listeners stops the map, which may still be held in the static registry,
        // from calling back into this destroyed service.
        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        // From here on the accessors return their fallback values.
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    //////////// End of Service overrides ////////////

    private FileDownloaderReceiver downloaderReceiver;

    private void registerFileDownloaderReceiver() {
        // The null check makes repeated calls register only once. The filter requires
        // CATEGORY_DEFAULT, which broadcasts must carry to match.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
    }

    private AudioCacheSaverReceiver saverReceiver;

    private void registerCacheSaverReceiver() {
        // Also resets savingFileName to empty, so the saver receiver's comparisons start with no
        // save in flight.
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                savingFileName = "";
            }
        }
    }

    private AudioCacheLoaderReceiver loaderReceiver;

    private void registerCacheLoaderReceiver() {
        // Also resets loadingFileName, so startLoad and the loader receiver start with no load in
        // flight.
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFileName = "";
            }
        }
    }

    private AudioCacheUpdaterReceiver updaterReceiver;

    private void registerCacheUpdaterReceiver() {
        // Receives the updater's results for downloads forwarded by FileDownloaderReceiver.
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixtevia.DjDanceMonkey.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

}
