/*
 * Tracks where the ad view sits on screen through listeners on the root view's ViewTreeObserver,
 * and forwards clicks on asset views to the held NativeAd. A scroll listener is added at
 * construction and again on attach. A pre-draw listener is added on attach or when a mute view is
 * set, but only while an ad is held whose impression is not yet recorded. Both listeners lead to
 * updateImpressionAndPlayback, which records the impression once and plays or pauses the media
 * player. Detaching removes both listeners and releases the media view, so the ad must be set
 * before attach or setMuteView for the pre-draw path to start.
 */
package com.dordelor.ads.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * Displays a {@link NativeAd}. Clicks on the registered asset views are forwarded to the ad,
 * the impression is logged once the view is on screen, and the media view's player is played
 * or paused as the view scrolls in and out of sight.
 */
public class NativeAdView extends FrameLayout {

    /**
     * Set through setNativeAd or directly by the load callback, and null until an ad arrives;
     * every click and impression path checks for null first.
     */
    public NativeAd nativeAd;
    protected String adUnitId;
    public Context context;
    /**
     * isLoading and loadFailed are written by the load callbacks, which clear isLoading on both
     * success and failure.
     */
    public boolean isLoading;
    public boolean loadFailed;
    /**
     * Scratch rectangle that getGlobalVisibleRect fills on each visibility check.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Each listener is created once and kept, so the same instance can later be removed from the
     * observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private MediaView mediaView;


    /**
     * Registers the scroll listener right away, before any ad is set; onAttachedToWindow registers
     * it again.
     */
    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addScrollListener(context, this);
    }

    /**
     * Returns null when the context is not an Activity, so findRootView then falls back to the
     * view's own root.
     */
    private View getActivityContentView(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * On an unattached view getRootView only reaches the view's topmost parent, so that case is
     * logged but not rejected.
     */
    private View getRootContentView(View view) {
        if (view == null) {
            return null;
        }

        if (!ViewCompat.isAttachedToWindow(view)) {
            Log.d("TAG", "Attempting to call View#getRootView() on an unattached View.");
        }

        View rootView = view.getRootView();
        if (rootView == null) {
            return null;
        }

        // Prefer the content view in the activity, if possible.
        // Otherwise, return the decorView
        View contentView = rootView.findViewById(android.R.id.content);
        if (contentView != null) {
            return contentView;
        }

        return rootView;
    }

    /**
     * Returning true lets the pending draw go ahead; the listener only observes.
     */
    private boolean handlePreDraw(View rootView, ViewTreeObserver viewTreeObserver, NativeAdView adView) {
        Log.d("xxnativexx", "Pre Draw");
        updateImpressionAndPlayback(rootView, viewTreeObserver, adView);
        return true;
    }

    private void handleScrollChange(View rootView, ViewTreeObserver viewTreeObserver, NativeAdView adView) {
        Log.d("xxnativexx", "Scroll change");
        updateImpressionAndPlayback(rootView, viewTreeObserver, adView);
    }

    /**
     * Runs on every scroll change and, until the impression is recorded, on every pre-draw. After
     * the impression is recorded the pre-draw listener removes itself, and scroll events alone
     * drive play and pause. The player starts only if it is not already set to play and
     * mediaView.paused is false. It pauses whenever the view is off screen or detached.
     */
    private void updateImpressionAndPlayback(View rootView, ViewTreeObserver viewTreeObserver, NativeAdView adView) {
        if (nativeAd != null && nativeAd.isImpressionRecorded() && preDrawAttached) {
            Log.d("xxNativeAd", "already logged");
            removePreDrawListener(context, adView);
        }
        // The arguments go in the opposite order to the parameter names: the content root goes in
        // as view and this ad view as rootView, so the bounds measured are the ad view's.
        if (isVisibleOnScreen(rootView, adView, 30) && isAttachedToWindow()) {
            if (nativeAd != null && !nativeAd.isImpressionRecorded()) {
                Log.d("xxNativeAd", "log impression");
                nativeAd.onAdImpression();
            }
            if (mediaView != null && mediaView.player != null && !mediaView.player.getPlayWhenReady() && !mediaView.paused) {
                Log.d("xxNativeAd", "play");
                mediaView.player.setPlayWhenReady(true);
            }
        } else {
            if (mediaView != null && mediaView.player != null && mediaView.player.getPlayWhenReady()) {
                Log.d("xxNativeAd", "pause");
                mediaView.player.setPlayWhenReady(false);
            }
        }
    }

    // Whether the pre-draw listener is currently registered on the root view.
    boolean preDrawAttached = false;

    /**
     * Clears preDrawAttached before removing, so addPreDrawListener can register again later. A
     * missing root or a dead observer returns early with the flag unchanged, and exceptions are
     * swallowed.
     */
    private void removePreDrawListener(Context context, NativeAdView adView) {
        try {
            View rootView = findRootView(context, adView);
            if (rootView == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (!viewTreeObserver.isAlive()) {
                return;
            }
            if (preDrawListener != null && preDrawAttached) {
                preDrawAttached = false;
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            Log.d("xxnativexx", "Remove Predraw listener");
        } catch (Exception ignored) {
        }

    }

    /**
     * Full teardown, used on detach and on a failed load: removes both listeners and releases the
     * media view. The early returns for a missing root or a dead observer also skip the release.
     */
    private void removeAllListeners(Context context, NativeAdView adView) {
        try {
            View rootView = findRootView(context, adView);
            if (rootView == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (!viewTreeObserver.isAlive()) {
                return;
            }
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);

            if (preDrawListener != null && preDrawAttached) {
                preDrawAttached = false;
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            Log.d("xxnativexx", "Remove both listeners");

            if (mediaView != null) {
                mediaView.release();
            }
        } catch (Exception ignored) {
        }
    }

    private void removeTrackers() {
        try {
            removeAllListeners(context, this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the pre-draw listener at most once, and only when an ad is held whose impression is
     * still pending. With no ad, the listener is built but not added and the flag stays false, so
     * a later call can try again.
     */
    protected void addPreDrawListener(Context context, NativeAdView adView) {
        if (preDrawAttached) {
            return;
        }
        View rootView = findRootView(context, adView);
        if (rootView == null) {
            Log.e("TAG-native", "Unable to set Visibility Tracker due to no available root view.");
            return;
        }
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            Log.e(
                    "TAG-native",
                    "Visibility Tracker was unable to track views because the root view tree observer was not alive");
            return;
        }
        if (preDrawListener == null) {
            // The lambda captures this root and observer, and later calls reuse it even if the
            // root they find is a different one.
            preDrawListener = () -> handlePreDraw(rootView, viewTreeObserver, adView);
        }
        if (!preDrawAttached) {
            if (nativeAd != null && !nativeAd.isImpressionRecorded()) {
                preDrawAttached = true;
                Log.d("xxnativexx", "Add predraw listener");
                viewTreeObserver.addOnPreDrawListener(preDrawListener);
            }
        }
        Log.d("xxnativexx", "Add Pre Draw Listener");
    }

    public void stopTracking() {
        removeTrackers();
    }

    /**
     * The activity content view wins whenever the context is an Activity, and the view's own root
     * is used otherwise; getRootContentView is evaluated first either way.
     */
    @Nullable
    protected View findRootView(Context context, View adView) {
        View activityContentView = getActivityContentView(context);
        View rootView = getRootContentView(adView);
        if (activityContentView != null) {
            return activityContentView;
        }
        return rootView;
    }

    /**
     * Needs the second argument to be VISIBLE with some visible area, and the first to have a
     * parent. The top edge must lie below the screen top, and the bottom may hang past the screen
     * bottom by up to 200 pixels. Example: on a 2000-pixel screen, a 600-pixel ad whose top is at
     * 1500 gives 1500 + 400 = 1900, which counts as visible; a top at 1700 gives 2100, which does
     * not.
     */
    protected boolean isVisibleOnScreen(View view, View rootView, int percentVisible) {
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view != null && view.getParent() != null) {
            if (!rootView.getGlobalVisibleRect(visibleRect)) {
                return false;
            }
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            if (location[1] > 0 && location[1] + (rootView.getMeasuredHeight() - 200) <= heightPixels) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected void addScrollListener(Context context, NativeAdView adView) {
        View rootView = findRootView(context, adView);
        if (rootView == null) {
            Log.e("TAG-native", "Unable to set Visibility Tracker due to no available root view.");
            return;
        }
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            Log.e(
                    "TAG-native",
                    "Visibility Tracker was unable to track views because the root view tree observer was not alive");
            return;
        }
        if (scrollListener == null) {
            scrollListener = () -> handleScrollChange(rootView, viewTreeObserver, adView);
        }
        // Removing before adding keeps a single registration when this runs from both the
        // constructor and onAttachedToWindow on the same observer.
        viewTreeObserver.removeOnScrollChangedListener(scrollListener);
        viewTreeObserver.addOnScrollChangedListener(scrollListener);
        Log.d("xxnativexx", "Add Scroll Listener");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null context, as passed by the prediction subclass, skips listener registration.
        if (context != null) {
            addScrollListener(context, this);
            addPreDrawListener(context, this);
        }
        // Media content and the mute view are bound on each attach, so setMediaView, setMuteView
        // and setNativeAd must run before attachment to take effect here.
        if (mediaView != null && nativeAd != null) {
            mediaView.setContent(nativeAd.getMediaContent(), muteView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTracking();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private View advertiserView;

    /**
     * Each asset setter stores the view and makes a click on it report an ad click. A null
     * argument makes setOnClickListener throw; the exception is caught and the field stays null.
     */
    public void setAdvertiserView(View advertiserView) {
        this.advertiserView = advertiserView;
        try {
            advertiserView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) nativeAd.onAdClicked();
                }
            });
        } catch (Exception ignored) {
        }
    }

    private View bodyView;

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
        try {
            bodyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) nativeAd.onAdClicked();
                }
            });
        } catch (Exception ignored) {
        }

    }

    private View callToActionView;

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
        try {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) nativeAd.onAdClicked();
                }
            });
        } catch (Exception ignored) {
        }
    }

    private View headlineView;

    public void setHeadLineView(View headlineView) {
        this.headlineView = headlineView;
        try {
            headlineView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) nativeAd.onAdClicked();
                }
            });
        } catch (Exception ignored) {
        }
    }

    private View iconView;

    public void setIconView(View iconView) {
        this.iconView = iconView;
        try {
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) nativeAd.onAdClicked();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * A click on the media view counts only when media content exists and its type is not 5. The
     * view is also kept for play, pause and release.
     */
    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
        try {
            mediaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null && nativeAd.getMediaContent() != null && nativeAd.getMediaContent().getType() != 5) {
                        nativeAd.onAdClicked();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    private View muteView;

    /**
     * Stores the mute view for the setContent call on the next attach, and tries again to add the
     * pre-draw listener; that works only if an ad with a pending impression is already set.
     */
    public void setMuteView(View muteView) {
        try {
            this.muteView = muteView;
            addPreDrawListener(context, this);
        } catch (Exception ignored) {
        }

    }

    /**
     * Does not start tracking by itself; the pre-draw listener is added on the next attach or
     * setMuteView.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    private View storeView;

    public void setStoreView(View storeView) {
        this.storeView = storeView;
        try {
            storeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAd != null) nativeAd.onAdClicked();
                }
            });
        } catch (Exception ignored) {
        }
    }

}
