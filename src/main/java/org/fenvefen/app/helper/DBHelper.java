/*
 * Creates and upgrades an SQLite database with three tables (books, chapter bookmarks and per-book
 * reading history) and exposes the table and column names that DBManager builds its queries from.
 * One shared instance is created lazily by getInstance. onCreate builds every table with IF NOT
 * EXISTS. onUpgrade drops the book and bookmark tables for databases at version 6 or lower, then
 * calls onCreate again, so history rows survive an upgrade while the book and bookmark tables come
 * back empty.
 */
package org.fenvefen.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_BOOK = "book";
	public static final String TABLE_BOOKMARK = "bookmark";
	public static final String COLUMN_BOOK_PINYIN = "pinyin";
	public static final String COLUMN_BOOK_TITLE = "title";
	public static final String COLUMN_BOOK_ID = "id";
	public static final String COLUMN_BOOK_CAT = "cat";
	public static final String COLUMN_BOOK_BOOKMARK = "bookmark";
	public static final String COLUMN_BOOK_NUM_CHAPTER = "num_chapter";
	public static final String COLUMN_BOOK_DOWNLOAD = "download";
	public static final String COLUMN_BOOKMARK_BOOK_ID = "book_id";
	public static final String COLUMN_BOOKMARK_CHAP_ID = "chap_id";
	public static final String COLUMN_BOOKMARK_TITLE = "title";
	public static final String COLUMN_BOOKMARK_PINYIN = "pinyin";
	
	/**
	 * Projection for reading full book rows. It holds both the autoincrement _id row key and the
	 * separate id column that every query in DBManager matches on.
	 */
	public static final String[] ALL_COLUMN_NAMES_BOOK = {"_id", 
		COLUMN_BOOK_ID, COLUMN_BOOK_CAT, 
		COLUMN_BOOK_TITLE, COLUMN_BOOK_PINYIN, COLUMN_BOOK_NUM_CHAPTER,
		COLUMN_BOOK_BOOKMARK, COLUMN_BOOK_DOWNLOAD};
	
	public static final String TABLE_HISTORY = "history";
	public static final String COLUMN_HISTORY_BOOK_ID = "book_id";
	public static final String COLUMN_HISTORY_BOOK_TITLE = "book_name";
	public static final String COLUMN_HISTORY_CHAP_ID = "chap_id";
	public static final String COLUMN_HISTORY_CHAP_TITLE = "chap_name";
	public static final String COLUMN_HISTORY_TIME = "time";
	
	private static final String sDatabaseName = "febPub.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. The drop
	 * branch there only runs when the stored version is 6 or lower.
	 */
	private static final int sDatabaseVersion = 7;
	
	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully
	 * constructed helper.
	 */
	private static volatile DBHelper mInstance;
	
	private DBHelper(Context context) {
		super(context, sDatabaseName, null, sDatabaseVersion);
	}
	
	/**
	 * The helper keeps only the application context, so the long-lived singleton does not hold an
	 * Activity. Later calls return the first instance and ignore their context argument.
	 */
	static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			// Locks a class and prevents other thread from updating its value
			synchronized (DBHelper.class) { 
				if (mInstance == null)
					mInstance = new DBHelper(context.getApplicationContext());
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final StringBuilder sb = new StringBuilder();
		// SQLite stores the BOOLEAN columns as integers 0 or 1, which is why readers in DBManager
		// compare getInt with 0.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_BOOK).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_BOOK_ID).append(" INTEGER,")
			.append(COLUMN_BOOK_CAT + " INTEGER,")
			.append(COLUMN_BOOK_TITLE + " VARCHAR,")
			.append(COLUMN_BOOK_PINYIN + " VARCHAR,")
			.append(COLUMN_BOOK_NUM_CHAPTER + " INTEGER,")
			.append(COLUMN_BOOK_BOOKMARK + " BOOLEAN,")
			.append(COLUMN_BOOK_DOWNLOAD).append(" BOOLEAN)");
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_BOOKMARK).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_BOOKMARK_BOOK_ID).append(" INTEGER,")
			.append(COLUMN_BOOKMARK_CHAP_ID).append(" INTEGER,")
			.append(COLUMN_BOOKMARK_TITLE).append(" VARCHAR,")
			.append(COLUMN_BOOKMARK_PINYIN).append(" VARCHAR)");
		db.execSQL(sb.toString());
		
		sb.setLength(0);
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_HISTORY).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_HISTORY_BOOK_ID).append(" INTEGER,")
			.append(COLUMN_HISTORY_BOOK_TITLE).append(" VARCHAR,")
			.append(COLUMN_HISTORY_CHAP_ID).append(" INTEGER,")
			.append(COLUMN_HISTORY_CHAP_TITLE).append(" VARCHAR,")
			.append(COLUMN_HISTORY_TIME).append(" INTEGER)");
		db.execSQL(sb.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database at version 6 or earlier loses its book and bookmark tables so onCreate can
		// rebuild them with the current columns. The history table is not dropped, so it keeps its
		// existing rows and layout.
		if (oldVersion <= 6) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
		}
			
		// Because of IF NOT EXISTS, this only creates the tables that are missing, so a kept
		// history table is left untouched.
		onCreate(db);
	}

}
