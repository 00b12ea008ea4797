/*
 * Tests the home screen of `MainActivity`. The shelves are filled from the bookmarks, downloads
 * and history in the database, plus six random books. The category and link grids, the header
 * buttons, the feedback address and the motto each start the activity or intent they lead to.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.activity.BookListActivity;
import org.fenvefen.app.activity.BookmarkActivity;
import org.fenvefen.app.activity.DownloadActivity;
import org.fenvefen.app.activity.HistoryActivity;
import org.fenvefen.app.activity.MainActivity;
import org.fenvefen.app.activity.SupportActivity;
import org.fenvefen.app.activity.XifenActivity;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.ChapSimAbs;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {


    @Test
    public void shelvesShowBookmarkedDownloadedAndReadBooksAndOpenThem() throws Exception {
        // Each shelf gets exactly one book: book 2 is bookmarked, book 3 downloaded and book 1
        // read. The random shelf shows six of the imported books.
        DBManager dbManager = importBooks();
        SQLiteDatabase db = db();
        ChapSimAbs chap = new ChapSimAbs();
        chap.chapId = 1;
        chap.chapTitle = "辨太阳病脉证并治上";
        dbManager.addChapterToBookmark(db, 2, chap);
        dbManager.setBookDownload(db, 3);
        dbManager.addHistory(db, 1, "神农本草经", 2, "上品");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView random = main.findViewById(R.id.random_book);
        final RecyclerView favorite = main.findViewById(R.id.favorite_book);
        final RecyclerView download = main.findViewById(R.id.download_book);
        final RecyclerView history = main.findViewById(R.id.history_book);
        // The adapters fill asynchronously, so the test waits until all four counts match before
        // it lays out the views.
        waitFor(() -> random.getAdapter().getItemCount() == 6 && favorite.getAdapter().getItemCount() == 1
                && download.getAdapter().getItemCount() == 1 && history.getAdapter().getItemCount() == 1);
        layout(main);

        assertEquals("伤寒论", ((TextView) favorite.getChildAt(0)).getText().toString());
        assertEquals("金匮要略", ((TextView) download.getChildAt(0)).getText().toString());
        assertEquals("神农本草经", ((TextView) history.getChildAt(0)).getText().toString());
        favorite.getChildAt(0).performClick();
        // The favourite shelf's only book is book 2, the bookmarked one, so its `BookActivity`
        // gets `book_id` 2.
        assertEquals(2, started(main, BookActivity.class).getIntExtra("book_id", -1));
    }

    @Test
    public void gridsButtonsFeedbackAndMottoOpenTheirTargets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView categories = main.findViewById(R.id.home_category);
        // Category position 3 gives `cat_id` 3, so for this entry the position and the id match.
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        assertEquals(3, started(main, BookListActivity.class).getIntExtra("cat_id", -1));

        GridView links = main.findViewById(R.id.home_grid_nav);
        // Item 1 of the link grid is the search page. It goes out as a plain `ACTION_VIEW` intent
        // with the zybd address.
        links.performItemClick(links.getChildAt(1), 1, 1);
        Intent link = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("zybd://search.example/", link.getDataString());

        // `buttons` and `screens` are paired by index. Both `header_cat` and `header_book` lead to
        // `BookListActivity`.
        int[] buttons = {R.id.go_support, R.id.go_xifen, R.id.header_cat, R.id.header_book,
                R.id.header_go_download, R.id.header_go_history, R.id.header_go_bookmark};
        Class<?>[] screens = {SupportActivity.class, XifenActivity.class, BookListActivity.class,
                BookListActivity.class, DownloadActivity.class, HistoryActivity.class, BookmarkActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            started(main, screens[i]);
        }

        // The feedback view is found by its tag, which is the mail address itself. The click
        // starts a chooser, and the mail intent sits in the chooser's `EXTRA_INTENT`.
        main.getWindow().getDecorView().findViewWithTag("feedback@tcmlibrary.example").performClick();
        Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@tcmlibrary.example", mail.getDataString());

        View motto = ((android.view.ViewGroup) main.findViewById(R.id.ad_main)).getChildAt(0);
        String text = ((TextView) motto.findViewById(R.id.ad_motto_text)).getText().toString();
        String source = ((TextView) motto.findViewById(R.id.ad_motto_source)).getText().toString();
        // Whichever motto is shown, its index in `mottoes` must find its source at the same index
        // in `mottoes_source`, so the two arrays must stay aligned. If the text is missing,
        // `indexOf` gives -1 and the lookup throws.
        int i = java.util.Arrays.asList(main.getResources().getStringArray(R.array.mottoes)).indexOf(text);
        assertEquals(main.getResources().getStringArray(R.array.mottoes_source)[i], source);
        motto.performClick();
        started(main, SupportActivity.class);
    }
}
