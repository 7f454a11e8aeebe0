/*
 * Shows one banner ad inside a RelativeLayout, choosing an image (Fresco), Lottie animation or
 * WebView body from the loaded ad and overlaying an ad label. load stores the request manager,
 * callback, parameters, bridge and refresh interval, then requestAd asks AdRequest for an ad and
 * passes a success to showAd, which builds the views on the main thread and sets displayed. Scroll
 * and pre-draw listeners on the tracking root call checkVisibility, which logs the first
 * impression and, once refreshIntervalMs has passed since it, starts a refresh through the inline
 * listener or a new request. requestInFlight is shared across these paths so only one load runs at
 * a time, and reset tears everything down so a later load must supply its collaborators again.
 */
package com.dordelor.ads.banner;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dordelor.ads.AdListener;
import com.dordelor.ads.AdRequest;
import com.dordelor.ads.R;
import com.dordelor.ads.banner.BannerAd.AdSize;

import org.json.JSONObject;

/**
 * Also acts as its own click handler; onClick only logs the click and notifies the bridge.
 */
public final class BannerAdView extends RelativeLayout implements android.view.View.OnClickListener {

    /**
     * Reused as the output slot for theme attribute lookups in createHtmlView.
     */
    TypedValue typedValue = new TypedValue();
    ViewTreeObserver viewTreeObserver;
    private Context context;
    private BannerAd.AdSize adSize;
    private BannerAd ad;
    private AdRequest adRequest;
    private AdListener adListener;
    /**
     * Reused by isVisibleOnScreen for getGlobalVisibleRect so each visibility check avoids
     * allocating a Rect.
     */
    private final Rect visibleRect = new Rect();
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Guards against overlapping loads; set by requestAd or the inline refresh path and cleared by
     * showAd, a load failure or reset.
     */
    private boolean requestInFlight = false;
    /**
     * Time of the first logged impression; refresh intervals are measured from it.
     */
    private long lastCheckTime = 0;
    /**
     * Set by showAd once views are added; checkVisibility does nothing until it is true.
     */
    private boolean displayed = false;
    private boolean loaded = false;
    private WebView webView;
    private SimpleDraweeView imageView;
    private LottieAnimationView animationView;
    private JSONObject requestParams;
    private BannerAdLoadCallback loadCallback;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Refresh period in milliseconds, 60000 (60 s) unless load supplies another value.
     */
    private long refreshIntervalMs = 60000L;
    private BannerAdBridge bridge;
    private String adUnitId = "";
    private long lastUpdateTime = 0;

    /**
     * Inflation also registers the visibility listeners, so tracking is in place before any ad is
     * loaded.
     */
    public BannerAdView(Context context) {
        super(context);
        this.context = context;
        inflateContainer();
    }

    /**
     * The result is routed back through the caller's callback: failures are forwarded and followed
     * by reset, successes go to showAd, which reports onAdLoaded or onAdFailedToLoad itself.
     */
    private void requestAd(BannerAdLoadCallback loadCallback, JSONObject requestParams) {
        // A second request while one is pending is dropped silently, without any callback.
        if (requestInFlight) return;
        requestInFlight = true;
        adRequest.loadBannerAd(adUnitId, new BannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(String error) {
                super.onAdFailedToLoad(error);
                loadCallback.onAdFailedToLoad(error);
                // Failure clears the in-flight flag and then resets the view, nulling adRequest,
                // context and listeners, so another load call is needed before this view can
                // request again.
                loaded = true;
                requestInFlight = false;
                reset();
            }

            @Override
            public void onAdLoading() {
                super.onAdLoading();
            }

            @Override
            public void onAdLoaded(BannerAd ad) {
                super.onAdLoaded(ad);
                // requestInFlight is left set here; showAd clears it when it stores the new ad.
                showAd(ad, loadCallback);
            }
        }, requestParams);
    }

    /**
     * Width-to-height ratio for the Fresco image: 1.2 matches 300 by 250, 3.2 matches 320 by 100,
     * and the default 6.4 matches 320 by 50, the same proportions updateHeightForSize uses.
     */
    private float getAspectRatio() {
        switch (adSize) {
            case MEDIUM_RECTANGLE:
                return 1.2f;
            case LARGE_RECTANGLE:
                return 3.2f;
            default:
                return 6.4f;
        }
    }

    /**
     * Returns -1 without a context, which as a LayoutParams height equals MATCH_PARENT;
     * INLINE_BANNER shares the medium-rectangle height.
     */
    private int getHeightForAd() {
        int height;
        if (context == null) return -1;
        switch (adSize) {
            case MEDIUM_RECTANGLE:
            case INLINE_BANNER:
                height = context.getResources().getDimensionPixelSize(R.dimen.banner_rectangle_height);
                break;
            case LARGE_RECTANGLE:
                height = context.getResources().getDimensionPixelSize(R.dimen.banner_large_height);
                break;
            default:
                height = context.getResources().getDimensionPixelSize(R.dimen.banner_default_height);
                break;
        }

        return height;
    }

    /**
     * Visible only when the measured view is shown, its global rect is non-empty, its top is below
     * the screen's top edge and its bottom, less 200 pixels, fits in the display height;
     * visiblePercent is not consulted.
     */
    public boolean isVisibleOnScreen(View v, View rootView, int visiblePercent) {
        // v must already be attached to a parent, otherwise the result is false.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE && v.getParent() != null) {
            if (!rootView.getGlobalVisibleRect(visibleRect)) {
                return false;
            }
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            // Example: top at 400, measured height 250 and display height 1920 give 400 + 50 = 450
            // <= 1920, so true; a top of 0 always fails.
            if (displayed && location[1] > 0 && location[1] + (rootView.getMeasuredHeight() - 200) <= height) {
                return true;
            }

            Log.d("xxIsVisible", "false");
        }
        return false;
    }

    /**
     * Listeners call this with the tracking root first and the banner third, so isVisibleOnScreen
     * ends up measuring the banner itself.
     */
    private void checkVisibility(View adContainerView, ViewTreeObserver viewTreeObserver, View rootView) {
        if (isVisibleOnScreen(adContainerView, rootView, 30) && displayed) {
            // First visible pass logs the impression and starts the refresh clock; later passes
            // only check whether a refresh is due.
            if (!ad.isLogged()) {
                ad.onAdImpression();
                if (bridge != null) {
                    bridge.onAdEvent();
                }
                lastCheckTime = System.currentTimeMillis();
            } else {
                // Example: with the default 60000 ms, a check 61 s after the first impression
                // starts a refresh, while one at 59 s does nothing.
                long delta = System.currentTimeMillis() - lastCheckTime;
                if (delta > refreshIntervalMs) {
                    try {
                        // An inline native listener takes over the refresh: the flag is set here
                        // and onReady is called instead of issuing a request.
                        if (ad.getInlineNativeListener() != null) {
                            if (!requestInFlight) {
                                requestInFlight = true;
                                ad.getInlineNativeListener().onReady();
                            }
                        } else {
                            // Without stored parameters an empty JSON object is sent; any error
                            // while copying also leaves the copy empty or partial.
                            JSONObject adRequest = new JSONObject();
                            if (!requestInFlight) {
                                try {
                                    if (requestParams != null) {
                                        // Round-tripping through a string makes a separate
                                        // JSONObject, so the campaign id and refresh flag do not
                                        // end up in the stored requestParams.
                                        adRequest = new JSONObject(requestParams + "");
                                        adRequest.put("cmpgn_id", ad.getCampaignId());
                                        adRequest.put("refresh", 1);
                                    }
                                } catch (Exception ex) {
                                }
                                // The stored loadCallback receives the refreshed ad's result, just
                                // as for the first load.
                                requestAd(loadCallback, adRequest);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    private void trackVisibility() {
        addVisibilityListeners(context, this);
    }

    /**
     * Looks the tracking root up again and removes both listeners only while its observer is
     * alive; any failure is swallowed.
     */
    private void removeVisibilityListeners(Context context, BannerAdView adContainerView) {
        try {
            View rootView = findTrackingRoot(context, adContainerView);
            if (rootView != null) {
                ViewTreeObserver observer = rootView.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnScrollChangedListener(scrollListener);
                    observer.removeOnPreDrawListener(preDrawListener);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The lambdas are created once and capture this call's root and observer; later calls re-add
     * the same listener objects.
     */
    private void addVisibilityListeners(Context context, BannerAdView adContainerView) {
        View rootView = findTrackingRoot(context, adContainerView);
        if (rootView == null) {
            Log.d("TAG", "Unable to set Visibility Tracker due to no available root view.");
            return;
        }
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            Log.d("TAG", "Visibility Tracker was unable to track views because the root view tree observer was not alive");
            return;
        }
        // Keeping the listener in a field lets removeVisibilityListeners pass the same instance
        // that was added.
        if (scrollListener == null) {
            scrollListener = () ->
                    handleScroll(rootView, viewTreeObserver, adContainerView);
        }
        if (preDrawListener == null) {
            preDrawListener = () ->
                    handlePreDraw(rootView, viewTreeObserver, adContainerView);
        }
        viewTreeObserver.addOnScrollChangedListener(scrollListener);
        viewTreeObserver.addOnPreDrawListener(preDrawListener);
    }

    /**
     * An Activity context's content view wins; otherwise the content view, or else the top, of the
     * banner's own hierarchy is used.
     */
    public View findTrackingRoot(Context context, View view) {
        View activityContentView = findActivityContentView(context);
        View rootView = findRootView(view);
        if (activityContentView != null) {
            return activityContentView;
        }
        return rootView;
    }

    private View findActivityContentView(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Returns null only for a null view; an unattached view is logged but its getRootView result
     * is still used.
     */
    private View findRootView(View view) {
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
        // Prefers the window content container over the decor root when it is present in that
        // hierarchy.
        View contentView = rootView.findViewById(android.R.id.content);
        if (contentView != null) {
            return contentView;
        }
        return rootView;
    }

    /**
     * These accessors read another instance's fields; the Runnable in showAd calls them with
     * BannerAdView.this.
     */
    private AdSize getAdSize(BannerAdView view) {
        return view.adSize;
    }

    private BannerAd getAd(BannerAdView view) {
        return view.ad;
    }

    private BannerAdBridge getBridge(BannerAdView view) {
        return view.bridge;
    }

    private Context getAppContext(BannerAdView view) {
        return view.context;
    }

    /**
     * The page comes from ad.getLottieUrl, and the WebView is created once and reused across ads.
     */
    private View createHtmlView(BannerAd ad) {
        context.getTheme().resolveAttribute(R.attr.bannerAttr, typedValue, true);
        setBackground(ContextCompat.getDrawable(context, R.drawable.banner_background));
        // Sticky banners span the parent width; others take a fixed width dimension, the large one
        // only for LARGE_RECTANGLE, with height from getHeightForAd.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adSize == AdSize.STICKY_BANNER ? LayoutParams.MATCH_PARENT : context.getResources().getDimensionPixelSize(adSize == AdSize.LARGE_RECTANGLE ? R.dimen.banner_large_width : R.dimen.banner_default_width), getHeightForAd());
        params.addRule(CENTER_IN_PARENT, TRUE);
        if (webView == null) {
            webView = new WebView(context);
        }
        // The alpha byte is zero, so the WebView is fully transparent and the container background
        // shows through.
        webView.setBackgroundColor(Color.parseColor("#00ffffff"));
        webView.setLayoutParams(params);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        try {
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
        } catch (Exception e) {
        }
        // Returning false lets the WebView load the URL itself; returning true means the banner
        // opened it elsewhere.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();
                    // Navigations without a user gesture stay inside the WebView and are never
                    // counted as clicks.
                    if (!request.hasGesture() || url == null) {
                        return false;
                    }
                    // Only user-initiated web links leave the banner and open externally
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (ad != null) {
                            ad.onAdClicked();
                        }
                        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        // The old children are cleared after loading starts, so the new WebView replaces any
        // previous ad body.
        webView.loadUrl(ad.getLottieUrl());
        removeAllViews();
        try {
            // The reused view may still belong to another parent, and addView would throw if it
            // were not detached first.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        } catch (Exception e) {
        }
        addView(webView);
        return webView;
    }

    /**
     * The animation URL comes from ad.getHtmlLink and is also used as the Lottie cache key.
     */
    private View createAnimationView(BannerAd ad) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getHeightForAd());
        if (animationView == null) {
            animationView = new LottieAnimationView(context);
        }
        animationView.setLayoutParams(params);
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onAdClicked();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
                    // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK clears
                    // that target task first; a missing URL or handler is swallowed after the
                    // click is already logged.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAppContext(BannerAdView.this).startActivity(intent);
                } catch (Exception e) {

                }
                if (getBridge(BannerAdView.this) != null) {
                    getBridge(BannerAdView.this).onAdEvent();
                }
            }
        });
        animationView.setAdjustViewBounds(true);
        // The animation restarts from the beginning and loops until reset cancels it.
        animationView.setRepeatMode(ValueAnimator.RESTART);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setAnimationFromUrl(ad.getHtmlLink(), ad.getHtmlLink());
        animationView.playAnimation();
        removeAllViews();
        try {
            if (animationView.getParent() != null) {
                ((ViewGroup) animationView.getParent()).removeView(animationView);
            }
        } catch (Exception e) {
        }
        addView(animationView);
        return animationView;
    }

    /**
     * The image URI comes from ad.getVideoUrl; the same click handling as the animation view
     * applies.
     */
    private View createImageView(BannerAd ad) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getHeightForAd());
        int padding = context.getResources().getDimensionPixelSize(R.dimen.banner_padding);
        if (imageView == null) {
            imageView = new SimpleDraweeView(context);
        }
        // Sticky banners are edge to edge, while other sizes get banner_padding on all four sides.
        if (adSize != AdSize.STICKY_BANNER) {
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setLayoutParams(params);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onAdClicked();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAppContext(BannerAdView.this).startActivity(intent);
                } catch (Exception e) {

                }

                if (getBridge(BannerAdView.this) != null) {
                    getBridge(BannerAdView.this).onAdEvent();
                }
            }
        });
        imageView.setAdjustViewBounds(true);
        // The aspect ratio makes the image's height follow from its width, using getAspectRatio's
        // ratio for the current size.
        imageView.setAspectRatio(getAspectRatio());

        Uri uri = Uri.parse(ad.getVideoUrl());
        // setAutoPlayAnimations starts animated images as soon as they are decoded.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(controller);
        removeAllViews();
        try {
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
        } catch (Exception e) {

        }
        addView(imageView);
        return imageView;
    }

    /**
     * Runs on every scroll of the tracking root's tree.
     */
    private void handleScroll(View rootView, ViewTreeObserver viewTreeObserver, BannerAdView adContainerView) {
        checkVisibility(rootView, viewTreeObserver, adContainerView);
    }

    /**
     * Runs before every frame; returning true lets the draw continue.
     */
    private boolean handlePreDraw(View rootView, ViewTreeObserver viewTreeObserver, BannerAdView adContainerView) {
        checkVisibility(rootView, viewTreeObserver, adContainerView);
        return true;
    }

    /**
     * Can be reached from the request callback, so the view changes are posted to the main looper
     * rather than run on the calling thread.
     */
    public void showAd(BannerAd ad, BannerAdLoadCallback listener) {
        this.ad = ad;
        this.requestInFlight = false;
        // The margins are read now, while context is still set; the posted code reads the ad and
        // context fields again when it runs.
        final int topMargin = context.getResources().getDimensionPixelSize(R.dimen.ad_label_top_margin);
        final int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.ad_label_end_margin);
        final int gap = context.getResources().getDimensionPixelSize(R.dimen.banner_padding);
        // If reset runs before the post executes, the null fields throw, and the catch reports
        // failure to the listener.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = null;
                    // 1 and 2: image, 3: Lottie animation, 4: HTML
                    if (getAd(BannerAdView.this).getShowGapTime() == 1 || getAd(BannerAdView.this).getShowGapTime() == 2) {
                        view = createImageView(getAd(BannerAdView.this));
                    } else if (getAd(BannerAdView.this).getShowGapTime() == 3) {
                        view = createAnimationView(getAd(BannerAdView.this));
                    } else if (getAd(BannerAdView.this).getShowGapTime() == 4) {
                        view = createHtmlView(getAd(BannerAdView.this));
                    }
                    // getShowGapTime values outside 1–4 leave view null, yet the label is still
                    // added with no placement rules.
                    if (view != null) {
                        view.setId(View.generateViewId());
                    }
                    View label = new View(getAppContext(BannerAdView.this));
                    label.setBackground(ContextCompat.getDrawable(getAppContext(BannerAdView.this), R.drawable.ad_label));
                    RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(getAppContext(BannerAdView.this).getResources().getDimensionPixelSize(R.dimen.ad_label_width), getAppContext(BannerAdView.this).getResources().getDimensionPixelSize(R.dimen.ad_label_height));
                    // Label placement: for non-sticky HTML ads it hugs the parent's end, for every
                    // other ad view its right edge is aligned with the ad view's.
                    if (view != null) {
                        try {
                            if (getAdSize(BannerAdView.this) != AdSize.STICKY_BANNER && getAd(BannerAdView.this).getShowGapTime() == 4) {
                                labelParams.addRule(ALIGN_PARENT_END, RelativeLayout.TRUE);
                            } else {
                                labelParams.addRule(ALIGN_RIGHT, view.getId());
                            }
                        } catch (Exception ignore) {
                        }
                        // Adding banner_padding to the margins keeps the label inside the same
                        // padding the image view gets, since both read that dimension.
                        if (getAdSize(BannerAdView.this) != AdSize.STICKY_BANNER && getAd(BannerAdView.this).getShowGapTime() != 4)
                            labelParams.setMargins(0, topMargin + gap, rightMargin + gap, 0);
                        label.setLayoutParams(labelParams);
                    }
                    // The label is added after the ad view, so it draws on top of it.
                    addView(label);
                    getAd(BannerAdView.this).resetClickLogged();
                    // Setting displayed here is what lets checkVisibility start logging
                    // impressions for this ad.
                    displayed = true;
                    listener.onAdLoaded(ad);
                } catch (Exception e) {
                    // Any exception while building views becomes a load failure for the listener
                    // instead of propagating.
                    listener.onAdFailedToLoad("Error displaying Contoso Banner");
                }
            }
        });

    }

    /**
     * post defers the resize to a later pass on this view's UI thread, so getWidth is read then
     * rather than during this call.
     */
    private void setHeightForAdSize(AdSize size) {
        post(() -> {
            updateHeightForSize(size);
        });
    }

    /**
     * The guard skips re-inflation if the only child already carries the layout's id; otherwise
     * all children are replaced.
     */
    private void inflateContainer() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.banner_ad_container, null, false);
        if (getChildCount() == 1 && getChildAt(0).getId() == layout.getId()) {
            return;
        }
        removeAllViews();
        addView(layout);

        // Tracking begins here even before an ad exists, but checkVisibility ignores events until
        // displayed is true.
        viewTreeObserver = getViewTreeObserver();
        trackVisibility();
    }

    /**
     * Height is scaled from the current width by the format's proportions; the new height is
     * assigned to the layout params, and errors are swallowed.
     */
    private void updateHeightForSize(BannerAd.AdSize sizeType) {
        try {
            int width = getWidth();
            float height;
            switch (sizeType) {
                case MEDIUM_RECTANGLE:
                    // Example: width 600 gives 250 × 600 / 300 = 500; a 640-wide large rectangle
                    // gives 200; a 320-wide default gives 50.
                    height = 250f * width / 300f;
                    break;
                case LARGE_RECTANGLE:
                    height = 100f * width / 320f;
                    break;
                default:
                    height = 50f * width / 320f;
                    break;
            }
            // Before the view is added to a parent there are no layout params, and the height is
            // left unchanged.
            if (getLayoutParams() != null) {
                getLayoutParams().height = (int) height;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        ad.onAdClicked();
        if (bridge != null) {
            bridge.onAdEvent();
        }
    }

    /**
     * Leaves the view without context, request manager or ad; only load restores the context (via
     * getContext) and the other collaborators.
     */
    public void reset() {
        clearViews();
        context = null;
        adRequest = null;
        ad = null;
        adListener = null;
        adSize = null;
        displayed = false;
        requestInFlight = false;
        loaded = false;
        requestParams = null;
        loadCallback = null;
        bridge = null;
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        imageView = null;
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        animationView = null;
    }

    /**
     * Errors at any step are swallowed, so later steps may not run.
     */
    private void clearViews() {
        try {
            removeAllViews();
            // Listener removal needs the context to find an Activity root, so it runs before
            // context is nulled.
            removeVisibilityListeners(context, this);
            context = null;
            if (webView != null) {
                webView.destroy();
            }
            imageView = null;
            webView = null;
            animationView = null;
        } catch (Exception ignored) {
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(BannerAd.AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The refresh interval and bridge replace earlier values; listeners are registered again only
     * when context was cleared by reset.
     */
    public void load(AdRequest requestManager, BannerAdLoadCallback loadCallback, JSONObject requestParams, BannerAdBridge bridge, long refreshIntervalMs) {
        this.adRequest = requestManager;
        this.requestParams = requestParams;
        this.bridge = bridge;
        this.loadCallback = loadCallback;
        this.refreshIntervalMs = refreshIntervalMs;
        // After reset the context is gone, so it is taken from the View and tracking is
        // re-registered before the request.
        if (context == null) {
            this.context = getContext();
            trackVisibility();
        }
        requestAd(loadCallback, requestParams);
    }
}
