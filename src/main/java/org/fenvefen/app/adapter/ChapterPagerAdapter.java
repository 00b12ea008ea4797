/*
 * Pages through the chapters of one book, one ChapterFragment per page. Position p shows chapter
 * p+1, and the fragment receives "book_id" and "chap_id" as arguments. FragmentStatePagerAdapter
 * can restore a fragment from saved state without calling getItem. So instantiateItem records
 * whichever fragment it returns, and destroyItem removes it. getFragment therefore gives the live
 * fragment at a position, or null when that page is not instantiated.
 */
package org.fenvefen.app.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;

import org.fenvefen.app.fragment.ChapterFragment;

public class ChapterPagerAdapter extends FragmentStatePagerAdapter {

    private int mBookId;
    private int mNumChapter;
    private HashMap<Integer, ChapterFragment> mPageReferenceMap;

    public ChapterPagerAdapter(FragmentManager fm, int bookId, int numChapter) {
        super(fm);
        mBookId = bookId;
        mNumChapter = numChapter;
        mPageReferenceMap = new HashMap<Integer, ChapterFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        ChapterFragment frag = new ChapterFragment();
        args.putInt("book_id", mBookId);
        // Chapter ids are 1-based: page 0 shows chapter 1.
        args.putInt("chap_id", position + 1);
        frag.setArguments(args);

        // Also recorded in instantiateItem. super.instantiateItem calls getItem only when it has
        // no saved fragment for the position.
        mPageReferenceMap.put(position, frag);

        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        super.destroyItem(container, position, view);
        mPageReferenceMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChapterFragment frag =
            (ChapterFragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, frag);
        return frag;
    }

    public ChapterFragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mNumChapter;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same fixed title.
        return "PageTitle";
    }
}
