package one.cricket.app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dordelor.ads.appopen.ParthAppOpenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.utils.ads.AdUnits;

/**
 * Shows an app-open ad when the app comes to the foreground (process ON_START, through
 * AppOpenManager_LifecycleAdapter), over the activity in front, when the app's pacing allows
 * (MyApplication.shouldShowAppOpenAd). An ad is loaded ahead with AppOpenAdLoader and used once.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final MyApplication application;
    private Activity currentActivity;
    private Object appOpenAd;
    private AppOpenAdLoader loader;
    private boolean loading;
    private boolean showing;

    public AppOpenManager(MyApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (appOpenAd != null && !showing && currentActivity != null && application.shouldShowAppOpenAd()) {
            show(currentActivity);
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        if (loading || appOpenAd != null) return;
        loading = true;
        if (loader == null) {
            loader = new AppOpenAdLoader(new AdLoadListener() {
                @Override
                public void onAdLoaded(Object ad) {
                    loading = false;
                    appOpenAd = ad;
                }

                @Override
                public void onAdFailed(String s) {
                    loading = false;
                }
            });
        }
        loader.loadAd(application, application.getString(R.string.adex_app_open), AdUnits.appOpenBackupAdUnit,
                application.buildAnalyticsParams(6));
    }

    private void show(Activity activity) {
        Object ad = appOpenAd;
        appOpenAd = null;
        showing = true;
        application.saveAppOpenAdTime();
        if (ad instanceof AppOpenAd) {
            ((AppOpenAd) ad).setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    showing = false;
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    showing = false;
                    fetchAd();
                }
            });
            ((AppOpenAd) ad).show(activity);
        } else if (ad instanceof ParthAppOpenAd) {
            ((ParthAppOpenAd) ad).show(activity);
            showing = false;
            fetchAd();
        } else {
            showing = false;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }
}
