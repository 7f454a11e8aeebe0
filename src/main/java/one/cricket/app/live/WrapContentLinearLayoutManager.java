/*
 * A LinearLayoutManager whose layout pass swallows IndexOutOfBoundsException. When the adapter's
 * data and RecyclerView's expected item count disagree, that pass is logged and skipped instead of
 * crashing.
 */
package one.cricket.app.live;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.utils.Log;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * The four-argument signature is the one RecyclerView uses when a layout manager is named in
     * XML.
     */
    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // After a caught exception the children from this pass may be partly laid out; the next
        // layout pass redoes it.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.error("TAG", e.toString() + "meet a IOOBE in RecyclerView");
        }
    }
}
