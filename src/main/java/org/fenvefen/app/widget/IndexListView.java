/*
 * A ListView that builds its index letters from the displayed books and gives them to both its
 * SectionAdapter and an IndexListScroller. setAdapter casts the adapter to SectionAdapter, so no
 * other adapter type works. getAdapter returns that stored reference. updateSections must be
 * called after the adapter and the scroller are set, and again whenever the shown data changes.
 */
package org.fenvefen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.adapter.SectionAdapter;
import org.fenvefen.app.model.Book;

public class IndexListView extends ListView {
    private SectionAdapter<Book> mAdapter = null;
    private IndexListScroller mScroller;

    public IndexListView(Context context) {
        super(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (SectionAdapter) adapter;
    }

    public void setScroller(IndexListScroller scroller) {
        mScroller = scroller;
    }

    /**
     * Does nothing until both the adapter and the scroller are set. A new section starts only when
     * the letter differs from the previous book's letter, so data sorted by pinyin gives unique
     * letters. Unsorted data can give repeats such as A, B, A. An empty pinyin throws at
     * charAt(0).
     */
    public void updateSections() {
        if (mAdapter == null || mScroller == null) {
            return;
        }

        List<Book> data = mAdapter.getDisplayedData();
        if (data == null) {
            return;
        }

        List<Character> sectionList = new ArrayList<Character>();
        String[] sections = null;
        char[] sectionChars = null;
        // The 0 start value matches no mapped letter, so the first book always opens a section.
        char curLetter = 0x0;
        for (Book book : data) {
            char firstLetter = upperCase(book.pinyin.charAt(0));
            if (firstLetter != curLetter) {
                sectionList.add(firstLetter);
                curLetter = firstLetter;
            }
        }

        sections = new String[sectionList.size()];
        sectionChars = new char[sectionList.size()];
        for (int i = 0; i < sectionList.size(); ++i) {
            sectionChars[i] = sectionList.get(i);
            sections[i] = String.valueOf(sectionList.get(i));
        }

        // The adapter gets String sections and the scroller gets chars. Both are built from the
        // same list, so they stay in the same order.
        mAdapter.setSections(sections);
        mScroller.setSections(sectionChars);
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        }
        catch (IllegalStateException ex) {
            // An IllegalStateException during layout is logged and swallowed instead of crashing.
            Log.e("IndexListView", "IllegalStateException - not a dangerous exception");
        }
    }

    /**
     * Maps a to z to upper case and anything that is not an ASCII letter to '#'. For example, 'b'
     * gives 'B' and '3' gives '#'.
     */
    private char upperCase(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            ch -= 'a';
            ch += 'A';
        } else if (ch < 'A' || ch > 'Z') {
            ch = '#';
        }

        return ch;
    }
}
