/*
 * Vertical, centred ad slot that shows a shimmer placeholder until an ad view is stored, then is
 * rebuilt around that view by refreshAd. setAd only stores the view; refreshAd does the layout
 * work and clears the adBeingSet flag that callers use to guard against overlapping sets.
 */
package one.cricket.app.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.dordelor.ads.banner.BannerAdView;

import one.cricket.app.R;

public class InlineBannerAdView extends LinearLayout {

    private final Context context;
    private View adView;
    /**
     * Set by callers before setAd and cleared at the end of refreshAd, even when no ad view is
     * stored.
     */
    private boolean adBeingSet = false;


    public InlineBannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        showPlaceholder();
    }

    /**
     * Check whether the given view is the currently displayed ad.
     */
    public boolean isCurrentAd(View view) {
        // Uses equals, which for a View not overriding it is reference identity.
        return adView != null && view != null && view.equals(adView);
    }

    public boolean isAdBeingSet() {
        return adBeingSet;
    }

    /**
     * Refresh the currently displayed ad view by removing the ad views
     * from the layout of the view holder and re-adding them.
     */
    public void refreshAd() {
        // With no stored ad, the current children, such as the placeholder, stay in place.
        if (adView != null) {
            try {
                removeAllViews();
            } catch (Exception e) {
            }
            // Needed only when the view still sits in another container, since removeAllViews
            // already detached it from this one.
            if (adView.getParent() != null) {
                try {
                    ViewGroup viewGroup = (ViewGroup) adView.getParent();
                    viewGroup.removeView(adView);
                } catch (Exception e) {
                }
            }

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            adView.setLayoutParams(p);


            // For these banner types a loading layout goes above the ad with the ad's width, which
            // is MATCH_PARENT after the params set above.
            if(adView instanceof BannerAdView || adView instanceof AdView || adView instanceof com.facebook.ads.AdView){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View newView = inflater.inflate(R.layout.inline_ad_loading_layout, null, false);
                newView.setLayoutParams(new LinearLayout.LayoutParams(
                        adView.getLayoutParams().width,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                addView(newView);
            }

            addView(adView);

            setVisibility(View.VISIBLE);
        }
        setAdBeingSet(false);
    }

    /**
     * Show the placeholder unless it is already shown.
     */
    public void showPlaceholder() {
        setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated on each call, here only to read its root id for the comparison below.
        View newView = inflater.inflate(R.layout.ininline_ad_shimmer_view, null, false);
        // Replaces the children unless the single child already carries the placeholder's root id,
        // so repeat calls do not stack shimmers.
        if(getChildCount()!=1 || getChildAt(0).getId()!=newView.getId()){
            removeAllViews();
            addView(newView);
        }
    }

    /**
     * A method for setting the native ads view to the view holder.
     */
    public void setAd(View nativeAdContainer) {
        adView = nativeAdContainer;
    }

    public void setAdBeingSet(boolean bool){
        adBeingSet = bool;
    }
}
