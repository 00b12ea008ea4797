package org.fenvefen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.Gson;

import org.fenvefen.app.helper.DBHelper;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Sum;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.stub.BookServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Runs under Robolectric with the app pointed at the server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        BookServer.startForApp();
    }

    /** Each test has a new application and data folder, so the database helper starts anew; answers
     * given with answer() end with the test. */
    @After
    public void reset() throws Exception {
        ResponseCache.setDefault(null);
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Imports the bundled book list as the first start does. */
    public static DBManager importBooks() throws Exception {
        Sum sum = new Gson().fromJson(new InputStreamReader(app().getAssets().open("all"),
                StandardCharsets.UTF_8), Sum.class);
        DBManager dbManager = new DBManager(app());
        dbManager.addBooks(dbManager.openForWrite(), sum.books);
        return dbManager;
    }

    public static SQLiteDatabase db() {
        return new DBManager(app()).openForWrite();
    }

    /** Downloads a book through DownloadBookService and returns its result broadcast. */
    public static Intent downloadBook(int bookId) throws Exception {
        final int sent = shadowOf(app()).getBroadcastIntents().size();
        Robolectric.buildService(DownloadBookService.class, new Intent().putExtra("book_id", bookId))
                .create().startCommand(0, 1);
        waitFor(() -> shadowOf(app()).getBroadcastIntents().size() > sent);
        return shadowOf(app()).getBroadcastIntents().get(sent);
    }

    /**
     * Answers requests for the path from a response cache instead of the server, until
     * ResponseCache.setDefault(null).
     */
    public static void answer(final String path, final byte[] body) {
        answer(path, () -> new ByteArrayInputStream(body));
    }

    /** The same, with the body the supplier gives. */
    public static void answer(final String path, final java.util.function.Supplier<InputStream> body) {
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (!uri.getPath().equals(path)) {
                    return null;
                }
                return new CacheResponse() {
                    @Override
                    public Map<String, List<String>> getHeaders() {
                        return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
                    }

                    @Override
                    public InputStream getBody() {
                        return body.get();
                    }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
    }

    /** Runs the main looper until the condition holds: loaders, Volley and Glide work on threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the activity's window out on a 1080 x 1920 screen, so that lists make their rows. */
    public static void layout(Activity activity) {
        layout(activity, 1920);
    }

    public static void layout(Activity activity, int height) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /** With nothing to list, the screen shows its empty text, which leads to the book list. */
    public static void emptyTextLeadsToTheBookList(Activity activity) throws Exception {
        waitFor(() -> true);
        android.view.View empty = activity.findViewById(R.id.empty_text);
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, empty.getVisibility());
        empty.performClick();
        started(activity, org.fenvefen.app.activity.BookListActivity.class);
    }

    /** The activity that the given one started last, which must be of the given class. */
    public static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
