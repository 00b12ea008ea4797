/*
 * Lists links that lead outside the app, each row showing the link's title, and getUrl gives the
 * href of a row. The list is set from a List or from varargs. Until the first setData it counts 0.
 * Rows reuse a view holder cached under TAG_HOLDER.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.model.Chapter;

public class OutAppLinkAdapter extends BaseAdapter {

	private List<Chapter.OutAppLink> mData;
	private LayoutInflater mLayoutInflater;

	public OutAppLinkAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public OutAppLinkAdapter(LayoutInflater layoutInflater) {
		mLayoutInflater = layoutInflater;
	}

	public void setData(List<Chapter.OutAppLink> data) {
		// null becomes an empty list.
		mData = (data == null ? new ArrayList<Chapter.OutAppLink>() : data);
	}

	public void setData(Chapter.OutAppLink... data) {
		// Copies the varargs into a new list, so later writes to the array don't reach the
		// adapter.
		mData = new ArrayList<Chapter.OutAppLink>(data.length);
		Collections.addAll(mData, data);
	}

	@Override
	public int getCount() {
		// 0 until setData has run.
		return (mData == null ? 0 : mData.size());
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getUrl(int position) {
		// Reads the href straight from the backing list, so the position must be in range.
		return mData.get(position).href;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chapter.OutAppLink row = (Chapter.OutAppLink) getItem(position);

		ViewHolder holder;
		// A new row inflates the layout and caches its title view; a recycled row reuses the
		// cached one.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_outapplink_row, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.outapplink_row_title);
			convertView.setTag(R.id.TAG_HOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_HOLDER);
		}

		holder.title.setText(row.title);
		return convertView;
	}

	class ViewHolder {

		TextView title;
	}
}
