/*
 * Lays out items as LinearLayoutManager does, but smoothScrollToPosition runs much faster than the
 * stock smooth scroller.
 */
package one.cricket.app;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int i) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the default, which asks the layout manager for the direction toward
                // the target position.
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller's default is 25 ms per inch, that is 25/densityDpi ms per
                // pixel. Returning 1/densityDpi makes one inch take 1 ms, so at 440 dpi each pixel
                // costs about 0.0023 ms.
                return 1 / (float)displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(i);
        startSmoothScroll(smoothScroller);
    }
}
