package org.fenvefen.app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Chapter;

  /**
   * This loader is designed for load reading history
   * {@link Chapter}s from local DB {@link DBManager}.
   */
  public class HistoryLoader extends AbsLoader<List<Chapter>> {

    private DBManager mDbManager;

    public HistoryLoader(Context context) {
      super(context);
      mDbManager = new DBManager(context);
    }

    @Override
    public List<Chapter> load() {
      // Same open, query and close cycle as DownloadLoader. The full history is read, since no
      // limit is passed.
      SQLiteDatabase db = mDbManager.openForRead();
      List<Chapter> res = mDbManager.getAllHistory(db);

      mDbManager.closeDatabase(db);
      return res;
    }
  }
