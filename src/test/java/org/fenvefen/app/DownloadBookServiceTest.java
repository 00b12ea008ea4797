/*
 * Runs DownloadBookService through the base class's downloadBook. It checks the result broadcast,
 * the files unpacked under the app's books folder and the downloaded flag in the database. The
 * cases are a good fetch, a missing zip, and a zip whose entry names point outside the book's
 * folder.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.fenvefen.app.helper.DBManager;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadBookServiceTest extends AppTestBase {

    /**
     * Each book unpacks into a folder named by its id inside the app's private books directory.
     */
    private static File bookDir(int bookId) {
        return new File(app().getDir("books", 0), Integer.toString(bookId));
    }

    @Test
    public void downloadUnpacksTheZipMarksTheBookAndBroadcasts() throws Exception {
        DBManager dbManager = importBooks();
        Intent result = downloadBook(1);
        assertEquals("service_receiver", result.getAction());
        // Result 0 means success, and the title is sent along with the id.
        assertEquals(0, result.getIntExtra("result", -1));
        assertEquals(1, result.getIntExtra("book_id", -1));
        assertEquals("神农本草经", result.getStringExtra("book_title"));
        for (String name : new String[] {"0", "1", "2", "3", "herb.png", "root.png"}) {
            assertTrue(name, new File(bookDir(1), name).isFile());
        }
        assertTrue(dbManager.queryIfBookDownloaded(db(), 1));
    }

    @Test
    public void failedFetchBroadcastsFailureAndLeavesTheBookNotDownloaded() throws Exception {
        DBManager dbManager = importBooks();
        // The server has no zip of book 4.
        Intent result = downloadBook(4);
        assertEquals(1, result.getIntExtra("result", -1));
        // A failure still carries the book's title alongside result 1.
        assertEquals("黄帝内经素问", result.getStringExtra("book_title"));
        assertFalse(dbManager.queryIfBookDownloaded(db(), 4));
    }

    @Test
    public void entriesThatWouldLandOutsideTheBookFolderAreSkipped() throws Exception {
        importBooks();
        // Builds a zip in memory with two small entries: one whose name climbs out of the folder
        // and one plain chapter file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"../evil", "0"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("{}".getBytes());
                zip.closeEntry();
            }
        }
        // The zip of book 5 is answered here instead of by the server.
        answer("/zip/5.zip", bytes.toByteArray());
        // The skipped entry does not fail the download: the result is still 0 and the plain entry
        // is written.
        assertEquals(0, downloadBook(5).getIntExtra("result", -1));
        assertTrue(new File(bookDir(5), "0").isFile());
        // Resolved from inside books/5, the name ../evil would land at books/evil, so that is
        // where the check looks.
        assertFalse(new File(app().getDir("books", 0), "evil").exists());
    }
}
