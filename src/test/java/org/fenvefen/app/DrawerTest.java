/*
 * Robolectric tests of the navigation drawer that the app's screens share. Each row either starts
 * its screen or opens a `WebViewActivity` page. The two theme rows save a preference and recreate
 * the activity. The menu key opens and closes the drawer. The helpers `primaryColor`, `slide` and
 * `pressMenuKey` read the theme colour in effect, move the paused main looper's clock while
 * drawing, and send a key press as the system does.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.fenvefen.app.activity.BookListActivity;
import org.fenvefen.app.activity.BookmarkActivity;
import org.fenvefen.app.activity.DownloadActivity;
import org.fenvefen.app.activity.HistoryActivity;
import org.fenvefen.app.activity.MainActivity;
import org.fenvefen.app.activity.SupportActivity;
import org.fenvefen.app.activity.WebViewActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class DrawerTest extends AppTestBase {

    @Test
    public void rowsOpenTheirScreensAndPages() throws Exception {
        // `HistoryActivity` is the host, so its own row, `drawer_history`, can be checked to start
        // nothing while the other rows still lead elsewhere.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // `rows` and `screens` are paired by index, so reordering one array means reordering the
        // other the same way.
        int[] rows = {R.id.drawer_home, R.id.drawer_bookmark, R.id.drawer_downloaded, R.id.drawer_all,
                R.id.drawer_support};
        Class<?>[] screens = {MainActivity.class, BookmarkActivity.class, DownloadActivity.class,
                BookListActivity.class, SupportActivity.class};
        for (int i = 0; i < rows.length; i++) {
            history.findViewById(rows[i]).performClick();
            started(history, screens[i]);
        }
        // The screen itself is not started again.
        history.findViewById(R.id.drawer_history).performClick();
        assertEquals(null, shadowOf(history).getNextStartedActivity());

        int[] pages = {R.id.drawer_site, R.id.drawer_search, R.id.drawer_video};
        // These addresses use the zybd scheme, which `WebViewActivity` turns into http when it
        // loads them, as `LinkPagesTest` shows.
        String[] addresses = {"zybd://site.example/TCM/", "zybd://search.example/", "zybd://site.example/video/"};
        for (int i = 0; i < pages.length; i++) {
            history.findViewById(pages[i]).performClick();
            assertEquals(addresses[i], started(history, WebViewActivity.class).getDataString());
        }
    }

    /**
     * Passing true to `resolveAttribute` follows references, so `value.data` holds the colour
     * itself rather than the id of a colour resource. It is the colour of the theme the activity
     * runs with, which is what changes after a recreate.
     */
    private static int primaryColor(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themeSwitchIsSavedAndAppliedOnRecreate() throws Exception {
        // The controller is kept because the theme switch replaces the activity:
        // `controller.get()` then returns the new instance, and the check on the next lines that
        // `light != dark` proves a recreate happened.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity light = controller.get();
        // In the light theme only the dark-theme row shows; the dark theme reverses this, as
        // checked further down.
        assertEquals(View.GONE, light.findViewById(R.id.drawer_light_theme).getVisibility());

        light.findViewById(R.id.drawer_dark_theme).performClick();
        // Idling runs the work the click queued on the main looper, so the recreated activity
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity dark = controller.get();
        assertTrue(light != dark);
        assertTrue(dark.isDarkTheme());
        // The default is false, so this passes only if the click actually wrote true under
        // `dark_theme` in `MyPrefsFile`.
        assertTrue(app().getSharedPreferences("MyPrefsFile", 0).getBoolean("dark_theme", false));
        assertEquals(dark.getResources().getColor(R.color.primary_dark, null), primaryColor(dark));
        assertEquals(View.GONE, dark.findViewById(R.id.drawer_dark_theme).getVisibility());
        assertEquals(View.VISIBLE, dark.findViewById(R.id.drawer_light_theme).getVisibility());

        dark.findViewById(R.id.drawer_light_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isDarkTheme());
        // The old light instance's resources are used only to look up the `primary` colour to
        // expect.
        assertEquals(light.getResources().getColor(R.color.primary, null), primaryColor(controller.get()));
    }

    /** The drawer slides while it is drawn, so it is drawn as time passes. */
    private static void slide(MainActivity main) {
        // The decor view needs a canvas to draw on; a 1080×1920 bitmap gives it one.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // There are 20 steps of 50 ms, so one second of looper time passes. A draw follows each
        // step, which lets the slide run to its end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A press as the system sends it: a down and an up event. */
    private static void pressMenuKey(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void menuKeyOpensAndClosesTheDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The first press opens the drawer; the second closes it again.
        pressMenuKey(main);
        slide(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        pressMenuKey(main);
        slide(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
