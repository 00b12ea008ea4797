package org.fenvefen.app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.List;

import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.utils.ServerUtils;

/**
 * This loader is designed for load books from local DB or, if none are
 * stored, download them and put them into the database {@link DBManager}.
 */
public class BookListLoader extends AbsLoader<List<Book>> {

  private DBManager mDbManager;

  private Context mContext;

  private SQLiteDatabase mDb = null;

  /**
   * Stays 0 when no "load_limit" is given and is passed unchanged to listAllBooks.
   */
  private int mLimit = 0;

  public BookListLoader(Context context) {
    this(context, null);
  }

  public BookListLoader(Context context, Bundle args) {
    this(context, new DBManager(context), args);
  }

  public BookListLoader(Context context, DBManager dbManager, Bundle args) {
    super(context);
    mDbManager = dbManager;
    mContext = context;
    if (args != null) {
      mLimit = args.getInt("load_limit", 0);
    }
  }

  public BookListLoader(Context context, DBManager dbManager, SQLiteDatabase db, Bundle args) {
    this(context, dbManager, args);
    mDb = db;
  }

  @Override
  public List<Book> load() {
    SQLiteDatabase db = mDb;
    if (db == null) {
      db = mDbManager.openForRead();
    }

    List<Book> books = mDbManager.listAllBooks(db, mLimit);
    // Null from listAllBooks is the cache-miss signal. An empty list counts as a hit, and nothing
    // is downloaded.
    if (books == null) {
      // Cache missed
      // close reading database for reopen for writing
      // then add downloaded books into database.
      mDbManager.closeDatabase(db);

      Book[] downloadedBooks = ServerUtils.downloadBookList(mContext);
      // Downloaded books are written through a separate write handle. The list is then re-read so
      // the result comes from the database with mLimit applied.
      db = mDbManager.openForWrite();
      mDbManager.addBooks(db, downloadedBooks);
      mDbManager.closeDatabase(db);

      db = mDbManager.openForRead();
      books = mDbManager.listAllBooks(db, mLimit);
    }
    // Only a handle opened by this method is closed at the end. A supplied mDb is left open for
    // the caller.
    if (mDb == null) {
      mDbManager.closeDatabase(db);
    }

    return books;
  }
}
