/*
 * Runs every read and write on the book, bookmark and history tables through the shared DBHelper.
 * Each method takes an SQLiteDatabase that the caller opened with openForWrite or openForRead. A
 * bookmark is kept in two places: a row per chapter in the bookmark table, and a flag on the book
 * row. The add and delete methods change both inside one transaction so the flag follows whether
 * any chapter rows exist. addHistory updates a book's existing history row instead of adding
 * another, storing the last chapter read and a timestamp that later listings sort by newest first.
 */
package org.fenvefen.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.model.Book;
import org.fenvefen.app.model.ChapSimAbs;
import org.fenvefen.app.model.Chapter;

public class DBManager {

	/**
	 * Taken from the DBHelper singleton, so every DBManager shares one helper and the database
	 * connection that helper caches.
	 */
	private DBHelper mHelper;
	// cache ContentValues
	private ContentValues setBookmarkCV;
	/**
	 * Built on first use by newBookmarkCV(false) in the delete methods, while setBookmarkCV above
	 * holds true and is built by the add methods. Both are reused because their content never
	 * changes after creation.
	 */
	private ContentValues clearBookmarkCV;

	public DBManager(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	public SQLiteDatabase openForWrite() {
		return mHelper.getWritableDatabase();
	}

	public SQLiteDatabase openForRead() {
		return mHelper.getReadableDatabase();
	}

	public void closeDatabase(SQLiteDatabase db) {
	}

	/**
	 * Count all books in table book
	 * 
	 * @param db
	 * @return
	 */
	public long numberBooks(SQLiteDatabase db) {
		// queryNumEntries runs a COUNT(*) over the whole table and returns it as a long.
		return DatabaseUtils.queryNumEntries(db, DBHelper.TABLE_BOOK);
	}

	/**
	 * Add books to table book
	 * 
	 * @param db
	 * @param books
	 */
	public void addBooks(SQLiteDatabase db, Book[] books) {
		// A null or empty array returns before any transaction is opened.
		if (books == null || books.length < 1)
			return;
		// All inserts share one transaction. If an exception is thrown partway,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row of the
		// batch.
		db.beginTransaction();
		try {
			for (Book book : books) {
				ContentValues values = new ContentValues();
				values.put(DBHelper.COLUMN_BOOK_ID, book.id);
				values.put(DBHelper.COLUMN_BOOK_CAT, book.category);
				values.put(DBHelper.COLUMN_BOOK_TITLE, book.title);
				values.put(DBHelper.COLUMN_BOOK_PINYIN, book.pinyin);
				values.put(DBHelper.COLUMN_BOOK_NUM_CHAPTER, book.numChapter);
				// New rows always start unbookmarked and undownloaded, whatever the Book objects
				// hold. No uniqueness is enforced on id, so adding the same book twice stores two
				// rows.
				values.put(DBHelper.COLUMN_BOOK_BOOKMARK, false); 
				values.put(DBHelper.COLUMN_BOOK_DOWNLOAD, false); 
				db.insert(DBHelper.TABLE_BOOK, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * List all books sorted by pinyin, or a random number of limit books
	 * when limit is positive
	 * 
	 * @param db
	 * @param limit
	 * @return
	 */
	public List<Book> listAllBooks(SQLiteDatabase db, int limit) {
		String orderBy = DBHelper.COLUMN_BOOK_PINYIN;
		String limitStr = null;
		// A limit of 0 or below returns every book ordered by pinyin. For example, a limit of 5
		// returns 5 rows in random order.
		if (limit > 0) {
			orderBy = "RANDOM()";
			limitStr = Integer.toString(limit);
		}
		
		Cursor cursor = db.query(DBHelper.TABLE_BOOK, DBHelper.ALL_COLUMN_NAMES_BOOK, null, null, null, null, 
				orderBy, limitStr);

		int rowCount = cursor.getCount();
		// An empty table gives null here rather than an empty list, unlike most other list methods
		// in this class.
		if (rowCount <= 0) {
			cursor.close();
			return null;
		}
		
		// Column indexes are looked up once, outside the row loop.
		int idIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_ID);
		int catIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_CAT);
		int titleIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_TITLE);
		int pinyinIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_PINYIN);
		int numChapIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_NUM_CHAPTER);
		int bookmarkIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_BOOKMARK);
		int downloadIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_DOWNLOAD);
		List<Book> books = new ArrayList<Book>(rowCount);
		
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.id = cursor.getInt(idIndex);
			book.category = cursor.getInt(catIndex);
			book.title = cursor.getString(titleIndex);
			book.pinyin = cursor.getString(pinyinIndex);
			book.numChapter = cursor.getInt(numChapIndex);
			// Stored 0 becomes false, and any other value becomes true.
			book.bookmark = cursor.getInt(bookmarkIndex) != 0;
			book.download = cursor.getInt(downloadIndex) != 0;
			books.add(book);
		}
		cursor.close();
		
		return books;
	}

	/**
	 * Return a Book by id
	 * 
	 * @param db
	 * @param id
	 * @return
	 */
	public Book getBook(SQLiteDatabase db, int id) {
		Cursor cursor = db.query(DBHelper.TABLE_BOOK, DBHelper.ALL_COLUMN_NAMES_BOOK, 
				DBHelper.COLUMN_BOOK_ID + " = ?", new String[] {Integer.toString(id)}, null, null, null);
		
		// Returns null both when no row has this id and when several do, since addBooks can store
		// duplicate ids.
		if (cursor.getCount() != 1) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		Book book = new Book();
		book.id = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_ID));
		book.category = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_CAT));
		book.title = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_TITLE));
		book.pinyin = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_PINYIN));
		book.numChapter = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_NUM_CHAPTER));
		book.bookmark = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_BOOKMARK)) != 0;
		book.download = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_BOOK_DOWNLOAD)) != 0;
		
		cursor.close();
		return book;
	}

	/**
	 * Add a Chapter to BookMark. Must be sure not in bookmark already.
	 * 
	 * @param db
	 * @param chapter
	 */
	public void addChapterToBookmark(SQLiteDatabase db, Chapter chapter) {
		// Takes the book id from the chapter itself and uses ChapSimAbs to carry the chapter id,
		// title and pinyin into the overload below.
		ChapSimAbs cs = new ChapSimAbs(chapter);
		addChapterToBookmark(db, chapter.bookId, cs);
	}
	
	/**
	 * Add a Chapter to BookMark. Must be sure not in bookmark already.
	 * 
	 * @param db
	 * @param bookId
	 * @param cs
	 */
	public void addChapterToBookmark(SQLiteDatabase db, int bookId, ChapSimAbs cs) {
		// No existing row is checked for. If the same chapter is added twice,
		// delChapterFromBookmark later counts 2 rows, deletes both, and leaves the book flag set
		// with no chapter rows behind it.
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_BOOKMARK_BOOK_ID, bookId);
		values.put(DBHelper.COLUMN_BOOKMARK_CHAP_ID, cs.chapId);
		values.put(DBHelper.COLUMN_BOOKMARK_TITLE, cs.chapTitle);
		values.put(DBHelper.COLUMN_BOOKMARK_PINYIN, cs.chapPinyin);

		if (setBookmarkCV == null)
			setBookmarkCV = newBookmarkCV(true);
		
		// The bookmark row and the book flag change in one transaction, so a failure leaves
		// neither changed.
		db.beginTransaction();
		try {
			db.insert(DBHelper.TABLE_BOOKMARK, null, values);
			db.update(DBHelper.TABLE_BOOK, setBookmarkCV,
					DBHelper.COLUMN_BOOK_ID + "= ?", new String[] { Integer.toString(bookId) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Set a bookmark in book table. Will update db.book
	 * 
	 * @param db
	 * @param bookId
	 */
	public void addBookToBookmark(SQLiteDatabase db, int bookId) {
		if (setBookmarkCV == null)
			setBookmarkCV = newBookmarkCV(true);
		
		// This only sets the flag and adds no bookmark row. isBookMarked will report the book, but
		// getBookmarkedBooks and queryAllBookmarkedChaps read the bookmark table, so they won't
		// list it.
		db.update(DBHelper.TABLE_BOOK, setBookmarkCV,
				DBHelper.COLUMN_BOOK_ID + "= ?", new String[] { Integer.toString(bookId) });
	}

	/**
	 * Delete a Chapter from Bookmark
	 * 
	 * @param db
	 * @param chapter
	 */
	public void delChapterFromBookmark(SQLiteDatabase db, Chapter chapter) {
		ChapSimAbs cs = new ChapSimAbs(chapter);
		delChapterFromBookmark(db, chapter.bookId, cs);
	}
	
	/**
	 * Delete abs chapter of book from Bookmark
	 * 
	 * @param db
	 * @param bookId
	 * @param cs
	 */
	public void delChapterFromBookmark(SQLiteDatabase db, int bookId, ChapSimAbs cs) {
		// Check this chapter is the only bookmark of this book
		Cursor cursor = db.query(DBHelper.TABLE_BOOKMARK, new String[] {DBHelper.COLUMN_BOOKMARK_BOOK_ID},  
				DBHelper.COLUMN_BOOKMARK_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)}, 
				null, null, null);
		// The count is taken before the delete and outside the transaction. For example, with 2
		// rows for the book the flag stays set. With 1 row, or with 0 rows, the flag is cleared.
		boolean soleBkmarkFound = cursor.getCount() <= 1;
		cursor.close();
		
		if (clearBookmarkCV == null)
			clearBookmarkCV = newBookmarkCV(false);

		db.beginTransaction();
		try {
			// Removes every row with this book and chapter pair, including duplicates.
			db.delete(DBHelper.TABLE_BOOKMARK, 
					DBHelper.COLUMN_BOOKMARK_BOOK_ID + " = ? AND " + DBHelper.COLUMN_BOOKMARK_CHAP_ID + " = ?", 
					new String[] {Integer.toString(bookId), Integer.toString(cs.chapId)});
			
			if (soleBkmarkFound) {
				db.update(DBHelper.TABLE_BOOK, clearBookmarkCV, DBHelper.COLUMN_BOOK_ID + " = ?", 
						new String[] {Integer.toString(bookId)});
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Delete a book from bookmark
	 * 
	 * @param db
	 * @param bookId
	 */
	public void delBookFromBookmark(SQLiteDatabase db, int bookId) {
		if (clearBookmarkCV == null)
			clearBookmarkCV = newBookmarkCV(false);
		
		// The flag and all of the book's chapter rows are cleared together, so they cannot end up
		// out of step after a failure.
		db.beginTransaction();
		try {
			db.update(DBHelper.TABLE_BOOK, clearBookmarkCV, DBHelper.COLUMN_BOOK_ID + " = ?", 
					new String[] {Integer.toString(bookId)});
			db.delete(DBHelper.TABLE_BOOKMARK, DBHelper.COLUMN_BOOKMARK_BOOK_ID + " = ?", 
					new String[] {Integer.toString(bookId)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Check if a book is bookmarked
	 * 
	 * @param db
	 * @param bookId
	 * @return
	 */
	public boolean isBookMarked(SQLiteDatabase db, int bookId) {
		// Reads the flag, not the bookmark table. It matches only a stored 1, which is what
		// newBookmarkCV(true) writes.
		Cursor cursor = db.query(DBHelper.TABLE_BOOK, new String[] {DBHelper.COLUMN_BOOK_BOOKMARK}, 
				DBHelper.COLUMN_BOOK_ID + " = ? AND " + DBHelper.COLUMN_BOOK_BOOKMARK + " = 1", 
				new String[] {Integer.toString(bookId)}, null, null, null);
		boolean isBkmarked = cursor.getCount() >= 1;
		cursor.close();
		return isBkmarked;
	}

	/**
	 * Check if a chapter is bookmarked
	 * 
	 * @param db
	 * @param bookId
	 * @param chapId
	 * @return
	 */
	public boolean isChapterMarked(SQLiteDatabase db, int bookId, int chapId) {
		// True when at least one bookmark row has this book and chapter pair.
		Cursor cursor = db.query(DBHelper.TABLE_BOOKMARK,
				new String[] {DBHelper.COLUMN_BOOKMARK_CHAP_ID},
				DBHelper.COLUMN_BOOKMARK_BOOK_ID + " = ? AND " + DBHelper.COLUMN_BOOKMARK_CHAP_ID + " = ?",
				new String[] {Integer.toString(bookId), Integer.toString(chapId)},
				null, null, null);
				
		boolean isBkmarked = cursor.getCount() >= 1;
		cursor.close();
		return isBkmarked;
	}

	/**
	 * Query all bookmarked chapters.
	 */
	public List<Chapter> queryAllBookmarkedChaps(SQLiteDatabase db) {
		// A limit of 0 means no LIMIT clause is added.
		return queryAllBookmarkedChaps(db, 0);
	}
	
	/**
	 * Query all bookmarked chapters, at most limit of them when limit is positive.
	 */
	public List<Chapter> queryAllBookmarkedChaps(SQLiteDatabase db, int limit) {
		// The limit is an int appended as text. For example, 10 becomes " LIMIT 10", and 0 or
		// below adds nothing.
		String limitStr = "";
		if (limit > 0)
			limitStr = " LIMIT " + limit;
		// The subquery renames the book's id and title to bid and btitle, so the bare title and
		// pinyin columns can only refer to the bookmark table. The inner join drops bookmark rows
		// whose book id is missing from the book table. There is no ORDER BY, so the row order is
		// whatever SQLite produces.
		Cursor cursor = db.rawQuery("SELECT bid, btitle, chap_id, title, pinyin FROM " +
				"(SELECT id AS bid, title AS btitle FROM " + DBHelper.TABLE_BOOK + ") AS B, " +
				DBHelper.TABLE_BOOKMARK + " AS M " +
				"WHERE B.bid = M." + DBHelper.COLUMN_BOOKMARK_BOOK_ID + limitStr, null);
		
		int bookIdIndex = cursor.getColumnIndex("bid");
		int bookTitleIndex = cursor.getColumnIndex("btitle");
		int chapIdIndex = cursor.getColumnIndex("chap_id");
		int chapTitleIndex = cursor.getColumnIndex("title");
		int chapPinyinIndex = cursor.getColumnIndex("pinyin");
		// Here the bookmark table's title and pinyin fill the chapter fields, and the book title
		// comes from the join.
		List<Chapter> chapters = new ArrayList<Chapter>(cursor.getCount());
		while (cursor.moveToNext()) {
			Chapter chapter = new Chapter();
			chapter.bookId = cursor.getInt(bookIdIndex);
			chapter.bookTitle = cursor.getString(bookTitleIndex);
			chapter.chapId = cursor.getInt(chapIdIndex);
			chapter.chapTitle = cursor.getString(chapTitleIndex);
			chapter.chapPinyin = cursor.getString(chapPinyinIndex);
			chapters.add(chapter);
		}
		cursor.close();
		
		return chapters;
	}

	/**
	 * Query all bookmarked chapters of a book.
	 * 
	 * @param db
	 * @param bookId
	 * @return
	 */
	public List<Chapter> queryBookmarkedChapsOfBook(SQLiteDatabase db, int bookId) {
		// Rows are sorted by chapter id within the book. A book with no bookmarks gives an empty
		// list, not null.
		Cursor cursor = db.query(DBHelper.TABLE_BOOKMARK, 
				new String[] {DBHelper.COLUMN_BOOKMARK_BOOK_ID, DBHelper.COLUMN_BOOKMARK_CHAP_ID, 
				DBHelper.COLUMN_BOOKMARK_TITLE, DBHelper.COLUMN_BOOKMARK_PINYIN}, 
				DBHelper.COLUMN_BOOKMARK_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)}, 
				null, null, DBHelper.COLUMN_BOOKMARK_BOOK_ID + ", " + DBHelper.COLUMN_BOOKMARK_CHAP_ID);
		int bookIdIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOKMARK_BOOK_ID);
		int chapIdIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOKMARK_CHAP_ID);
		int titleIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOKMARK_TITLE);
		int pinyinIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOKMARK_PINYIN);
		
		List<Chapter> chaps = new ArrayList<Chapter>();
		while (cursor.moveToNext()) {
			Chapter chapter = new Chapter();
			chapter.bookId = cursor.getInt(bookIdIndex);
			chapter.chapId = cursor.getInt(chapIdIndex);
			chapter.chapTitle = cursor.getString(titleIndex);
			chapter.chapPinyin = cursor.getString(pinyinIndex);
			chaps.add(chapter);
		}
		cursor.close();
		return chaps;
	}

	/**
	 * Get a number of limit all bookmarked books.
	 * 
	 * @param db
	 * @param limit
	 * @return
	 */
	public List<Book> getBookmarkedBooks(SQLiteDatabase db, int limit) {
		// Books are chosen by having bookmark rows, not by the flag. LIMIT is always appended:
		// SQLite treats a negative limit as no limit, while 0 returns no rows.
		Cursor cursor = db.rawQuery("SELECT " + DBHelper.COLUMN_BOOK_ID + ", " + 
				DBHelper.COLUMN_BOOK_TITLE + " FROM " + DBHelper.TABLE_BOOK 
				+ " WHERE " + DBHelper.COLUMN_BOOK_ID 
				+ " IN (SELECT DISTINCT " + DBHelper.COLUMN_BOOKMARK_BOOK_ID
				+ " FROM " + DBHelper.TABLE_BOOKMARK + ") LIMIT " + Integer.toString(limit), null);
		int idIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_ID);
		int titleIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_TITLE);
		List<Book> books = new ArrayList<Book>(cursor.getCount());
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.id = cursor.getInt(idIndex);
			book.title = cursor.getString(titleIndex);
			books.add(book);
		}
		cursor.close();
		return books;
	}

	/**
	 * Helper method to create a new ContentValues to fill Book.bookmark
	 * 
	 * @param value
	 * @return
	 */
	private ContentValues newBookmarkCV(boolean value) {
		// ContentValues stores the boolean so that SQLite holds it as 1 or 0 in the BOOLEAN
		// column.
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_BOOK_BOOKMARK, value);
		return values;
	}

	/**
	 * Set the Book.download for bookId
	 * 
	 * @param db
	 * @param bookId
	 */
	public void setBookDownload(SQLiteDatabase db, int bookId) {
		// Only the download column changes. An unknown id updates zero rows and reports nothing.
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.COLUMN_BOOK_DOWNLOAD, true);
		db.update(DBHelper.TABLE_BOOK, cv, DBHelper.COLUMN_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)});
	}

	/**
	 * Unset the Book.downloaded for bookId
	 * 
	 * @param db
	 * @param bookId
	 */
	public void unsetBookDownload(SQLiteDatabase db, int bookId) {
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.COLUMN_BOOK_DOWNLOAD, false);
		db.update(DBHelper.TABLE_BOOK, cv, DBHelper.COLUMN_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)});
	}

	/**
	 * Query if a book is downloaded
	 * 
	 * @param db
	 * @param bookId
	 * @return
	 */
	public boolean queryIfBookDownloaded(SQLiteDatabase db, int bookId) {
		// The download column is used as a bare condition, so any nonzero value counts as
		// downloaded.
		Cursor cursor = db.query(DBHelper.TABLE_BOOK, new String[] {DBHelper.COLUMN_BOOK_ID}, 
				DBHelper.COLUMN_BOOK_ID + " = ? AND " + DBHelper.COLUMN_BOOK_DOWNLOAD, 
				new String[] {Integer.toString(bookId)}, null, null, null);
		boolean downloaded = cursor.getCount() > 0;
		cursor.close();
		return downloaded;
	}

	/**
	 * Query all downloaded books
	 * 
	 * @param db
	 * @return
	 */
	public List<Book> getDownloadBooks(SQLiteDatabase db) {
		// Passing -1 leaves limitStr null, so no limit applies.
		return getDownloadBooks(db, -1);
	}

	/**
	 * Query all downloaded books
	 * 
	 * @param db
	 * @return
	 */
	public List<Book> getDownloadBooks(SQLiteDatabase db, int limit) {
		String limitStr = null;
		if (limit > 0)
			limitStr = Integer.toString(limit);
		// The bound string "1" still equals a stored 1 because the BOOLEAN column has numeric
		// affinity in SQLite. The results are sorted by pinyin.
		Cursor cursor = db.query(DBHelper.TABLE_BOOK, DBHelper.ALL_COLUMN_NAMES_BOOK, 
				DBHelper.COLUMN_BOOK_DOWNLOAD + " = ?", 
				new String[] {Integer.toString(1)}, null, null, DBHelper.COLUMN_BOOK_PINYIN, limitStr);
		
		int idIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_ID);
		int catIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_CAT);
		int titleIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_TITLE);
		int pyIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_PINYIN);
		int numChapIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_NUM_CHAPTER);
		int bkmarkIndex = cursor.getColumnIndex(DBHelper.COLUMN_BOOK_BOOKMARK);
		
		// The download column is not copied into the Book, since the query already returns only
		// downloaded rows.
		List<Book> books = new ArrayList<Book>(cursor.getCount());
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.id = cursor.getInt(idIndex);
			book.category = cursor.getInt(catIndex);
			book.title = cursor.getString(titleIndex);
			book.pinyin = cursor.getString(pyIndex);
			book.numChapter = cursor.getInt(numChapIndex);
			book.bookmark = cursor.getInt(bkmarkIndex) != 0;
			books.add(book);
		}
		
		cursor.close();
		return books;
	}
	
	/**
	 * Add history for this chapter
	 * 
	 * @param db
	 * @param bookId
	 * @param bookName
	 * @param chapId
	 * @param chapName
	 */
	public void addHistory(SQLiteDatabase db, int bookId, String bookName, int chapId, String chapName) {
		// Chapter id, title and time are used on both branches. The book id and title are added
		// only when inserting, so an update keeps the stored book title.
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_HISTORY_CHAP_ID, chapId);
		values.put(DBHelper.COLUMN_HISTORY_CHAP_TITLE, chapName);
		// This millisecond timestamp is what getAllHistory and getHistoryBooks sort by, newest
		// first.
		values.put(DBHelper.COLUMN_HISTORY_TIME, System.currentTimeMillis());
		
		Cursor cursor = db.query(DBHelper.TABLE_HISTORY, new String[] {DBHelper.COLUMN_HISTORY_BOOK_ID}, 
				DBHelper.COLUMN_HISTORY_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)}, null, null, null);
		// The cursor is used only to test whether a row exists for this book. If several rows
		// exist, the update rewrites all of them.
		if (cursor.getCount() > 0) {
			// the book history exists, just update
			db.update(DBHelper.TABLE_HISTORY, values, 
					DBHelper.COLUMN_HISTORY_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)});
		}
		else {
			// add this history
			values.put(DBHelper.COLUMN_HISTORY_BOOK_ID, bookId);
			values.put(DBHelper.COLUMN_HISTORY_BOOK_TITLE, bookName);
			db.insert(DBHelper.TABLE_HISTORY, null, values);
		}
		// The cursor is closed only after the write, since only its count was needed.
		cursor.close();
	}
	
	/**
	 * Delete a history
	 * 
	 * @param db
	 * @param bookId
	 */
	public void delHistory(SQLiteDatabase db, int bookId) {
		// Removes every history row for this book id, and does nothing when there is none.
		db.delete(DBHelper.TABLE_HISTORY, DBHelper.COLUMN_HISTORY_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)});
	}
	
	/**
	 * Delete all histories
	 * 
	 * @param db
	 */
	public void delAllHistory(SQLiteDatabase db) {
		// A null where clause makes delete remove every row.
		db.delete(DBHelper.TABLE_HISTORY, null, null);
	}
	
	/**
	 * Return all histories
	 * 
	 * @param db
	 * @return
	 */
	public List<Chapter> getAllHistory(SQLiteDatabase db) {
		return getAllHistory(db, 0);
	}
	
	/**
	 * Return all histories
	 * 
	 * @param db
	 * @return
	 */
	public List<Chapter> getAllHistory(SQLiteDatabase db, int limit) {
		// Stays null when the table is empty, so callers get null rather than an empty list.
		List<Chapter> histories = null;
		
		String limitStr = null;
		if (limit > 0)
			limitStr = Integer.toString(limit);
		
		// Sorted newest first by time. For example, a limit of 3 returns the three most recently
		// read books, and 0 returns all of them.
		Cursor cursor = db.query(DBHelper.TABLE_HISTORY, 
				new String[] {DBHelper.COLUMN_HISTORY_BOOK_ID,
				DBHelper.COLUMN_HISTORY_BOOK_TITLE,
				DBHelper.COLUMN_HISTORY_CHAP_ID,
				DBHelper.COLUMN_HISTORY_CHAP_TITLE},
				null, null, null, null, 
				DBHelper.COLUMN_HISTORY_TIME + " DESC", limitStr);
		
		int numHis = cursor.getCount();
		if (numHis > 0) {
			int BIndex = cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_BOOK_ID);
			int BTIndex = cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_BOOK_TITLE);
			int CIndex = cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_CHAP_ID);
			int CTIndex = cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_CHAP_TITLE);
			
			histories = new ArrayList<Chapter>(numHis);
			
			while (cursor.moveToNext()) {
				Chapter chapter = new Chapter();
				chapter.bookId = cursor.getInt(BIndex);
				chapter.bookTitle = cursor.getString(BTIndex);
				chapter.chapId = cursor.getInt(CIndex);
				chapter.chapTitle = cursor.getString(CTIndex);
				histories.add(chapter);
			}
		}
		cursor.close();
		
		return histories;
	}
	
	/**
	 * Return all histories' books
	 * 
	 * @param db
	 * @return
	 */
	public List<Book> getHistoryBooks(SQLiteDatabase db, int limit) {
		// A limit of 0 or below passes null, returning every row newest first. Only the id and
		// title of each Book are filled.
		Cursor cursor = db.query(DBHelper.TABLE_HISTORY, 
				new String[] {DBHelper.COLUMN_HISTORY_BOOK_ID,
				DBHelper.COLUMN_HISTORY_BOOK_TITLE},
				null, null, null, null, DBHelper.COLUMN_HISTORY_TIME + " DESC",
				limit <= 0 ? null : Integer.toString(limit));
		
		int IDIndex = cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_BOOK_ID);
		int TIndex = cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_BOOK_TITLE);
		
		List<Book> books = new ArrayList<Book>(cursor.getCount());
		
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.id = cursor.getInt(IDIndex);
			book.title = cursor.getString(TIndex);
			books.add(book);
			
		}
		cursor.close();
		
		return books;
	}
	
	/**
	 * Return the last reading chapter of a book
	 * 
	 * @param db
	 * @return
	 */
	public ChapSimAbs getLastReadChapterOfBook(SQLiteDatabase db, int bookId) {
		// There is no ORDER BY. When a book has more than one history row, the first row SQLite
		// returns is used. Only the chapter id and title are filled, and the result is null when
		// the book has no history.
		Cursor cursor = db.query(DBHelper.TABLE_HISTORY, 
				new String[] {DBHelper.COLUMN_HISTORY_CHAP_ID,
				DBHelper.COLUMN_HISTORY_CHAP_TITLE},
				DBHelper.COLUMN_HISTORY_BOOK_ID + " = ?", new String[] {Integer.toString(bookId)},
				null, null, null);
		
		ChapSimAbs chapAbs = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			chapAbs = new ChapSimAbs();
			chapAbs.chapId = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_CHAP_ID));
			chapAbs.chapTitle = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_HISTORY_CHAP_TITLE));
		}
		cursor.close();
		
		return chapAbs;
	}

}
