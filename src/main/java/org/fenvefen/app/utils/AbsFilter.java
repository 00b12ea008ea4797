/*
 * Base for list filters: performFiltering trims the constraint, stores it and keeps the items that
 * the subclass's doFilter accepts, then publishResults hands that list to the adapter. The stored
 * filter string is shared with highlightText and the status getters, so highlighting follows the
 * last constraint filtered. A blank or null constraint restores the adapter's original list and
 * clears the string.
 */
package org.fenvefen.app.utils;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.adapter.FilterableAdapter;

public abstract class AbsFilter<T> extends Filter {
    protected abstract boolean doFilter(T item, String constraint);

    private FilterableAdapter<T> mFilterableAdapter;
    private String mFilterString;

    public AbsFilter(FilterableAdapter<T> adapter) {
        mFilterableAdapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<T> originalData = mFilterableAdapter.getOriginalData();
        FilterResults results = new FilterResults();
        // Blank constraints are caught here, so doFilter always gets a non-empty trimmed string.
        if (constraint != null && constraint.toString().trim().length() != 0) {
            mFilterString = constraint.toString().trim();
            mFilterableAdapter.setFilterString(mFilterString);

            ArrayList<T> filterData = new ArrayList<>();
            for(T ch : originalData) {
                if (doFilter(ch, mFilterString))
                    filterData.add(ch);
            }

            results.values = filterData;
            results.count = filterData.size();
        } else {
            results.values = originalData;
            results.count = originalData.size();
            mFilterString = null;
            mFilterableAdapter.setFilterString(null);
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // performFiltering always stores a List<T> in values, either the original list or a new
        // ArrayList.
        List<T> filteredList = (List<T>) results.values;
        mFilterableAdapter.setDisplayedData(filteredList);
    }

    /**
     * Wraps each occurrence of the lowercased filter in a red font tag. The match is
     * case-sensitive, so a filter 'Ab' only marks 'ab' in txt.
     */
    public String highlightText(String txt) {
        if (mFilterString == null || mFilterString.length() == 0)
            return txt;
        String s = mFilterString.toLowerCase();
        txt = txt.replace(s, "<font color=\"red\">" + s + "</font>");
        return txt;
    }

    /**
     * Ignores the first start characters of the filter: with filter '3gui' and start 1, it marks
     * 'gui'. It returns txt unchanged when nothing is left of the filter.
     */
    public String highlightText(String txt, int start) {
        if (mFilterString == null || mFilterString.length() <= start)
            return txt;
        String s = mFilterString.substring(start).toLowerCase();
        txt = txt.replace(s, "<font color=\"red\">" + s + "</font>");
        return txt;
    }

    public boolean isFiltering() {
        return mFilterString != null && mFilterString.length() > 0;
    }

    public String getFilterString() {
        return mFilterString;
    }
}
