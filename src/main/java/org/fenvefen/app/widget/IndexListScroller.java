/*
 * A vertical letter index drawn beside a ListView. The view's height is split equally among the
 * sections. A touch's Y position picks a section, the list adapter (cast to SectionIndexer) gives
 * that section's first row, and the list selects that row. The listener hears the letter on down
 * and move, and hears the release on up or cancel. setListView must be called before the first
 * touch, because touches use mIndexer and mListView.
 */
package org.fenvefen.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexListScroller extends View {
    private ListView mListView = null;
    private SectionIndexer mIndexer = null;
    /**
     * Holds 27 entries, '#' and then A to Z, until setSections replaces them.
     */
    private char[] mSections = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private float mYOffset;
    private Paint mTextPaint;
    private OnTouchChangeListener mListener = null;
    private int mCharWidth;
    private int mCharHeight;

    public IndexListScroller(Context context) {
        this(context, null);
    }

    public IndexListScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexListScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 14 sp converted to pixels, so the letters follow the user's font scale.
        float fontSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        Resources.Theme theme = getContext().getTheme();
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        // tv.data is used directly as the color, which holds when the attribute resolves to a
        // color value.
        int textColor = tv.data;

        mTextPaint = new Paint();
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);

        Rect bounds = new Rect();
        mTextPaint.getTextBounds("A", 0, 1, bounds);
        // Half the height of "A", added to the cell's middle so each letter is vertically centered
        // in its cell.
        mYOffset = bounds.height() / 2;
    }

    public void setOnTouchChangeListener(OnTouchChangeListener listener) {
        this.mListener = listener;
    }

    public void setSections(char[] sections) {
        this.mSections = sections;
        this.invalidate();
        // Layout runs again so onMeasure can recompute the cell height for the new number of
        // sections.
        this.requestLayout();
    }

    public void setListView(ListView listView) {
        this.mListView = listView;
        mIndexer = (SectionIndexer) listView.getAdapter();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSections.length == 0) {
            mCharWidth = 0;
            mCharHeight = 0;
        } else {
            // With centered text, x sits at half the width. A 540 px height with 27 sections gives
            // 20 px cells.
            mCharWidth = getMeasuredWidth() / 2;
            mCharHeight = getMeasuredHeight() / mSections.length;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        int length = mSections.length;
        for (int i = 0; i < length; i++) {
            // Baseline = cell height × i + half a cell + mYOffset. For i = 2 with 20 px cells that
            // is 40 + 10 + offset.
            canvas.drawText(mSections, i, 1, mCharWidth,
                    mCharHeight * i + mCharHeight / 2 + mYOffset, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The section is resolved before the action is checked. With a zero cell height this gives
        // -1, so the event is not consumed.
        int index = getSectionByPoint(event.getY());
        if (index < 0) {
            return false;
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Darkens the bar while it is pressed. The background is cleared on up or cancel.
                setBackgroundColor(0x33000000);
                // falls through to scroll the list as on move
            case MotionEvent.ACTION_MOVE:
                int pos = mIndexer.getPositionForSection(index);
                // The indexer has no row for this section. The event is still consumed, with no
                // scroll and no callback.
                if (pos == -1)
                    return true;
                mListView.requestFocusFromTouch();
                // Adapter positions leave out the header views, so the header count is added to
                // select the right row.
                mListView.setSelection(pos + mListView.getHeaderViewsCount());

                if (mListener != null) {
                    mListener.onTouchDown(mSections[index]);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(android.R.color.transparent);
                if (mListener != null) {
                    mListener.onTouchUp();
                }
                return true;
        }

        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private int getSectionByPoint(float f) {
        if (mCharHeight <= 0) {
            return -1;
        }

        // The index is clamped to a valid section. With 20 px cells, y = 600 gives 30, which is
        // clamped to 26. A negative y is clamped to 0.
        int index = (int) (f / mCharHeight);
        if (index >= mSections.length) {
            index = mSections.length - 1;
        }

        if (index < 0) {
            index = 0;
        }

        return index;
    }

    public interface OnTouchChangeListener {
        void onTouchDown(char section);
        void onTouchUp();
    }
}
