/*
 * Keeps every track url's entry in one access-ordered LinkedHashMap guarded by the map's own lock,
 * so iteration runs from the least to the most recently touched entry. Each setter changes an
 * entry under the lock and then calls evict outside it, so file deletion and listener callbacks
 * never run while the lock is held. Readers get copies or plain values, never the live CacheItem.
 * writeTo and readFrom carry the entries, in that order, through a JSON file.
 */
package com.ixtevia.DjDanceMonkey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache: for each url, the file it was downloaded to and its status. Thread safe. The
 * first call that names a url creates its item; over maxSize items the least recently used item
 * that is not being downloaded is dropped and its file deleted. Saved as JSON by writeTo / readFrom.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onDeleted(String from, String to, boolean success);
    }

    /** A placeholder that is replaced before use. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Static and volatile, so a folder set once is seen by every map and every thread;
     * createFileName reads it without taking the map's lock.
     */
    private static volatile String directory = "";

    /**
     * Volatile so they can be set from any thread; each use copies the field into a local first,
     * so a listener cleared in the meantime is never called through null.
     */
    public volatile DeleteListener deleteListener;
    public volatile AudioCacheApi.CacheStatusListener statusListener;

    /**
     * Zero or below turns eviction off, as in EMPTY.
     */
    private final int maxSize;
    /**
     * The access-order flag makes every get or put move that entry to the end, so even reading a
     * status or path refreshes an item's place; containsKey does not.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /** The folder that downloaded files go to, shared by all maps. */
    static void setDirectory(File dir) {
        directory = dir.getAbsolutePath();
    }

    public String getDirectory() {
        return directory;
    }

    /** The temporary file a download of path is written to until it is complete. */
    static String tempPathOf(String path) {
        return path + ".part";
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key yields CacheItem.empty() without adding an entry, and a known one yields
        // a copy, so a caller's changes never reach the map.
        return item == null ? CacheItem.empty() : item.copy();
    }

    public synchronized boolean hasFile(String key) {
        CacheItem item = items.get(key);
        // A path of length zero means the item has no file yet.
        return item != null && item.path.length() > 0;
    }

    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        return item == null ? "" : item.path;
    }

    public synchronized String getTempPath(String key) {
        // Both calls re-enter this same lock, so the check and the path agree; for example, a path
        // ending in song.mp3 gives the same path ending in song.mp3.part.
        return hasFile(key) ? tempPathOf(getPath(key)) : "";
    }

    /** A new file name in the cache folder for the url, keeping its extension. */
    public String createFileName(String key) {
        // Example: for a key ending in /music/song.mp3 the name is song.mp3 and the extension is
        // .mp3, giving the directory, a separator, the key's hash in hex, a dash, nanoTime and
        // .mp3. A key with no slash uses the whole key, a name without a dot gets no extension,
        // and nanoTime varies the name between calls for the same url.
        String name = key.substring(key.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        return directory + File.separator + Integer.toHexString(key.hashCode()) + "-" + System.nanoTime() + extension;
    }

    public void setFile(String key, String path) {
        synchronized (this) {
            // item creates the entry when the key is new, so any setter can grow the map past
            // maxSize; the evict below then trims it.
            item(key).path = path;
        }
        // Runs after the lock is released; evict takes the lock again itself.
        evict();
    }

    public void setDownloaded(String key, boolean downloaded) {
        synchronized (this) {
            item(key).downloaded = downloaded;
        }
        evict();
    }

    public synchronized CacheItem.Status getStatus(String key) {
        CacheItem item = items.get(key);
        // An unknown key reports READY without creating an entry.
        return item == null ? CacheItem.Status.READY : item.status;
    }

    public void setStatus(String key, CacheItem.Status status) {
        // The size of -1 leaves the stored size untouched.
        setSizeAndStatus(key, -1, status);
    }

    public void setSize(String key, int size) {
        synchronized (this) {
            item(key).size = size;
        }
        evict();
    }

    /** A negative size leaves the size as it is. */
    public void setSizeAndStatus(String key, int size, CacheItem.Status status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(key);
            if (size >= 0) item.size = size;
            // Compared under the lock, so two threads setting the same status notify only once;
            // setting DOWNLOADED on an item already DOWNLOADED gives changed false and no
            // callback.
            changed = item.status != status;
            item.status = status;
        }
        // Eviction runs before the callback, so a listener that reads the map finds it already
        // trimmed.
        evict();
        AudioCacheApi.CacheStatusListener listener = statusListener;
        if (changed && listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    /** Takes over the other map's items that this one lacks or holds without a file. */
    public void merge(AudioCacheMap other) {
        // The other map's snapshot is taken under its lock before this lock is taken, so the two
        // locks are never held together and two maps merging into each other cannot deadlock.
        Map<String, CacheItem> theirs = other.snapshot();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : theirs.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                // Example: if this map holds the url with an empty path and theirs holds a path,
                // theirs wins; if both have paths, this map's entry stays. The stored value is the
                // snapshot's copy, so the two maps never share an entry object.
                if (mine == null || (mine.path.length() == 0 && entry.getValue().path.length() > 0)) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
        evict();
    }

    private synchronized Map<String, CacheItem> snapshot() {
        // The insertion-ordered copy keeps the source's least-to-most-recent order, and iterating
        // entrySet does not count as access.
        Map<String, CacheItem> copy = new LinkedHashMap<String, CacheItem>();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /**
     * Callers must hold this map's lock, except readFrom, which fills a map no other thread can
     * reach yet; a new entry goes in at the most recent end.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /** Drops least recently used items beyond maxSize, deleting their files. */
    private void evict() {
        // Keys and paths of removed entries are gathered under the lock and their files are
        // deleted afterwards, so disk work never blocks other callers.
        List<String[]> dropped = new ArrayList<String[]>();
        synchronized (this) {
            Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
            // Walks from the least recently used entry and stops once the size is back to maxSize
            // or no entry is left. Example with maxSize 2 and entries A QUEUED, B READY, C READY:
            // A is skipped and B is removed, leaving A and C. If every entry over the limit is
            // queued or downloading, the map stays larger than maxSize.
            while (maxSize > 0 && items.size() > maxSize && it.hasNext()) {
                Map.Entry<String, CacheItem> entry = it.next();
                CacheItem.Status status = entry.getValue().status;
                // Queued and downloading items are kept, so a file still being written is not
                // deleted here.
                if (status != CacheItem.Status.QUEUED && status != CacheItem.Status.DOWNLOADING) {
                    it.remove();
                    dropped.add(new String[] {entry.getKey(), entry.getValue().path});
                }
            }
        }
        for (String[] item : dropped) {
            // An item without a path counts as deleted without touching the disk; a failed delete
            // reaches the listener with success false.
            boolean deleted = item[1].length() == 0 || new File(item[1]).delete();
            DeleteListener listener = deleteListener;
            if (listener != null) listener.onDeleted(item[0], item[1], deleted);
        }
    }

    /**
     * Writes the map as JSON, through a temporary file renamed over the old one. Writes are taken
     * one at a time, so the file always ends with the state of the last write.
     */
    void writeTo(File file) throws IOException {
        // The lock is on the class, not on one map, so writes from all maps, even to different
        // files, run one at a time.
        synchronized (AudioCacheMap.class) {
            write(file);
        }
    }

    private void write(File file) throws IOException {
        String json;
        try {
            JSONArray array = new JSONArray();
            // Only the copy is made under the map's lock; the JSON is built and written
            // afterwards, so the map stays usable during disk work.
            for (Map.Entry<String, CacheItem> entry : snapshot().entrySet()) {
                CacheItem item = entry.getValue();
                array.put(new JSONObject().put("key", entry.getKey()).put("path", item.path).put("size", item.size)
                        .put("status", item.status.name()).put("downloaded", item.downloaded));
            }
            json = new JSONObject().put("items", array).toString();
        } catch (JSONException e) {
            // JSON failures are rethrown as IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        }
        file.getParentFile().mkdirs();
        // The temporary file is created in the target's own folder, so the rename stays on one
        // file system.
        File temp = File.createTempFile(file.getName(), ".part", file.getParentFile());
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(json.getBytes("UTF-8"));
            // sync forces the bytes to storage before the rename, so the file name is not switched
            // to contents that have not reached the disk.
            out.getFD().sync();
        } finally {
            out.close();
        }
        // renameTo signals failure only by returning false, which is turned into an exception
        // here; the old file stays as it was.
        if (!temp.renameTo(file)) throw new IOException("cannot replace " + file);
    }

    /** A missing file throws FileNotFoundException; one that cannot be parsed, IOException. */
    static AudioCacheMap readFrom(File file, int maxSize) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 at the end of the stream, holding the whole file in
            // memory before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // The map starts with no delete listener; the caller sets one if eviction should be
        // reported.
        AudioCacheMap map = new AudioCacheMap(maxSize, null);
        try {
            JSONArray array = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Entries are added in file order, which restores the saved least-to-most-recent
                // order; a key listed twice reuses its entry and takes the later fields.
                CacheItem item = map.item(json.getString("key"));
                item.path = json.getString("path");
                item.size = json.getInt("size");
                // valueOf throws IllegalArgumentException for a status name the enum lacks; it is
                // caught below together with the JSON errors.
                item.status = CacheItem.Status.valueOf(json.getString("status"));
                item.downloaded = json.getBoolean("downloaded");
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        return map;
    }
}
