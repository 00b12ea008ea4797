/*
 * Tests `SplashActivity` start-up. On first run it imports seven books in the background. After a
 * two-second delay it starts `MainActivity`, whose random shelf shows six imported titles. A
 * second splash does not import the books again, and a pause and resume does not stop home from
 * opening. `bookCount` polls the count and survives the import closing the database.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.fenvefen.app.activity.MainActivity;
import org.fenvefen.app.activity.SplashActivity;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartUpTest extends AppTestBase {

    /** -1 while the import closes the database under the count. */
    private static long bookCount() {
        try {
            return new DBManager(app()).numberBooks(db());
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Test
    public void firstRunImportsTheBooksAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A count of seven means the import has written every book.
        waitFor(() -> bookCount() == 7);
        // The sleep gives the import time to finish and post its result; the idle then runs that
        // result on the main thread.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The import is done, but home waits for the delay too.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Two seconds of looper time get past the splash delay, so home is started now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = started(splash, MainActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        final RecyclerView random = main.findViewById(R.id.random_book);
        waitFor(() -> random.getAdapter().getItemCount() == 6);
        // With 0 passed to `measure`, both specs are unspecified; the layout then gives the view
        // 1000×2000, enough for the adapter to create its child views.
        random.measure(0, 0);
        random.layout(0, 0, 1000, 2000);
        TextView first = (TextView) random.getChildAt(0);
        List<String> imported = new ArrayList<>();
        for (Book book : new DBManager(app()).listAllBooks(db(), 0)) {
            imported.add(book.title);
        }
        // The random book shown must be one of the imported titles, whichever one it is.
        assertTrue(imported.contains(first.getText().toString()));
    }

    @Test
    public void theImportRunsOnce() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> bookCount() == 7);
        // This second splash opens after the import is done. The count staying at seven shows no
        // second import added rows.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(7, bookCount());
    }

    @Test
    public void homeOpensWhenTheSplashIsLeftAndShownAgain() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> bookCount() == 7);
        // The splash is left for one second while its work waits; after resuming, home must still
        // open.
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        started(splash.get(), MainActivity.class);
    }
}
