package org.fenvefen.app.loader;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.fenvefen.app.model.Book;
import org.fenvefen.app.utils.BookRequest;
import org.fenvefen.app.utils.ServerUtils;
import org.fenvefen.app.utils.VolleySingleton;

/**
 * This loader is designed for load {@link Book} from file or the server.
 * If file doesn't exist on the local disk, request to the server,
 * if the server returned invalid response, or request failed,
 * this loader return null.
 */
public class BookLoader extends AbsLoader<Book> {

  /**
   * Seconds to block waiting for a server response. ChapterLoader uses the same value.
   */
  public static final int REQUEST_TIMEOUT = 10;

  private Context mContext;

  private Response.ErrorListener mErrorListener;

  private int mBookId = 0;

  public BookLoader(Context context, Bundle args, Response.ErrorListener listener) {
    super(context);
    mContext = context;
    mErrorListener = listener;
    // args must be non-null. A missing "book_id" reads as 0.
    mBookId = args.getInt("book_id");
  }

  @Override
  public Book load() {
    File basePath = mContext.getDir("books", Context.MODE_PRIVATE);

    Book book = null;
    // The local read is tried only when an entry named after the book id exists in the "books"
    // dir. The file parsed is at getBookSumUri's path relative to that dir.
    if (new File(basePath, Integer.toString(mBookId)).exists()) {
      // File of this book is exist in local disk

      Gson gson = new Gson();
      try {
        BufferedReader reader = new BufferedReader(new FileReader(
            new File(basePath, ServerUtils.getBookSumUri(mBookId))));
        // Gson returns null for empty input, which falls through to the network request below.
        book = gson.fromJson(reader, Book.class);
        reader.close();
      } catch (IOException | JsonSyntaxException e) {
        // FileNotFound, and the json is in wrong format.
        e.printStackTrace();
      }
    }

    if (book == null) {
      // File doesn't exist, or the parsing went wrong.

      RequestFuture<Book> future = RequestFuture.newFuture();
      String bookUrl = ServerUtils.getBookUrl(mBookId);

      BookRequest request = new BookRequest(bookUrl, future, mErrorListener);
      // The request runs on Volley's queue while this thread blocks on the future, so load() must
      // stay off the main thread.
      VolleySingleton.getInstance(mContext).addToRequestQueue(request);

      try {
        // On HTTP error, parse failure, timeout or interrupt, book stays null and the loader
        // delivers null.
        book = future.get(REQUEST_TIMEOUT, TimeUnit.SECONDS);
      } catch (InterruptedException | ExecutionException | TimeoutException e) {
        // http error, parse exception, or timeout
        e.printStackTrace();
      }
    }

    return book;
  }

}
