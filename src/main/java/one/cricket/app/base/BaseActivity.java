/*
 * Base activity that refreshes a banner ad on a shared timer and reloads content when connectivity
 * returns. Each tick of MySingletonTimer's LiveData increments refreshCountdown, and once it
 * passes refreshInterval, requestBanner starts a load through a lazily built BannerAdLoader. The
 * loader's listener takes one of two paths. On success it stores the ready view and hands it to
 * bannerContainer through onBannerReady and attachAd. On failure it releases the view and sets the
 * countdown so the next request comes after a growing delay. bannerLoading keeps a second request
 * from starting while one is in flight. Subclasses implement reloadContent, which
 * NetworkChangeReceiver calls between onStart and onStop when a network is available.
 */
package one.cricket.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.BannerAdLoader;
import one.cricket.app.ads.BannerAdViewContainer;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.MySingletonTimer;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    private NetworkChangeReceiver networkReceiver;
    MyApplication app;
    public String screenName;
    public String pageId;
    public int analyticsType;
    public BannerAdViewContainer bannerContainer;
    public BannerAdLoader bannerLoader;
    public Activity hostActivity;
    /**
     * Ticks counted toward the next banner request. Set to 0 when a banner is attached or clicked,
     * and to a value below refreshInterval after a failure.
     */
    public int refreshCountdown = 0;
    private boolean loadFinished = false;
    public boolean bannerLoaded = false;
    private boolean bannerLoading = false;
    private boolean adError = false;
    private int defaultRefreshInterval = 30;
    private int minRefreshInterval = 15;
    /**
     * Overwritten in onCreate with the app's refresh time, raised to at least its minimum
     * interval. A request fires once refreshCountdown exceeds it.
     */
    private int refreshInterval = 20;
    private int adFailedCount = 0;
    /**
     * When true, onPause stops and onResume restarts the shared timer; while false the timer keeps
     * ticking through a pause.
     */
    private boolean paused = false;
    public int bannerType;
    /**
     * Latest ad view delivered by the loader, held until attachAd gives it to the container and
     * cleared when a load fails or the banner is released.
     */
    private View bannerView;

    /**
     * Clears the animation listener so no callback reaches a view being dropped. Detaches the ad
     * view from its parent.
     */
    private void releaseBanner() {
        if (bannerView != null) {
            bannerView.animate().setListener(null);
            bannerView.clearAnimation();
        }
        StaticHelper.detachView(bannerView);
        bannerView = null;
    }

    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getApplication();
        }
        return app;
    }

    /**
     * Destroys the ad the container currently holds before setting the new view, so only the
     * latest banner is shown.
     */
    private void attachAd() {
        if (bannerContainer != null) {
            bannerContainer.destroyAd();
            bannerContainer.setAd(bannerView);
            bannerContainer.showAnimated();
        }
    }

    /**
     * With no container the shared timer is stopped, so ticks cease until a click or onResume
     * starts it again. A load only starts when there is neither a loaded-but-unattached banner nor
     * a running load.
     */
    private void requestBanner() {
        if (bannerContainer == null) {
            MySingletonTimer.INSTANCE.stop();
            return;
        } else if (bannerView != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
        Log.error("xxBanner", "Load Banner called ..  .. " + screenName + " " + refreshCountdown + " loaded- " + bannerLoaded + " loading- " + bannerLoading + "   ");
        if (bannerLoaded || bannerLoading) {
            return;
        }
        // Built once and reused for later requests; its listener reads and writes this activity's
        // banner fields.
        if (bannerLoader == null) {
            bannerLoader = new BannerAdLoader(new AdLoadListener() {
                @Override
                public void onAdClicked() {
                    Log.error("xxBanner", "impressionLoggedForBanner : " + refreshCountdown);
                    // A click restarts the countdown from 0 and starts the timer in case it was
                    // stopped, so the next refresh comes a full interval later.
                    refreshCountdown = 0;
                    MySingletonTimer.INSTANCE.start();
                    super.onAdClicked();
                }

                @Override
                public void onAdFailed(String msg) {
                    // Posted to the UI thread because handleFailure hides the container.
                    runOnUiThread(() -> handleFailure(msg));
                }

                @Override
                public void onAdViewReady(View adView) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerView = adView;
                    // A view that arrives after the activity is finishing or destroyed is released
                    // instead of shown.
                    if (!isDestroyed() && !isFinishing()) {
                        bannerLoaded = true;
                        bannerLoading = false;
                        Log.error("xxBanner", "Loaded Success " + loadFinished + " .. " + adError);
                        // bannerLoaded must already be true here, since onBannerReady returns
                        // without attaching otherwise; that method then resets the flag and the
                        // countdown.
                        onBannerReady();
                        adError = false;
                        loadFinished = true;
                        adFailedCount = 0;
                    } else {
                        releaseBanner();
                    }
                }

                private void handleFailure(String msg) {
                    Log.error("xxBanner", "Failed failed : " + msg + " adFailedCount " + adFailedCount);
                    releaseBanner();
                    loadFinished = true;
                    adError = true;
                    // With refreshInterval 30, the first failure sets the countdown to 25, so the
                    // next request comes after 6 ticks; the second sets it to 20 (11 ticks). From
                    // the twelfth failure on it stays at -30, so 61 ticks pass.
                    adFailedCount = adFailedCount + 1;
                    // each consecutive failure delays the next request by 5 more ticks, at most 60
                    refreshCountdown = Math.max(refreshInterval - (adFailedCount * 5), refreshInterval - 60);
                    bannerLoaded = false;
                    Log.error("xxBanner", "request after " + refreshCountdown);
                    if (bannerContainer != null) {
                        bannerContainer.hide();
                    }
                    bannerLoading = false;
                    bannerView = null;
                }
            });
        }
        if (!bannerLoading) {
            bannerLoading = true;
            Log.error("xxBanner", " loading " + refreshCountdown);
            // Analytics values are rebuilt for each request from analyticsType.
            JSONObject vars = getApp().buildAnalyticsParams(analyticsType);
            bannerLoader.loadBannerAd(hostActivity, screenName, pageId, AdUnits.bannerBackupAdUnit, null, vars, Long.MAX_VALUE);
        }
    }

    /**
     * Acts only while a container exists and a loaded view is waiting. Clearing bannerLoaded lets
     * the next timer-driven request go ahead, and the attach is posted to the UI thread.
     */
    public void onBannerReady() {
        if (bannerContainer == null || !bannerLoaded) return;
        refreshCountdown = 0;
        bannerLoaded = false;
        runOnUiThread(() -> attachAd());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs once per process, guarded by the app's subscribed flag, because Firestore settings
        // can only be set before the instance is first used.
        if (!getApp().isSubscribed()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).build();
            FirebaseFirestore.getInstance().setFirestoreSettings(settings);
            getApp().setSubscribed(true);
        }

        // Registered in onStart, unregistered in both onStop and onDestroy. CONNECTIVITY_ACTION is
        // sticky, so the current state may arrive right after registering.
        networkReceiver = new NetworkChangeReceiver();

        super.onCreate(savedInstanceState);
        // Example: a refresh time of 20 with a minimum of 30 gives refreshInterval 30. The
        // countdown starts at 30, so the first tick (31) requests a banner at once.
        refreshInterval = getApp().getBannerRefreshTime();
        defaultRefreshInterval = getApp().getBannerMinimumRefreshInterval();
        refreshCountdown = refreshInterval = Math.max(refreshInterval, defaultRefreshInterval);

        // Bound to this activity's lifecycle, so ticks arrive on the main thread only while it is
        // started, and the observer is removed once the activity is destroyed.
        MySingletonTimer.INSTANCE.getLiveData().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                refreshCountdown++;
                if (refreshCountdown > refreshInterval) {
                    requestBanner();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has usually unregistered the receiver already, and a second unregister throws, so
        // the exception is ignored.
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {

            }
        }
        // Drops the ad view and container and releases the loader; with bannerContainer null, a
        // later requestBanner call stops the timer instead of loading.
        releaseBanner();
        StaticHelper.detachView(bannerContainer);
        try {
            if (bannerContainer != null) {
                bannerContainer.destroyAd();
            }
        } catch (Exception ignr) {
        }
        if (bannerLoader != null) {
            bannerLoader.release();
        }
        bannerLoader = null;
        bannerContainer = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (paused) {
            MySingletonTimer.INSTANCE.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            MySingletonTimer.INSTANCE.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is registered once per visible
        // period.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {

            }
        }


    }

    /**
     * Hook for subclasses; by default it reloads the content.
     */
    public void onNetworkAvailable() {
        reloadContent();
    }

    public abstract void reloadContent();

    public class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * The connectivity broadcast also fires when the network is lost, so availability is
         * checked before reloading.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StaticHelper.isNetworkAvailable(BaseActivity.this)) {
                onNetworkAvailable();
            }
        }
    }
}
