/*
 * Shows a fixed list of text links read from a string-array resource, one TextView per link, with
 * the link's URL stored as the view's tag.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.fenvefen.app.model.TextLink;

public class LinkListAdapter extends BaseAdapter {

	private Context mContext;
	private TextLink[] mLinkList;
	private int mLayoutResId;

	/**
	 * linkList is a string-array resource id; TextLink.fromArray parses its entries once, here.
	 */
	public LinkListAdapter(Context context, int linkList, int layoutResId) {
		mContext = context;
		mLinkList = TextLink.fromArray(context.getResources().getStringArray(linkList));
		mLayoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return mLinkList.length;
	}

	@Override
	public TextLink getItem(int position) {
		return mLinkList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;

		if (convertView == null) {
			// The layout's root must be a TextView, since the inflated view is cast directly.
			view = (TextView) LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		} else {
			view = (TextView) convertView;
		}

		final TextLink link = getItem(position);
		view.setText(link.text);
		// Puts the URL on the row view itself, where code holding only the view can read it.
		view.setTag(link.url);
		return view;
	}
}
