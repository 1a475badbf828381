/*
 * Each start runs load on a new thread, which reads all the bytes, checks them and builds the
 * result. It then posts one runnable to the main looper, which clears running and calls the
 * listener unless cancel was called. The volatile flags are shared between the worker thread and
 * the main thread.
 */
package com.ixtevia.DjDanceMonkey;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one track off the main thread (its cached file when there is one, else its url), reads
 * its ID3v1 tag and calls back on the main thread: onAudioInfo(info), or on failure
 * onError(message, status) and then onAudioInfo(null). A cancelled load calls back nothing.
 */
public class AudioInfoLoader {
    public interface AudioInfoListener {
        void onAudioInfo(AudioInfo audioInfo);

        void onError(String message, int status);
    }

    /**
     * Negative codes passed to onError; status stays 0 when there is no error.
     */
    public static final int STATUS_IO_ERROR = -1;
    public static final int STATUS_NOT_AUDIO = -3;

    private final String url;
    private final String cachedPath;
    private final AudioInfoListener listener;
    /**
     * Bound to the main looper whichever thread builds the loader.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    /**
     * Set in start and cleared only by the posted runnable, so isRunning stays true after cancel
     * until the worker has finished.
     */
    private volatile boolean running;

    /** cachedPath is the track's downloaded file, or null to fetch the url. */
    public AudioInfoLoader(String url, String cachedPath, AudioInfoListener listener) {
        this.url = url;
        this.cachedPath = cachedPath;
        this.listener = listener;
    }

    public void start() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, "AudioInfoLoader").start();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isRunning() {
        return running;
    }

    private void load() {
        AudioInfo info = null;
        String error = null;
        int status = 0;
        try {
            // A cached path is read from disk and the network is skipped; read closes either
            // stream.
            byte[] data = cachedPath != null ? read(new FileInputStream(cachedPath)) : fetch();
            // Null comes only from fetch, when the server's content type is not audio.
            if (data == null) {
                status = STATUS_NOT_AUDIO;
                error = "Not audio: " + url;
            } else if (!isAudio(data)) {
                status = STATUS_NOT_AUDIO;
                error = "Not an MPEG audio file: " + url;
            } else {
                info = new AudioInfo(url, data.length, TrackInfo.fromTag(data));
            }
        } catch (IOException e) {
            status = STATUS_IO_ERROR;
            // String.valueOf turns a null exception message into the text null, so message is
            // non-null and onError is still called.
            error = String.valueOf(e.getMessage());
        }
        final AudioInfo result = info;
        final String message = error;
        final int code = status;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                running = false;
                // A cancelled load still clears running but calls neither onError nor onAudioInfo.
                if (cancelled) return;
                if (message != null) listener.onError(message, code);
                // After an error this delivers null, so onAudioInfo always comes last.
                listener.onAudioInfo(result);
            }
        });
    }

    /** The track's bytes from its url; null when the server answers with something other than audio. */
    private byte[] fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an IOException, reported as STATUS_IO_ERROR.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String type = connection.getContentType();
            // A missing content type is let through, and the bytes are then judged by isAudio.
            if (type != null && !type.startsWith("audio/")) return null;
            return read(connection.getInputStream());
        } finally {
            // The finally block releases the connection on every path, including the early null
            // return.
            connection.disconnect();
        }
    }

    private byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[16384];
            // Stops at the end of the stream, when read returns -1, or once cancel is seen, so a
            // cancelled load keeps only the bytes read so far.
            for (int n; (n = in.read(buffer)) > 0 && !cancelled; ) bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    /** An MP3 starts with an ID3v2 tag or an MPEG frame sync. */
    private static boolean isAudio(byte[] data) {
        // Example: bytes 0xFF 0xFB pass, since 0xFB AND 0xE0 is 0xE0; data shorter than three
        // bytes always fails.
        return data.length > 2 && ((data[0] == 'I' && data[1] == 'D' && data[2] == '3')
                || ((data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0));
    }
}
