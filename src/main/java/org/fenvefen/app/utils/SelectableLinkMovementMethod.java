/*
 * Keeps arrow-key and selection handling while making taps on clickable spans work. On a touch
 * down or up, the touch point is turned into a text offset and the clickable spans there are
 * looked up: a down on a span is consumed, an up on a span fires the first span's onClick, and
 * every other event goes to selection handling.
 */
package org.fenvefen.app.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Keeps the text selectable while links and image spans still answer taps.
 */
public class SelectableLinkMovementMethod extends ArrowKeyMovementMethod {
    private static SelectableLinkMovementMethod sInstance;

    /**
     * Created lazily on first use and shared by every caller; this check is not synchronized.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SelectableLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        Layout layout = widget.getLayout();
        if (layout != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
            // Touch coordinates become layout coordinates: with x 120, left padding 20 and no
            // scroll, x is 100.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // Spans that start or end at the offset are found as well as those around it; only the
            // first is clicked.
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                }
                return true;
            }
        }
        // Anything else, such as a drag, goes to selection.
        return super.onTouchEvent(widget, buffer, event);
    }
}
