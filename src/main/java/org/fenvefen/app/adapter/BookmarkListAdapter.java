/*
 * Lists bookmarked chapters under sticky headers grouped by book. getHeaderId returns the
 * chapter's bookId, and the header's go button passes that same bookId to the GoBtnClickListener
 * given at construction. Rows show the chapter title. While the ChapterFilter is filtering, rows
 * show the title and pinyin with matches highlighted as HTML. getFilter creates the filter lazily,
 * so until it is first called every row is drawn unhighlighted.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.IconButton;
import android.widget.TextView;

import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.model.Chapter;
import org.fenvefen.app.utils.ChapterFilter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BookmarkListAdapter extends FilterableAdapter<Chapter>
    implements StickyListHeadersAdapter {

    private GoBtnClickListener mGoBtnListener;
    private LayoutInflater mLayoutInflater;
    private ChapterFilter mFilter;

    public interface GoBtnClickListener {
        void onGoBtnClick(int bookId);
    }

    class ViewHolder {
        TextView title;
        TextView pinyin;
    }

    class HeaderViewHolder {
        TextView bookTitle;
        IconButton goBtn;
    }

    public BookmarkListAdapter(Context context, List<Chapter> data, GoBtnClickListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mGoBtnListener = listener;
        setOriginalData(data);
    }

    public void setData(List<Chapter> data) {
        setOriginalData(data);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        final Chapter chap = getItem(position);
        String title = chap.chapTitle;
        String pinyin = chap.chapPinyin;

        if (v == null) {
            holder = new ViewHolder();
            v = mLayoutInflater.inflate(R.layout.adapter_bookmark_row, parent, false);
            holder.title = (TextView) v.findViewById(R.id.bookmark_row_title);
            holder.pinyin = (TextView) v.findViewById(R.id.bookmark_row_pinyin);
            v.setTag(R.id.TAG_HOLDER, holder);
        } else {
            holder = (ViewHolder) v.getTag(R.id.TAG_HOLDER);
        }

        // Highlighted strings are markup, so both are rendered with Html.fromHtml.
        if (mFilter != null && mFilter.isFiltering()) {
            title = mFilter.highlightText(title);
            pinyin = mFilter.highlightText(pinyin);
            holder.pinyin.setText(Html.fromHtml(pinyin));
            holder.pinyin.setVisibility(View.VISIBLE);
        } else {
            // Clears the pinyin text as well as hiding it, so a recycled row does not keep a
            // previous chapter's pinyin.
            holder.pinyin.setText(null);
            holder.pinyin.setVisibility(View.GONE);
        }

        // The title always goes through Html.fromHtml, even when not filtering, so any markup in a
        // stored chapter title is interpreted.
        holder.title.setText(Html.fromHtml(title));

        return v;
    }

    @Override
    public View getHeaderView(int position, View v, ViewGroup parent) {
        HeaderViewHolder holder;
        final Chapter chap = getItem(position);

        if (v == null) {
            holder = new HeaderViewHolder();
            v = mLayoutInflater.inflate(R.layout.adapter_bookmark_header, parent, false);
            holder.bookTitle = (TextView) v.findViewById(R.id.bookmark_header_title);
            holder.goBtn = (IconButton) v.findViewById(R.id.bookmark_header_go);
            v.setTag(R.id.TAG_HOLDER, holder);
        } else {
            holder = (HeaderViewHolder) v.getTag(R.id.TAG_HOLDER);
        }

        holder.bookTitle.setText(chap.bookTitle);
        // A new listener is set on every bind and captures this position's chapter, so a recycled
        // header reports the book it currently shows.
        holder.goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoBtnListener.onGoBtnClick(chap.bookId);
            }
        });

        return v;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky-header list groups consecutive rows with equal ids. Chapters of one book must
        // therefore be adjacent in the data to share one header.
        return getItem(position).bookId;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ChapterFilter(this);
        }
        return mFilter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
