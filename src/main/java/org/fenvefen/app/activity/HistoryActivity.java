/*
 * Shows the reading history that ChapterActivity writes in onPause, loaded by a HistoryLoader into
 * a HistoryListAdapter. Tapping an entry reopens ChapterActivity at that entry's book and chapter.
 * The trash action deletes all history rows, empties the list and restarts the loader.
 */
package org.fenvefen.app.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.adapter.HistoryListAdapter;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.loader.HistoryLoader;
import org.fenvefen.app.model.Chapter;

public class HistoryActivity extends DrawerActivity implements
        LoaderManager.LoaderCallbacks<List<Chapter>> {
    private HistoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up history list view

        ListView listView = (ListView) findViewById(R.id.history_list);
        // The adapter starts without data until the loader delivers the history list.
        mAdapter = new HistoryListAdapter(this, null);
        listView.setAdapter(mAdapter);

        // Set up empty view
        View emptyView = findViewById(R.id.empty_text);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, BookListActivity.class);
                startActivity(intent);
            }
        });
        listView.setEmptyView(emptyView);

        // Open the chapter of a history entry
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each item is a Chapter whose bookId and chapId become the extras that
                // ChapterActivity reads in onCreate.
                Chapter chap = (Chapter) mAdapter.getItem(position);

                Intent intent = new Intent(HistoryActivity.this,
                        ChapterActivity.class);
                intent.putExtra("book_id", chap.bookId);
                intent.putExtra("chap_id", chap.chapId);
                startActivity(intent);
            }
        });

        // Load history data
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);

        // Set delete icon
        MenuItem deleteItem = menu
                .findItem(R.id.action_delete_history);
        // Trash icon drawn with Iconify, 20 dp and white.
        IconDrawable iconDrawable = new IconDrawable(this,
                Iconify.IconValue.fa_trash).sizeDp(20).color(Color.WHITE);
        deleteItem.setIcon(iconDrawable);

        // Returns true without calling super, so only the history menu is shown.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_history) {
            // Deletes every history row first, then empties the list directly. The loader is
            // restarted, so that it holds no deleted entries to hand back.
            DBManager dbManager = new DBManager(this);
            SQLiteDatabase db = dbManager.openForWrite();
            dbManager.delAllHistory(db);
            dbManager.closeDatabase(db);

            // Clean adapter data
            mAdapter.setData(null);
            getSupportLoaderManager().restartLoader(0, null, this);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<List<Chapter>> onCreateLoader(int id, Bundle arg) {
        return new HistoryLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Chapter>> loader,
                               List<Chapter> historyList) {
        // Replaces the adapter's data with each list the loader delivers, including the one
        // delivered after restartLoader.
        mAdapter.setData(historyList);
    }

    @Override
    public void onLoaderReset(Loader<List<Chapter>> loader) {
        // Drops the adapter's data when the loader is reset, so the list no longer holds the
        // loader's results.
        mAdapter.setData(null);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_history;
    }
}
