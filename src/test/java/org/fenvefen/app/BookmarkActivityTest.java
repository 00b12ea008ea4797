/*
 * Exercises the bookmark screen, where chapters bookmarked through DBManager are grouped under one
 * sticky header per book. The first test seeds three bookmarks over two books and waits for the
 * asynchronous list. It then drives header collapse, the header's open-book button, a chapter row
 * and the search box. Results are read from the started intents and the adapter's header ids. The
 * second test hands the empty screen to the base class's shared check.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.activity.BookmarkActivity;
import org.fenvefen.app.activity.ChapterActivity;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.ChapSimAbs;
import org.junit.Test;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BookmarkActivityTest extends AppTestBase {

    /**
     * Fills only the chapter fields the bookmark screen shows and searches, id, title and pinyin,
     * and stores them through the shared database handle.
     */
    private static void bookmark(DBManager dbManager, int bookId, int chapId, String title, String pinyin) {
        ChapSimAbs chap = new ChapSimAbs();
        chap.chapId = chapId;
        chap.chapTitle = title;
        chap.chapPinyin = pinyin;
        dbManager.addChapterToBookmark(db(), bookId, chap);
    }

    private static StickyListHeadersAdapter adapter(ExpandableStickyListHeadersListView list) {
        return list.getAdapter();
    }

    /** The first view in the tree with the given id whose visibility is as given. */
    private static View find(View view, int id, int visibility) {
        // Checks the view itself before its children and returns at the first hit, so the search
        // is depth-first in child order. The visibility filter skips views with the same id that
        // are not shown.
        if (view.getId() == id && view.getVisibility() == visibility) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, visibility);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void groupsBookmarksUnderTheirBooksAndOpensThem() throws Exception {
        DBManager dbManager = importBooks();
        bookmark(dbManager, 1, 1, "序录", "xulu");
        bookmark(dbManager, 1, 2, "上品", "shangpin");
        bookmark(dbManager, 2, 1, "辨太阳病脉证并治上", "bian taiyangbing");
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        final ExpandableStickyListHeadersListView list = activity.findViewById(R.id.bookmark_list);
        // The adapter is set only after loading, so it may be null at first; a count of three
        // means all three bookmarks arrived.
        waitFor(() -> adapter(list) != null && adapter(list).getCount() == 3);
        layout(activity);
        ListAdapter rows = list.getWrappedList().getAdapter();
        // Header ids are book ids, so the first group is book 1, holding 序录 and 上品.
        long book1 = adapter(list).getHeaderId(0);
        assertEquals(1, book1);

        // The header of book 1 collapses and expands its two chapters.
        View header = find(list, R.id.bookmark_header_title, View.VISIBLE);
        ((View) header.getParent()).performClick();
        assertEquals(true, list.isHeaderCollapsed(book1));
        // The header is looked up afresh after a new layout instead of reusing the view clicked
        // before.
        layout(activity);
        ((View) find(list, R.id.bookmark_header_title, View.VISIBLE).getParent()).performClick();
        assertEquals(false, list.isHeaderCollapsed(book1));

        find(list, R.id.bookmark_header_go, View.VISIBLE).performClick();
        assertEquals(1, started(activity, BookActivity.class).getIntExtra("book_id", -1));
        // Row 1 of the wrapped list is 上品, the second chapter of book 1, so the chapter screen
        // opens with book 1 and chapter 2.
        list.getWrappedList().performItemClick(list.getWrappedList().getChildAt(1), 1, rows.getItemId(1));
        Intent chapter = started(activity, ChapterActivity.class);
        assertEquals(1, chapter.getIntExtra("book_id", -1));
        assertEquals(2, chapter.getIntExtra("chap_id", -1));

        // The search matches chapter titles and pinyin.
        MenuItem search = activity.getToolbar().getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("太阳", false);
        // 太阳 matches only the title of book 2's chapter, while xu matches the pinyin xulu of book
        // 1's first chapter.
        waitFor(() -> adapter(list).getCount() == 1);
        ((SearchView) search.getActionView()).setQuery("xu", false);
        waitFor(() -> adapter(list).getCount() == 1 && adapter(list).getHeaderId(0) == 1);
    }

    @Test
    public void withNoBookmarksTheEmptyTextLeadsToTheBookList() throws Exception {
        emptyTextLeadsToTheBookList(Robolectric.buildActivity(BookmarkActivity.class).setup().get());
    }
}
