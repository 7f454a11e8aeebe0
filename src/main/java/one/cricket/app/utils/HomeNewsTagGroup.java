package one.cricket.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of a news item's tags, one label each, in the order given.
 */
public class HomeNewsTagGroup extends LinearLayout {

    public HomeNewsTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List tags) {
        removeAllViews();
        for (Object tag : tags) {
            TextView label = new TextView(getContext());
            label.setText(String.valueOf(tag));
            label.setPadding(0, 0, 16, 0);
            addView(label);
        }
    }
}
