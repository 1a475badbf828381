/*
 * Exercises the audio cache service the way a bound client does. setUp starts the stub audio
 * server, creates a ServiceHost that listens for the cache's broadcasts, and binds the service
 * through its LocalBinder, so each test calls service methods directly and then waits with
 * host.await for the broadcast that ends the work. Start actions reach the service through
 * onStartCommand as an action string on the cache's action prefix. A second loopback HttpServer
 * supplies answers the stub server lacks: an HTML page and a body sent out slowly. Cache state
 * lives in named files in the app's file area, so several tests switch the current file or bind a
 * second service to read what the first one wrote.
 */
package com.ixtevia.DjDanceMonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import stubs.AudioServer;

/** AudioCacheService as a player screen uses it: bound through LocalBinder, and its start actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every cache broadcast action; a name such as DOWNLOADED is appended to form the
     * action the host listens for and awaits.
     */
    static final String CACHE = "com.ixtevia.DjDanceMonkey.AudioCache.broadcast.";
    /**
     * Prefix of the extra keys read from the broadcasts, for example EXTRA + "TO_PATH" for the
     * cached file path.
     */
    static final String EXTRA = "com.ixtevia.DjDanceMonkey.extra.";
    /**
     * Evaluated once, when the class loads, from AudioServer.port(), so every test downloads from
     * that port.
     */
    static final String TRACK = "http://localhost:" + AudioServer.port() + "/monkey_dance.mp3";

    private AudioServer audioServer;
    /**
     * Created only by other(); it stays null in tests that never call it, which is why tearDown
     * checks it.
     */
    private HttpServer otherServer;
    private ServiceHost host;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        audioServer = AudioServer.standard().start();
        // The listener is set up before bind(host), ahead of any service call that could
        // broadcast.
        host = new ServiceHost().listen(CACHE + "DOWNLOADED", CACHE + "ALREADY_IN_CACHE", CACHE + "ERROR",
                CACHE + "DELETED", CACHE + "SAVED", CACHE + "LOADED");
        cache = bind(host);
    }

    @After
    public void tearDown() {
        host.close();
        audioServer.stop();
        // stop(0) stops at once without waiting for open exchanges, which matters after the slow
        // body has been cancelled part way.
        if (otherServer != null) otherServer.stop(0);
    }

    /**
     * onBind returns an IBinder, so the cast to LocalBinder<AudioCacheService> cannot be checked
     * at compile time.
     */
    @SuppressWarnings("unchecked")
    private static AudioCacheService bind(ServiceHost host) {
        AudioCacheService service = host.service(AudioCacheService.class);
        return ((LocalBinder<AudioCacheService>) service.onBind(new Intent(host.app, AudioCacheService.class))).getService();
    }

    /**
     * Simulates a startService call: the action name is appended to the cache's action prefix,
     * with flags 0 and start id 1.
     */
    private void start(String action) {
        cache.onStartCommand(new Intent("com.ixtevia.DjDanceMonkey.AudioCache.action." + action), 0, 1);
    }

    /** A url of a server that answers text/html, or a body sent slowly, at /page and /slow. */
    private String other(String path) throws Exception {
        // Port 0 lets the system pick a free loopback port, and the chosen port is read back from
        // getAddress() for the returned url. Each call replaces otherServer, and tearDown stops
        // only the last one.
        otherServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        otherServer.createContext("/page", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            // A 200 answer with an HTML body; the test expects the service to reject it by its
            // text/html content type.
            exchange.getResponseBody().write("<html>sign in</html>".getBytes("UTF-8"));
            exchange.close();
        });
        otherServer.createContext("/slow", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // 500 chunks of 1024 zero bytes with a 10 ms pause after each take at least 5
                // seconds, long enough for the test to see DOWNLOADING and cancel before the body
                // ends.
                for (int i = 0; i < 500; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        otherServer.start();
        return "http://localhost:" + otherServer.getAddress().getPort() + path;
    }

    private void download(String url) throws Exception {
        // Passes false for both flags and no PendingIntent, unlike the autoplay call in the first
        // test.
        cache.download(url, false, false, null);
    }

    @Test
    public void downloadsServedTrackAndSendsAutoplay() throws Exception {
        cache.setCurrentFile("player.cache");
        // The PendingIntent wraps an AudioService play intent; later the test expects an
        // AudioService start whose FROM_URI extra is TRACK.
        PendingIntent autoplay = PendingIntent.getService(host.app, 0,
                AudioService.playIntent(host.app, TRACK, "player.cache"), PendingIntent.FLAG_IMMUTABLE);
        assertTrue(cache.download(TRACK, false, true, autoplay));

        Intent done = host.await(CACHE + "DOWNLOADED");
        assertEquals(TRACK, done.getStringExtra(EXTRA + "FROM_URI"));
        File file = new File(cache.getItemPath(TRACK));
        assertEquals(done.getStringExtra(EXTRA + "TO_PATH"), file.getPath());
        // The cached file must have the stub asset's exact byte count, so a truncated or padded
        // write fails here.
        assertEquals(new File("stubs/audio/monkey_dance.mp3").length(), file.length());
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(TRACK).status);
        // The started-service list is polled rather than checked once, because the AudioService
        // start need not have happened when DOWNLOADED arrives.
        host.runUntil(() -> host.started.stream().anyMatch(i -> TRACK.equals(i.getStringExtra(EXTRA + "FROM_URI"))
                && i.getComponent().getClassName().equals(AudioService.class.getName())));

        // A second download of the same url must answer ALREADY_IN_CACHE with the same path, and
        // the service must have left foreground mode.
        download(TRACK);
        assertEquals(file.getPath(), host.await(CACHE + "ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void missingTrackAndHtmlAnswerEndInError() throws Exception {
        // The stub server has no /missing.mp3, and the error message must carry the 404 status.
        download("http://localhost:" + AudioServer.port() + "/missing.mp3");
        assertTrue(host.await(CACHE + "ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));

        // Cleared so the next await cannot return the 404 ERROR broadcast left over from the first
        // download.
        host.broadcasts.clear();
        String page = other("/page");
        download(page);
        assertTrue(host.await(CACHE + "ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        // A rejected download leaves the item in ERROR with no file at its path.
        assertEquals(CacheItem.Status.ERROR, cache.getItem(page).status);
        assertFalse(new File(cache.getItemPath(page)).exists());
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        String slow = other("/slow");
        download(slow);
        // Waiting for DOWNLOADING first makes sure the cancel hits a transfer in progress, not one
        // that has not yet started.
        host.runUntil(() -> cache.getItem(slow).status == CacheItem.Status.DOWNLOADING);
        cache.cancelDownload(slow);
        host.runUntil(() -> cache.getItem(slow).status == CacheItem.Status.CANCELLED);
        // Cancelling must also remove the partial file.
        assertFalse(new File(cache.getItemPath(slow)).exists());
    }

    @Test
    public void deleteItemRemovesFile() throws Exception {
        download(TRACK);
        host.await(CACHE + "DOWNLOADED");
        cache.setCurrentFile("delete.cache");
        assertTrue(cache.hasItemFile(TRACK));
        File file = new File(cache.getItemPath(TRACK));

        assertTrue(cache.deleteItem(TRACK));
        assertEquals(file.getPath(), host.await(CACHE + "DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(file.exists());
        // The item stays known to the cache after deletion but goes back to READY.
        assertEquals(CacheItem.Status.READY, cache.getItem(TRACK).status);
    }

    @Test
    public void savedCacheIsLoadedByNextService() throws Exception {
        cache.setCurrentFile("saved.cache");
        download(TRACK);
        host.await(CACHE + "DOWNLOADED");
        String path = cache.getItemPath(TRACK);
        // SAVED marks the write as done, so saved.cache exists before a second service reads it.
        start("SAVE_CACHE");
        host.await(CACHE + "SAVED");

        AudioCacheService.registerCache("saved.cache", null);
        // A second host binds a new instance; after loading saved.cache it must report the same
        // path and an existing file.
        ServiceHost next = new ServiceHost().listen(CACHE + "LOADED");
        AudioCacheService fresh = bind(next);
        fresh.setCurrentFile("saved.cache");
        next.await(CACHE + "LOADED");
        assertEquals(path, fresh.getItemPath(TRACK));
        assertTrue(fresh.hasItemFile(TRACK));
        next.close();
    }

    @Test
    public void loadAndMergeTakesOtherFilesItemsAndDeletesIt() throws Exception {
        cache.setCurrentFile("old.cache");
        download(TRACK);
        host.await(CACHE + "DOWNLOADED");
        cache.setCurrentFile("new.cache");
        // The test expects a SAVED broadcast from switching files itself; the explicit SAVE_CACHE
        // below names old.cache through its FILENAME extra.
        host.await(CACHE + "SAVED");
        host.broadcasts.clear();
        cache.onStartCommand(new Intent("com.ixtevia.DjDanceMonkey.AudioCache.action.SAVE_CACHE")
                .putExtra(EXTRA + "FILENAME", "old.cache"), 0, 1);
        host.await(CACHE + "SAVED");
        AudioCacheService.registerCache("old.cache", null);
        // new.cache does not hold the track, so the later hit can only come from the merge.
        assertFalse(cache.isItemPresent(TRACK));

        cache.loadAndMerge("old.cache");
        // loadAndMerge must announce the merged file by name and then delete it; the deletion is
        // polled because it may follow the LOADED broadcast.
        assertEquals("old.cache", host.await(CACHE + "LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(cache.hasItemFile(TRACK));
        File old = host.app.getFileStreamPath("old.cache");
        host.runUntil(() -> !old.exists());
    }

    @Test
    public void downloadForAnotherCacheFileIsRecordedInThatFile() throws Exception {
        cache.setCurrentFile("first.cache");
        download(TRACK);
        // Switching files before DOWNLOADED arrives means the download finishes while second.cache
        // is current.
        cache.setCurrentFile("second.cache");

        Intent done = host.await(CACHE + "DOWNLOADED");
        // The finished item must be missing from second.cache and written into first.cache, read
        // here straight from disk.
        assertFalse(cache.isItemPresent(TRACK));
        AudioCacheService.registerCache("first.cache", null);

        AudioCacheMap first = AudioCacheMap.readFrom(host.app.getFileStreamPath("first.cache"), 10);
        assertEquals(done.getStringExtra(EXTRA + "TO_PATH"), first.getPath(TRACK));
        assertEquals(CacheItem.Status.DOWNLOADED, first.getStatus(TRACK));
        // An AudioCacheUpdater service start must also appear, found by the suffix of its class
        // name.
        assertNotNull(host.started.stream().filter(i -> i.getComponent().getClassName().endsWith("AudioCacheUpdater")).findFirst().orElse(null));
    }
}
