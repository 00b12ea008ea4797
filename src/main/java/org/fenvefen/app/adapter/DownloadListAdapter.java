/*
 * Backs a list of downloaded books, each row showing the title, the chapter count and a delete
 * icon. The rows come from FilterableAdapter's original list. setData and removeBook change that
 * list and then re-derive the displayed rows. A BookFilter, created on first use, can narrow those
 * rows. While that filter is name filtering, rows show a highlighted title and pinyin, and delete
 * taps go to the hosting context along with the book id.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.IconTextView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.utils.BookFilter;

public class DownloadListAdapter extends FilterableAdapter<Book> {

	private LayoutInflater mLayoutInflater;
	private BookFilter mFilter;
	/**
	 * The constructing context, cast to the listener; it receives every delete tap.
	 */
	private OnRowClickListener mClickListener;

	/**
	 * Implemented by the hosting context; id is the Book.id of the row whose delete icon was
	 * tapped.
	 */
	public interface OnRowClickListener {

		public void onClick(View v, int id);
	}

	public DownloadListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		// The context must implement OnRowClickListener, otherwise this cast throws
		// ClassCastException.
		mClickListener = (OnRowClickListener) context;
		// Starts with an empty list, so getCount and getView have data before the first setData.
		setOriginalData(new LinkedList<Book>());
	}

	public void setData(List<Book> books) {
		setOriginalData(books);
	}

	public void removeBook(int id) {
		List<Book> src = getOriginalData();
		int i = 0;
		// The linear scan stops with i at the first book whose id matches.
		for (; i < src.size(); ++i) {
			if (src.get(i).id == id)
				break;
		}
		src.remove(i);
		// Re-runs the active filter, or resets the displayed list, so the removal shows up.
		notifyOriginalDataChanged();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are book ids, not positions.
		return getItem(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Book book = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_download_row, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.download_row_title);
			holder.pinyin = (TextView) convertView.findViewById(R.id.download_row_pinyin);
			holder.numChapter = (TextView) convertView.findViewById(R.id.download_row_num_chapter);
			holder.delete = (IconTextView) convertView.findViewById(R.id.download_row_btn);

			convertView.setTag(R.id.TAG_HOLDER, holder);
			convertView.setTag(R.id.TAG_ID, book.id);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_HOLDER);
		}

		String title = book.title;
		String pinyin = book.pinyin;
		// Only while name filtering is the highlightText output parsed through Html.fromHtml, so
		// its markup renders as styling, and only then is pinyin shown; otherwise pinyin is hidden
		// and the title is set as plain text.
		if (mFilter != null && mFilter.isNameFiltering()) {
			title = mFilter.highlightText(title);
			pinyin = mFilter.highlightText(pinyin);

			holder.title.setText(Html.fromHtml(title));
			holder.pinyin.setText(Html.fromHtml(pinyin));
			holder.pinyin.setVisibility(View.VISIBLE);
		} else {
			holder.title.setText(title);
			holder.pinyin.setVisibility(View.GONE);
		}

		holder.numChapter.setText(book.numChapter + "节");

		// Set again on every bind because a recycled row would otherwise report the id of the book
		// it first showed.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClickListener.onClick(v, book.id);
			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once, on the first request; notifyOriginalDataChanged also reaches this through
		// getFilter.
		if (mFilter == null) {
			mFilter = new BookFilter(this, false);
		}
		return mFilter;
	}

	private class ViewHolder {

		TextView title;
		TextView pinyin;
		TextView numChapter;
		IconTextView delete;
	}
}
