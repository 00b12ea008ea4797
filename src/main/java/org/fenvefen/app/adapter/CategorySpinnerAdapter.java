/*
 * Supplies category names to a spinner, using one layout for the closed spinner and another for
 * dropdown rows. Each inflated view is tagged with the layout it came from. A view offered for
 * reuse is taken only when its tag matches the layout being asked for; otherwise a fresh view is
 * inflated, so a view built by one method is never filled in as the other kind. Position is both
 * the item id and the index into the names array.
 */
package org.fenvefen.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.fenvefen.app.R;

public class CategorySpinnerAdapter extends BaseAdapter {

    /**
     * Tag values recording which layout a view was inflated from; the view itself holds the tag.
     */
    private static final int DROPDOWN_VIEW = 0;
    private static final int NON_DROPDOWN_VIEW = 1;

    private LayoutInflater mLayoutInflater;
    private String[] mNames;

    public CategorySpinnerAdapter(LayoutInflater layoutInflater, String[] cateNames) {
        mLayoutInflater = layoutInflater;
        mNames = cateNames;
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view;

        // Reuses the offered view only if it was inflated as a non-dropdown view.
        if (v != null && (int) v.getTag() == NON_DROPDOWN_VIEW) {
            view = v;
        } else {
            view = mLayoutInflater.inflate(R.layout.adapter_booklist_spinner_nondropdown, parent, false);
            view.setTag(NON_DROPDOWN_VIEW);
        }

        TextView nameView = (TextView) view.findViewById(R.id.category_name);
        nameView.setText((String) getItem(position));

        return view;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        View view;

        // Reuses the offered view only if it was inflated as a dropdown row.
        if (v != null && (int) v.getTag() == DROPDOWN_VIEW) {
            view = v;
        } else {
            view = mLayoutInflater.inflate(R.layout.adapter_booklist_spinner_dropdown, parent, false);
            view.setTag(DROPDOWN_VIEW);
        }

        TextView nameView = (TextView) view.findViewById(R.id.category_name);
        nameView.setText((String) getItem(position));

        return view;
    }
}
