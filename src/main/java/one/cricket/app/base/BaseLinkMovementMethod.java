/*
 * Touch handling for BaseClickableSpan links that lets a tap click only the span it started on.
 * ACTION_DOWN marks the span under the finger as active and selects its text, and a move onto any
 * other span or off all spans clears both. Any other action, such as up or cancel, goes to
 * LinkMovementMethod only if the press survived, so dragging away cancels the click. Every event
 * returns true, so the TextView consumes all touches.
 */
package one.cricket.app.base;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class BaseLinkMovementMethod extends LinkMovementMethod {

    private BaseClickableSpan pressedSpan;

    private BaseClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = ((int) event.getX()) - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = ((int) event.getY()) - widget.getTotalPaddingTop() + widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        BaseClickableSpan[] spans = buffer.getSpans(off, off, BaseClickableSpan.class);

        // Only the first span found at the offset is used. The end bound is inclusive, so a touch
        // that maps to the span's end offset still counts.
        if (spans.length > 0 && isWithinSpan(off, buffer, spans[0]))
            return spans[0];
        else
            return null;
    }

    private boolean isWithinSpan(int off, Spannable buffer, Object span) {
        return off >= buffer.getSpanStart(span) && off <= buffer.getSpanEnd(span);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setActive(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            BaseClickableSpan touchedSpan = findSpan(widget, buffer, event);
            // touchedSpan may be null here, which also cancels the press.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setActive(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setActive(false);
                super.onTouchEvent(widget, buffer, event);

            }
            // Reset after every release, so a later move with no down does not act on a stale
            // span.
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
