/*
 * Supplies rows for a book list, with a download button per book, an alphabetical section index
 * and name filtering. Download progress is kept in two sets of book ids, and each change calls
 * notifyDataSetChanged so getView redraws the buttons. Tapping an idle or failed button starts
 * DownloadBookService with the book id and marks the book downloading straight away.
 * bookDownloadComplete sets the Book's download flag, and bookDownloadFailed moves the id into the
 * failed set; both are called from outside this class. getFilter creates the BookFilter lazily,
 * and getView uses it for highlighting once it exists.
 */
package org.fenvefen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.model.Book;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.app.utils.BookFilter;
import org.fenvefen.app.widget.DownloadButton;

public class BookListAdapter extends SectionAdapter<Book> {

    private Context mContext;
    private BookFilter mFilter = null;
    private LayoutInflater mLayoutInflater;
    /**
     * Section index: "#" at index 0, then one letter per index, so A is 1 and Z is 26.
     * getPositionForSection compares the first char of these strings.
     */
    private String[] mSections = new String[]{
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    private HashSet<Integer> mDownloadingBook;
    /**
     * Nothing here removes ids from this set. It only affects the button while the book is neither
     * downloaded nor in progress: a failed book shows ERROR again after the redraw, and a retry
     * shows PROGRESS.
     */
    private HashSet<Integer> mFailedDownload;

    public BookListAdapter(Context context, List<Book> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDownloadingBook = new HashSet<Integer>();
        mFailedDownload = new HashSet<Integer>();
        setData(data);
    }

    public BookListAdapter(Context context) {
        this(context, null);
    }

    public void setData(List<Book> data) {
        setOriginalData(data);
    }

    public void bookDownloading(int bookId) {
        mDownloadingBook.add(bookId);
        notifyDataSetChanged();
    }

    public void bookDownloadComplete(int bookId) {
        mDownloadingBook.remove(bookId);
        // getItemById returns null when no current item has this id, so this line needs the book
        // to be among the adapter's items.
        getItemById(bookId).download = true;
        notifyDataSetChanged();
    }

    public void bookDownloadFailed(int bookId) {
        mDownloadingBook.remove(bookId);
        mFailedDownload.add(bookId);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        Book item = getItem(position);
        if (item == null) {
            return -1;
        }
        return item.id;
    }

    /**
     * Scans positions 0 to getCount()-1 in order and returns the first book with a matching id, or
     * null.
     */
    public Book getItemById(int id) {
        for (int i = 0; i < getCount(); i++) {
            Book book = getItem(i);
            if (book.id == id) {
                return book;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        final Book book = getItem(position);

        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.adapter_booklist_row, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.booklist_row_title);
            holder.numChapter = (TextView) v.findViewById(R.id.booklist_row_num_chapter);
            holder.pinyin = (TextView) v.findViewById(R.id.booklist_row_pinyin);
            holder.download = (DownloadButton) v.findViewById(R.id.booklist_row_download);
            v.setTag(R.id.TAG_HOLDER, holder);
        } else {
            holder = (ViewHolder) v.getTag(R.id.TAG_HOLDER);
        }

        final String title = book.title;

        // In name-filtering mode, the title and pinyin come back from highlightText as markup.
        // Html.fromHtml renders that markup, and the pinyin line is shown only in this mode.
        if (mFilter != null && mFilter.isNameFiltering()) {
            String cnTitle  = mFilter.highlightText(title, 1),
                   pyTitle = mFilter.highlightText(book.pinyin, 1);

            holder.pinyin.setText(Html.fromHtml(pyTitle));
            holder.title.setText(Html.fromHtml(cnTitle));
            holder.pinyin.setVisibility(View.VISIBLE);
        } else {
            holder.pinyin.setVisibility(View.GONE);
            holder.title.setText(title);
        }

        // Shows the chapter count followed by "页" and the category name. book.category must be a
        // valid index into Book.CATEGORY_NAMES.
        holder.numChapter.setText(Integer.toString(book.numChapter) + "页"
                + " | " + Book.CATEGORY_NAMES[book.category]);

        // Recycled rows may still hold another book's listener. Clearing it means only idle or
        // failed rows, which get a fresh listener below, start a download.
        holder.download.setOnClickListener(null);

        if (book.download) {
            holder.download.setState(DownloadButton.State.COMPLETE);
        } else {
            if (mDownloadingBook.contains(book.id)) {
                holder.download.setState(DownloadButton.State.PROGRESS);
            } else {
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DownloadBookService.class);
                        intent.putExtra("book_id", book.id);
                        mContext.startService(intent);
                        // Marks the book in progress at once, so the redraw shows PROGRESS and
                        // drops the listener, which stops a second tap from starting another
                        // service request.
                        bookDownloading(book.id);
                    }
                });

                if (mFailedDownload.contains(book.id)){
                    holder.download.setState(DownloadButton.State.ERROR);
                } else {
                    holder.download.setState(DownloadButton.State.IDLE);
                }
            }
        }

        // Stores the book id under TAG_ID so code holding only the row view can recover the book.
        v.setTag(R.id.TAG_ID, book.id);

        return v;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new BookFilter(this);
        }
        return mFilter;
    }

    /**
     * Walks backward from the requested section until some item's pinyin initial matches that
     * section's letter, and returns that item's position. Letters with no books therefore fall
     * back to the nearest earlier letter. Example: a request for section 3 ("C") with no C books,
     * and the first B book at position 5, returns 5. Reaching section 0 ("#") returns 0. So does
     * an empty list, because its inner loop never runs.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = getCount();
        for(; section >= 0; section--) {
            for(int i = 0; i < count; i++) {
                if(section == 0) {
                    return 0;
                }
                // Char code 97 is 'a', and subtracting 32 turns lowercase ASCII letters into
                // uppercase. Every item's pinyin must be non-empty.
                int vsection = getItem(i).pinyin.charAt(0);
                if (vsection >= 97) {
                    vsection -= 32;
                }
                if(((char)vsection) == mSections[section].charAt(0)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public void setSections(String[] sections) {
        mSections = sections;
    }

    private static class ViewHolder {
        TextView title;
        TextView numChapter;
        TextView pinyin;
        DownloadButton download;
    }
}
