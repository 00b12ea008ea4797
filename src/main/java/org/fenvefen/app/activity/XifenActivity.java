/*
 * Shows grids of tappable text links and opens the tapped link's URL in whatever app handles an
 * ACTION_VIEW intent. Each grid view is paired with a string-array resource. A RecyclerAdapter
 * turns that array into TextLink cells, and a Flexbox layout flows the cells left to right,
 * wrapping onto new lines. The activity itself is the click listener handed to every adapter, so
 * cell taps, list-item clicks and the go button all end in onClick. onClick reads the URL from the
 * clicked view's tag.
 */
package org.fenvefen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import org.fenvefen.app.R;
import org.fenvefen.app.model.TextLink;

public class XifenActivity extends DrawerActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_xifen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setAdapter(R.id.grid_xifen_guijin_guijing, R.array.xifen_guijing_guijing);
        setAdapter(R.id.grid_xifen_guijin_yaoxing, R.array.xifen_guijing_yaoxing);
        setAdapter(R.id.grid_xifen_guijin_yaowei, R.array.xifen_guijing_yaowei);
        setAdapter(R.id.grid_xifen_guijin_zhuzhi, R.array.xifen_guijing_zhuzhi);
        setAdapter(R.id.grid_xifen_guijin_mingcheng, R.array.xifen_guijing_mingcheng);

        setAdapter(R.id.grid_xifen_fangji_zhuzhi, R.array.xifen_fangji_zhuzhi);
        setAdapter(R.id.grid_xifen_fangji_jixing, R.array.xifen_fangji_jixing);
        setAdapter(R.id.grid_xifen_fangji_mingcheng, R.array.xifen_fangji_mingcheng);
    }

    /**
     * Uses row direction with wrapping and start alignment, so cells of varying width fill a line
     * and then continue on the next line, like words in a paragraph. Each grid gets its own layout
     * manager and its own adapter.
     */
    private void setAdapter(int listId, int arrayId) {
        RecyclerView listView = (RecyclerView) findViewById(listId);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new RecyclerAdapter(this, arrayId, this));
    }

    /**
     * Checks the tag first so that a view without a String tag returns quietly instead of reaching
     * the unchecked cast in onClick.
     */
    public void onGoBtnClick(View view) {
        if (!(view.getTag() instanceof String)) {
            return;
        }
        onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        // For grid cells, the tag is the URL that onBindViewHolder stored on the cell. The cell's
        // TextView is the row view itself, so the listener registered on the row sees that tag.
        String url = (String) view.getTag();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Reads the string array once, at construction, and parses it into TextLink items with
     * TextLink.fromArray. The item count and contents are then fixed for the adapter's lifetime.
     * Every created row gets the same click listener.
     */
    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        private final TextLink[] mLinkList;
        private final View.OnClickListener mClickListner;

        public RecyclerAdapter(Context context, int arrayId, View.OnClickListener clickListener) {
            String[] linkStrings = context.getResources().getStringArray(arrayId);
            mLinkList = TextLink.fromArray(linkStrings);
            mClickListner = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_xifen_cell_flex, parent, false);
            row.setOnClickListener(mClickListner);
            return new ViewHolder(row);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Skips positions past the array, leaving the recycled cell's previous text and tag in
            // place.
            if (position >= mLinkList.length) {
                return;
            }

            TextLink link = mLinkList[position];
            holder.textView.setText(link.text);
            holder.textView.setTag(link.url);
            // Adds a 2-pixel margin on each side, but only when the Flexbox manager supplied the
            // layout params. setMargins takes pixels, so the gap is not density-scaled.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams flexboxLayoutParams = (FlexboxLayoutManager.LayoutParams) layoutParams;
                flexboxLayoutParams.setMargins(2, 2, 2, 2);
            }
        }

        @Override
        public int getItemCount() {
            return mLinkList.length;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                // The cell layout's root view must itself be a TextView for this cast to hold.
                textView = (TextView) itemView;
            }
        }
    }

}
