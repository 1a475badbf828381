/*
 * Drives the launcher and the player activities through Robolectric as a user would. open starts
 * LauncherActivity, clicks the list entry for a player class, builds that player from the intent
 * the launcher started, and waits until four track cells show. Helpers then long-press a cell and
 * pick a dialog entry, or read the visible lines of the track-info dialog. ServiceHost makes
 * AudioCacheService bindable and records started services. Every controller is kept in opened so
 * that tearDown can pause, stop and destroy it.
 */
package com.ixtevia.DjDanceMonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.AudioServer;

/** The launcher and the players, driven as a user does, with the stub audio server running. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private AudioServer audioServer;
    private ServiceHost host;
    /**
     * Every activity controller a test opened, torn down in tearDown in the order added.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        audioServer = AudioServer.standard().start();
        host = new ServiceHost().bindable(AudioCacheService.class);
        // Every data source gets media info with a duration of 1000 ms and no preparation delay,
        // so the shadow player can prepare any track url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        host.close();
        audioServer.stop();
    }

    /** Starts the launcher, chooses the player and returns it once its tracks show. */
    <T extends Audioplayer> T open(Class<T> player) throws Exception {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        opened.add(launcher);
        ListView list = (ListView) launcher.get().findViewById(R.id.players);
        // The list position is the player class's index in LauncherActivity.PLAYERS, so the list
        // must show the players in that order.
        int position = java.util.Arrays.asList(LauncherActivity.PLAYERS).indexOf(player);
        list.performItemClick(null, position, position);
        // The click only records the started intent; the player is built here from that intent,
        // which must name the requested class.
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(player.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(player, intent).setup();
        opened.add(controller);
        // The grid fills after setup returns, so open polls until it has four children.
        host.runUntil(() -> grid(controller.get()).getChildCount() == 4);
        return controller.get();
    }

    static RecyclerView grid(Audioplayer player) {
        return (RecyclerView) player.findViewById(R.id.tracks);
    }

    static String cellText(Audioplayer player, int index) {
        return ((TextView) grid(player).getChildAt(index)).getText().toString();
    }

    /** Long-presses a track and chooses an entry of its menu. */
    static void choose(Audioplayer player, int track, String entry) {
        grid(player).getChildAt(track).performLongClick();
        // The long press must have shown an AlertDialog; entries are matched by their list text,
        // and a missing entry fails the test.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (entry.equals(menu.getListView().getItemAtPosition(i))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(entry + " not in the menu");
    }

    /** The track-info dialog's lines, once it shows. */
    List<String> trackInfo(Audioplayer player, int track) throws Exception {
        choose(player, track, "Track info");
        // The menu dialog from choose comes first, so this waits until the latest dialog holds the
        // info views and is showing.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.info_title) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> lines = new ArrayList<String>();
        for (int id : new int[] {R.id.info_title, R.id.info_artist, R.id.info_album, R.id.info_year, R.id.info_genre,
                R.id.info_comment, R.id.info_detail}) {
            TextView view = (TextView) dialog.findViewById(id);
            // Hidden rows are skipped, so the list holds only the lines shown; the tagged track's
            // expected list has no year line.
            if (view.getVisibility() == android.view.View.VISIBLE) lines.add(view.getText().toString());
        }
        return lines;
    }

    @Test
    public void launcherListsPlayersAndShowsExpandedThenSavedTracks() throws Exception {
        Audioplayer player = open(AudioplayerActivity.class);
        assertEquals("Monkey Dance", cellText(player, 0));
        assertEquals("Live Stream", cellText(player, 3));
        // The first open must have written a playlist file named after the activity class.
        assertTrue(host.app.getFileStreamPath("AudioplayerActivity.playlist").exists());

        // Clearing the manager's in-memory playlist makes the second open rely on the saved file,
        // so it must start no EXPAND action.
        Audioplayer_1576900062_06e2df1724_PlaylistManager.setCurrentPlaylist(null);
        int started = host.started.size();
        Audioplayer again = open(AudioplayerActivity.class);
        assertEquals("Jungle Beat", cellText(again, 1));
        // Only services started during the second open are checked.
        for (Intent intent : host.started.subList(started, host.started.size())) {
            assertFalse(String.valueOf(intent.getAction()).endsWith("action.EXPAND"));
        }
    }

    @Test
    public void trackInfoShowsTagUntaggedStreamAndFailure() throws Exception {
        Audioplayer player = open(Audioplayer_1576900258_64f54a0b0a.class);
        String url = "http://localhost:" + AudioServer.port() + "/monkey_dance.mp3";
        assertEquals(java.util.Arrays.asList("Monkey Dance", "Artist: DJ Dance Monkey", "Album: Jungle Nights",
                "Genre: Dance", "Comment: ", url), trackInfo(player, 0));
        assertEquals("Artist: ", trackInfo(player, 2).get(1));
        // The live stream has no tags, so every tag line is its bare label and the last line is
        // the stream url.
        assertEquals(java.util.Arrays.asList("Live Stream", "Artist: ", "Album: ", "Genre: ", "Comment: ",
                "http://localhost:" + AudioServer.port() + "/live"), trackInfo(player, 3));

        // With the server stopped, info for track 1 cannot be fetched and the
        // unable_to_get_track_info toast must show; the server is restarted so tearDown can stop
        // it.
        audioServer.stop();
        choose(player, 1, "Track info");
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        audioServer = AudioServer.standard().start();
    }

    @Test
    public void leavingWhileLoadingCancelsTheLoad() throws Exception {
        // The activity is destroyed right after setup, and the started services must include both
        // LOAD and CANCEL on the manager's prefix.
        Robolectric.buildActivity(AudioplayerActivity.class).setup().pause().stop().destroy();
        List<String> actions = new ArrayList<String>();
        // Each call to getNextStartedService removes the intent it returns, so the loop drains the
        // queue.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) actions.add(intent.getAction());
        String prefix = Audioplayer_1576900062_06e2df1724_PlaylistManager.getActionPrefix();
        assertTrue(actions.toString(), actions.contains(prefix + "action.LOAD"));
        assertTrue(actions.toString(), actions.contains(prefix + "action.CANCEL"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyPlayerShowsTaggedTrackInfoThroughItsOwnClasses() throws Exception {
        for (Class<?> type : LauncherActivity.PLAYERS) {
            // Audioplayer_1576901466_63fac79e7f is left out of this check.
            if (type == Audioplayer_1576901466_63fac79e7f.class) continue;
            List<String> lines = trackInfo(open((Class<? extends Audioplayer>) type), 0);
            assertEquals(type.getName(), "Monkey Dance", lines.get(0));
            assertTrue(type.getName() + lines, lines.contains("Artist: DJ Dance Monkey"));
            assertTrue(type.getName() + lines, lines.contains("Album: Jungle Nights"));
        }
    }

    @Test
    public void tapDownloadsAndPlaysThenDeleteRemovesDownload() throws Exception {
        Audioplayer player = open(AudioplayerActivity.class);
        String url = "http://localhost:" + AudioServer.port() + "/jungle_beat.mp3";
        grid(player).getChildAt(1).performClick();
        // Playback is polled on the AudioService instance, because the click first downloads the
        // track and only then plays it.
        host.runUntil(() -> host.service(AudioService.class).player != null && host.service(AudioService.class).player.isPlaying());
        File file = new File(player.mCache.getItemPath(url));
        assertTrue(file.exists());

        choose(player, 1, "Delete download");
        host.runUntil(() -> !file.exists());
        // Either the cache no longer reports an item file, or the path it gives no longer exists.
        assertFalse(player.mCache.hasItemFile(url) && new File(player.mCache.getItemPath(url)).exists());
        // With the download gone, the track's menu must shrink to a single entry.
        grid(player).getChildAt(1).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("the menu offers Track info alone, not Delete download", 1, menu.getCount());
    }
}
