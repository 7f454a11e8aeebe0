/*
 * Clickable span base that draws its text in the colour passed to the constructor with no
 * underline, while subclasses supply onClick. BaseLinkMovementMethod sets the active flag while a
 * span is pressed, but the flag does not change drawing here.
 */
package one.cricket.app.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class BaseClickableSpan extends ClickableSpan {
    private int color;
    private boolean active;

    public BaseClickableSpan(int color) {
        this.color = color;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
