/*
 * Builds server and website addresses from SERVER_ADDRESS and fetches text bodies over HTTP. The
 * download methods all go through downloadChapter, which appends a relative path to the /ch/ root
 * and re-encodes it, and download reads the response as UTF-8. getBookSumUri and getChapterUri
 * make those relative paths: getChapterUri(12, 34) gives '12/34', which is fetched from
 * SERVER_ADDRESS + '/ch/12/34'.
 */
package org.fenvefen.app.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.fenvefen.app.model.Book;
import org.fenvefen.app.model.Sum;

public class ServerUtils {
    private ServerUtils() {
    }

    /**
     * The system property "zybd.server" points the app at another server, such as the one in
     * stubs/.
     */
    public static final String SERVER_ADDRESS = System.getProperty("zybd.server", "https://api.tcmsearch.example");
    public static final String SERVER_CHARSET = "UTF8";

    public static String getBookUrl(int bookId) {
        // Uses chapter slot 0, the same path shape as getChapterUrl(bookId, 0).
        return String.format("%s/ch/%d/0", SERVER_ADDRESS, bookId);
    }

    public static String getBookSumUri(int bookId) {
        return String.format("%d/0", bookId);
    }

    public static String getBookZipUrl(int bookId) {
        return String.format("%s/zip/%d.zip", SERVER_ADDRESS, bookId);
    }

    public static String getBookCoverUrl(int bookId) {
        // The cover image sits in the book's /ch folder and is named after the id, so book 7 gives
        // /ch/7/7.jpg.
        return String.format("%s/ch/%d/%d.jpg", SERVER_ADDRESS, bookId, bookId);
    }

    public static String getWeixinQrcodeUrl() {
        return String.format("%s/misc/wechat.png", SERVER_ADDRESS);
    }

    public static String getChapterUrl(int bookId, int chapterId) {
        return String.format("%s/ch/%d/%d", SERVER_ADDRESS, bookId, chapterId);
    }

    public static String getChapterUri(int bookId, int chapterId) {
        return String.format("%d/%d", bookId, chapterId);
    }

    public static String getImageUrl(int bookId, String imgPath) {
        return String.format("%s/ch/%d/%s", SERVER_ADDRESS, bookId, imgPath);
    }

    public static String getBookUrlOnWebsite(int bookId) {
        return String.format("http://www.tcmlibrary.example/%d/", bookId);
    }

    public static String getChapterUrlOnWebsite(int bookId, int chapterId) {
        return String.format("http://www.tcmlibrary.example/%d/%d.htm", bookId, chapterId);
    }

    public static String downloadChapterOrBook(Context ctx, String uri) {
        return downloadChapter(ctx, uri);
    }

    public static String downloadChapter(Context ctx, String uri) {
        URL url = null;
        try {
            URL t = new URL(SERVER_ADDRESS + "/ch/" + uri);
            // Rebuilding through the multi-argument URI constructor percent-encodes characters
            // that a URI forbids, such as spaces in the path. A URL that fails to parse gives
            // null.
            url = new URI(t.getProtocol(), t.getUserInfo(), t.getHost(),
                    t.getPort(), t.getPath(), t.getQuery(), t.getRef()).toURL();
        } catch (MalformedURLException e) {
            return null;
        } catch (URISyntaxException e) {
            return null;
        }

        return download(url);
    }

    public static String downloadBook(Context ctx, String uri) {
        // same as downloadChapter
        return downloadChapter(ctx, uri);
    }

    public static String downloadBookLists(Context ctx) {
        return downloadChapter(ctx, "sum.json");
    }

    /**
     * Fetches the 'all' listing and keeps only the books array, dropping Sum.num.
     */
    public static Book[] downloadBookList(Context ctx) {
        String j = downloadChapter(ctx, "all");
        Sum sum = new Gson().fromJson(j, Sum.class);
        // Null when the download failed.
        return sum == null ? null : sum.books;
    }

    /**
     * Reads the whole body before returning. Any IOException, including the one HttpURLConnection
     * throws for an error status, yields null instead of a partial string.
     */
    private static String download(URL url) {
        String str = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len;
            try {
                while ((len = is.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
                str = baos.toString("UTF8");
            } finally {
                // Closing in finally releases the connection even when reading fails midway; the
                // failure then falls to the outer catch.
                is.close();
                conn.disconnect();
                baos.close();
            }

        } catch (IOException e) {
            /* NOOP */
        }

        return str;
    }

    /**
     * A prefix in the app's own scheme, the one TextLink puts in place of http, ready for the
     * query to be appended.
     */
    public static String getSearchUrl() {
        return "zybd://search.tcmsearch.example/s?q=";
    }
}
