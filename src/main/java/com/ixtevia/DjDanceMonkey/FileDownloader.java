/*
 * Runs HTTP downloads one at a time on a single worker thread and reports them by local
 * broadcasts. onStartCommand maps each request to a Download by url, or flags the mapped one on a
 * cancel. A Download checks that flag before connecting and after each chunk, writes a temporary
 * file, renames it into place, leaves the map and broadcasts its outcome. finished stops the
 * service with the latest start id once the map is empty.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH over HTTP on a worker thread. The body goes to a temporary file that
 * is renamed to TO_PATH only when complete. Broadcasts DOWNLOADING, PROGRESS and then one of
 * DOWNLOADED, CANCELLED or ERROR, each echoing the request's extras. The CANCEL action stops the
 * download of its FROM_URI.
 */
public class FileDownloader extends Service {
    private static final String EXTRA = "com.ixtevia.DjDanceMonkey.extra.";
    private static final String ACTION_CANCEL = "com.ixtevia.DjDanceMonkey.FileDownloader.action.CANCEL";
    private static final String BROADCAST_PREFIX = "com.ixtevia.DjDanceMonkey.FileDownloader.broadcast.";

    /**
     * One worker thread, so requests run in arrival order and a queued request waits until the one
     * before it ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The requests not yet finished, by url; a cancelled one is flagged here. */
    private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
    /**
     * The newest start id; stopSelf with it does nothing if a later start arrived, so a new
     * request is not cut off.
     */
    private int lastStartId;

    private final class Download implements Runnable {
        final Intent request;
        volatile boolean cancelled;

        Download(Intent request) {
            this.request = request;
        }

        @Override
        public void run() {
            String uri = request.getStringExtra(EXTRA + "FROM_URI");
            File target = new File(request.getStringExtra(EXTRA + "TO_PATH"));
            File temp = new File(AudioCacheMap.tempPathOf(target.getPath()));
            String result;
            String error = null;
            try {
                // A request cancelled while still queued ends here, broadcasting CANCELLED without
                // DOWNLOADING.
                if (cancelled) throw new InterruptedException();
                broadcast("DOWNLOADING", null);
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
                if (accept != null) connection.setRequestProperty("Accept", accept);
                try {
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + uri);
                    }
                    String type = connection.getContentType();
                    ArrayList<String> refused = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                    // Only the media type before any parameters is compared, lowercased:
                    // "Audio/MPEG; charset=x" becomes "audio/mpeg", so refused entries must be
                    // lowercase to match.
                    if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                        throw new IOException("Unacceptable content type " + type + " for " + uri);
                    }
                    copy(connection.getInputStream(), temp, connection.getContentLength());
                } finally {
                    connection.disconnect();
                }
                // The target only appears once the body is complete; a failed rename is reported
                // as an error.
                if (!temp.renameTo(target)) throw new IOException("Cannot write " + target);
                result = "DOWNLOADED";
            } catch (InterruptedException e) {
                result = "CANCELLED";
            } catch (IOException e) {
                result = "ERROR";
                error = e.getMessage();
            }
            // Removes any partial body after an error or cancel; after a successful rename the
            // temp file no longer exists.
            temp.delete();
            // Removes the entry only if it still maps to this download, and before finished so its
            // emptiness check no longer counts it.
            downloads.remove(uri, this);
            broadcast(result, error);
            finished();
        }

        private void copy(InputStream in, File to, long total) throws IOException, InterruptedException {
            to.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[16384];
                long done = 0;
                // read returns -1 at the end of the stream, which ends the loop; cancellation is
                // checked after each read, so a cancel takes effect within one chunk of up to
                // 16384 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled) throw new InterruptedException();
                    out.write(buffer, 0, n);
                    done += n;
                    Intent progress = echo("PROGRESS");
                    progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                    // TOTAL_BYTES is getContentLength, which is -1 when the server sends no
                    // length, so receivers must allow for an unknown total.
                    progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                    LocalBroadcastManager.getInstance(FileDownloader.this).sendBroadcast(progress);
                }
            } finally {
                out.close();
                in.close();
            }
        }

        /**
         * Every broadcast carries the request's url, path, cache filename and autoplay extras so
         * receivers can match it to the entry it concerns.
         */
        private Intent echo(String what) {
            Intent intent = new Intent(BROADCAST_PREFIX + what);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
            intent.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
            intent.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME"));
            intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
            intent.putExtra(EXTRA + "AUTOPLAY_INTENT", (Parcelable) request.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT"));
            return intent;
        }

        private void broadcast(String what, String error) {
            Intent intent = echo(what);
            if (error != null) intent.putExtra(EXTRA + "ERROR_MESSAGE", error);
            LocalBroadcastManager.getInstance(FileDownloader.this).sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri = intent.getStringExtra(EXTRA + "FROM_URI");
        synchronized (this) {
            lastStartId = startId;
        }
        // A cancel for an unknown or finished url changes nothing but may still stop an idle
        // service.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            Download running = uri == null ? null : downloads.get(uri);
            if (running != null) running.cancelled = true;
            finished();
        } else if (uri != null && !downloads.containsKey(uri)) {
            Download download = new Download(intent);
            downloads.put(uri, download);
            executor.execute(download);
        }
        // The system does not restart the service after killing it, so unfinished downloads are
        // not resumed.
        return START_NOT_STICKY;
    }

    /** Stops the service once no download is left. */
    private synchronized void finished() {
        if (downloads.isEmpty()) stopSelf(lastStartId);
    }

    @Override
    public void onDestroy() {
        // shutdown still runs queued downloads; the flag makes each end as CANCELLED at its next
        // check.
        for (Download download : downloads.values()) download.cancelled = true;
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
