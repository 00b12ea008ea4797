/*
 * Builds one chapter page, wires its buttons, image taps, bookmark box and link grids to the host
 * ChapterActivity, then loads the chapter through a ChapterLoader under loader id 0 with the
 * fragment's own arguments. onLoadFinished fills the title, rich text, last/next buttons, bookmark
 * state and link boxes, and stores the chapter in mChapter, which the bookmark box and
 * setCurrentChapter read. A null result or a Volley error shows the failure text, and tapping it
 * restarts the same loader. The host must be a ChapterActivity, since it is cast to one for its
 * listeners, text size, database and chapter count.
 */
package org.fenvefen.app.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.fenvefen.app.AdUtils;
import org.fenvefen.app.R;
import org.fenvefen.app.activity.ChapterActivity;
import org.fenvefen.app.activity.ImageViewActivity;
import org.fenvefen.app.adapter.InAppLinkAdapter;
import org.fenvefen.app.adapter.OutAppLinkAdapter;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.loader.ChapterLoader;
import org.fenvefen.app.model.Chapter;
import org.fenvefen.app.widget.ExpandableGridView;
import org.fenvefen.app.widget.NotifyingScrollView;
import org.fenvefen.app.widget.RichTextView;

/**
 * One chapter page of ChapterActivity: title, rich text, bookmark toggle, last/next buttons and the
 * chapter's links. The arguments "book_id" and "chap_id" name the chapter.
 */
public class ChapterFragment extends Fragment implements LoaderManager.LoaderCallbacks<Chapter> {

    /**
     * Read from the "book_id" argument; the content view, the image viewer extras and the bookmark
     * lookup all use it.
     */
    private int mBookId;
    /**
     * Null until the first non-null load result; a failed reload keeps the previous chapter.
     */
    private Chapter mChapter;
    private View mProgressBar;
    private View mFailText;
    private View mBody;
    private TextView mTitleView;
    private CheckBox mBookmarkView;
    private RichTextView mContentView;
    private View mLastBtn;
    private View mNextBtn;
    private InAppLinkAdapter mInAppLinkAdapter;
    private OutAppLinkAdapter mOutAppLinkAdapter;
    /**
     * Handed to every ChapterLoader made in onCreateLoader, so it must be set here before
     * onViewCreated calls initLoader.
     */
    private Response.ErrorListener mErrorListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any other host activity makes this cast throw a ClassCastException.
        final ChapterActivity activity = (ChapterActivity) getActivity();
        mBookId = getArguments().getInt("book_id");
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        ((NotifyingScrollView) view).setOnScrollChangedListener(activity);

        mProgressBar = view.findViewById(R.id.chapter_progress_bar);
        mFailText = view.findViewById(R.id.chapter_text_failed);
        mBody = view.findViewById(R.id.chapter_body);
        mTitleView = view.findViewById(R.id.chapter_title);
        mBookmarkView = view.findViewById(R.id.chapter_bookmark);
        mContentView = view.findViewById(R.id.chapter_content);
        mLastBtn = view.findViewById(R.id.chapter_last);
        mNextBtn = view.findViewById(R.id.chapter_next);
        // Both buttons share the activity as their click listener, so the move to another chapter
        // is handled there.
        mLastBtn.setOnClickListener(activity);
        mNextBtn.setOnClickListener(activity);

        AdUtils.addTitleAd((ViewGroup) view.findViewById(R.id.ad_chapter_title));
        AdUtils.addContentAd((ViewGroup) view.findViewById(R.id.ad_chapter_content));
        AdUtils.addTailAd((ViewGroup) view.findViewById(R.id.ad_chapter_tail));

        // The book id and text size are set before any text arrives.
        mContentView.setBookId(mBookId);
        mContentView.setTextSize(activity.getContentTextSize());
        mContentView.setOnImageClickListener(new RichTextView.OnImageClickListener() {
            @Override
            public void imageClicked(List<String> urlList, int position) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.putExtra("book_id", mBookId);
                // The clicked position is passed as the index into this array, so image 2 of 5
                // opens the viewer at index 2.
                intent.putExtra("image_names", urlList.toArray(new String[0]));
                intent.putExtra("image_position", position);
                startActivity(intent);
            }
        });

        mBookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = activity.getDbManager();
                SQLiteDatabase db = dbManager.openForWrite();
                // The box has already toggled when this runs, so checked means the user just added
                // the bookmark; the database is opened and closed on each tap.
                if (mBookmarkView.isChecked()) {
                    dbManager.addChapterToBookmark(db, mChapter);
                } else {
                    dbManager.delChapterFromBookmark(db, mChapter);
                }
                dbManager.closeDatabase(db);
            }
        });

        // Related chapters open in the reader; outside links open their address in the app.
        mInAppLinkAdapter = new InAppLinkAdapter(inflater);
        ExpandableGridView relatedView = view.findViewById(R.id.chapter_related);
        relatedView.setAdapter(mInAppLinkAdapter);
        relatedView.setExpanded(true);
        relatedView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                // The adapter supplies the extras for the chapter at this grid position.
                intent.putExtras(mInAppLinkAdapter.getArgs(position));
                startActivity(intent);
            }
        });

        mOutAppLinkAdapter = new OutAppLinkAdapter(inflater);
        ExpandableGridView linksView = view.findViewById(R.id.chapter_links);
        linksView.setAdapter(mOutAppLinkAdapter);
        linksView.setExpanded(true);
        linksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mOutAppLinkAdapter.getUrl(position).replace("http://", "zybd://");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error ends the load on the failure text, as a null result does in
                // onLoadFinished.
                showFailure();
            }
        };
        // Tapping the failure text loads the chapter again
        mFailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown and the failure text hidden first; restartLoader then drops
                // the old loader and builds a new one through onCreateLoader with the same
                // arguments.
                mProgressBar.setVisibility(View.VISIBLE);
                mFailText.setVisibility(View.GONE);
                LoaderManager.getInstance(ChapterFragment.this).restartLoader(0, getArguments(), ChapterFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load once the views exist; initLoader reuses a loader already running under
        // id 0 instead of creating another.
        LoaderManager.getInstance(this).initLoader(0, getArguments(), this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page that becomes current takes the text size and tells the reader its chapter.
        if (isVisibleToUser && mChapter != null && getActivity() != null) {
            notifyTextSizeChanged();
            setCurrentChapter();
        }
    }

    public void notifyTextSizeChanged() {
        // The content view is null until onCreateView has run.
        if (mContentView != null) {
            mContentView.setTextSize(((ChapterActivity) getActivity()).getContentTextSize());
        }
    }

    private void setCurrentChapter() {
        ((ChapterActivity) getActivity()).setCurrentChapter(mChapter.chapTitle, mChapter.chapId,
                mChapter.oldChapId);
    }

    /** The pictures are sized from the content view's width, so the text waits for its layout. */
    private void showContent(final String content) {
        // A positive width means the view is already laid out, so the text can go in at once.
        if (mContentView.getWidth() > 0) {
            mContentView.setRichText(content);
            return;
        }
        mContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed at once so the text is set only on the first layout.
                v.removeOnLayoutChangeListener(this);
                // After this layout pass, so that the view is laid out again around the text.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.setRichText(content);
                    }
                });
            }
        });
    }

    private void showFailure() {
        mProgressBar.setVisibility(View.GONE);
        mFailText.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public Loader<Chapter> onCreateLoader(int id, Bundle args) {
        return new ChapterLoader(getActivity(), args, mErrorListener);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Chapter> loader, Chapter data) {
        // On failure the body and earlier chapter stay as they were.
        if (data == null) {
            showFailure();
            return;
        }
        mChapter = data;
        ChapterActivity activity = (ChapterActivity) getActivity();
        mProgressBar.setVisibility(View.GONE);
        mFailText.setVisibility(View.GONE);
        mBody.setVisibility(View.VISIBLE);

        mTitleView.setText(data.chapTitle);
        showContent(data.content);
        // In a 3-chapter book, chapter 1 hides the last button and chapter 3 hides the next one;
        // INVISIBLE keeps their space in the layout.
        mLastBtn.setVisibility(data.chapId > 1 ? View.VISIBLE : View.INVISIBLE);
        mNextBtn.setVisibility(data.chapId < activity.getChapterNum() ? View.VISIBLE : View.INVISIBLE);

        DBManager dbManager = activity.getDbManager();
        SQLiteDatabase db = dbManager.openForRead();
        // The bookmark box is set from the database on every load, not kept from an earlier state.
        mBookmarkView.setChecked(dbManager.isChapterMarked(db, mBookId, data.chapId));
        dbManager.closeDatabase(db);

        // A box is shown only when its list is present.
        if (data.related != null) {
            mInAppLinkAdapter.setData(data.related);
            getView().findViewById(R.id.chapter_related_box).setVisibility(View.VISIBLE);
        }
        if (data.links != null) {
            mOutAppLinkAdapter.setData(data.links);
            mOutAppLinkAdapter.notifyDataSetChanged();
            getView().findViewById(R.id.chapter_links_box).setVisibility(View.VISIBLE);
        }

        // When this page was already visible before the chapter arrived, setUserVisibleHint
        // skipped it, so the reader is told here.
        if (getUserVisibleHint()) {
            setCurrentChapter();
        }
    }

    /**
     * The fragment holds no reference to the loader's data that needs releasing.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Chapter> loader) {
    }
}
