/*
 * Lists the downloaded books and lets the user open a book or remove its download. A
 * DownloadLoader, run through the LoaderManager, fills the DownloadListAdapter, and the search box
 * in the action bar filters that adapter as the user types. A remove click first takes the row out
 * of the adapter, so the list updates at once. A background thread then clears the book's download
 * flag in the database and deletes the book's files.
 */
package org.fenvefen.app.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.adapter.DownloadListAdapter;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.loader.DownloadLoader;
import org.fenvefen.app.model.Book;

public class DownloadActivity extends DrawerActivity
        implements LoaderManager.LoaderCallbacks<List<Book>>, DownloadListAdapter.OnRowClickListener {
    DownloadListAdapter mDownloadListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the layout supplies an action bar; getSupportActionBar is dereferenced without a
        // check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView booksListView = (ListView) findViewById(R.id.download_list);
        mDownloadListAdapter = new DownloadListAdapter(this);
        booksListView.setAdapter(mDownloadListAdapter);

        View emptyView = findViewById(R.id.empty_text);
        // With no downloads, tapping the empty text opens the full book list.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadActivity.this,
                        BookListActivity.class);
                startActivity(intent);
            }
        });

        booksListView.setEmptyView(emptyView);
        // Loader id 0; initLoader reuses an existing loader with this id after a configuration
        // change instead of loading again.
        getSupportLoaderManager().initLoader(0, null, this);

        booksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(DownloadActivity.this,
                        BookActivity.class);
                // Uses the adapter's row id, cast to int, as the book id for BookActivity.
                intent.putExtra("book_id", (int) id);
                startActivity(intent);
            }
        });
    }

    @Override
    public Loader<List<Book>> onCreateLoader(int id, Bundle arg1) {
        return new DownloadLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Book>> loader, List<Book> result) {
        mDownloadListAdapter.setData(result);
    }

    @Override
    public void onLoaderReset(Loader<List<Book>> loader) {
        // Gives the adapter an empty list rather than null when the loader's data goes away.
        mDownloadListAdapter.setData(new ArrayList<Book>());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_download;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_download, menu);

        SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.action_search));

        searchView.setQueryHint(getResources().getString(
                R.string.action_search_book_hint));

        // Setup search listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting and typing both filter, so the list narrows on each keystroke.
                mDownloadListAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mDownloadListAdapter.getFilter().filter(newText);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the search box clears the filter string through setFilterString(null).
                mDownloadListAdapter.setFilterString(null);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v, final int bookId) {
        // Remove book from list
        mDownloadListAdapter.removeBook(bookId);

        // Unset the download flag and delete files in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread opens its own writable connection and closes it before touching
                // files.
                DBManager dbManager = new DBManager(DownloadActivity.this);
                SQLiteDatabase db = dbManager.openForWrite();
                dbManager.unsetBookDownload(db, bookId);
                dbManager.closeDatabase(db);

                // Delete files
                File bookFolder = new File(getDir("books", MODE_PRIVATE),
                        Integer.toString(bookId));
                if (bookFolder.exists() && bookFolder.isDirectory()) {
                    // Only direct children are deleted; a file that cannot be deleted is
                    // registered with deleteOnExit instead.
                    File[] files = bookFolder.listFiles();
                    // listFiles returns null on an I/O error or if the path is not a directory.
                    if (files != null) {
                        for (File file : files) {
                            if (!file.delete()) {
                                file.deleteOnExit();
                            }
                        }
                    }
                    // The folder can only be deleted once it is empty, so this step runs after its
                    // files.
                    if (!bookFolder.delete()) {
                        bookFolder.deleteOnExit();
                    }
                }
            }
        }).start();
    }
}
