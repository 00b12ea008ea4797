/*
 * Lists links to chapters inside the app, each row reading "chapter title(book title)". The list
 * is empty until setData is called, with either a List or varargs. getArgs turns a row into a
 * Bundle carrying book_id and chap_id. Rows reuse a view holder cached under TAG_HOLDER.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.os.Bundle;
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

public class InAppLinkAdapter extends BaseAdapter {

	private List<Chapter.InAppLink> mData;
	private LayoutInflater mLayoutInflater;

	public InAppLinkAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Lets a caller pass an existing inflater instead of deriving one from a Context.
	 */
	public InAppLinkAdapter(LayoutInflater layoutInflater) {
		mLayoutInflater = layoutInflater;
	}

	public void setData(List<Chapter.InAppLink> data) {
		// null becomes an empty list.
		mData = (data == null ? new ArrayList<Chapter.InAppLink>() : data);
		notifyDataSetChanged();
	}

	public void setData(Chapter.InAppLink... data) {
		// Copies the varargs into a new list, so later writes to the array don't reach the
		// adapter.
		mData = new ArrayList<Chapter.InAppLink>(data.length);
		Collections.addAll(mData, data);
		notifyDataSetChanged();
	}

	public Bundle getArgs(int position) {
		// getItem throws on a position out of range, so the position must belong to a shown row.
		Bundle args = new Bundle();
		Chapter.InAppLink link = (Chapter.InAppLink) getItem(position);
		args.putInt("book_id", link.bookId);
		args.putInt("chap_id", link.chapId);
		return args;
	}

	@Override
	public int getCount() {
		// Counts 0 while setData has never been called.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chapter.InAppLink row = (Chapter.InAppLink) getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_inapplink_row, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.inapplink_row_title);
			convertView.setTag(R.id.TAG_HOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_HOLDER);
		}

		// Example: chapTitle "Intro" and bookTitle "Guide" display as "Intro(Guide)".
		holder.title.setText(row.chapTitle + "(" + row.bookTitle + ")");
		return convertView;
	}

	class ViewHolder {

		TextView title;
	}
}
