/*
 * Drives the app through Robolectric to capture every screen: the launcher, then each entry of
 * LauncherActivity.PLAYERS in order, opened through a PlayerTest. For each screen it prints the
 * visible texts and writes a PNG named by its position, and for players that give a track info
 * listener it also opens the first track's info dialog and captures that.
 */
package com.ixtevia.DjDanceMonkey;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (mvn -B test -Dtest=AppStart): Robolectric hosts the app as Android would,
 * with the stub audio server running. Launches the launcher, opens each player, waits for its
 * tracks and shows a track's info; prints each screen's texts and writes its PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        PlayerTest user = new PlayerTest();
        // setUp runs before any activity is built, and tearDown in the finally block runs even
        // when a player fails.
        user.setUp();
        try {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            ListView list = (ListView) launcher.findViewById(R.id.players);
            System.out.println("== Launcher");
            for (int i = 0; i < list.getCount(); i++) System.out.println("  " + list.getItemAtPosition(i));
            save(launcher.getWindow().getDecorView(), "00-launcher");

            for (int i = 0; i < LauncherActivity.PLAYERS.length; i++) {
                @SuppressWarnings("unchecked")
                Class<? extends Audioplayer> type = (Class<? extends Audioplayer>) LauncherActivity.PLAYERS[i];
                Audioplayer player = user.open(type);
                System.out.println("== " + player.getTitle() + " (" + type.getSimpleName() + ")");
                for (int t = 0; t < PlayerTest.grid(player).getChildCount(); t++) {
                    System.out.println("  " + PlayerTest.cellText(player, t));
                }
                // Names sort in launch order: the first player is "01-AudioplayerActivity", after
                // the launcher's "00-launcher".
                String name = String.format("%02d-%s", i + 1, type.getSimpleName());
                save(player.getWindow().getDecorView(), name);
                // A blank AudioItem only probes whether this player supports track info; players
                // returning null skip the dialog step.
                if (player.newTrackInfoListener(new AudioItem("", "", "", "")) != null) {
                    List<String> info = user.trackInfo(player, 0);
                    System.out.println("  Track info: " + info);
                    // Takes the newest dialog Robolectric recorded and dismisses it after saving,
                    // so it does not linger into the next player.
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    save(dialog.getWindow().getDecorView(), name + "-info");
                    dialog.dismiss();
                }
            }
        } finally {
            user.tearDown();
        }
    }

    private void save(View view, String name) throws Exception {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screen " + file + "]");
    }
}
