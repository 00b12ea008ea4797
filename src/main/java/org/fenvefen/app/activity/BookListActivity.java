/*
 * Lists books from BookListLoader in an IndexListView with a side letter scroller, under a toolbar
 * spinner that picks a category. The category and the search text are joined into one filter
 * constraint whose first character is the category digit, and each filter pass ends by rebuilding
 * the list's index sections. Download buttons in rows route to onClick, which starts
 * DownloadBookService and marks the row as downloading. The broadcast receiver, registered only
 * between onResume and onPause, then marks that book complete or failed by id.
 */
package org.fenvefen.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import org.fenvefen.app.AdUtils;
import org.fenvefen.app.R;
import org.fenvefen.app.adapter.BookListAdapter;
import org.fenvefen.app.adapter.CategorySpinnerAdapter;
import org.fenvefen.app.loader.BookListLoader;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.app.widget.IndexListScroller;
import org.fenvefen.app.widget.IndexListView;

public class BookListActivity extends DrawerActivity
        implements LoaderManager.LoaderCallbacks<List<Book>>,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    private BookListAdapter mBookListAdapter;
    /**
     * Category filter held as a digit character; '0' matches spinner position 0 before any
     * selection.
     */
    private char mCatFilter = '0';
    private IndexListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbar = getToolbar();
        // The spinner layout is inflated against the toolbar to get its layout params, then added
        // to the toolbar below.
        View v = getLayoutInflater().inflate(R.layout.actionbar_title_booklist, toolbar, false);
        Spinner spinner = v.findViewById(R.id.booklist_spinner);
        CategorySpinnerAdapter spinnerAdapter = new CategorySpinnerAdapter(getLayoutInflater(),
                getResources().getStringArray(R.array.category_names));
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
        toolbar.addView(v);

        mListView = findViewById(R.id.bookList_list);

        // An empty horizontal header holds the ad; isSelectable false keeps it out of item clicks.
        LinearLayout headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        mListView.addHeaderView(headerView, null, false);

        AdUtils.addBookListAd(headerView);

        mBookListAdapter = new BookListAdapter(this);
        mListView.setAdapter(mBookListAdapter);

        // The scroller is given the list here, and the list is given the scroller further down, so
        // each can reach the other.
        IndexListScroller scroller = findViewById(R.id.bookList_scroller);
        scroller.setListView(mListView);

        final TextView section = findViewById(R.id.bookList_section);
        // While a finger is on the scroller, the section TextView shows the touched index
        // character; it hides on release.
        scroller.setOnTouchChangeListener(new IndexListScroller.OnTouchChangeListener() {
            @Override
            public void onTouchDown(char indexChar) {
                section.setVisibility(View.VISIBLE);
                section.setText(String.valueOf(indexChar));
            }

            @Override
            public void onTouchUp() {
                section.setVisibility(View.GONE);
            }
        });

        mListView.setScroller(scroller);

        // Spinner positions line up with category ids; only a positive id changes the selection,
        // and the selection listener then applies the category filter.
        int catId = getIntent().getIntExtra("cat_id", 0);
        if (catId > 0) {
            spinner.setSelection(catId);
        }

        // The loader takes no args; BookListLoader is built in onCreateLoader.
        getSupportLoaderManager().initLoader(0, null, this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookListActivity.this, BookActivity.class);
                // The adapter's item id is used as the book id.
                intent.putExtra("book_id", (int) id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter("service_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Both branches toast with the book title, then tell the adapter by book id whether the
     * download completed or failed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                int bookId = bundle.getInt("book_id");
                String bookTitle = bundle.getString("book_title");
                if (resultCode == DownloadBookService.ACTION_DOWNLOAD_OK) {
                    Toast.makeText(BookListActivity.this, bookTitle + " 下载完成。",
                            Toast.LENGTH_SHORT).show();
                    mBookListAdapter.bookDownloadComplete(bookId);
                } else {
                    Toast.makeText(BookListActivity.this, bookTitle + " 下载失败，请重试。",
                            Toast.LENGTH_SHORT).show();
                    mBookListAdapter.bookDownloadFailed(bookId);
                }
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_booklist;
    }

    @NonNull
    @Override
    public Loader<List<Book>> onCreateLoader(int id, Bundle args) {
        return new BookListLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Book>> loader, List<Book> data) {
        // Sections are rebuilt after the data changes, so the letter index matches the new rows.
        mBookListAdapter.setData(data);
        mListView.updateSections();
        // data may be null; the log counts that as 0.
        Log.d("onLoadFinish", "data.size() = " + (data == null ? 0 : data.size()));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Book>> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.action_search_book_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The category digit is prefixed to the query; for example, position 3 with text
                // "ab" gives "3ab".
                filter(mCatFilter + query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(mCatFilter + newText);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true tells SearchView the close is handled, so it does not clear the
                // field or collapse, and the current filter stays applied.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        catFilter(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        catFilter(0);
    }

    // The category is passed to the filter as a leading digit character
    private void catFilter(int position) {
        // Stores the digit character and filters on it alone, dropping any search text; position 2
        // gives '2', and positions 0 to 9 map to '0' to '9'.
        String catFilter = String.valueOf((mCatFilter = (char) (position + '0')));
        filter(catFilter);
    }

    /**
     * Filtering runs asynchronously, and the listener rebuilds sections once results are
     * published. The selection, however, jumps to the first row after the header right away.
     */
    private void filter(CharSequence constraint) {
        mBookListAdapter.getFilter().filter(constraint, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                mListView.updateSections();
            }
        });
        mListView.setSelectionAfterHeaderView();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's parent must carry the book id in its TAG_ID tag, so this handler
        // works only for views placed directly inside a tagged row.
        int bookId = (int) ((View) v.getParent()).getTag(R.id.TAG_ID);
        Intent intent = new Intent(this, DownloadBookService.class);
        intent.putExtra("book_id", bookId);
        startService(intent);
        // Marks the row as downloading until the receiver reports the outcome.
        mBookListAdapter.bookDownloading(bookId);
    }
}
