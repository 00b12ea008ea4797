/*
 * Downloads a book's zip archive and unpacks it into the app-private books/<id> folder, one
 * request at a time on the IntentService worker thread. onHandleIntent drives the whole path:
 * fetch and extract, read the title through DBManager, and mark the book downloaded only on
 * success. It then logs an analytics event and broadcasts the outcome. Receivers filter on
 * ACTION_DOWNLOAD and read result, book_id and book_title.
 */
package org.fenvefen.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.utils.ServerUtils;

public class DownloadBookService extends IntentService {
    public static final String ACTION_DOWNLOAD = "service_receiver";
    public static final int ACTION_DOWNLOAD_OK = 0;
    public static final int ACTION_DOWNLOAD_FAILED = 1;
    public static final String DOWNLOAD_FOLDER_NAME = "books";

    public DownloadBookService() {
        super("DownloadBook");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing or non-positive id ends the request with no broadcast, so receivers hear
        // nothing for it.
        int bookId = intent.getIntExtra("book_id", -1);
        if (bookId < 1)
            return;
        String url = ServerUtils.getBookZipUrl(bookId);
        File dataDir = getDir(DOWNLOAD_FOLDER_NAME, MODE_PRIVATE);
        File bookDir = new File(dataDir, Integer.toString(bookId));
        // mkdir creates only this last level, because getDir has already made the books folder.
        if (!bookDir.exists())
            bookDir.mkdir();

        long st = System.currentTimeMillis();

        // This is set only after every entry is read without an IOException. A failure midway
        // leaves the files already written in place, but the book stays unmarked.
        boolean isOk = false;
        {
            byte[] buf = new byte[2048];
            FileOutputStream fos = null;
            ZipInputStream zin = null;
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                InputStream is = conn.getInputStream();
                zin = new ZipInputStream(is);

                ZipEntry e;
                // Each entry's bytes are copied in 2 KB reads. read returns -1 at the end of the
                // current entry, which ends the inner loop.
                while ((e = zin.getNextEntry()) != null) {
                    File of = new File(bookDir, e.getName());
                    // skip entries that would be written outside the book folder
                    if (!of.getCanonicalPath().startsWith(bookDir.getCanonicalPath() + File.separator))
                        continue;
                    try {
                        fos = new FileOutputStream(of);
                        int len;
                        while ((len = zin.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    } finally {
                        if (fos != null)
                            fos.close();
                        // Closing the entry in finally moves the stream past any unread bytes,
                        // even when writing fails.
                        zin.closeEntry();
                    }
                }

                isOk = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zin != null)
                        zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // save state
        String title = null;
        // The title is read whether or not the download worked, so the analytics event and the
        // broadcast can name the book either way.
        DBManager dbManager = new DBManager(this);
        {
            SQLiteDatabase db = dbManager.openForRead();
            {
                Book b = dbManager.getBook(db, bookId);
                title = b.title;
            }
            dbManager.closeDatabase(db);
        }
        // Only a complete extraction marks the book as downloaded.
        if (isOk) {
            SQLiteDatabase db = dbManager.openForWrite();
            dbManager.setBookDownload(db, bookId);
            db.close();
        }

        // The duration covers the download, the extraction and the database read. It is cut to
        // whole seconds, so 2599 ms is logged as 2.
        long dur = System.currentTimeMillis() - st;
        int result = isOk ? ACTION_DOWNLOAD_OK : ACTION_DOWNLOAD_FAILED;
        mobOnDownloadEventValue(result, bookId, title, (int)(dur / 1000));
        broadcast(result, bookId, title);
    }

    /**
     * Reports the duration as the event's numeric value, whereas mobOnDownloadEvent sends it as a
     * string attribute.
     */
    private void mobOnDownloadEventValue(int result, int bookId, String title, int dur) {
        Map<String,String> data = new HashMap<>();
        data.put("id", String.valueOf(bookId));
        data.put("title", title);
        data.put("result", result == ACTION_DOWNLOAD_OK ? "ok" : "error");
        MobclickAgent.onEventValue(this, "download_book", data, dur);
    }

    private void mobOnDownloadEvent(int result, int bookId, String title, int dur) {
        Map<String,String> data = new HashMap<>();
        data.put("id", String.valueOf(bookId));
        data.put("title", title);
        data.put("result", result == ACTION_DOWNLOAD_OK ? "ok" : "error");
        data.put("duration", String.valueOf(dur));
        MobclickAgent.onEvent(this, "download_book", data);
    }

    private void broadcast(int result, int bookId, String title) {
        Intent r = new Intent(ACTION_DOWNLOAD);
        r.putExtra("result", result);
        r.putExtra("book_id", bookId);
        r.putExtra("book_title", title);
        sendBroadcast(r);
    }
}
