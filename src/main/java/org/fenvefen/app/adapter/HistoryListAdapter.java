/*
 * Shows a list of chapters, each row with its chapter title and its book title. A view holder
 * cached in the row's tag spares repeated view lookups. setData replaces the backing list and
 * refreshes the view.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.model.Chapter;

public class HistoryListAdapter extends BaseAdapter {

	private List<Chapter> mData;
	private LayoutInflater mLayoutInflater;

	public HistoryListAdapter(Context context, List<Chapter> data) {
		mLayoutInflater = LayoutInflater.from(context);
		setData(data);
	}

	public void setData(List<Chapter> data) {
		// null stands for an empty history, so getCount returns 0 instead of failing.
		mData = (data == null ? new ArrayList<Chapter>() : data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they don't stay stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chapter row = (Chapter) getItem(position);

		ViewHolder holder;
		// On first use a row is inflated and its two TextViews are cached under TAG_HOLDER;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.adapter_history_row, parent, false);
			holder.chapTitle = (TextView) convertView.findViewById(R.id.history_row_chap_title);
			holder.bookTitle = (TextView) convertView.findViewById(R.id.history_row_book_title);
			convertView.setTag(R.id.TAG_HOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_HOLDER);
		}

		holder.chapTitle.setText(row.chapTitle);
		holder.bookTitle.setText(row.bookTitle);
		return convertView;
	}

	private class ViewHolder {

		TextView chapTitle;
		TextView bookTitle;
	}
}
