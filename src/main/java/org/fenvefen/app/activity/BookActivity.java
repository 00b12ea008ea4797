/*
 * Shows one book: a list header with cover, title, category, page count, last-read chapter and
 * read and download buttons, above a searchable chapter list. onCreate reads the book's local
 * record from DBManager into mBookInfo (also held in mBook), fills the header, then starts a
 * loader for the full Book. onLoadFinished swaps mBook and the adapter's book to the loaded copy,
 * while mBookInfo keeps the local record for the header and download state. Downloads run in
 * DownloadBookService, and their results arrive through a broadcast receiver that is registered
 * only between onResume and onPause.
 */
package org.fenvefen.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.fenvefen.app.AdUtils;
import org.fenvefen.app.R;
import org.fenvefen.app.adapter.ChapterListAdapter;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.loader.BookLoader;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.model.ChapSimAbs;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.app.utils.ServerUtils;

public class BookActivity extends DrawerActivity
        implements LoaderManager.LoaderCallbacks<Book> {

    /**
     * -1 means no book id yet; onCreate then takes it from the launching intent.
     */
    private int mBookId = -1;
    /**
     * Local database record; it drives the title, header fields, saved id and download button, and
     * the adapter falls back to it on loader reset.
     */
    private Book mBookInfo;

    private TextView mLastReadTextView;
    private Button mReadBtn;
    private Button mDownloadBtn;
    private ChapterListAdapter mChapterListAdapter;
    /**
     * Book the chapter list currently shows; it starts as the local record and is replaced by each
     * non-null loader result.
     */
    private Book mBook;
    private Response.ErrorListener mErrorListener;
    private TextView mFailText;

    /**
     * Filled once Glide delivers the cover; stays null until then.
     */
    private Bitmap mBookCoverBitmap = null;

    /**
     * A toast is shown for any finished download, but the download flag and button change only
     * when the broadcast's book_id matches this screen's book.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                String bookTitle = bundle.getString("book_title");
                boolean success = (resultCode == DownloadBookService.ACTION_DOWNLOAD_OK);
                if (success) {
                    Toast.makeText(BookActivity.this, bookTitle + " 下载完成。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BookActivity.this, bookTitle + " 下载失败，请重试。",
                            Toast.LENGTH_SHORT).show();
                }
                if (bundle.getInt("book_id") == mBookId) {
                    // A failed download clears the flag, so setDownloadBtn makes the button
                    // clickable again for a retry.
                    mBookInfo.download = success;
                    setDownloadBtn();
                }
            }
        }
    };
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = findViewById(R.id.book_list);
        mProgressBar = findViewById(R.id.book_progress);
        mFailText = findViewById(R.id.book_text_failed);
        // Inflated with the list as parent but not attached, so its layout params come from the
        // list; it is added as a list header further down.
        View header = getLayoutInflater().inflate(R.layout.header_chapterlist, listView, false);
        final ImageView bookCover = header.findViewById(R.id.book_cover);
        TextView bookTitle = header.findViewById(R.id.book_title);
        TextView bookCat = header.findViewById(R.id.book_cat);
        TextView numChapter = header.findViewById(R.id.book_num_chapter);

        mLastReadTextView = header.findViewById(R.id.book_last_chapter);
        mReadBtn = header.findViewById(R.id.book_read);
        mDownloadBtn = header.findViewById(R.id.book_download);

        AdUtils.addBookInfoAd((LinearLayout) header.findViewById(R.id.ad_book_info));

        // Falls back to the intent extra only while the id still holds the -1 sentinel; a missing
        // extra leaves it at -1.
        if (mBookId == -1) {
            mBookId = getIntent().getIntExtra("book_id", -1);
        }
        DBManager dbManager = new DBManager(this);
        SQLiteDatabase db = dbManager.openForRead();
        // The database is opened read-only and closed right after this single query.
        mBook = dbManager.getBook(db, mBookId);
        dbManager.closeDatabase(db);
        // mBookInfo and mBook refer to the same object until the loader delivers a result.
        mBookInfo = mBook;

        // Must run after mReadBtn is found, since it sets that button's tag and text.
        loadLastReadChapter();
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadBook();
            }
        });
        setDownloadBtn();

        setTitle(mBookInfo.title);

        String urlCover = ServerUtils.getBookCoverUrl(mBookId);
        // Glide loads the cover asynchronously; the header shows no cover until onResourceReady
        // runs.
        Glide.with(this)
                .asBitmap()
                .load(urlCover)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        bookCover.setImageBitmap(resource);
                        mBookCoverBitmap = resource;
                    }
                });
        bookTitle.setText(mBookInfo.title);
        // category is used directly as an index into CATEGORY_NAMES, so it must fall within that
        // array.
        bookCat.setText(Book.CATEGORY_NAMES[mBookInfo.category]);
        numChapter.setText(mBookInfo.numChapter + "页");
        mReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the last-read chapter id, or 1 when nothing has been read, as set
                // by loadLastReadChapter; only positive ids start ChapterActivity.
                if ((int) v.getTag(R.id.TAG_ID) > 0) {
                    startChapterActivity((int) v.getTag(R.id.TAG_ID));
                }
            }
        });

        // isSelectable false keeps clicks on the header out of the item click listener, so that
        // listener only sees chapter rows.
        listView.addHeaderView(header, null, false);
        // The adapter gets the local record first; onLoadFinished later hands it the loaded Book.
        mChapterListAdapter = new ChapterListAdapter(this, mBookInfo, dbManager);
        listView.setAdapter(mChapterListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chapter id comes from the row's TAG_ID tag rather than from position, which
                // also counts the header row.
                int chapId = (int) view.getTag(R.id.TAG_ID);
                startChapterActivity(chapId);
            }
        });


        // Must be assigned before initLoader below, because onCreateLoader passes it into
        // BookLoader; onLoadFinished also calls it for a null result.
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "BookRequest failed.");
                mProgressBar.setVisibility(View.GONE);
                mFailText.setVisibility(View.VISIBLE);
            }
        };

        final Bundle args = new Bundle();
        args.putInt("book_id", mBook.id);
        final LoaderManager lm = getSupportLoaderManager();
        // Loader id 0 with the book id in args; if a loader with this id already exists, the
        // LoaderManager reuses it instead of building a new one.
        lm.initLoader(0, args, this);
        // Tapping the failure text retries loading the book
        mFailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFailText.setVisibility(View.GONE);
                // restartLoader drops the previous loader and builds a new BookLoader from the
                // same args through onCreateLoader.
                lm.restartLoader(0, args, BookActivity.this);
            }
        });
    }

    /**
     * The chapter screen gets the book id from mBook and the chapter id passed in.
     */
    private void startChapterActivity(int chapId) {
        Intent intent = new Intent(BookActivity.this, ChapterActivity.class);
        intent.putExtra("book_id", mBook.id);
        intent.putExtra("chap_id", chapId);
        startActivity(intent);
    }

    /**
     * Re-queries the database on every call, so the call in onResume picks up a newer last-read
     * record. For example, a record with chapId 5 sets the text to the prefix, "5. " and the
     * title, tags the read button with 5 and switches its label to continue reading.
     */
    private void loadLastReadChapter() {
        DBManager dbManager = new DBManager(this);
        SQLiteDatabase db = dbManager.openForRead();
        ChapSimAbs chapSimAbs = dbManager.getLastReadChapterOfBook(db, mBookId);
        dbManager.closeDatabase(db);
        if (chapSimAbs != null) {
            mLastReadTextView.setVisibility(View.VISIBLE);
            mLastReadTextView.setText("上次读到：" + chapSimAbs.chapId + ". " + chapSimAbs.chapTitle);
            mReadBtn.setTag(R.id.TAG_ID, chapSimAbs.chapId);
            mReadBtn.setText(R.string.book_continue_reading);
        } else {
            mLastReadTextView.setVisibility(View.GONE);
            // With no read history, the read button opens chapter 1.
            mReadBtn.setTag(R.id.TAG_ID, 1);
            mReadBtn.setText(R.string.book_start_reading);
        }
    }

    /**
     * Compares the database flag with the in-memory one and touches the button only when they
     * differ.
     */
    private void checkIfDownloaded() {

        DBManager dbManager = new DBManager(this);
        SQLiteDatabase db = dbManager.openForRead();
        boolean downloaded = dbManager.queryIfBookDownloaded(db, mBookId);
        if (downloaded != mBookInfo.download) {
            mBookInfo.download = downloaded;
            setDownloadBtn();
        }
    }

    /**
     * The mBookId > 0 guard keeps the -1 sentinel from reaching the service. The button stays in
     * its downloading state until setDownloadBtn runs again from the receiver or from
     * checkIfDownloaded.
     */
    private void downloadBook() {

        if (mBookId > 0) {
            mDownloadBtn.setText(R.string.book_downloading);
            mDownloadBtn.setClickable(false);
            Intent intent = new Intent(this, DownloadBookService.class);
            intent.putExtra("book_id", mBookId);
            startService(intent);
        }
    }

    /**
     * A downloaded book gets a non-clickable button; otherwise the button is reset to the
     * clickable download label.
     */
    private void setDownloadBtn() {
        if (mBookInfo.download) {
            mDownloadBtn.setText(R.string.book_downloaded);
            mDownloadBtn.setClickable(false);
        } else {
            mDownloadBtn.setText(R.string.book_download);
            mDownloadBtn.setClickable(true);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Reads the id saved by onSaveInstanceState, falling back to -1.
        mBookId = savedInstanceState.getInt("book_id", -1);
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Saves the local record's id under the same key the launching intent uses.
        outState.putInt("book_id", mBookInfo.id);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_book;
    }

    @NonNull
    @Override
    public Loader<Book> onCreateLoader(int id, Bundle args) {
        // Each loader gets the args bundle with book_id and the shared error listener for request
        // failures.
        return new BookLoader(this, args, mErrorListener);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Book> loader, Book data) {
        // A null result is handled like a request failure: the progress bar hides and the retry
        // text appears.
        if (data == null) {
            mErrorListener.onErrorResponse(new VolleyError());
        } else {
            mChapterListAdapter.setBook(data);
            mBook = data;
            mProgressBar.setVisibility(View.GONE);
            mFailText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Book> loader) {
        // Falls back to the local record and shows the progress bar until a new result arrives.
        mChapterListAdapter.setBook(mBookInfo);
        mBook = mBookInfo;
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows and re-reads last-read and download state, so the screen reflects
        // database changes made while it was in the background.
        mChapterListAdapter.notifyDataSetChanged();
        loadLastReadChapter();
        checkIfDownloaded();
        // Registered here and unregistered in onPause, so download results are handled only while
        // the screen is in the foreground.
        registerReceiver(mBroadcastReceiver, new IntentFilter("service_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.action_search_chapter_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on submit and on every text change, so the list follows the query
                // as it is typed.
                mChapterListAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mChapterListAdapter.getFilter().filter(newText);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clears the adapter's filter string; returning true tells SearchView the close
                // was handled, so it skips its default clearing and collapsing.
                mChapterListAdapter.setFilterString(null);
                return true;
            }
        });
        return true;
    }
}
