/*
 * Shows one book's chapters, one per page in a ViewPager, starting at the page restored from saved
 * state or else at the chapter id passed in the launching intent. onCreate reads the book row
 * once, and that row drives the toolbar title, the progress text, the pager's chapter count and
 * the drawer header. Pages report the visible chapter back through setCurrentChapter and read the
 * text size through getContentTextSize. Text size is read from preferences in onCreate and
 * onResume and written back in onPause, together with a history row. The download broadcast
 * receiver is only registered between onResume and onPause.
 */
package org.fenvefen.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.IconTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.fenvefen.app.AdUtils;
import org.fenvefen.app.R;
import org.fenvefen.app.adapter.ChapterPagerAdapter;
import org.fenvefen.app.fragment.ChapterFragment;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.app.utils.ServerUtils;
import org.fenvefen.app.widget.NotifyingScrollView;

public class ChapterActivity extends DrawerActivity implements
        NotifyingScrollView.OnScrollChangedListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Key under which onSaveInstanceState stores the 0-based pager position; onCreate reads it
     * back.
     */
    private final static String CURRENT_POSITION = "current_position";
    /**
     * Set asynchronously by loadCover when Glide delivers the bitmap; null until then.
     */
    private Bitmap mBookCover;
    /**
     * Created at the end of onCreate and handed out through getDbManager; onCreate and onPause
     * open their own local DBManager instead.
     */
    private DBManager mDbManager;
    private int mBookId;
    private Book mBookInfo;
    private TextView mReadingProgress;
    private ViewPager mViewPager;
    private ChapterPagerAdapter mPagerAdapter;
    private IconTextView mDrawerDownloadIcon;
    private TextView mDrawerDownloadText;
    /**
     * Reads the result code, book id and book title from the extras of each "service_receiver"
     * broadcast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            // Only the exact ACTION_DOWNLOAD_OK code counts as success; any other result value is
            // treated as a failure.
            boolean downloaded = bundle.getInt("result") == DownloadBookService.ACTION_DOWNLOAD_OK;
            String downloadedBookTitle = bundle.getString("book_title");
            // The flag of this book is overwritten either way, so a failed download puts the drawer
            // back to the "download" state set in downloadBook.
            if (bundle.getInt("book_id") == mBookId) {
                mBookInfo.download = downloaded;
                setDrawerDownloadStatus();
            }

            // A toast is shown for every broadcast, including those for other books, using the
            // title carried in the extras.
            if (downloaded) {
                Toast.makeText(ChapterActivity.this, downloadedBookTitle + " 下载完成",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChapterActivity.this, downloadedBookTitle
                                + " 下载失败，请重试",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Chapter id from the intent; used only when no position was restored.
     */
    private int mStartChapId;
    /**
     * Stays -1 until setCurrentChapter runs; onPause writes history only after that.
     */
    private int mCurrentChapId;
    private int mCurrentOldChapId;
    private MenuItem mAdjustSizeMenuItem;
    private String mCurrentChapTitle;
    /**
     * 0-based pager index; -1 means no position has been restored yet.
     */
    private int mCurrentPosition;
    private int mContentTextSize;

    public ChapterActivity() {
        // The placeholder title is what the collapsed toolbar shows until setCurrentChapter
        // supplies the real one.
        mCurrentChapTitle = "正在加载";
        mCurrentPosition = -1;
        mCurrentChapId = mCurrentOldChapId = -1;
    }

    /**
     * Returns the size loaded from preferences or changed by adjustTextSize, in steps of one.
     */
    public int getContentTextSize() {
        return mContentTextSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);
        // Falls back to 16 when no size has been saved yet.
        mContentTextSize = prefs.getInt("context_text_size", 16);
        if (savedInstanceState != null) {
            // A restored position takes precedence over chap_id, so a rotation keeps the page the
            // reader swiped to.
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION, -1);
        }

        Intent intent = getIntent();
        // The activity must be started with extras, since getExtras returns null otherwise;
        // book_id defaults to 44 and chap_id to 0 when absent.
        Bundle extras = intent.getExtras();
        mBookId = extras.getInt("book_id", 44);
        mStartChapId = extras.getInt("chap_id");

        /* Load book */
        DBManager dbManager = new DBManager(this);
        // Short-lived read connection, closed right away; the rest of onCreate dereferences
        // mBookInfo, so the book id must exist in the database.
        SQLiteDatabase db = dbManager.openForRead();
        mBookInfo = dbManager.getBook(db, mBookId);
        dbManager.closeDatabase(db);

        /* Load cover */
        loadCover(mBookId);

        /* ActionBar title */
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mBookInfo.title);
        }

        if (mCurrentPosition == -1) {
            // Start from mStartChapId
            mCurrentPosition = mStartChapId - 1;
        }

        /* Fill in reading progress */
        mReadingProgress = (TextView) findViewById(R.id.chapter_progress);
        // Shows position + 1, so position 4 of a 120-chapter book reads "5/120"; setCurrentChapter
        // replaces this later.
        mReadingProgress.setText((mCurrentPosition + 1) + "/"
                + mBookInfo.numChapter);

        /* Show chapter content */
        mViewPager = (ViewPager) findViewById(R.id.chapter_viewpager);
        mPagerAdapter = new ChapterPagerAdapter(getSupportFragmentManager(),
                mBookId, mBookInfo.numChapter);
        mViewPager.setAdapter(mPagerAdapter);
        // Set current page
        mViewPager.setCurrentItem(mCurrentPosition, false);
        mViewPager.addOnPageChangeListener(this);

        /* Fill in navigation drawer */
        TextView drawerTitle = (TextView) getDrawerLayout().findViewById(
                R.id.book_title);
        drawerTitle.setText(mBookInfo.title);
        TextView drawerSubTitle = (TextView) getDrawerLayout().findViewById(
                R.id.book_num_chapter);
        drawerSubTitle.setText("共" + mBookInfo.numChapter + "章节");
        // The download views must be looked up before setDrawerDownloadStatus, which writes to
        // them.
        mDrawerDownloadIcon = (IconTextView) getDrawerLayout().findViewById(
                R.id.drawer_download_icon);
        mDrawerDownloadText = (TextView) getDrawerLayout().findViewById(
                R.id.drawer_download_text);
        setDrawerDownloadStatus();

        mDbManager = new DBManager(this);

        AdUtils.onChapterActivityCreate();
    }

    @Override
    public void onDrawerRowClick(View v) {
        // Handles the rows that are specific to this screen and passes all other ids to
        // DrawerActivity.
        switch (v.getId()) {
            case R.id.drawer_contents:
                navigateUpToBook();
                break;

            case R.id.drawer_download:
                downloadBook();
                break;

            case R.id.drawer_adjust:
                // The item exists only after onCreateOptionsMenu has run; before that, tapping
                // this row does nothing.
                if (mAdjustSizeMenuItem != null) {
                    if (MenuItemCompat.isActionViewExpanded(mAdjustSizeMenuItem)) {
                        MenuItemCompat.collapseActionView(mAdjustSizeMenuItem);
                    } else {
                        // Closes the drawer first, then expands the action view that holds the
                        // minus and plus buttons.
                        getDrawerLayout().closeDrawers();
                        MenuItemCompat.expandActionView(mAdjustSizeMenuItem);
                    }
                }
                break;

            default:
                super.onDrawerRowClick(v);
                break;
        }
    }

    private void loadCover(int bookId) {
        // The cover URL comes from ServerUtils; the loaded bitmap is kept in mBookCover rather
        // than shown here.
        String url = ServerUtils.getBookCoverUrl(bookId);

        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mBookCover = resource;
                    }
                });
    }

    private void downloadBook() {
        // Does nothing if the book is already downloaded, so tapping again cannot start a second
        // download.
        if (mBookInfo == null || mBookInfo.download) {
            return;
        }

        // Shows the in-progress state; mBroadcastReceiver later sets the final state from the
        // service's result.
        mDrawerDownloadIcon.setText("{fa-circle-o}");
        mDrawerDownloadText.setText(R.string.book_downloading);

        Intent intent = new Intent(this, DownloadBookService.class);
        intent.putExtra("book_id", mBookId);
        startService(intent);
    }

    private void setDrawerDownloadStatus() {
        // A missing book row is shown the same as a book that is not downloaded.
        if (mBookInfo == null || !mBookInfo.download) {
            mDrawerDownloadIcon.setText("{fa-download}");
            mDrawerDownloadText.setText(R.string.book_download);
            return;
        }

        mDrawerDownloadIcon.setText("{fa-check}");
        mDrawerDownloadText.setText(R.string.book_downloaded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);
        // Reread on every resume, so a size saved while this activity was paused takes effect.
        mContentTextSize = prefs.getInt("context_text_size", 16);

        if (mPagerAdapter != null) {
            ChapterFragment fragment =
                    mPagerAdapter.getFragment(mCurrentPosition);
            if (fragment != null) {
                fragment.notifyTextSizeChanged();
            }
        }

        // Paired with unregisterReceiver in onPause; Android throws if a receiver that is not
        // registered is unregistered, so the pair must stay in matching callbacks.
        registerReceiver(mBroadcastReceiver,
                new IntentFilter("service_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Update history
        if (mCurrentChapId != -1) {
            DBManager dbManager = new DBManager(this);
            SQLiteDatabase db = dbManager.openForWrite();
            dbManager.addHistory(db, mBookId, mBookInfo.title,
                    mCurrentChapId, mCurrentChapTitle);
            dbManager.closeDatabase(db);
        }

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Persists the size changed with the plus and minus buttons, so the next chapter screen
        // starts with it.
        editor.putInt("context_text_size", mContentTextSize);
        editor.apply();

        unregisterReceiver(mBroadcastReceiver);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_chapter_activity, menu);

        // The action view of this item must contain the minus and plus buttons, because both
        // lookups below dereference the result.
        mAdjustSizeMenuItem = menu.findItem(R.id.action_adjust_size);
        View view = MenuItemCompat.getActionView(mAdjustSizeMenuItem);
        View btn = view.findViewById(R.id.minus);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustTextSize(false);
            }
        });
        btn = view.findViewById(R.id.plus);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustTextSize(true);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void adjustTextSize(boolean enlarge) {
        // There is no bound: 16 becomes 17 on plus and 15 on minus, and repeated presses keep
        // moving by one.
        int step = enlarge ? 1 : -1;
        mContentTextSize += step;

        // Unlike onResume, there is no null check here, so the page at mCurrentPosition must
        // already exist when a button is pressed.
        ChapterFragment fragment = mPagerAdapter
                .getFragment(mCurrentPosition);
        fragment.notifyTextSizeChanged();
    }

    private void navigateUpToBook() {
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtra("book_id", mBookId);
        // With CLEAR_TOP, an existing BookActivity in the back stack is brought forward and the
        // activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void setCurrentChapter(CharSequence chapTitle, int chapId,
            int chapOldId) {
        mCurrentChapTitle = chapTitle.toString();
        mCurrentChapId = chapId;
        // Shows the chapter id rather than position + 1: chapId 7 of a 120-chapter book reads
        // "7/120".
        mReadingProgress.setText(mCurrentChapId + "/"
                + mBookInfo.numChapter);
        mCurrentOldChapId = chapOldId;
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        final int headerHeight = findViewById(R.id.chapter_title).getHeight();
        // Scroll offset as a fraction of the chapter title's height, clamped to 0..1: with a 200
        // px header, t = 50 gives 0.25 and t = 300 gives 1.
        final float ratio = (float) Math.min(Math.max(t, 0), headerHeight)
                / headerHeight;
        updateActionBarState(ratio);
    }

    private void updateActionBarState(float ratio) {
        // Only a fully scrolled-past header (ratio exactly 1) shows the chapter title and hides
        // the progress text.
        if (ratio == 1) {
            getToolbar().setTitle(mCurrentChapTitle);
            mReadingProgress.setVisibility(View.GONE);
        } else {
            getToolbar().setTitle(mBookInfo.title);
            mReadingProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the position in step with swipes and button taps for onResume, adjustTextSize and
        // onSaveInstanceState.
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so it is saved together with the rest of the instance state.
        outState.putInt(CURRENT_POSITION, mCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    public DBManager getDbManager() {
        return mDbManager;
    }

    @Override
    public void onClick(View v) {
        // The buttons move one page from the pager's current item, with the default animated
        // scroll; the previous button stops at page 0.
        int currentItem = mViewPager.getCurrentItem();

        switch (v.getId()) {
            case R.id.chapter_last:
                if (currentItem > 0) {
                    mViewPager.setCurrentItem(currentItem - 1);
                }
                break;

            case R.id.chapter_next:
                if (currentItem < mBookInfo.numChapter) {
                    mViewPager.setCurrentItem(currentItem + 1);
                }
                break;

            default:
                break;
        }
    }

    public int getChapterNum() {
        return mBookInfo.numChapter;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chapter;
    }
}
