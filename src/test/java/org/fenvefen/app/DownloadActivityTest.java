/*
 * Drives the downloads screen with books 1 and 2 downloaded through the base class. The list waits
 * for its asynchronous load, the search box narrows it by pinyin and an empty query restores it. A
 * row click opens its book, and the row's button deletes the download.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.activity.DownloadActivity;
import org.fenvefen.app.helper.DBManager;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class DownloadActivityTest extends AppTestBase {

    @Test
    public void listsSearchesDeletesAndOpensDownloadedBooks() throws Exception {
        final DBManager dbManager = importBooks();
        downloadBook(1);
        downloadBook(2);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.download_list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        MenuItem search = activity.getToolbar().getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("shang", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((SearchView) search.getActionView()).setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 2);

        layout(activity);
        // Rows follow pinyin: 伤寒论 (2), then 神农本草经 (1).
        assertEquals("伤寒论", ((TextView) list.getChildAt(0).findViewById(R.id.download_row_title)).getText());
        // Row 1 is 神农本草经, so the book screen opens with id 1.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        assertEquals(1, started(activity, BookActivity.class).getIntExtra("book_id", -1));

        list.getChildAt(1).findViewById(R.id.download_row_btn).performClick();
        // The row leaves the adapter at once while the files go later, so the folder and the
        // database flag are checked only after waiting.
        assertEquals(1, list.getAdapter().getCount());
        final File bookDir = new File(activity.getDir("books", 0), "1");
        waitFor(() -> !bookDir.exists());
        assertFalse(dbManager.queryIfBookDownloaded(db(), 1));
    }

    @Test
    public void withNoDownloadsTheEmptyTextLeadsToTheBookList() throws Exception {
        emptyTextLeadsToTheBookList(Robolectric.buildActivity(DownloadActivity.class).setup().get());
    }
}
