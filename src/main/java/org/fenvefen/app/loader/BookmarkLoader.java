/*
 * Loads the bookmarked chapters from the local database on the background thread, while AbsLoader
 * keeps and redelivers the result; each load opens the database for reading, queries it and closes
 * it again.
 */
package org.fenvefen.app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.List;

import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Chapter;

/**
 * This loader is designed for load bookmarked {@link Chapter} from
 * local DB {@link DBManager}.
 */
public class BookmarkLoader extends AbsLoader<List<Chapter>>{

  private DBManager mDbManager;

  private int mLimit = 0;

  public BookmarkLoader(Context context) {
    this(context, null);
  }

  public BookmarkLoader(Context context, Bundle args) {
    super(context);
    mDbManager = new DBManager(context);
    if (args != null) {
      // A missing key or a null bundle leaves the limit at 0, and queryAllBookmarkedChaps decides
      // what 0 means.
      mLimit = args.getInt("load_limit", 0);
    }
  }

  @Override
  public List<Chapter> load() {
    SQLiteDatabase db = mDbManager.openForRead();
    List<Chapter> res = mDbManager.queryAllBookmarkedChaps(db, mLimit);
    mDbManager.closeDatabase(db);
    return res;
  }
}
