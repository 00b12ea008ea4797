/*
 * A download button with four states: idle, progress, complete and error. setState swaps the text
 * color and the icon text for each state. initClickListener routes each click to the listener
 * method that matches the state at the moment of the click. Click routing works only after
 * initClickListener has been called.
 */
package org.fenvefen.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.IconButton;

import org.fenvefen.app.R;

/**
  * 书籍下载按钮
 */
public class DownloadButton extends IconButton {

    public static enum State { IDLE, PROGRESS, COMPLETE, ERROR };

    /**
     * A class with empty bodies rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class OnClickListener {
        public void onIdleClick() {}
        public void onProgressClick() {}
        public void onCompleteClick() {}
        public void onErrorClick() {}
    }

    private State mState;
    /**
     * Never null: init and setOnDownloadClickListener both fall back to a new no-op
     * OnClickListener.
     */
    OnClickListener mListener;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mListener = new OnClickListener();
        mState = State.IDLE;
        // setTextSize(float) takes scaled pixels (sp), so the icon follows the user's font scale.
        setTextSize(30);
        setIdle();
    }

    public void setOnDownloadClickListener(OnClickListener listener) {
        this.mListener = listener != null ? listener : new OnClickListener();
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        // The state is stored before the look changes, and the click router reads this field. A
        // null state throws in the switch. ERROR and anything unmatched both show the error look.
        this.mState = state;
        switch (state) {
            case IDLE:
                setIdle();
                break;
            case PROGRESS:
                setProgress();
                break;
            case COMPLETE:
                setComplete();
                break;
            case ERROR:
            default:
                setError();
        }
    }

    /**
     * Applies the same padding on all four sides.
     */
    public void setPadding(int padding) {
        super.setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets left and right to the first value and top and bottom to the second.
     */
    public void setPadding(int paddingHorizontal, int paddingVertical) {
        super.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    ColorStateList mIdleColor;

    private void setIdle() {
        // Each state's color list is loaded on first use and then reused. The same applies to the
        // other three states.
        if (mIdleColor == null) {
            mIdleColor = getResources().getColorStateList(R.color.ic_btn_download_idle);
        }
        setTextColor(mIdleColor);
        setText("{fa-arrow-circle-down}");
        // Only the idle look sets clickable. The other states leave clickability as it was.
        setClickable(true);
    }

    ColorStateList mCompleteColor;

    private void setComplete() {
        if (mCompleteColor == null) {
            mCompleteColor = getResources().getColorStateList(R.color.ic_btn_download_complete);
        }
        setTextColor(mCompleteColor);
        setText("{fa-check-circle}");
    }

    ColorStateList mErrorColor;

    private void setError() {
        if (mErrorColor == null) {
            mErrorColor = getResources().getColorStateList(R.color.ic_btn_download_error);
        }
        setTextColor(mErrorColor);
        setText("{fa-exclamation-circle}");
    }

    ColorStateList mProgressColor;

    private void setProgress() {
        if (mProgressColor == null) {
            mProgressColor = getResources().getColorStateList(R.color.ic_btn_download_progress);
        }
        setTextColor(mProgressColor);
        setText("{fa-circle-o}");
    }

    private void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * The installed listener reads mState on each click, so later setState calls take effect
     * without installing it again. A state with no case would do nothing.
     */
    public void initClickListener(int position) {
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mState) {
                    case IDLE:
                        mListener.onIdleClick();
                        break;
                    case PROGRESS:
                        mListener.onProgressClick();
                        break;
                    case COMPLETE:
                        mListener.onCompleteClick();
                        break;
                    case ERROR:
                        mListener.onErrorClick();
                        break;
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(Drawable drawable) {
        // setBackground exists from API 16 (Jelly Bean). Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }
}
