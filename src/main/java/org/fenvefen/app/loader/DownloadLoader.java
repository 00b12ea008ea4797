package org.fenvefen.app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;

/**
 * This loader is designed for load downloaded {@link Book}s from
 * local DB {@link DBManager}.
 */
public class DownloadLoader extends AbsLoader<List<Book>> {

  private DBManager mDbManager;

  public DownloadLoader(Context context) {
    super(context);
    mDbManager = new DBManager(context);
  }

  @Override
  public List<Book> load() {
    // One read handle per load, closed before returning. No limit is applied to the
    // downloaded-books list.
    SQLiteDatabase db = mDbManager.openForRead();
    List<Book> res = mDbManager.getDownloadBooks(db);

    mDbManager.closeDatabase(db);
    return res;
  }
}
