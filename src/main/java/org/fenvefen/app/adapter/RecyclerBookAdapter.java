/*
 * Feeds book titles to a RecyclerView and opens BookActivity for the tapped book. Each ViewHolder
 * registers itself once, at creation, as its root view's click listener. Every bind then installs
 * a listener for the book now in that holder. That listener calls startBookActivity, which passes
 * the book id as the book_id extra.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.model.Book;

public class RecyclerBookAdapter extends RecyclerView.Adapter<RecyclerBookAdapter.ViewHolder> {

	private Context mContext;
	private List<Book> mBooks;
	
	public RecyclerBookAdapter(Context context) {
		mContext = context;
		// Starts empty, so getItemCount is 0 before setData.
		mBooks = new ArrayList<Book>();
	}
	
	public void setData(List<Book> data) {
		// null becomes an empty list; notifyDataSetChanged rebinds every visible row.
		mBooks = (data == null ? new ArrayList<Book>() : data);
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_book, parent, false);

		return new ViewHolder(view);
	}
	
	private void startBookActivity(int bookId) {
		Intent intent = new Intent(mContext, BookActivity.class);
		intent.putExtra("book_id", bookId);
		mContext.startActivity(intent);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Book book = mBooks.get(position);
		// Null entries are skipped. The listener is replaced on each bind, so a recycled holder
		// opens its current book, not the one it first held.
		if (book != null) {
			holder.setOnClickListener(new ViewHolder.ViewHolderClickListener() {
				@Override
				public void onClick(View v) {
					startBookActivity(book.id);
				}
			});
			holder.title.setText(book.title);
		}
	}

	@Override
	public int getItemCount() {
		return mBooks.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public View view;
		public TextView title;
		private ViewHolderClickListener mListener;

		public ViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.book_title);
			view = v;
			// The holder itself handles taps on the whole row and forwards them to whichever
			// listener the last bind set.
			v.setOnClickListener(this);
		}

		public void setOnClickListener(ViewHolderClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			// A tap that comes before any bind has set a listener is ignored.
			if (mListener != null) {
				mListener.onClick(v);
			}
		}
		
		public static interface ViewHolderClickListener {
			public void onClick(View v);
		}
	}
}
