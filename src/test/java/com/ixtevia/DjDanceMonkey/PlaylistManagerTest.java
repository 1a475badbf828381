/*
 * Runs every playlist manager service through the same load, expand, save, cancel and error paths.
 * The managers name their helpers differently, so Manager bundles each class with method
 * references to its load-intent builder, action prefix, status reader and current-playlist setter
 * and getter, and MANAGERS holds one per class. Intents are handled synchronously by calling
 * onHandleIntent through reflection and then idling the main looper. ServiceHost collects each
 * manager's broadcasts, which are turned into short names by stripping the prefix. The current
 * playlist is reached through static methods, so tests set it before expanding and clear it before
 * reloading.
 */
package com.ixtevia.DjDanceMonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Drives each playlist manager as a player does: its own load-intent helper, intents built on its
 * own action prefix, its current-playlist accessors and its status reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the extra keys the managers read and broadcast, such as STATUS and
     * MAX_AGE_MILLISECS.
     */
    static final String EXTRA = "com.ixtevia.DjDanceMonkey.PlaylistManager.extra.";

    /** One manager, reached through the names its own code gives. */
    static final class Manager {
        /**
         * The IntentService subclass Robolectric builds, also named as the component of every
         * intent sent to it.
         */
        final Class<? extends IntentService> type;
        /**
         * Takes the context and a playlist file name and returns that manager's load intent.
         */
        final BiFunction<Context, String, Intent> loadIntent;
        /**
         * Returns the manager's own prefix, to which "action." or "broadcast." and a name are
         * appended.
         */
        final Supplier<String> prefix;
        /**
         * Reads the manager's status through the given context; each test step checks it after the
         * broadcasts.
         */
        final Function<ContextWrapper, PlaylistStatus> status;
        /**
         * Setter and getter of the current playlist, bound as static method references, so no
         * service instance is needed to use them.
         */
        final Consumer<Playlist> setCurrent;
        final Supplier<Playlist> current;

        Manager(Class<? extends IntentService> type, BiFunction<Context, String, Intent> loadIntent,
                Supplier<String> prefix, Function<ContextWrapper, PlaylistStatus> status,
                Consumer<Playlist> setCurrent, Supplier<Playlist> current) {
            this.type = type;
            this.loadIntent = loadIntent;
            this.prefix = prefix;
            this.status = status;
            this.setCurrent = setCurrent;
            this.current = current;
        }
    }

    /**
     * One entry per manager class; the helper names differ between classes, and a wrong reference
     * fails at compile time rather than at run time.
     */
    static final List<Manager> MANAGERS = Arrays.asList(
            new Manager(Audioplayer_1576900062_06e2df1724_PlaylistManager.class, Audioplayer_1576900062_06e2df1724_PlaylistManager::buildLoadIntent, Audioplayer_1576900062_06e2df1724_PlaylistManager::getActionPrefix, Audioplayer_1576900062_06e2df1724_PlaylistManager::readStatus, Audioplayer_1576900062_06e2df1724_PlaylistManager::setCurrentPlaylist, Audioplayer_1576900062_06e2df1724_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_Service_PlaylistManager.class, Audioplayer_Service_PlaylistManager::createLoadIntent, Audioplayer_Service_PlaylistManager::getPackagePrefix, Audioplayer_Service_PlaylistManager::readStatus, Audioplayer_Service_PlaylistManager::setSharedPlaylist, Audioplayer_Service_PlaylistManager::getSharedPlaylist),
            new Manager(Audioplayer_1576900326_a8b9e70001_PlaylistManager.class, Audioplayer_1576900326_a8b9e70001_PlaylistManager::loadIntent, Audioplayer_1576900326_a8b9e70001_PlaylistManager::getPrefix, Audioplayer_1576900326_a8b9e70001_PlaylistManager::readStatus, Audioplayer_1576900326_a8b9e70001_PlaylistManager::setLoadedPlaylist, Audioplayer_1576900326_a8b9e70001_PlaylistManager::getLoadedPlaylist),
            new Manager(Audioplayer_1576900409_9740a11c9b_PlaylistManager.class, Audioplayer_1576900409_9740a11c9b_PlaylistManager::createLoadIntent, Audioplayer_1576900409_9740a11c9b_PlaylistManager::getActionPrefix, Audioplayer_1576900409_9740a11c9b_PlaylistManager::readStatus, Audioplayer_1576900409_9740a11c9b_PlaylistManager::setLoadedPlaylist, Audioplayer_1576900409_9740a11c9b_PlaylistManager::getLoadedPlaylist),
            new Manager(Audioplayer_1576900458_b018958617_PlaylistManager.class, Audioplayer_1576900458_b018958617_PlaylistManager::createLoadIntent, Audioplayer_1576900458_b018958617_PlaylistManager::getActionPrefix, Audioplayer_1576900458_b018958617_PlaylistManager::getStatus, Audioplayer_1576900458_b018958617_PlaylistManager::setLoadedPlaylist, Audioplayer_1576900458_b018958617_PlaylistManager::getLoadedPlaylist),
            new Manager(Audioplayer_1576900508_9329d00da1_PlaylistManager.class, Audioplayer_1576900508_9329d00da1_PlaylistManager::createLoadIntent, Audioplayer_1576900508_9329d00da1_PlaylistManager::getPackagePrefix, Audioplayer_1576900508_9329d00da1_PlaylistManager::getStatus, Audioplayer_1576900508_9329d00da1_PlaylistManager::setCurrentPlaylist, Audioplayer_1576900508_9329d00da1_PlaylistManager::getCurrentPlaylist),
            new Manager(AudioplayerPlaylistManager.class, AudioplayerPlaylistManager::createLoadIntent, AudioplayerPlaylistManager::getActionPrefix, AudioplayerPlaylistManager::readStatus, AudioplayerPlaylistManager::setCurrentPlaylist, AudioplayerPlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1576900674_56954d9abb_PlaylistManager.class, Audioplayer_1576900674_56954d9abb_PlaylistManager::createLoadIntent, Audioplayer_1576900674_56954d9abb_PlaylistManager::getActionPrefix, Audioplayer_1576900674_56954d9abb_PlaylistManager::getStatus, Audioplayer_1576900674_56954d9abb_PlaylistManager::setCurrentPlaylist, Audioplayer_1576900674_56954d9abb_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1576900725_936c653a1a_PlaylistManager.class, Audioplayer_1576900725_936c653a1a_PlaylistManager::createLoadIntent, Audioplayer_1576900725_936c653a1a_PlaylistManager::getActionPrefix, Audioplayer_1576900725_936c653a1a_PlaylistManager::getStatus, Audioplayer_1576900725_936c653a1a_PlaylistManager::setCurrentPlaylist, Audioplayer_1576900725_936c653a1a_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1576900796_05b0108246_PlaylistManager.class, Audioplayer_1576900796_05b0108246_PlaylistManager::createLoadIntent, Audioplayer_1576900796_05b0108246_PlaylistManager::getActionPrefix, Audioplayer_1576900796_05b0108246_PlaylistManager::readStatus, Audioplayer_1576900796_05b0108246_PlaylistManager::setCurrentPlaylist, Audioplayer_1576900796_05b0108246_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1576901005_c22ee8cb28_PlaylistManager.class, Audioplayer_1576901005_c22ee8cb28_PlaylistManager::createLoadIntent, Audioplayer_1576901005_c22ee8cb28_PlaylistManager::getPrefix, Audioplayer_1576901005_c22ee8cb28_PlaylistManager::getStatus, Audioplayer_1576901005_c22ee8cb28_PlaylistManager::setCurrentPlaylist, Audioplayer_1576901005_c22ee8cb28_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1576901223_d7cf189df6_PlaylistManager.class, Audioplayer_1576901223_d7cf189df6_PlaylistManager::createLoadIntent, Audioplayer_1576901223_d7cf189df6_PlaylistManager::getPackagePrefix, Audioplayer_1576901223_d7cf189df6_PlaylistManager::getStatus, Audioplayer_1576901223_d7cf189df6_PlaylistManager::setCurrentPlaylist, Audioplayer_1576901223_d7cf189df6_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1576901466_63fac79e7f_PlaylistManager.class, Audioplayer_1576901466_63fac79e7f_PlaylistManager::loadIntent, Audioplayer_1576901466_63fac79e7f_PlaylistManager::getPrefix, Audioplayer_1576901466_63fac79e7f_PlaylistManager::readStatus, Audioplayer_1576901466_63fac79e7f_PlaylistManager::setCurrentPlaylist, Audioplayer_1576901466_63fac79e7f_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1581928999_86b3a2b7c5_PlaylistManager.class, Audioplayer_1581928999_86b3a2b7c5_PlaylistManager::createLoadIntent, Audioplayer_1581928999_86b3a2b7c5_PlaylistManager::getActionPrefix, Audioplayer_1581928999_86b3a2b7c5_PlaylistManager::readStatus, Audioplayer_1581928999_86b3a2b7c5_PlaylistManager::setCurrentPlaylist, Audioplayer_1581928999_86b3a2b7c5_PlaylistManager::getCurrentPlaylist),
            new Manager(Audioplayer_1581929036_1d6c61d380_PlaylistManager.class, Audioplayer_1581929036_1d6c61d380_PlaylistManager::createLoadIntent, Audioplayer_1581929036_1d6c61d380_PlaylistManager::getActionPrefix, Audioplayer_1581929036_1d6c61d380_PlaylistManager::getStatus, Audioplayer_1581929036_1d6c61d380_PlaylistManager::setPlaylist, Audioplayer_1581929036_1d6c61d380_PlaylistManager::getPlaylist),
            new Manager(Audioplayer_1581929075_63b8bfd75b_PlaylistManager.class, Audioplayer_1581929075_63b8bfd75b_PlaylistManager::buildLoadIntent, Audioplayer_1581929075_63b8bfd75b_PlaylistManager::getActionPrefix, Audioplayer_1581929075_63b8bfd75b_PlaylistManager::readStatus, Audioplayer_1581929075_63b8bfd75b_PlaylistManager::setLoadedPlaylist, Audioplayer_1581929075_63b8bfd75b_PlaylistManager::getLoadedPlaylist),
            new Manager(Audioplayer_1581929117_53832b3886_PlaylistManager.class, Audioplayer_1581929117_53832b3886_PlaylistManager::createLoadIntent, Audioplayer_1581929117_53832b3886_PlaylistManager::getPrefix, Audioplayer_1581929117_53832b3886_PlaylistManager::readStatus, Audioplayer_1581929117_53832b3886_PlaylistManager::setLoadedPlaylist, Audioplayer_1581929117_53832b3886_PlaylistManager::getLoadedPlaylist),
            new Manager(Audioplayer_1581929286_7280aa96f0_PlaylistManager.class, Audioplayer_1581929286_7280aa96f0_PlaylistManager::createLoadIntent, Audioplayer_1581929286_7280aa96f0_PlaylistManager::getActionPrefix, Audioplayer_1581929286_7280aa96f0_PlaylistManager::readStatus, Audioplayer_1581929286_7280aa96f0_PlaylistManager::setCurrentPlaylist, Audioplayer_1581929286_7280aa96f0_PlaylistManager::getCurrentPlaylist));

    /**
     * JUnit builds a new test object for every test method, so each test gets its own host and
     * broadcast list.
     */
    private final ServiceHost host = new ServiceHost();
    private final Application app = host.app;
    /**
     * The same list object the host fills, so clearing it here clears the host's record.
     */
    private final List<Intent> broadcasts = host.broadcasts;

    @After
    public void tearDown() {
        host.close();
    }

    /** Collects the manager's broadcasts, sent on its own prefix. */
    private void listen(Manager m) {
        // Each manager's broadcasts carry its own prefix, so listening is registered per manager
        // before its intents are handled.
        List<String> actions = new ArrayList<String>();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            actions.add(m.prefix.get() + "broadcast." + name);
        }
        host.listen(actions.toArray(new String[0]));
    }

    /** Runs one intent through a fresh instance of the manager, as its worker thread would. */
    private IntentService handle(Manager m, Intent intent) throws Exception {
        // A new service is built and created for each call, so no instance state carries from one
        // intent to the next.
        IntentService service = Robolectric.buildService(m.type).create().get();
        handle(service, intent);
        return service;
    }

    private void handle(IntentService service, Intent intent) throws Exception {
        // getDeclaredMethod looks only at the concrete class, so every manager must declare
        // onHandleIntent itself; setAccessible is needed because IntentService declares it
        // protected.
        Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        // Idling runs whatever handling posted to the main looper, such as broadcast delivery,
        // before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent action(Manager m, String action) {
        // An explicit intent: the action is the prefix plus "action." and the name, for example
        // prefix + "action.EXPAND", and the component is the manager class.
        return new Intent(m.prefix.get() + "action." + action, null, app, m.type);
    }

    private Intent expandIntent(Manager m, String filename) {
        // putAlbumExtras adds the extras for the file to expand to the EXPAND intent.
        return Audioplayer.putAlbumExtras(action(m, "EXPAND"), filename);
    }

    private List<String> received(Manager m) {
        List<String> names = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            // Strips prefix + "broadcast." to leave names such as PLAYLIST_LOADED, so every
            // collected broadcast must carry this manager's prefix.
            names.add(intent.getAction().substring((m.prefix.get() + "broadcast.").length()));
        }
        // Clearing after reading makes each call return only what arrived since the previous call.
        broadcasts.clear();
        return names;
    }

    private Intent last() {
        // Throws if nothing was broadcast, so it is only called after a step that must broadcast.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private void assertAlbumTracks(Playlist playlist) {
        // The expected tracks come from the app's resource arrays; the playlist must match them in
        // count and, in order, by url, title and type.
        String[] files = app.getResources().getStringArray(R.array.track_files);
        String[] titles = app.getResources().getStringArray(R.array.track_titles);
        String[] types = app.getResources().getStringArray(R.array.track_types);
        assertEquals(files.length, playlist.tracks.size());
        for (int i = 0; i < files.length; i++) {
            AudioItem item = playlist.tracks.get(i);
            assertEquals(files[i], item.url);
            assertEquals(titles[i], item.title);
            assertEquals(types[i], item.type);
        }
    }

    @Test
    public void everyManagerLoadsExpandsSavesAndReloadsItsAlbum() throws Exception {
        for (Manager m : MANAGERS) {
            String name = m.type.getSimpleName();
            String file = name + ".playlist";
            listen(m);

            // No file exists yet, so the first load must broadcast only PLAYLIST_NOT_LOADED and
            // leave status NOT_FOUND.
            handle(m, m.loadIntent.apply(app, file));
            assertEquals(name, Arrays.asList("PLAYLIST_NOT_LOADED"), received(m));
            assertEquals(name, PlaylistStatus.NOT_FOUND, m.status.apply(app));

            // Expanding needs a current playlist; an empty one with an author is set so the test
            // can check that the author survives while the tracks are filled in.
            Playlist empty = new Playlist(name, "Album");
            empty.author = "DJ";
            m.setCurrent.accept(empty);
            handle(m, expandIntent(m, file));
            // One EXPAND must broadcast PLAYLIST_EXPANDED and then PLAYLIST_SAVED, in that order,
            // and leave status SAVED.
            assertEquals(name, Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received(m));
            assertEquals(name, PlaylistStatus.SAVED, m.status.apply(app));
            assertAlbumTracks(m.current.get());
            assertEquals(name, "DJ", m.current.get().author);

            // With the current playlist cleared, the reload has to rebuild it from the saved file;
            // status FRESH, the id equal to the class name and the same tracks show that it did.
            m.setCurrent.accept(null);
            handle(m, m.loadIntent.apply(app, file));
            assertEquals(name, Arrays.asList("PLAYLIST_LOADED"), received(m));
            assertEquals(name, PlaylistStatus.FRESH, m.status.apply(app));
            assertEquals(name, m.current.get().id);
            assertAlbumTracks(m.current.get());
        }
    }

    /**
     * The first entry of MANAGERS, used by the tests that need only one manager.
     */
    private static final Manager FIRST = MANAGERS.get(0);

    @Test
    public void expandWithoutCurrentPlaylistIsAnError() throws Exception {
        listen(FIRST);
        FIRST.setCurrent.accept(null);
        // Expanding with no current playlist must broadcast ERROR alone and set ERROR_EXPANDING.
        handle(FIRST, expandIntent(FIRST, "none.playlist"));
        assertEquals(Arrays.asList("ERROR"), received(FIRST));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, FIRST.status.apply(app));
    }

    @Test
    public void loadOlderThanMaxAgeIsStale() throws Exception {
        listen(FIRST);
        FIRST.setCurrent.accept(new Playlist("old", "Old"));
        handle(FIRST, expandIntent(FIRST, "old.playlist"));
        // Sleeping 20 ms and then allowing a maximum age of 10 ms makes the saved file at least 20
        // ms old, so the load must report STALE in the last broadcast's STATUS extra and in the
        // status reader.
        Thread.sleep(20);
        handle(FIRST, FIRST.loadIntent.apply(app, "old.playlist").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
        assertEquals("STALE", last().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.STALE, FIRST.status.apply(app));
    }

    @Test
    public void cancelWhileWorkingEndsCancelled() throws Exception {
        for (Manager m : MANAGERS) {
            String name = m.type.getSimpleName();
            listen(m);
            IntentService service = Robolectric.buildService(m.type).create().get();
            // CANCEL goes through onStartCommand of the same instance that then handles LOAD and
            // EXPAND directly, and both must end cancelled.
            service.onStartCommand(action(m, "CANCEL"), 0, 1);
            handle(service, m.loadIntent.apply(app, "any.playlist"));
            assertEquals(name, PlaylistStatus.CANCELLED_LOADING, m.status.apply(app));
            // The load's broadcasts are dropped unchecked; only its CANCELLED_LOADING status is
            // asserted.
            broadcasts.clear();

            m.setCurrent.accept(new Playlist(name, "Album"));
            // The cancel still holds for the later expand on this instance: it must broadcast only
            // ERROR and set CANCELLED_EXPANDING.
            handle(service, expandIntent(m, "any.playlist"));
            assertEquals(name, Arrays.asList("ERROR"), received(m));
            assertEquals(name, PlaylistStatus.CANCELLED_EXPANDING, m.status.apply(app));
        }
    }

    @Test
    public void loaderHonoursCancelAndFailsOnUnreadableFile() throws Exception {
        FileOutputStream out = app.openFileOutput("broken.playlist", Context.MODE_PRIVATE);
        // Writes a playlist file whose content the loader cannot parse.
        out.write("not json".getBytes("UTF-8"));
        out.close();
        // Used alone, the loader must mark the load failed and return no playlist.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "broken.playlist");
        assertTrue(loader.hasFailed());
        assertNull(loader.toPlaylist(app));
        for (Manager m : MANAGERS) {
            String name = m.type.getSimpleName();
            listen(m);
            handle(m, m.loadIntent.apply(app, "broken.playlist"));
            // last() is read before received(m), which clears the list; each manager must report
            // ERROR_LOADING, broadcast only PLAYLIST_NOT_LOADED and store ERROR_LOADING as its
            // status.
            assertEquals(name, "ERROR_LOADING", last().getStringExtra(EXTRA + "STATUS"));
            assertEquals(name, Arrays.asList("PLAYLIST_NOT_LOADED"), received(m));
            assertEquals(name, PlaylistStatus.ERROR_LOADING, m.status.apply(app));
        }

        // A loader built from a playlist writes good.playlist, so the cancelled loader below has a
        // readable file.
        Playlist.PlaylistLoader saver = new Playlist.PlaylistLoader(new Playlist("x", "X"));
        saver.save(app, "good.playlist");
        Playlist.PlaylistLoader cancelled = new Playlist.PlaylistLoader();
        // A loader already in CANCELLED state must report cancelled rather than failed and return
        // no playlist, while the saver still returns one.
        cancelled.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        cancelled.load(app, "good.playlist");
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.hasFailed());
        assertNull(cancelled.toPlaylist(app));
        assertNotNull(saver.toPlaylist(app));
    }
}
