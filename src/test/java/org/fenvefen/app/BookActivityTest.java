/*
 * Drives BookActivity under Robolectric with the bundled book list imported and the stub server
 * answering: header fields, the chapter list, the read button before and after history, bookmarks,
 * search, download, a stored copy and the failure text with its retry. Adapter counts are chapters
 * plus one, for the header row.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.activity.ChapterActivity;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.service.DownloadBookService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

public class BookActivityTest extends AppTestBase {

    private static ActivityController<BookActivity> controller(int bookId) {
        // setup() takes the activity through creation to a visible, resumed state.
        return Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("book_id", bookId)).setup();
    }

    private static BookActivity open(int bookId) {
        return controller(bookId).get();
    }

    private static String text(BookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chapter rows come after the header row. */
    private static View row(ListView list, int position) {
        // getChildAt counts laid-out children, so this needs layout() with the list scrolled to
        // the top; position 2 with one header is child 3.
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    @Test
    public void showsTheBookWithItsChaptersAndOpensTheReader() throws Exception {
        importBooks();
        ActivityController<BookActivity> controller = controller(1);
        final BookActivity activity = controller.get();
        final ListView list = activity.findViewById(R.id.book_list);
        // Waits for three chapters plus the header and for the cover image to load.
        waitFor(() -> list.getAdapter().getCount() == 3 + 1
                && ((ImageView) activity.findViewById(R.id.book_cover)).getDrawable() != null);
        assertEquals("神农本草经", text(activity, R.id.book_title));
        assertEquals("中医本草", text(activity, R.id.book_cat));
        assertEquals("3页", text(activity, R.id.book_num_chapter));
        assertEquals(View.GONE, activity.findViewById(R.id.book_progress).getVisibility());

        activity.findViewById(R.id.book_read).performClick();
        // With no history the read button starts chapter 1.
        assertEquals(1, started(activity, ChapterActivity.class).getIntExtra("chap_id", -1));
        layout(activity);
        assertEquals("中品", ((TextView) row(list, 2).findViewById(R.id.chapterList_row_title)).getText().toString());
        // The list position adds the header, so 2 + 1, and id 3 is the third chapter, which the
        // reader must be asked to open.
        list.performItemClick(row(list, 2), 2 + 1, 3);
        assertEquals(3, started(activity, ChapterActivity.class).getIntExtra("chap_id", -1));

        // After reading, the button continues at the last chapter read.
        new DBManager(activity).addHistory(db(), 1, "神农本草经", 2, "上品");
        controller.pause().resume();
        assertEquals("上次读到：2. 上品", text(activity, R.id.book_last_chapter));
        Button read = activity.findViewById(R.id.book_read);
        assertEquals("继续阅读", read.getText().toString());
        read.performClick();
        assertEquals(2, started(activity, ChapterActivity.class).getIntExtra("chap_id", -1));
    }

    @Test
    public void bookmarksSearchAndDownload() throws Exception {
        final DBManager dbManager = importBooks();
        final BookActivity activity = open(1);
        final ListView list = activity.findViewById(R.id.book_list);
        waitFor(() -> list.getAdapter().getCount() == 3 + 1);
        layout(activity);
        // Row 1 is chapter 2; two clicks must add and then remove its bookmark.
        View box = row(list, 1).findViewById(R.id.chapterList_row_bookmark);
        box.performClick();
        assertTrue(dbManager.isChapterMarked(db(), 1, 2));
        box.performClick();
        assertFalse(dbManager.isChapterMarked(db(), 1, 2));

        MenuItem search = activity.getToolbar().getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("中", false);
        // Each query must leave one chapter row plus the header; for the second, that row's id
        // must be 1.
        waitFor(() -> list.getAdapter().getCount() == 1 + 1);
        ((SearchView) search.getActionView()).setQuery("xu", false);
        waitFor(() -> list.getAdapter().getCount() == 1 + 1 && list.getAdapter().getItemId(1) == 1);

        Button download = activity.findViewById(R.id.book_download);
        download.performClick();
        assertEquals("正在下载", download.getText().toString());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadBookService.class.getName(), service.getComponent().getClassName());
        // downloadBook runs the service and returns its result broadcast, which the activity must
        // turn into the "已下载" label.
        activity.sendBroadcast(downloadBook(1));
        waitFor(() -> download.getText().toString().equals("已下载"));
    }

    @Test
    public void theDownloadedCopyIsReadWithoutTheServer() throws Exception {
        importBooks();
        // Book 5 is not on the server.
        File dir = new File(app().getDir("books", 0), "5");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "0"))) {
            writer.write("{\"id\": 5, \"chaps\": [{\"chap_id\": 1, \"chap_title\": \"卷一\"}, {\"chap_id\": 2, \"chap_title\": \"卷二\"}]}");
        }
        final ListView list = open(5).findViewById(R.id.book_list);
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
    }

    @Test
    public void failedOrEmptyAnswersShowTheRetryText() throws Exception {
        importBooks();
        // The server has no book 4.
        final BookActivity missing = open(4);
        final View failed = missing.findViewById(R.id.book_text_failed);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.book_progress).getVisibility());
        // The retry click must show progress and hide the failure text at once, then fail again.
        failed.performClick();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.book_progress).getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        waitFor(() -> failed.getVisibility() == View.VISIBLE);

        // An answer that parses to no book is a failure too.
        BookActivity book = open(3);
        // A null result is delivered directly to check that it shows the failure text.
        book.onLoadFinished(book.getSupportLoaderManager().getLoader(0), null);
        assertEquals(View.VISIBLE, book.findViewById(R.id.book_text_failed).getVisibility());
    }
}
