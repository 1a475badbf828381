/*
 * Checks how ColumnGridLayoutManager chooses its span count. showGrid places a RecyclerView of a
 * given pixel width in a fresh activity on a 360x640 dp xxhdpi portrait screen and idles the main
 * looper so layout runs; the tests then read the span count back. A width of 0, and landscape at
 * any width, both keep the 2 passed to the constructor.
 */
package com.ixtevia.DjDanceMonkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class ColumnGridLayoutManagerTest {

    private RecyclerView showGrid(int widthPx) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(recyclerView, new FrameLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(frame);
        // Idling the main looper runs the pending measure and layout, so the span count read
        // afterwards reflects widthPx.
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView;
    }

    private static int spanCount(RecyclerView recyclerView) {
        return ((ColumnGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
    }

    @Test
    public void portraitKeepsDefaultUntilWidthIsKnownThenPicksClosestCellWidth() {
        RecyclerView recyclerView = showGrid(0);
        assertEquals(2, spanCount(recyclerView));

        // Screen height 1920 / 2 columns = 960; a 3000 px row is closest with 3 columns (1000).
        recyclerView.getLayoutParams().width = 3000;
        // Changing the width alone does not lay the view out again; requestLayout and another idle
        // are needed before the span count changes.
        recyclerView.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, spanCount(recyclerView));
    }

    @Test
    public void landscapeKeepsDefault() {
        // The qualifiers switch to landscape before showGrid builds its activity, so the grid is
        // laid out in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(2, spanCount(showGrid(3000)));
    }
}
