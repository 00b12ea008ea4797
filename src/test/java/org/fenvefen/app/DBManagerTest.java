/*
 * Checks DBManager's queries directly on the shared database. It covers limits on the shelf lists,
 * the pinyin order of all books and newest-first history. It also covers the book mark that
 * follows its chapter marks and one history row per book. Each test writes through the same handle
 * it reads, with books imported by the base class where the queries need them.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The queries behind the home shelves, bookmarks and history. */
public class DBManagerTest extends AppTestBase {

    /**
     * Reduces books to their ids so orders can be compared as one list.
     */
    private static List<Integer> ids(List<Book> books) {
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.id);
        }
        return ids;
    }

    @Test
    public void shelfQueriesKeepToTheirLimits() throws Exception {
        DBManager dbManager = new DBManager(app());
        SQLiteDatabase db = db();
        // Before any import the query returns null, not an empty list.
        assertNull(dbManager.listAllBooks(db, 6));
        importBooks();

        assertEquals(6, dbManager.listAllBooks(db, 6).size());
        // Without a limit, every book in pinyin order.
        assertEquals(java.util.Arrays.asList(7, 4, 3, 2, 1, 6, 5), ids(dbManager.listAllBooks(db, 0)));

        // Books 1 to 5 are marked, downloaded and read. The short sleep spaces out the history
        // writes so their order is defined for the newest-first check.
        for (int id = 1; id <= 5; id++) {
            dbManager.addBookToBookmark(db, id);
            dbManager.setBookDownload(db, id);
            dbManager.addHistory(db, id, "book " + id, 1, "chapter");
            Thread.sleep(5);
        }
        // One chapter object is reused, so only chapId differs between the bookmarks added.
        org.fenvefen.app.model.ChapSimAbs chap = new org.fenvefen.app.model.ChapSimAbs();
        for (int id = 1; id <= 5; id++) {
            chap.chapId = id;
            dbManager.addChapterToBookmark(db, id, chap);
        }
        // A book with two bookmarked chapters is one book on the shelf.
        chap.chapId = 9;
        dbManager.addChapterToBookmark(db, 1, chap);

        // Limit 4 caps the bookmark shelf while -1 lifts the cap. The download list also has a
        // form with no limit, and for history a limit of 0 returns all 5.
        assertEquals(4, dbManager.getBookmarkedBooks(db, 4).size());
        assertEquals(5, dbManager.getBookmarkedBooks(db, -1).size());
        assertEquals(4, dbManager.getDownloadBooks(db, 4).size());
        assertEquals(5, dbManager.getDownloadBooks(db).size());
        // History is newest first.
        assertEquals(java.util.Arrays.asList(5, 4, 3, 2), ids(dbManager.getHistoryBooks(db, 4)));
        assertEquals(5, dbManager.getHistoryBooks(db, 0).size());
    }

    @Test
    public void theBookmarkFlagStaysWhileAChapterOfTheBookIsMarked() throws Exception {
        DBManager dbManager = importBooks();
        SQLiteDatabase db = db();
        org.fenvefen.app.model.ChapSimAbs one = new org.fenvefen.app.model.ChapSimAbs();
        one.chapId = 1;
        org.fenvefen.app.model.ChapSimAbs two = new org.fenvefen.app.model.ChapSimAbs();
        two.chapId = 2;
        dbManager.addChapterToBookmark(db, 1, one);
        dbManager.addChapterToBookmark(db, 1, two);
        assertEquals(true, dbManager.isBookMarked(db, 1));
        // Removing one of two marked chapters keeps the book marked; only removing the last one
        // clears it.
        dbManager.delChapterFromBookmark(db, 1, one);
        assertEquals(true, dbManager.isBookMarked(db, 1));
        assertEquals(false, dbManager.isChapterMarked(db, 1, 1));
        dbManager.delChapterFromBookmark(db, 1, two);
        assertEquals(false, dbManager.isBookMarked(db, 1));
    }

    @Test
    public void historyKeepsOneRowPerBookAndUpdatesIt() throws Exception {
        DBManager dbManager = importBooks();
        SQLiteDatabase db = db();
        dbManager.addHistory(db, 1, "神农本草经", 1, "序录");
        // The second write for book 1 updates that row's chapter id and title, while the stored
        // book title stays the first one, not "renamed".
        dbManager.addHistory(db, 1, "renamed", 3, "中品");
        List<org.fenvefen.app.model.Chapter> history = dbManager.getAllHistory(db);
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).chapId);
        assertEquals("中品", history.get(0).chapTitle);
        assertEquals("神农本草经", history.get(0).bookTitle);
    }
}
