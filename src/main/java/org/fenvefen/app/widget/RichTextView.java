/*
 * A selectable TextView that renders HTML, loading images through ZybdImageGetter for the current
 * bookId. Each image is made clickable and reports the list of all image sources plus its own
 * index. setBookId must come before setRichText, because the getter reads the id when it is
 * created. When a touch starts while text is selected, the text is reset so the selection is
 * cleared.
 */
package org.fenvefen.app.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.utils.SelectableLinkMovementMethod;
import org.fenvefen.app.utils.ZybdImageGetter;

public class RichTextView extends AppCompatTextView {

    private int bookId;
    private OnImageClickListener onImageClickListener;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichText(String source) {
        ZybdImageGetter imageGetter = new ZybdImageGetter(getContext(), this, bookId);
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 (N) and later, this flag puts a single line break between paragraphs.
            spanned = Html.fromHtml(source, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH, imageGetter, null);
        } else {
            spanned = Html.fromHtml(source, imageGetter, null);
        }

        SpannableStringBuilder spannableStringBuilder;
        // When the result is already a builder, the span edits below change the same object that
        // is later passed to setText.
        if (spanned instanceof SpannableStringBuilder) {
            spannableStringBuilder = (SpannableStringBuilder) spanned;
        } else {
            spannableStringBuilder = new SpannableStringBuilder(spanned);
        }

        ImageSpan[] imageSpans =
                spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ImageSpan.class);
        // One list shared by every click span. It is complete when the loop ends, so any click
        // sees all sources. With three images, clicking the second passes the three-item list and
        // index 1.
        final List<String> imageUrlList = new ArrayList<>();
        for (int i = 0; i < imageSpans.length; i++) {
            final ImageSpan imageSpan = imageSpans[i];
            final int imageIndex = i;
            imageUrlList.add(imageSpan.getSource());
            int start = spannableStringBuilder.getSpanStart(imageSpan);
            int end = spannableStringBuilder.getSpanEnd(imageSpan);

            // Clickable spans already over the image, such as an enclosing link, are removed so a
            // tap runs only the image handler.
            ClickableSpan[] clickableSpans =
                    spannableStringBuilder.getSpans(start, end, ClickableSpan.class);
            if (clickableSpans != null && clickableSpans.length > 0) {
                for (ClickableSpan clickableSpan : clickableSpans) {
                    spannableStringBuilder.removeSpan(clickableSpan);
                }
            }
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onImageClickListener != null) {
                        onImageClickListener.imageClicked(imageUrlList, imageIndex);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spanned);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Selectable text exists from API 11 (Honeycomb).
            super.setTextIsSelectable(true);
        }
        // Set after setTextIsSelectable, so this movement method is the one that stays in place.
        setMovementMethod(SelectableLinkMovementMethod.getInstance());
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts while text is selected sets the text again, which clears the
        // selection before the touch is handled.
        if (getSelectionStart() != getSelectionEnd() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            CharSequence text = this.getText();
            this.setText(null);
            this.setText(text);
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnImageClickListener {
        void imageClicked(List<String> urlList, int position);
    }
}
