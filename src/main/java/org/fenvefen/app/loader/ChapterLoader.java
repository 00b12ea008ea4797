/*
 * Loads one chapter, first from a JSON file under the app's private "books" directory and, if that
 * fails, from the server through a Volley request whose future the background thread waits on. The
 * book and chapter ids come from the argument bundle. Every failure ends in a null result rather
 * than an exception.
 */
package org.fenvefen.app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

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

import org.fenvefen.app.model.Chapter;
import org.fenvefen.app.utils.ChapterRequest;
import org.fenvefen.app.utils.ServerUtils;
import org.fenvefen.app.utils.VolleySingleton;

/**
 * This loader is designed for load {@link Chapter} from
 * local disk or server.
 */
public class ChapterLoader extends AbsLoader<Chapter> {

  private Response.ErrorListener mErrorListener;

  private Context mContext;

  private int mBookId;

  private int mChapId;

  public ChapterLoader(Context context, Bundle args, Response.ErrorListener listener) {
    super(context);
    mContext = context;
    // Bundle.getInt returns 0 for a missing key, so absent ids quietly become 0.
    mBookId = args.getInt("book_id");
    mChapId = args.getInt("chap_id");
    mErrorListener = listener;
  }

  @Override
  public Chapter load() {
    File basePath = mContext.getDir("books", Context.MODE_PRIVATE);

    Chapter chapter = null;
    // Only the book's directory is checked; if it exists but the chapter file does not, FileReader
    // throws FileNotFoundException, chapter stays null, the file is logged as broken and the code
    // falls through to the server request.
    if (new File(basePath, Integer.toString(mBookId)).exists()) {
      // File of this chapter is exist in local disk

      Gson gson = new Gson();
      try {
        BufferedReader reader = new BufferedReader(new FileReader(
            new File(basePath, ServerUtils.getChapterUri(mBookId, mChapId))));
        chapter = gson.fromJson(reader, Chapter.class);
        reader.close();
      } catch (IOException | JsonSyntaxException e) {
        // FileNotFound, and the json is in wrong format.
        e.printStackTrace();
      }

      if (chapter == null) {
        Log.e("ChapterLoader", "File is broken: " + mBookId + "/" + mChapId + ".json");
      }
    }

    if (chapter == null) {
      // File doesn't exist, or the parsing went wrong.
      RequestFuture<Chapter> future = RequestFuture.newFuture();

      String chapterUrl = ServerUtils.getChapterUrl(mBookId, mChapId);
      ChapterRequest request = new ChapterRequest(chapterUrl, future, mErrorListener);
      VolleySingleton.getInstance(mContext).addToRequestQueue(request);
      try {
        // Blocks this background thread for up to BookLoader.REQUEST_TIMEOUT (10) seconds; on
        // timeout, interruption or a failed request, chapter stays null.
        chapter = future.get(BookLoader.REQUEST_TIMEOUT, TimeUnit.SECONDS);
      } catch (InterruptedException | ExecutionException | TimeoutException e) {
        // http error, parse exception, or timeout
        Log.e("loader", "load chapter failed, url: " + chapterUrl, e);
      }
    }

    return chapter;
  }
}
