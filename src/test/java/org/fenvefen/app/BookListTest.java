/*
 * Drives the book list screen under Robolectric against the books the base class imports. It
 * checks that rows follow pinyin order and that per-row download buttons start the download
 * service, then show the broadcast result. It also checks that category and search text narrow the
 * list together and that the letter bar scrolls to a section. Separately it checks the adapter's
 * section-to-row mapping and what happens when no books are stored and the first fetch fails. Most
 * checks go through open(), which waits for the asynchronous load and lays the rows out before any
 * child view is read.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.activity.BookListActivity;
import org.fenvefen.app.adapter.BookListAdapter;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.loader.BookListLoader;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.app.widget.DownloadButton;
import org.fenvefen.app.widget.IndexListScroller;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.ResponseCache;
import java.util.ArrayList;
import java.util.List;

public class BookListTest extends AppTestBase {

    /**
     * Collects the adapter's titles in row order, so the whole ordering can be compared against
     * one expected list.
     */
    private static List<String> titles(BookListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).title);
        }
        return titles;
    }

    /**
     * Books are imported before the activity is built, so the screen's load finds them. The wait
     * is needed because the adapter fills after setup returns. The layout pass afterwards turns
     * adapter items into child views that getChildAt can return.
     */
    private static BookListActivity open(Intent intent) throws Exception {
        importBooks();
        final BookListActivity activity = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.bookList_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        layout(activity);
        return activity;
    }

    /**
     * ListView children are only the visible rows, headers included, so the adapter position is
     * shifted by the header count and by the first visible position. For example, position 3 with
     * one header and the list at its top gives child 4.
     */
    private static DownloadButton downloadButton(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition())
                .findViewById(R.id.booklist_row_download);
    }

    @Test
    public void listsBooksByPinyinDownloadsAndOpensThem() throws Exception {
        BookListActivity activity = open(new Intent());
        ListView list = activity.findViewById(R.id.bookList_list);
        BookListAdapter adapter = (BookListAdapter) list.getAdapter();
        // Pinyin order is fu, huang, jin, shang, shen, xiao, zhen. The clicks below rely on it:
        // row 3 is 伤寒论 and row 2 is 金匮要略.
        assertEquals(java.util.Arrays.asList("傅青主女科", "黄帝内经素问", "金匮要略", "伤寒论", "神农本草经",
                "小儿药证直诀", "针灸甲乙经"), titles(adapter));

        // The download button starts the service, shows progress, then the broadcast result.
        downloadButton(list, 3).performClick();
        // The click does not download in place; it starts the service with the row's book id, 2
        // for 伤寒论.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadBookService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getIntExtra("book_id", -1));
        // The button state is read only after a fresh layout, since the row is rebound to show its
        // new state.
        layout(activity);
        assertEquals(DownloadButton.State.PROGRESS, downloadButton(list, 3).getState());
        // Result 0 reports success for book 2, and result 1 below reports failure for book 3,
        // matching the later COMPLETE and ERROR checks.
        activity.sendBroadcast(new Intent("service_receiver").putExtra("result", 0).putExtra("book_id", 2)
                .putExtra("book_title", "伤寒论"));
        downloadButton(list, 2).performClick();
        activity.sendBroadcast(new Intent("service_receiver").putExtra("result", 1).putExtra("book_id", 3)
                .putExtra("book_title", "金匮要略"));
        // The condition holds at once, so this only passes once through the base class's wait step
        // before the rows are laid out again and read.
        waitFor(() -> true);
        layout(activity);
        assertEquals(DownloadButton.State.COMPLETE, downloadButton(list, 3).getState());
        assertEquals(DownloadButton.State.ERROR, downloadButton(list, 2).getState());

        // The click passes list position 5 together with the id of adapter item 4, 神农本草经, and the
        // screen opens that book by its id 1.
        list.performItemClick(list.getChildAt(5), 5, list.getAdapter().getItemId(4));
        assertEquals(1, started(activity, BookActivity.class).getIntExtra("book_id", -1));
    }

    @Test
    public void categoryAndSearchTextFilterTogether() throws Exception {
        // Among the imported books, category 8 holds only 伤寒论, so one row is expected before any
        // text is typed.
        BookListActivity activity = open(new Intent().putExtra("cat_id", 8));
        final BookListAdapter adapter = (BookListAdapter) ((ListView) activity.findViewById(R.id.bookList_list)).getAdapter();
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("伤寒论", adapter.getItem(0).title);

        Spinner spinner = activity.getToolbar().findViewById(R.id.booklist_spinner);
        MenuItem search = activity.getToolbar().getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // The query is matched against pinyin, so "shang" keeps 伤寒论.
        searchView.setQuery("shang", false);
        waitFor(() -> adapter.getCount() == 1);
        // The category stays in front of the text: 神农本草经 is not in this category.
        searchView.setQuery("shen", false);
        waitFor(() -> adapter.getCount() == 0);

        // Collapsing the search clears its text as well. The count of 7 after the spinner goes
        // back to its first entry only holds if "shen" no longer filters.
        search.collapseActionView();
        spinner.setSelection(0);
        waitFor(() -> adapter.getCount() == 7);
        search.expandActionView();
        searchView.setQuery("shen", false);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("神农本草经", adapter.getItem(0).title);
        // Four rows are expected: 黄帝内经素问, 金匮要略, 神农本草经 and 针灸甲乙经, whose pinyin all contain "jing".
        searchView.setQuery("jing", false);
        waitFor(() -> adapter.getCount() == 4);
    }

    @Test
    public void letterBarJumpsToTheLetterAndShowsIt() throws Exception {
        BookListActivity activity = open(new Intent());
        ListView list = activity.findViewById(R.id.bookList_list);
        IndexListScroller scroller = activity.findViewById(R.id.bookList_scroller);
        View section = activity.findViewById(R.id.bookList_section);
        // A short screen, so that the list scrolls.
        layout(activity, 400);
        // Sections F, H, J, S, X, Z: the fourth is S, whose first book is the fourth row.
        float y = scroller.getHeight() * 3.5f / 6;
        // y is the middle of the fourth of six equal bands; with a scroller 600 pixels tall it is
        // 350, between 300 and 400.
        long now = SystemClock.uptimeMillis();
        // Touching down shows the section letter at once and jumps the list. The second layout
        // lets the list apply its new position before the first visible row is read.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals("S", ((android.widget.TextView) section).getText().toString());
        layout(activity, 400);
        // 伤寒论, the first book under S, is adapter row 3, so the first visible list position is 3
        // plus the header views.
        assertEquals(3 + list.getHeaderViewsCount(), list.getFirstVisiblePosition());
        // Lifting the finger hides the section letter again.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, section.getVisibility());
    }

    /** A missing letter falls back to the nearest earlier one that has books. */
    @Test
    public void sectionPositionsComeFromPinyin() {
        // Section 0 gives row 0, section 2 gives baizhu's row 1 and section 4 gives Danshen's row
        // 2. Section 3 has no book and takes row 1 from the section before it. Section 26 lies
        // past every stored letter and takes the last row, 2.
        BookListAdapter adapter = new BookListAdapter(app());
        List<Book> books = new ArrayList<>();
        books.add(new Book(1, 1, "阿胶", "ajiao", 1));
        books.add(new Book(1, 2, "白术", "baizhu", 1));
        books.add(new Book(1, 3, "丹参", "Danshen", 1));
        adapter.setData(books);
        assertEquals(0, adapter.getPositionForSection(0));
        assertEquals(1, adapter.getPositionForSection(2));
        assertEquals(1, adapter.getPositionForSection(3));
        assertEquals(2, adapter.getPositionForSection(4));
        assertTrue(adapter.getPositionForSection(26) == 2);
    }

    /** With no books stored, the list is fetched: when the network drops, the list shows empty and
     * the next load fetches it; a database handle the caller gives stays open. */
    @Test
    public void theBookListIsFetchedWhenNoneIsStored() throws Exception {
        // Any request for the full book list gets a stream that fails on its first read, so the
        // first load ends in a network error.
        answer("/ch/all", () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        ActivityController<BookListActivity> controller = Robolectric.buildActivity(BookListActivity.class).create();
        final ListView list = controller.get().findViewById(R.id.bookList_list);
        final boolean[] delivered = {false};
        // The observer is registered before start so that the first delivery is seen even though
        // it carries no rows. Waiting on the count alone could not tell an empty result from one
        // not yet delivered.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                delivered[0] = true;
            }
        });
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> delivered[0]);
        // The failed fetch is delivered as an empty list.
        assertEquals(0, list.getAdapter().getCount());

        // With the default ResponseCache cleared, the loader below is called directly on the test
        // thread, outside any activity, with the database handle the test owns.
        ResponseCache.setDefault(null);
        SQLiteDatabase db = db();
        DBManager dbManager = new DBManager(app());
        // The server's three books.
        assertEquals(3, new BookListLoader(app(), dbManager, db, null).loadInBackground().size());
        // The fetched books are also stored: the count read through the same handle matches the
        // three returned.
        assertEquals(3, dbManager.numberBooks(db));
    }
}
