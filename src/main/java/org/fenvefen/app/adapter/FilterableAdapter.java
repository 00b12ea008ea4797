/*
 * Keeps two lists: the full original data and the displayed subset, which getCount and getItem
 * read. Every change to the original goes through notifyOriginalDataChanged. That call either
 * re-runs the subclass's filter on the stored filter string or shows the original list as it is.
 * Subclasses supply getFilter and the row views.
 */
package org.fenvefen.app.adapter;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FilterableAdapter<T> extends BaseAdapter implements Filterable {

	private List<T> mOriginalData;
	private List<T> mDisplayedData;
	private String mFilterString;

	public List<T> getOriginalData() {
		return mOriginalData;
	}

	protected void setOriginalData(List<T> data) {
		// null becomes an empty list, so the adapter always holds a list.
		mOriginalData = (data == null ? new ArrayList<T>() : data);
		notifyOriginalDataChanged();
	}

	@SafeVarargs
	protected final void setOriginalData(T... data) {
		mOriginalData = new ArrayList<T>(data.length);
		Collections.addAll(mOriginalData, data);
		notifyOriginalDataChanged();
	}

	public List<T> getDisplayedData() {
		return mDisplayedData;
	}

	public void setDisplayedData(List<T> data) {
		mDisplayedData = data;
		// An empty or null result invalidates the data set instead of just reporting a change.
		if (mDisplayedData == null || mDisplayedData.size() <= 0) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	public void notifyOriginalDataChanged() {
		if (mFilterString != null) {
			// Filter.filter works asynchronously, so the old displayed list stays until the filter
			// delivers its result.
			getFilter().filter(mFilterString);
		} else {
			mDisplayedData = mOriginalData;
		}
		notifyDataSetChanged();
	}

	public void setFilterString(String filterString) {
		// Only stored here; it takes effect on the next notifyOriginalDataChanged.
		mFilterString = filterString;
	}

	@Override
	public int getCount() {
		return mDisplayedData.size();
	}

	@Override
	public T getItem(int position) {
		// A position past the end returns null instead of throwing.
		if (position >= mDisplayedData.size()) {
			return null;
		}

		return mDisplayedData.get(position);
	}
}
