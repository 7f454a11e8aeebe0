/*
 * Hosts one inline ad at a time and reports an impression once the ad has been on screen long
 * enough in total. Adding a child starts tracking: scroll and pre-draw listeners on the root
 * content view's tree observer call updateVisibility. While the view is on screen enough and the
 * window is visible, updateVisibility adds the time since the previous tick to accumulatedMillis.
 * Visibility, focus and detach callbacks bank the running stretch and pause counting. When the
 * total passes the configured interval the listener fires, the observer listeners are removed and
 * the counters reset, so only a later addView starts tracking again.
 */
package one.cricket.app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.utils.Log;

public final class InlineAdContainer extends LinearLayout {

    ViewTreeObserver observer;
    AdImpressionListener impressionListener;


    /**
     * Overwritten in initialize with the application's configured seconds times 1000; a value of
     * zero or less turns tracking off entirely.
     */
    private long intervalMillis = 1 * 45 * 1000;

    // Tracking state
    private long addedAtMillis = 0L;
    boolean tracking = false;      // whether currently in viewport and counting
    long accumulatedMillis = 0L;   // total time seen while visible
    long trackStartMillis = 0L;     // when current visibility stretch started

    // When the host window is visible to the user (to avoid counting when app backgrounded)
    boolean windowVisible = false;
    /**
     * Both listeners are created lazily in startVisibilityTracking and nulled in stopTracking, so
     * the instances removed are the same ones that were added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public void setImpressionListener(AdImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    private View currentAdView; // The current ad child
    private View previousAdView; // The previous ad, destroyed once a new one is added

    public InlineAdContainer(Context context) {
        super(context);
        initialize();
    }

    /**
     * Banks the current stretch when tracking and fires once the total strictly exceeds the
     * interval. For example, with a 30 s interval and visible ticks 10 s, 25 s and 31 s after the
     * first, the total reads 10000, 25000, then 31000 ms and fires on the third. It does not move
     * trackStartMillis; updateVisibility restarts the stretch right after calling it.
     * impressionListener is called without a null check, so it must be set before the interval can
     * be reached.
     */
    private void checkImpression() {
        if (intervalMillis <= 0) return;

        if (tracking) {
            long now = System.currentTimeMillis();
            accumulatedMillis += (now - trackStartMillis);
        }

        if (accumulatedMillis > intervalMillis) {
            impressionListener.onAdImpression();
            // Removing the listeners here stops all further ticks.
            stopTrackingSafely();
            tracking = false;
            accumulatedMillis = 0;
            trackStartMillis = 0;
        }
    }

    /**
     * Returns null when the context is not an Activity itself, such as a wrapped context, so
     * findTrackingRoot falls back to the view's own root.
     */
    private View findActivityContentView(Context context) {
        if (!(context instanceof Activity)) return null;

        Activity activity = (Activity) context;
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Uses the root's content frame when present, otherwise the root itself; for an unattached
     * view getRootView yields the topmost ancestor of the detached tree.
     */
    private View findRootContentView(View view) {
        if (view == null) return null;
        View topView = null;
        if (!ViewCompat.isAttachedToWindow(view)) {
            Log.debug("TAG","Attempting to call View#getRootView() on an unattached View.");
        }
        View rootView = view.getRootView();
        if (rootView != null) {
            topView = rootView.findViewById(android.R.id.content);
            if (topView != null) {
                return topView;
            } else {
                // If there is no content view, return the root view.
                return rootView;
            }
        } else {
            return null;
        }
    }

    private void initialize() {
        intervalMillis = ((MyApplication) getContext().getApplicationContext()).getInlineAdIntervalSeconds() * 1000L;
        setGravity(Gravity.CENTER);



        // The container's own observer is fetched only when tracking is enabled;
        // startVisibilityTracking later replaces it with the root view's observer.
        if (intervalMillis > 0) {
            observer = getViewTreeObserver();
        }
    }



    private void onScrollTick(View rootView,View view) {
        updateVisibility(rootView,observer,view);
    }

    /**
     * Runs before each frame is drawn, so visibility is sampled even when nothing scrolls.
     */
    private boolean onPreDrawCheck(View rootView,View view) {
        updateVisibility(rootView,observer,view);
        return true; // allow drawing
    }

    /**
     * Each qualifying tick banks the time since the previous tick and restarts the stretch, so
     * counted time is the sum of gaps between consecutive visible ticks.
     */
    private void updateVisibility(View rootView,ViewTreeObserver observer,View view) {
        if (!isAttachedToWindow()) return;

        if (isViewVisibleEnough(rootView,view,30)  && windowVisible) {
            // visible: count the elapsed stretch and start a new one
            checkImpression();
            trackStartMillis = System.currentTimeMillis();
            tracking = true;
        }
    }


    private void startTracking() {
        if (intervalMillis <= 0) return;

        // Clearing first keeps a re-added ad from registering a second listener pair, and the
        // nulled fields make the new lambdas bind to the current root.
        stopTrackingSafely();
        startVisibilityTracking(getContext(),this);
    }
    /**
     * Removal is skipped on a dead observer, since removing listeners from one that is no longer
     * alive throws; the references are then simply dropped.
     */
    private void stopTracking(Context context,View view) {
        try {
            if (observer != null && observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
                observer.removeOnPreDrawListener(preDrawListener);
            }

            scrollListener = null;
            preDrawListener = null;
            observer = null;
        }
        catch (Exception e){}
    }

    /**
     * Helper to perform visibilty tracking logic on a view.
     */
    private void startVisibilityTracking(Context context,View view) {
        View rootView = findTrackingRoot(context,view);
        if (rootView == null) {
            Log.debug("TAG","Unable to set Visibility Tracker due to no available root view.");
            return;
        }
        // Listeners go on the root content view's observer, and this field is what stopTracking
        // later removes them from.
        observer = rootView.getViewTreeObserver();


        if (!observer.isAlive()) {
            Log.debug("TAG","Visibility Tracker was unable to track views because the " +
                    "root view tree observer was not alive");
            return;
        }



        // The lambdas capture rootView and view from this call.
        if (scrollListener == null) {
            scrollListener =
                    () -> onScrollTick(rootView,view);
        }

        if (preDrawListener == null) {
            preDrawListener = () -> onPreDrawCheck(rootView,view);
        }

        if (observer.isAlive()) {
            observer.addOnScrollChangedListener(scrollListener);
            observer.addOnPreDrawListener(preDrawListener);
        }
    }
    private void stopTrackingSafely(){
        try {
            stopTracking(getContext(),this);
        }catch (Exception e){}
    }


    // Public method to attach a new ad
    @Override
    public void addView(View child) {
        // Keep reference to the previous ad for cleanup
        if (currentAdView != null && currentAdView != child) {
            // Only a different view is queued for destruction, so re-adding the same ad does not
            // destroy it.
            previousAdView = currentAdView;
        }

        currentAdView = child;

        // Remove all old children (but not the container itself)
        removeAllViews();
        super.addView(child);
        addedAtMillis=0L;

        // The old ad is already out of the hierarchy after removeAllViews, so it is destroyed only
        // after tracking for the new one has started.
        startTracking();

        // Destroy the previous ad
        if (previousAdView != null) {
            Log.error("Ads - Inline / Native", "✅ Destroy previous inline ad " + previousAdView);
            StaticHelper.destroyAdView(previousAdView);
            previousAdView = null;
        }
    }


    /**
     * Prefers the Activity's content view when the context is an Activity, otherwise the view's
     * own root content.
     */
    public View findTrackingRoot(Context context, View view) {
        View activityRootView = findActivityContentView(context);
        View viewRootView = findRootContentView(view);
        if (activityRootView != null) {
            return activityRootView;
        } else {
            return viewRootView;
        }
    }

    /**
     * Reused by every visibility check to avoid allocating a Rect per frame.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Counts the view as visible when at least a third of its measured height lies on screen at
     * the relevant edge. With height 300 and screen height 2000, a top at 1800 passes (1800 + 100
     * <= 2000); a top at -250 fails because the bottom at 50 is not above 100.
     */
    public boolean isViewVisibleEnough(View rootView,View view, int minPercentFrozenPixels) {
        if (view == null || view.getVisibility() != View.VISIBLE || rootView.getParent() == null) {
            return false;
        }
        // The view must have some part visible on screen
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int height = view.getMeasuredHeight();
        int viewCurrentEndPoint = viewLocation[1] + height;

        if(viewLocation[1]>0){
            // at least a third of the view is above the bottom of the screen
            if (viewLocation[1]+(view.getMeasuredHeight()/3) <= screenHeight){
                return true;
            }
        } else if (viewLocation[1]<0){
            if (viewCurrentEndPoint > (view.getMeasuredHeight()/3)){
                return true;
            }
        }

        // Failing the thresholds ends the stretch, so the next visible tick starts fresh instead
        // of counting the hidden gap.
        tracking = false;
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Banks the running stretch before detaching, then pauses; the accumulated total is kept.
        checkImpression();
        tracking = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Banks time before windowVisible changes; when hidden, clearing tracking keeps the hidden
        // period out of the total.
        checkImpression();

        windowVisible = visibility == View.VISIBLE;

        if(visibility!=View.VISIBLE){
            tracking = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, as when the app goes to the background, banks the stretch and pauses
        // counting until focus returns.
        checkImpression();

        windowVisible = hasFocus;

        if(!hasFocus){
            tracking = false;
        }

        super.onWindowFocusChanged(hasFocus);
    }

}
