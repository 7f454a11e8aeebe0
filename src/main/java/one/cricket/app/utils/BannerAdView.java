/*
 * A FrameLayout that, when built from XML, makes itself visible and replaces any children with the
 * inflated banner_ad layout. setAd only stores the given AdView and does not add it to the view
 * tree.
 */
package one.cricket.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;

import one.cricket.app.R;

public class BannerAdView extends FrameLayout {

    private Context context;
    private AdView adView;

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateAdView();
    }

    /**
     * Removes all children before inflating, so repeated calls leave a single copy of the layout.
     */
    public void inflateAdView() {

        this.setVisibility(VISIBLE);
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.banner_ad, null, false);
        addView(view);
    }

    public void setAd(AdView adView) {
        this.adView = adView;
    }
}
