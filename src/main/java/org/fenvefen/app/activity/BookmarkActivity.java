/*
 * Shows chapters from BookmarkLoader in an expandable sticky-header list; clicking a header
 * toggles its group, and clicking a row opens that chapter. The adapter starts empty and receives
 * its data from the loader. While it has no rows, the empty view is shown, and tapping it leads to
 * the book list. The adapter reports go-button clicks through onGoBtnClick, which opens that
 * book's screen, and the search box filters the adapter.
 */
package org.fenvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.adapter.BookmarkListAdapter;
import org.fenvefen.app.loader.BookmarkLoader;
import org.fenvefen.app.model.Chapter;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookmarkActivity extends DrawerActivity
        implements LoaderManager.LoaderCallbacks<List<Chapter>>,
        BookmarkListAdapter.GoBtnClickListener {

    /**
     * Created with no data; onLoadFinished fills it and onLoaderReset empties it.
     */
    BookmarkListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ExpandableStickyListHeadersListView list = (ExpandableStickyListHeadersListView)
                findViewById(R.id.bookmark_list);
        // This activity is passed in as the go-button listener.
        mAdapter = new BookmarkListAdapter(this, null, this);
        list.setAdapter(mAdapter);
        View emptyView = findViewById(R.id.empty_text);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookmarkActivity.this, BookListActivity.class);
                startActivity(intent);
            }
        });
        list.setEmptyView(emptyView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportLoaderManager().initLoader(0, null, this);

        list.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
                                      long headerId, boolean currentlySticky) {
                // A header click toggles its group between collapsed and expanded.
                if (list.isHeaderCollapsed(headerId)) {
                    list.expand(headerId);
                } else {
                    list.collapse(headerId);
                }
            }
        });
        // No real animation: expanding and collapsing just switch the target view between VISIBLE
        // and GONE.
        list.setAnimExecutor(new ExpandableStickyListHeadersListView.IAnimationExecutor() {
            @Override
            public void executeAnim(View target, int animType) {
                if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                    target.setVisibility(View.VISIBLE);
                } else if (animType == ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens ChapterActivity with the chapter's own book and chapter ids, the same
                // extras BookActivity sends.
                Chapter chapter = mAdapter.getItem(position);
                Intent intent = new Intent(BookmarkActivity.this, ChapterActivity.class);
                intent.putExtra("book_id", chapter.bookId);
                intent.putExtra("chap_id", chapter.chapId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bookmark;
    }

    /**
     * Opens the book screen for the book id the adapter reports.
     */
    @Override
    public void onGoBtnClick(int bookId) {
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtra("book_id", bookId);
        startActivity(intent);
    }

    @NonNull
    @Override
    public Loader<List<Chapter>> onCreateLoader(int id, Bundle args) {
        return new BookmarkLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Chapter>> loader, List<Chapter> data) {
        mAdapter.setData(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Chapter>> loader) {
        // Clears the rows on reset so the adapter holds no stale data.
        mAdapter.setData(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bookmark, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.action_search_book_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on submit and on every text change.
                mAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clears the filter string; returning true tells SearchView the close is handled,
                // so it skips its default clearing and collapsing.
                mAdapter.setFilterString(null);
                return true;
            }
        });
        return true;
    }
}
