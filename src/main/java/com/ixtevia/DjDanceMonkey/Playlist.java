/*
 * Holds a playlist in memory and moves it in and out of storage. PlaylistLoader reads or writes it
 * as one JSON object with id, name, description, author, tracks and a timestamp; PlaylistExpander
 * builds it from parallel string arrays. Both helpers track a state that another thread may set to
 * CANCELLED, and no later step of theirs overwrites it.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A player's album: its id, name, description, author and tracks. PlaylistLoader keeps it in a
 * JSON file in internal storage; PlaylistExpander builds it from a player's string arrays.
 */
public class Playlist {
    public String id;
    public String name;
    public String description;
    public String author;
    public final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads and writes one playlist file. The state may be set to CANCELLED from another thread;
     * a load then stops and leaves no playlist.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Set directly to CANCELLED by the thread that wants the work stopped; volatile so the
         * working thread sees it at its next check.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** A missing file throws FileNotFoundException; an unreadable one leaves the loader failed. */
        public void load(Context context, String filename) throws IOException {
            // A loader cancelled before it starts reads nothing and stays CANCELLED.
            if (!begin()) return;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Cancelling mid-read returns with the stream closed by the finally block and
                    // the playlist unchanged.
                    if (isCancelled()) return;
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            try {
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                // id, tracks and timestamp are required, so a missing one ends in FAILED;
                // optString(key, null) makes every other text field null when absent.
                Playlist loaded = new Playlist(json.getString("id"), json.optString("name", null));
                loaded.description = json.optString("description", null);
                loaded.author = json.optString("author", null);
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    loaded.tracks.add(new AudioItem(track.optString("title", null), track.optString("url", null),
                            track.optString("description", null), track.optString("type", null)));
                }
                timestamp = json.getLong("timestamp");
                // The playlist is only published after every field parsed, so a failed parse keeps
                // the previous one.
                playlist = loaded;
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
            }
        }

        /**
         * The context is unused; returns the loaded or given playlist, or null if neither exists.
         */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            if (!begin()) return;
            try {
                JSONObject json = new JSONObject();
                json.put("id", playlist.id);
                json.put("name", playlist.name);
                // put with a null value removes the key, so a null description, author or track
                // field is simply absent and reads back as null on load.
                json.put("description", playlist.description);
                json.put("author", playlist.author);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    tracks.put(new JSONObject().put("title", item.title).put("url", item.url)
                            .put("description", item.description).put("type", item.type));
                }
                json.put("tracks", tracks);
                // The save time is recorded in the loader before writing and stored in the file,
                // where load reads it back into timestamp.
                timestamp = System.currentTimeMillis();
                json.put("timestamp", timestamp);
                // MODE_PRIVATE replaces any earlier file with the same name.
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
                // The JSON error is rethrown as an IOException after the state is set to FAILED,
                // so callers see both.
                throw new IOException(e);
            }
        }

        /**
         * begin and finish never replace CANCELLED; a cancel that lands after begin is seen at the
         * worker's next check.
         */
        private synchronized boolean begin() {
            if (state == LoaderState.CANCELLED) return false;
            state = LoaderState.RUNNING;
            return true;
        }

        private synchronized void finish(LoaderState result) {
            if (state != LoaderState.CANCELLED) state = result;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }
    }

    /**
     * Builds a new playlist with the same id, name, description and author whose tracks come from
     * four parallel arrays. cancel() may be called from another thread.
     */
    public static class PlaylistExpander {
        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        public String description;
        public String author;
        private final Playlist playlist;
        private volatile State state = State.PENDING;

        public PlaylistExpander(String id, String name) {
            playlist = new Playlist(id, name);
        }

        /**
         * Appends one track per entry of files, so titles, descriptions and trackTypes need at
         * least files.length entries; with files {"a.mp3"} and titles {"A"}, the track gets url
         * "a.mp3" and title "A". Calls can be chained and repeated.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            synchronized (this) {
                if (state == State.CANCELLED) return this;
                state = State.RUNNING;
            }
            // A cancel from another thread stops the loop after the current track; tracks already
            // added stay.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                playlist.tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
            }
            return this;
        }

        /** The expanded playlist, or null when cancelled. */
        public synchronized Playlist build() {
            if (state == State.CANCELLED) return null;
            state = State.DONE;
            // description and author are copied from the public fields only here, so set them
            // before build.
            playlist.description = description;
            playlist.author = author;
            return playlist;
        }

        public synchronized void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }
    }
}
