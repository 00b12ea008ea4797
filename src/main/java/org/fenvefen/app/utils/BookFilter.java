/*
 * Matches books by an optional leading category digit, followed by text that is compared against
 * the book's pinyin and title.
 */
package org.fenvefen.app.utils;

import org.fenvefen.app.adapter.FilterableAdapter;
import org.fenvefen.app.model.Book;

public class BookFilter extends AbsFilter<Book> {
    private boolean mUseCatFilter;

    public BookFilter(FilterableAdapter<Book> adapter) {
        this(adapter, true);
    }

    public BookFilter(FilterableAdapter<Book> adapter, boolean useCatFilter) {
        super(adapter);
        mUseCatFilter = useCatFilter;
    }

    @Override
    protected boolean doFilter(Book book, String constraint) {
        // With the category prefix, '3ben' keeps category-3 books whose pinyin or title contains
        // 'ben', and a leading '0' accepts any category.
        if (mUseCatFilter) {
            int cat = constraint.charAt(0) - '0';
            if (cat != 0 && book.category != cat)
                return false;
            constraint = constraint.substring(1);
        }

        // A constraint that is only the category digit leaves nothing to match, so every book in
        // that category passes.
        if (constraint.length() > 0) {
            constraint = constraint.toLowerCase();
            if (!book.pinyin.contains(constraint) && !book.title.contains(constraint))
                return false;
        }
        return true;
    }

    public boolean isNameFiltering() {
        String filterString = getFilterString();
        // The first character is the category, so a name is being filtered only when text follows
        // it.
        if (mUseCatFilter) {
            if (filterString == null || filterString.length() <=  1)
                return false;
        } else {
            if (filterString == null || filterString.length() <= 0)
                return false;
        }
        return true;
    }

    public boolean isCatFiltering() {
        String filterString = getFilterString();
        return filterString != null && filterString.length() > 0 && filterString.charAt(0) != '0';
    }
}
