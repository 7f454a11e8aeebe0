/*
 * Frame layout that shows a skeleton placeholder until an ad view is handed over with setAd and
 * shown with showAnimated. destroyAd releases the held ad view, and hide empties and collapses the
 * container.
 */
package one.cricket.app.ads;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.dordelor.ads.banner.BannerAdView;

import one.cricket.app.R;

public class BannerAdViewContainer extends FrameLayout {
    private final Context context;
    private View adView;

    public BannerAdViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateLayout();
    }

    /**
     * Releases the held view but leaves it in the layout; call clearViews or hide to remove it.
     * Errors are logged so that callers continue.
     */
    public void destroyAd() {
        try {
            if (adView != null && adView instanceof AdView) {
                ((AdView) adView).setAdListener(null);
                ((AdView) adView).destroy();
            } else if (adView != null && adView instanceof BannerAdView) {
                ((BannerAdView) adView).setAdListener(null);
                ((BannerAdView) adView).reset();
            }
            adView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearViews() {
        removeAllViews();

    }

    public void hide() {
        clearViews();
        setVisibility(GONE);
    }

    /**
     * Does nothing until setAd has supplied a view. With exactly one ad-type child, that child
     * slides down by _50sdp over 500 ms, then the new ad takes its place and slides up from the
     * same offset. A skeleton child or any other child count is swapped at once.
     */
    public void showAnimated() {
        int translationValue = context.getResources().getDimensionPixelSize(R.dimen._50sdp);
        if (adView != null) {
            if (getChildCount() == 1) {
                setVisibility(VISIBLE);

                View child = getChildAt(0);
                if (child instanceof BannerAdView || child instanceof AdView || child instanceof AdManagerAdView) {

                    child.animate().translationY(translationValue).setDuration(500).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Checked again because destroyAd may clear the view while the first
                            // animation runs.
                            if (adView != null) {
                                removeAllViews();
                                adView.setTranslationY(translationValue);
                                addView(adView);
                                adView.animate().translationY(0).setDuration(500).setListener(null);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    removeAllViews();
                    addView(adView);
                    setVisibility(VISIBLE);

                }
            } else {
                removeAllViews();
                addView(adView);
                setVisibility(VISIBLE);

            }
        }
    }

    /**
     * Called by the constructor, and can be called again to reset to the visible placeholder; it
     * also removes any ad view the container holds.
     */
    public void inflateLayout() {
        setVisibility(VISIBLE);
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.view_skeleton_loading, null, false);
        addView(mView);
    }

    /**
     * Only stores the view; nothing changes on screen until showAnimated.
     */
    public void setAd(View adView) {
        this.adView = adView;

    }


}
