/*
 * Home screen with a category grid, a grid of external links and four vertical book lists: six
 * random books, and four each of bookmarked, downloaded and history books. onCreate builds the
 * views and adapters, then initObservations opens the database for reading. It runs one RxJava
 * query per list on the computation scheduler and delivers each result to its adapter on the main
 * thread. The four subscriptions share one CompositeSubscription, which onPause unsubscribes. A
 * second, Loader-based path fills the same adapters from the same queries; its loaders read the
 * shared mDbManager and mDb, so those fields must be set before any loader is created.
 */
package org.fenvefen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.fenvefen.app.AdUtils;
import org.fenvefen.app.R;
import org.fenvefen.app.adapter.LinkListAdapter;
import org.fenvefen.app.adapter.RecyclerBookAdapter;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.loader.AbsLoader;
import org.fenvefen.app.loader.BookListLoader;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.widget.ExpandableGridView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends DrawerActivity implements LoaderManager.LoaderCallbacks<List<Book>> {
    /**
     * Loader ids, used by onCreateLoader to pick the loader class; the trailing numbers match the
     * load limits set in initLoaders.
     */
    private static final int LOADER_RANDOM_BOOK = 0; //6
    private static final int LOADER_FAVORITE = 1; // 4
    private static final int LOADER_DOWNLOAD = 2; // 4
    private static final int LOADER_HISTORY = 3; // 4

    /**
     * One adapter per list, assigned in initViews; both the Rx subscribers and onLoadFinished call
     * setData on them.
     */
    private RecyclerBookAdapter mRandomBookAdapter;
    private RecyclerBookAdapter mFavoriteBookAdapter;
    private RecyclerBookAdapter mDownloadBookAdapter;
    private RecyclerBookAdapter mHistoryBookAdapter;
    /**
     * Holds all four query subscriptions so onPause can cancel them together.
     */
    private CompositeSubscription mSubscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews creates the adapters that the subscriptions from initObservations later fill.
        initViews();
        initObservations();
    }

    private void initViews() {
        // category grid view
        ExpandableGridView catView = (ExpandableGridView) findViewById(R.id.home_category);
        catView.setAdapter(new CatAdapter(this));
        catView.setExpanded(true);
        catView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, BookListActivity.class);
                // The grid position is used as the category id, so tapping the third cell opens
                // BookListActivity with cat_id 2, matching index 2 of category_names_short.
                intent.putExtra("cat_id", position);
                startActivity(intent);
            }
        });

        // nav grid view
        ExpandableGridView gridNav = (ExpandableGridView) findViewById(R.id.home_grid_nav);
        gridNav.setAdapter(new LinkListAdapter(this, R.array.grid_nav_desc, R.layout.adapter_home_cat_cell));
        gridNav.setExpanded(true);
        gridNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target URI is the cell view's tag; String.valueOf turns a missing tag into
                // the text "null".
                String link = String.valueOf(view.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }
        });

        // book list
        RecyclerView randomBookView = findViewById(R.id.random_book);
        RecyclerView favoriteBookView = findViewById(R.id.favorite_book);
        RecyclerView downloadBookView = findViewById(R.id.download_book);
        RecyclerView historyBookView = findViewById(R.id.history_book);
        mRandomBookAdapter = new RecyclerBookAdapter(this);
        mFavoriteBookAdapter = new RecyclerBookAdapter(this);
        mDownloadBookAdapter = new RecyclerBookAdapter(this);
        mHistoryBookAdapter = new RecyclerBookAdapter(this);
        // Each list is vertical and not reversed.
        randomBookView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        favoriteBookView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        downloadBookView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyBookView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        randomBookView.setAdapter(mRandomBookAdapter);
        favoriteBookView.setAdapter(mFavoriteBookAdapter);
        downloadBookView.setAdapter(mDownloadBookAdapter);
        historyBookView.setAdapter(mHistoryBookAdapter);

        AdUtils.addMainAd((LinearLayout) findViewById(R.id.ad_main));
    }

    /* ----------------------------------------------- Handler Functions ----------------------------------------------------*/
    public void onGoBtnClick(View view) {
        // Dispatches on the clicked view's id. Both header_cat and header_book open
        // BookListActivity without a cat_id, and any id not listed falls through to
        // BookmarkActivity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.go_support:
                intent.setClass(this, SupportActivity.class);
                break;
            case R.id.go_xifen:
                intent.setClass(this, XifenActivity.class);
                break;
            case R.id.header_cat:
            case R.id.header_book:
                intent.setClass(this, BookListActivity.class);
                break;
            case R.id.header_go_download:
                intent.setClass(this, DownloadActivity.class);
                break;
            case R.id.header_go_history:
                intent.setClass(this, HistoryActivity.class);
                break;
            default:
                intent.setClass(this, BookmarkActivity.class);
        }
        startActivity(intent);
    }

    public void sendMail(View view) {
        // The address comes from the view's tag; views whose tag is not a String are ignored.
        if (!(view.getTag() instanceof String)) {
            return;
        }

        String mail = (String) view.getTag();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // A mailto URI with ACTION_SENDTO offers only mail apps, shown through a chooser titled by
        // the given text.
        emailIntent.setData(Uri.parse("mailto:" + mail));
        startActivity(Intent.createChooser(emailIntent, "发送反馈邮件"));
    }

    /**
     * Database helper and read handle, shared by the Rx queries and the loaders; set by
     * initLoaders or initObservations.
     */
    private SQLiteDatabase mDb;
    private DBManager mDbManager;

    /**
     * Creates the four loaders, each with a row limit. One Bundle is reused: initLoader calls
     * onCreateLoader at once when no loader has that id, so the constructors shown here read
     * load_limit as 6 for the random list before it becomes 4 for the other three.
     */
    private void initLoaders() {
        mDbManager = new DBManager(this);
        mDb = mDbManager.openForRead();

        LoaderManager loaderManager = getSupportLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putInt("load_limit", 6);
        loaderManager.initLoader(LOADER_RANDOM_BOOK, bundle, this);
        bundle.putInt("load_limit", 4);
        loaderManager.initLoader(LOADER_FAVORITE, bundle, this);
        loaderManager.initLoader(LOADER_DOWNLOAD, bundle, this);
        loaderManager.initLoader(LOADER_HISTORY, bundle, this);
    }

    /**
     * Each observable runs its DBManager query on the shared read handle and emits one list with
     * onNext; every subscriber only consumes that value.
     */
    private void initObservations() {
        mDbManager = new DBManager(this);
        mDb = mDbManager.openForRead();
        mSubscriptions = new CompositeSubscription();
        // A single error handler is shared by all four streams and only logs the stack trace.
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("Ob", "fav.sub.onError");
                throwable.printStackTrace();
            }
        };

        Observable<List<Book>> randomBookObservable = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                // The random list is capped at six books; the other three lists use four.
                subscriber.onNext(mDbManager.listAllBooks(mDb, 6));
            }
        });
        // subscribeOn keeps the database query off the main thread, and observeOn moves setData
        // back onto it, where adapter updates must happen.
        mSubscriptions.add(randomBookObservable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Book>>() {
                    @Override
                    public void call(List<Book> books) {
                        mRandomBookAdapter.setData(books);
                    }
                }, onError));

        Observable<List<Book>> favoriteBookObservable = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                subscriber.onNext(mDbManager.getBookmarkedBooks(mDb, 4));
            }
        });
        mSubscriptions.add(favoriteBookObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Book>>() {
                    @Override
                    public void call(List<Book> books) {
                        mFavoriteBookAdapter.setData(books);
                    }
                }, onError));

        Observable<List<Book>> downloadBookObservable = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                subscriber.onNext(mDbManager.getDownloadBooks(mDb, 4));
            }
        });
        mSubscriptions.add(downloadBookObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Book>>() {
                    @Override
                    public void call(List<Book> books) {
                        mDownloadBookAdapter.setData(books);
                    }
                }, onError));

        Observable<List<Book>> historyBookObservable = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                subscriber.onNext(mDbManager.getHistoryBooks(mDb, 4));
            }
        });
        mSubscriptions.add(historyBookObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Book>>() {
                    @Override
                    public void call(List<Book> books) {
                        mHistoryBookAdapter.setData(books);
                    }
                }, onError));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this call, results still in flight are dropped. Subscriptions are made only in
        // onCreate, so resuming the activity does not query again.
        mSubscriptions.unsubscribe();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Same limits as initLoaders, but restartLoader throws away any existing loader so each query
     * runs again with fresh arguments.
     */
    private void restartLoaders() {
        LoaderManager loaderManager = getSupportLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putInt("load_limit", 6);
        loaderManager.restartLoader(LOADER_RANDOM_BOOK, bundle, this);
        bundle.putInt("load_limit", 4);
        loaderManager.restartLoader(LOADER_FAVORITE, bundle, this);
        loaderManager.restartLoader(LOADER_DOWNLOAD, bundle, this);
        loaderManager.restartLoader(LOADER_HISTORY, bundle, this);
    }

    @Override
    public Loader<List<Book>> onCreateLoader(int id, Bundle args) {
        // An id not listed here gets no loader.
        switch (id) {
            case LOADER_RANDOM_BOOK:
                return new BookListLoader(this, mDbManager, mDb, args);
            case LOADER_FAVORITE:
                return new FavoriteBookLoader(this, mDbManager, mDb, args);
            case LOADER_DOWNLOAD:
                return new DownloadBookLoader(this, mDbManager, mDb, args);
            case LOADER_HISTORY:
                return new HistoryBookLoader(this, mDbManager, mDb, args);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<Book>> loader, List<Book> data) {
        // Picks the target adapter by loader class rather than by id; BookListLoader always feeds
        // the random list.
        if (loader instanceof BookListLoader) {
            mRandomBookAdapter.setData(data);
        } else if (loader instanceof FavoriteBookLoader) {
            mFavoriteBookAdapter.setData(data);
        } else if (loader instanceof DownloadBookLoader) {
            mDownloadBookAdapter.setData(data);
        } else if (loader instanceof HistoryBookLoader) {
            mHistoryBookAdapter.setData(data);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    public void onLoaderReset(Loader<List<Book>> loader) {
        // no impl.
    }

    /**
     * Loads bookmarked books through the activity's database helper and handle. The limit comes
     * from "load_limit" and stays -1 when there are no args or no such key; -1 is passed to
     * DBManager unchanged.
     */
    private static class FavoriteBookLoader extends AbsLoader<List<Book>> {
        private SQLiteDatabase mDb;
        private DBManager mDbManager;
        private int mLimit = -1;

        public FavoriteBookLoader(Context context, DBManager dbManager, SQLiteDatabase db, Bundle args) {
            super(context);
            this.mDbManager = dbManager;
            this.mDb = db;
            if (args != null) {
                mLimit = args.getInt("load_limit", -1);
            }
        }

        @Override
        public List<Book> load() {
            // Uses the handle passed in at construction, so the handle must still be open when the
            // loader runs.
            return mDbManager.getBookmarkedBooks(mDb, mLimit);
        }
    }

    /**
     * Same as FavoriteBookLoader, but queries downloaded books.
     */
    private static class DownloadBookLoader extends AbsLoader<List<Book>> {
        private SQLiteDatabase mDb;
        private DBManager mDbManager;
        private int mLimit = -1;

        public DownloadBookLoader(Context context, DBManager dbManager, SQLiteDatabase db, Bundle args) {
            super(context);
            this.mDbManager = dbManager;
            this.mDb = db;
            if (args != null) {
                mLimit = args.getInt("load_limit", -1);
            }
        }

        @Override
        public List<Book> load() {
            return mDbManager.getDownloadBooks(mDb, mLimit);
        }
    }

    /**
     * Same as FavoriteBookLoader, but queries history books.
     */
    private static class HistoryBookLoader extends AbsLoader<List<Book>> {

        private SQLiteDatabase mDb;
        private DBManager mDbManager;
        private int mLimit = -1;

        public HistoryBookLoader(Context context, DBManager dbManager, SQLiteDatabase db, Bundle args) {
            super(context);
            this.mDbManager = dbManager;
            this.mDb = db;
            if (args != null) {
                mLimit = args.getInt("load_limit", -1);
            }
        }

        @Override
        public List<Book> load() {
            return mDbManager.getHistoryBooks(mDb, mLimit);
        }

    }


    /**
     * Feeds the category grid from the category_names_short array. Each item id is its position,
     * which the click handler sends as cat_id.
     */
    private static class CatAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mCatNames;

        public CatAdapter(Context context) {
            mContext = context;
            mCatNames = mContext.getResources().getStringArray(R.array.category_names_short);
        }

        @Override
        public int getCount() {
            return mCatNames.length;
        }

        @Override
        public Object getItem(int position) {
            return mCatNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView catView;
            // Recycles convertView when the grid offers one. The cast requires the root of
            // adapter_home_cat_cell to be a TextView.
            if (convertView == null) {
                catView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.adapter_home_cat_cell, parent, false);
            } else {
                catView = (TextView) convertView;
            }
            catView.setText(mCatNames[position]);
            return catView;
        }
    }

}
