/*
 * Lists a book's chapters with each chapter's number, title, optional highlighted pinyin and a
 * bookmark checkbox. The bookmark state is read from DBManager on every bind and written back when
 * the checkbox is tapped. Each access opens and then closes the database, so the checkbox always
 * reflects stored state. mBookId, set from the Book given to the constructor or to setBook, keys
 * every bookmark query and write. Filtering uses an anonymous AbsFilter that matches a substring
 * of the pinyin or the title.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.TextView;

import org.fenvefen.app.R;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.model.ChapSimAbs;
import org.fenvefen.app.utils.AbsFilter;

public class ChapterListAdapter extends FilterableAdapter<ChapSimAbs> {

    private int mBookId;
    private AbsFilter<ChapSimAbs> mFilter;
    private DBManager mDbManager;
    private LayoutInflater mLayoutInflater;

    static class ViewHolder {
        TextView id;
        TextView title;
        TextView pinyin;
        CheckBox bookmark;
    }

    public ChapterListAdapter(Context context, Book book, DBManager dbManager) {
        mLayoutInflater = LayoutInflater.from(context);
        mDbManager = dbManager;

        // A null book, or one without chapters, gives an empty list. mBookId then keeps its
        // default of 0.
        if (book != null && book.chaps != null) {
            mBookId = book.id;
            setOriginalData(book.chaps);
        } else {
            setOriginalData(new ChapSimAbs[0]);
        }
    }

    public void setBook(Book book) {
        // Null books, or books without chapters, are ignored, keeping the previous book's data and
        // id.
        if (book != null && book.chaps != null) {
            mBookId = book.id;
            setOriginalData(book.chaps);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        final ChapSimAbs chap = getItem(position);
        String title = chap.chapTitle;

        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.adapter_chapter_row, parent, false);
            holder = new ViewHolder();
            holder.id = (TextView) v.findViewById(R.id.chapterList_row_id);
            holder.title = (TextView) v.findViewById(R.id.chapterList_row_title);
            holder.pinyin = (TextView) v.findViewById(R.id.chapterList_row_pinyin);
            holder.bookmark = (CheckBox) v.findViewById(R.id.chapterList_row_bookmark);
            v.setTag(R.id.TAG_HOLDER, holder);
        } else {
            holder = (ViewHolder) v.getTag(R.id.TAG_HOLDER);
        }

        holder.id.setText(Integer.toString(chap.chapId));

        if (mFilter != null && mFilter.isFiltering()) {
            holder.pinyin.setText(Html.fromHtml(mFilter.highlightText(chap.chapPinyin)));
            holder.pinyin.setVisibility(View.VISIBLE);
            title = mFilter.highlightText(title);
        } else {
            holder.pinyin.setText(null);
            holder.pinyin.setVisibility(View.GONE);
        }

        holder.title.setText(Html.fromHtml(title));

        // One read open and close per bound row, so scrolling queries the database once for each
        // row shown.
        SQLiteDatabase db = mDbManager.openForRead();
        boolean marked = mDbManager.isChapterMarked(db, mBookId, chap.chapId);
        holder.bookmark.setChecked(marked);
        mDbManager.closeDatabase(db);

        // A CheckBox toggles before its click listener runs, so isChecked is the new state.
        // Checked adds the bookmark and unchecked deletes it.
        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Checkable checkBox = (Checkable) v;
                SQLiteDatabase db = mDbManager.openForWrite();
                if (checkBox.isChecked()) {
                    mDbManager.addChapterToBookmark(db, mBookId, chap);
                } else {
                    mDbManager.delChapterFromBookmark(db, mBookId, chap);
                }
                mDbManager.closeDatabase(db);
            }
        });

        // Stores the chapter id under TAG_ID so callers holding only the row view can recover the
        // chapter.
        v.setTag(R.id.TAG_ID, chap.chapId);

        return v;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new AbsFilter<ChapSimAbs>(this) {
                @Override
                protected boolean doFilter(ChapSimAbs data, String pattern) {
                    // The match is a plain, case-sensitive substring test. Both chapPinyin and
                    // chapTitle must be non-null.
                    if (data.chapPinyin.contains(pattern) || data.chapTitle.contains(pattern)) {
                        return true;
                    }
                    return false;
                }
            };
        }
        return mFilter;
    }

    @Override
    public long getItemId(int position) {
        // Ids start at 1, so position 0 has id 1.
        return position + 1;
    }
}
