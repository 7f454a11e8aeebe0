/*
 * Vertical, centered container that holds the inflated medium banner layout and stores an ad view
 * and an in-progress flag supplied by callers.
 */
package one.cricket.app.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import one.cricket.app.R;

public class MediumBannerAdView extends LinearLayout {
    private final Context context;
    private View adView;
    private boolean adBeingSet=false;
    public MediumBannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);

        inflateAdLayout();
    }
    /**
     * Inflates a fresh copy on each call; if the only child already has that root's id, the
     * existing view is kept and the new copy discarded, otherwise all children are replaced. The
     * container is made visible either way.
     */
    public void inflateAdLayout() {
        setVisibility(VISIBLE);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.adview_medium_banner_ad, null, false);
        if (getChildCount() == 1 && getChildAt(0).getId() == rootView.getId()) return;
        removeAllViews();
        addView(rootView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setAd(View adView) {
        this.adView = adView;
    }

    public void setAdBeingSet(boolean adBeingSet) {
        this.adBeingSet = adBeingSet;
    }
}
