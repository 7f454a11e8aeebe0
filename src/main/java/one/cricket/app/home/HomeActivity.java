/*
 * Runs the app's main screen. A bottom navigation bar swaps five tab fragments in one container by
 * hiding and showing them; the home fragment is created at start and the others on first
 * selection. The same activity also drives ads, in-app updates and theming. onCreate picks the
 * theme, loads the first banner, starts an update check from cached version codes and adds the
 * home tab. onResume fetches Remote Config, which refreshes those codes and checks again, then
 * arms the interstitial and the banner refresh timer. Flags such as interstitialLoading,
 * bannerLoading, bannerLoaded and activityStopped are shared by lifecycle callbacks, timer ticks
 * and ad callbacks, so a new load is not started while one is running.
 */
package one.cricket.app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.BannerAdLoader;
import one.cricket.app.ads.BannerAdViewContainer;
import one.cricket.app.ads.InterstitialAdLoader;
import one.cricket.app.dynamic.DynamicSeriesNewFragment;
import one.cricket.app.news.NewsUpdatedFragment;

import one.cricket.app.ads.InterstitialAdFullScreenContentCallback;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.fixtures.FixturesHomeFragment;
import one.cricket.app.settings.SettingsHomeFragment;

import com.dordelor.ads.banner.BannerAdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONObject;


public class HomeActivity extends BaseActivity {

    /**
     * Taken when the activity is constructed. Every tab transaction goes through this manager and
     * targets R.id.main_container.
     */
    final FragmentManager fragmentManager = getSupportFragmentManager();

    Handler delayHandler;
    FrameLayout mainContainer;
    int tabAdCounter;
    /**
     * Installed versionCode, read in onCreate and compared with the remote force and target codes.
     * It stays 0 if the package lookup fails.
     */
    int currentVersionCode = 0;
    /**
     * Play Core AppUpdateType value: 1 is immediate and 0 is flexible. showUpdateDialog and the
     * retry in onActivityResult act only when it is 1.
     */
    int updateType = 0;
    /**
     * updateRequested makes checkForAppUpdate run once until onCreate or a failed immediate flow
     * clears it. updateAvailable turns on the two-day throttle used by the flexible path.
     */
    boolean updateRequested, updateAvailable = false;
    /**
     * Remote version codes are mirrored into the "updates" prefs, so the next onCreate can pick an
     * update type before any fetch completes.
     */
    long forceUpdateVersionCode = 0L;
    long targetVersionCode = 0L;
    /**
     * Seconds between banner refreshes. onCreate replaces it with the application's banner refresh
     * time, and every threshold in the timer tick is derived from it.
     */
    private int bannerRefreshDelay = 30;
    private int currentTheme = 0;
    private int themeSetting = 0;
    /**
     * Theme codes: 0 is dark and 1 is light. A -1 read from prefs means no value is stored yet.
     */
    private final int themeDarkValue = 0, themeLightValue = 1;
    /**
     * Static, so each onCreate overwrites it with the newest activity's view.
     */
    public static BottomNavigationView bottomNavigation;
    /**
     * A series choice left by other code. It is applied the next time the series tab is selected
     * in onNavItemSelected.
     */
    public static boolean pendingSeriesSelection = false;
    public static int pendingSeriesIndex = 0;
    public static String selectedSeriesId = "";
    Fragment homeFragment;
    Fragment dynamicSeriesFragment;
    Fragment newsFragment;
    Fragment fixturesFragment;
    Fragment moreFragment;
    Menu bottomMenu;
    public Fragment currentFragment;
    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener installStateListener;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Request codes passed to startUpdateFlowForResult. onActivityResult uses them to tell a
     * flexible result from an immediate one.
     */
    int immediateUpdateCode = 890;
    int flexibleUpdateCode = 895;
    // interstitialAd != null means an ad is loaded, null means one may be requested
    private Object interstitialAd;
    private boolean adRequested = false;
    private boolean extraFlag = false;
    private boolean bannerLoaded = false;
    /**
     * Counted up once per timer tick and reset to 0 when a banner is handed to the container. The
     * failure handler pulls it back.
     */
    private int bannerWaitSeconds = 0;
    /**
     * Set by both the failure handler and onAdViewReady. Once any banner response has arrived,
     * every later load waits until bannerWaitSeconds passes bannerRefreshDelay.
     */
    private boolean bannerFailed = false;
    /**
     * True from onAdViewReady until a failure. With a refresh time of 0, startBannerTimer skips
     * loading while a banner is still waiting to be shown.
     */
    private boolean bannerShowPending = false;
    private boolean bannerLoading = false;

    private boolean adsEnabled = true;
    /**
     * Set in onStop and cleared in onResume. Banner loads and interstitial requests are refused
     * while it is set.
     */
    private boolean activityStopped = false;
    /**
     * Cycles 1, 2, 0 across tab clicks and paces interstitials in handleTabIntent.
     */
    private int homeClickCount = 0;
    private boolean interstitialLoading = false;
    /**
     * Stays 0 until the delayed request from scheduleInitialInterstitial has run, so onResume
     * keeps scheduling it only until then.
     */
    private int homeDelayDone = 0;
    private int tabIndexA = 1;
    private int tabIndexB = 1;
    private MyApplication app;
    private Context appContext;
    private InterstitialAdLoader interstitialLoader;
    private View bannerView;
    private BannerAdViewContainer bannerContainer;
    private Timer bannerTimer;
    private BannerAdLoader bannerLoader;
    /**
     * Taken from the application's up and down colors. They feed the status bar gradient and the
     * light-theme navigation tint.
     */
    String gradientStartColor, gradientEndColor;

    /**
     * Installs the full-screen callback right before an ad is shown. nextIntent is the screen to
     * open once the ad ends, or null for a plain tab switch.
     */
    private void setInterstitialListener(final Intent nextIntent) {
        if (interstitialLoader != null) {
            interstitialLoader.setCallback(new InterstitialAdFullScreenContentCallback() {
                @Override
                public void onAdDismissed() {
                    Log.e("homeInterstitial", "The ad was dismissed.");
                    // Dropping the reference lets requestInterstitial load a fresh ad, since a
                    // shown interstitial is not reused.
                    HomeActivity.this.interstitialAd = null;
                    if (getApp() != null) {
                        // This is the application-level ads flag, which onAdShown sets back to
                        // true. The activity's own adsEnabled field is a separate value.
                        getApp().setAdsEnabled(false);
                        if (getApplication() != null && getApplication() instanceof MyApplication) {
                            getApp().saveLastAdTime();
                        }
                    }
                    // Only a pending navigation preloads the next ad before leaving. For a tab
                    // switch, the next click that brings homeClickCount to 1 makes the request.
                    if (nextIntent != null) {
                        maybeRequestInterstitial();
                        startActivity(nextIntent);
                    }
                }

                // This callback clears interstitialAd and lifts the block, then continues to the
                // pending intent so navigation still happens.
                @Override
                public void onAdFailedToShow(String errstr) {
                    // Failure takes the same path as a dismissal without the preload, so the user
                    // still reaches nextIntent.
                    HomeActivity.this.interstitialAd = null;
                    if (getApp() != null) {
                        getApp().setAdsEnabled(false);
                    }
                    if (nextIntent != null) {
                        startActivity(nextIntent);
                    }
                    Log.e("homeInterstitial", "The ad failed to show. " + errstr);
                }

                @Override
                public void onAdShown() {
                    HomeActivity.this.interstitialAd = null;
                    if (getApp() == null) {
                        return;
                    }
                    getApp().setAdsEnabled(true);
                    if (getApplication() != null && getApplication() instanceof MyApplication) {
                        getApp().saveLastAdTime();
                    }
                    Log.e("homeInterstitial", "The ad was shown.");
                }
            });
        }
    }

    // Checks for an in-app update.
    private void checkForAppUpdate() {
        /* return if a check is already running or done, and for flexible
        updates if the prompt was shown within the last two days */
        if (updateRequested) return;
        // Without an update manager, the code falls back to the Play Store dialog, which shows
        // only for immediate updates.
        if (appUpdateManager == null) {
            updateRequested = true;
            showUpdateDialog();
            return;
        }
        // Example for the flexible throttle: if lastUpdateShow was 30 hours ago, 108,000,000 ms is
        // below 172,800,000 ms, so the check ends without querying Play.
        if (updateAvailable) {
            if ((new Date()).getTime() - getSharedPreferences("updates", MODE_PRIVATE).getLong("lastUpdateShow", 0) < 48 * 60 * 60 * 1000) {
                return;
            }
        }
        // Set before the asynchronous query, so a second call made while the query is running
        // returns early.
        updateRequested = true;
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // 2: update available
                        if (appUpdateInfo.updateAvailability() == 2) {
                            int requestCode = flexibleUpdateCode;
                            // 1: immediate update
                            if (updateType == 1) requestCode = immediateUpdateCode;
                            // Request the update.
                            try {
                                // The timestamp is written before the flow starts, so a launch
                                // that throws still restarts the two-day wait.
                                getSharedPreferences("updates", MODE_PRIVATE).edit().putLong("lastUpdateShow", (new Date()).getTime()).apply();
                                if (appUpdateManager != null) {
                                    // updateType doubles as the AppUpdateType argument.
                                    // requestCode is 890 for immediate and 895 for flexible.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, HomeActivity.this, requestCode);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("Update IntentException", ": " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("UpdateFail", ": " + e.getMessage());
                    }
                });
    }

    /**
     * Releases whichever of the two banner view types is present. Null or any other view matches
     * neither instanceof and is ignored. The listener is cleared before teardown so no late
     * callback reaches this activity.
     */
    private void destroyAdView(View adView) {
        if (adView instanceof AdManagerAdView) {
            AdManagerAdView mAdManagerView = (AdManagerAdView) adView;
            mAdManagerView.setAdListener(null);
            mAdManagerView.destroy();
        } else if (adView instanceof BannerAdView) {
            BannerAdView ownBannerView = (BannerAdView) adView;
            ownBannerView.setAdListener(null);
            ownBannerView.reset();
        }
    }

    /**
     * Lazily falls back to the activity itself. onCreate also sets it directly.
     */
    private Context getAppContext() {
        if (appContext == null) {
            appContext = this;
        }
        return appContext;
    }

    /**
     * fetch(750) accepts cached values younger than 750 seconds (12.5 minutes), so repeated
     * onResume calls mostly reuse the cache. The listener is scoped to this activity.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetch(750)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.e("Remote Config request", " Complete");
                            remoteConfig.activate();
                            ((MyApplication) getApplication()).setTeamsBucket(remoteConfig.getString("teams_bucket"));
                            ((MyApplication) getApplication()).setPlayersBucket(remoteConfig.getString("players_bucket"));
                            // Both codes are persisted so the next onCreate can decide before this
                            // fetch returns.
                            forceUpdateVersionCode = remoteConfig.getLong("forceUpdateVersionCode");
                            getSharedPreferences("updates", MODE_PRIVATE).edit().putLong("forceUpdateVersionCode", forceUpdateVersionCode).apply();
                            targetVersionCode = remoteConfig.getLong("targetVersionCode");
                            getSharedPreferences("updates", MODE_PRIVATE).edit().putLong("targetVersionCode", targetVersionCode).apply();
                            String gzv = remoteConfig.getString("gamezopVisibility");
                            getApp().getExtrasPrefs().edit().putString("gamezopVisibility", gzv).apply();

                            // Example with installed version 40: force 42 gives an immediate
                            // update with no throttle. Force 0 with target 41 gives a flexible
                            // update with the throttle. The last two branches set the same values,
                            // so every non-forced case is flexible.
                            if (forceUpdateVersionCode > currentVersionCode) {
                                updateAvailable = false;
                                updateType = 1; //  AppUpdateType.IMMEDIATE;
                            } else if (targetVersionCode > currentVersionCode) {
                                updateAvailable = true;
                                updateType = 0; //  AppUpdateType.FLEXIBLE;
                            } else {
                                updateAvailable = true;
                                updateType = 0; //  AppUpdateType.FLEXIBLE;
                            }
                            // If onCreate's check already set updateRequested, this call returns
                            // at once.
                            checkForAppUpdate();
                            getApp().resetStaleMappings(remoteConfig.getString("mappings"));
                        } else {
                            Log.e("Update Config request", " Failed");
                        }
                    }
                });
    }

    /**
     * The application-wide counter makes initialization start once per process: 0 means not
     * started, 1 started, and 2 done, set by onMobileAdsInitialized.
     */
    private void initMobileAds() {
        try {
            if (getApp().getCounter() == 0) {
                getApp().setCounter(1);
                MobileAds.initialize(HomeActivity.this, this::onMobileAdsInitialized);
                MobileAds.setAppMuted(true);
            }
        } catch (Exception e) {
            Log.e("Mobile ads", "initialization failed.");
        }
    }

    private void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        getApp().setCounter(2);
        Log.e("Mobile ads", "initialized.");
    }

    /**
     * Reached on the UI thread through requestInterstitial. The loader is built once and reused.
     * Success stores the ad through setInterstitialAd, and failure clears interstitialLoading so a
     * later request can retry.
     */
    private void loadInterstitial() {
        if (interstitialAd != null) return;

        interstitialLoading = true;
        if (interstitialLoader == null) {
            interstitialLoader = new InterstitialAdLoader(new AdLoadListener() {
                @Override
                public void onAdFailed(String err) {
                    interstitialLoading = false;
                    Log.e("homeInterstitial ALL", "failed " + err);
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(Object ad) {
                    super.onAdLoaded(ad);
                    Log.d("xxOnAdLoaded", "true");
                    setInterstitialAd(ad);
                }
            });
        }
        String adString = getResources().getString(R.string.InterstitialHome_39);
        JSONObject filters = getApp().buildAnalyticsParams(4);
        interstitialLoader.loadInterstitialAd(this, getApp(), this, getString(R.string.adex_interstitial_home), adString, null, "homeInterstitial", filters, getApp().getCurrentTheme());
    }


    /**
     * Replaces any ad already in the container with bannerView and animates it in. With no
     * container, only the log line runs.
     */
    private void showBannerAd() {
        if (bannerContainer != null) {
            bannerContainer.destroyAd();
            bannerContainer.setAd(bannerView);
            bannerContainer.showAnimated();
        }
        Log.e("homeBanner", "Shown");
    }


    /**
     * Precondition: interstitialAd holds one of the two ad types. Anything that is not InterstitialAd is
     * cast to the in-house InterstitialAd.
     */
    private void showInterstitialAd() {
        Log.d("xxShow", "true" + (interstitialAd instanceof InterstitialAd));
        if (interstitialAd instanceof InterstitialAd) {
            ((InterstitialAd) interstitialAd).show(this);
        } else {
            ((com.dordelor.ads.interstitial.InterstitialAd) interstitialAd).show(this);
        }
    }

    /**
     * Success path of the loader. Clearing interstitialLoading here reopens requests, and the
     * non-null ad then blocks them until it is shown or dropped.
     */
    private void setInterstitialAd(Object ad) {
        interstitialLoading = false;
        this.interstitialAd = ad;
    }

    /**
     * Needs the R.id.snackbar view in the layout as its anchor. LENGTH_INDEFINITE keeps it up
     * until the user restarts or it is replaced.
     */
    private void showUpdateSnackbar() {
        // Create a snackbar to prompt the user that the app is ready to be updated.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.snackbar), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Completes the flexible update.
                if (appUpdateManager != null) appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(Color.parseColor("#FFC107"));
        snackbar.show();
    }


    /**
     * The stopped check comes first and also clears interstitialLoading, so a request interrupted
     * by onStop cannot block loads after resume.
     */
    private void requestInterstitial() {
        if (activityStopped) {
            interstitialLoading = false;
            return;
        }

        // If an ad is already loaded, do not request
        if (interstitialAd != null) {
            return;
        }

        if (interstitialLoading) return;

        Log.d("xxInterStitialLoading", "true");
        // Set before posting, so a second call made before loadInterstitial runs is refused.
        // runOnUiThread runs the load at once when already on the UI thread.
        interstitialLoading = true;
        try {
            runOnUiThread(this::loadInterstitial);
        } catch (Exception e) {
            // Do Nothing
        }
    }

    /**
     * Entry point used by tab clicks, ad dismissal, the startup delay and onResume. It adds the
     * adsEnabled gate in front of requestInterstitial.
     */
    private void maybeRequestInterstitial() {
        Log.e("homeInterstitial", "requestNewInterstitial");
        if (interstitialLoading) return;
        if (!adsEnabled) return;
        requestInterstitial();
    }


    /**
     * Every case follows the same pattern. On first use the tab's fragment is created and added
     * under its tag, hiding the current one; later, hide and show run only when switching to a
     * different tab. Then currentFragment is updated. Hiding instead of replacing keeps each tab's
     * views and state alive.
     */
    private void onNavItemSelected(int currentItem) {
        switch (currentItem) {
            case R.id.menu_home:
                if (homeFragment == null) {
                    homeFragment = new NewHomeFragment();
                    fragmentManager.beginTransaction().add(R.id.main_container, homeFragment, "1")
                            .hide(currentFragment).show(homeFragment).commit();
                    onTabChanged(currentItem);
                } else {
                    if (currentFragment != homeFragment) {
                        fragmentManager.beginTransaction().hide(currentFragment).show(homeFragment).commit();
                        onTabChanged(currentItem);
                    }
                }
                // Counts the click for interstitial pacing, even when the fragment was already
                // current.
                handleTabIntent(null);
                currentFragment = homeFragment;
                break;

            case R.id.menu_dynamic_series:
                try {
                    // If dynamicSeriesFragment is still null, the cast call throws, and the catch
                    // below absorbs it.
                    boolean selected = bottomNavigation.getSelectedItemId() == R.id.menu_dynamic_series;
                    if (selected) {
                        Toast.makeText(getAppContext(), "Oh yes 1", Toast.LENGTH_LONG).show();
                        ((DynamicSeriesNewFragment) dynamicSeriesFragment).showSeriesSheet(false);
                    }
                } catch (Exception e) {
                    Toast.makeText(getAppContext(), "Oh yes", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                if (dynamicSeriesFragment == null) {
                    dynamicSeriesFragment = new DynamicSeriesNewFragment();
                    fragmentManager.beginTransaction().add(R.id.main_container, dynamicSeriesFragment, "2")
                            .hide(currentFragment)
                            .show(dynamicSeriesFragment)
                            .commit();
                    onTabChanged(currentItem);
                } else {
                    if (currentFragment != dynamicSeriesFragment) {
                        fragmentManager.beginTransaction().hide(currentFragment).show(dynamicSeriesFragment).commit();
                        onTabChanged(currentItem);
                    }
                }
                try {
                    // The long-press handler is attached to the tab's item view each time this
                    // case runs. It opens the series sheet only while this tab is selected, and
                    // returns false otherwise so default long-press handling proceeds.
                    findViewById(R.id.menu_dynamic_series).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            boolean selected = bottomNavigation.getSelectedItemId() == R.id.menu_dynamic_series;
                            if (selected) {
                                try {
                                    refreshSeriesFragment(dynamicSeriesFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return false;
                            }
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleTabIntent(null);
                currentFragment = dynamicSeriesFragment;
                // Applies a series chosen elsewhere through the static fields. If selectSeries
                // throws NullPointerException because the fragment is not ready, the id is saved
                // under selected_series_id in the extras prefs instead.
                if (pendingSeriesSelection) {
                    pendingSeriesSelection = false;
                    try {
                        ((DynamicSeriesNewFragment) dynamicSeriesFragment).selectSeries(HomeActivity.pendingSeriesIndex);
                    } catch (NullPointerException e) {
                        // fragment not ready yet: remember the series for later
                        app.getExtrasPrefs().edit().putString("selected_series_id", HomeActivity.selectedSeriesId).apply();
                    }
                }
                if (pendingSeriesSelection) {
                    pendingSeriesSelection = false;
                    ((DynamicSeriesNewFragment) dynamicSeriesFragment).selectSeries(HomeActivity.pendingSeriesIndex);
                }
                break;

            case R.id.menu_fixtures:
                if (fixturesFragment == null) {
                    fixturesFragment = new FixturesHomeFragment();
                    fragmentManager.beginTransaction()
                            .add(R.id.main_container, fixturesFragment, "4")
                            .hide(currentFragment)
                            .show(fixturesFragment)
                            .commit();
                    onTabChanged(currentItem);
                } else {
                    if (currentFragment != fixturesFragment) {
                        fragmentManager.beginTransaction()
                                .hide(currentFragment)
                                .show(fixturesFragment)
                                .commit();
                        onTabChanged(currentItem);
                    }
                }
                handleTabIntent(null);
                currentFragment = fixturesFragment;
                break;

            case R.id.menu_news:
                if (newsFragment == null) {
                    newsFragment = new NewsUpdatedFragment();
                    fragmentManager.beginTransaction()
                            .add(R.id.main_container, newsFragment, "3")
                            .hide(currentFragment)
                            .show(newsFragment)
                            .commit();
                    onTabChanged(currentItem);
                } else {
                    if (currentFragment != newsFragment) {
                        fragmentManager.beginTransaction()
                                .hide(currentFragment)
                                .show(newsFragment).commit();
                        onTabChanged(currentItem);
                    }
                }
                handleTabIntent(null);
                currentFragment = newsFragment;
                break;

            case R.id.menu_more:
                // Unlike the other tabs, this case does not call handleTabIntent, so the settings
                // tab never counts toward interstitials.
                if (moreFragment == null) {
                    moreFragment = new SettingsHomeFragment();
                    fragmentManager.beginTransaction().add(R.id.main_container, moreFragment, "5")
                            .hide(currentFragment)
                            .show(moreFragment)
                            .commit();
                    onTabChanged(currentItem);
                } else {
                    if (currentFragment != moreFragment) {
                        fragmentManager
                                .beginTransaction()
                                .hide(currentFragment)
                                .show(moreFragment)
                                .commit();
                        onTabChanged(currentItem);
                    }
                }

                currentFragment = moreFragment;
                break;

            default:
                break;
        }
    }

    /**
     * Caches the cast application on first use. Most ad, prefs and update code reaches
     * MyApplication through this method.
     */
    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getApplication();
        }
        return app;
    }

    private void onTabChanged(int position) {
    }

    /**
     * Page of the home tab's pager (0 home, 1 live, 2 upcoming, 3 recent); 0 before it is built.
     */
    public int getHomePagerPosition() {
        if (homeFragment instanceof NewHomeFragment && ((NewHomeFragment) homeFragment).pager != null) {
            return ((NewHomeFragment) homeFragment).pager.getCurrentItem();
        }
        return 0;
    }

    // Counts tab clicks and shows an interstitial every third click, or before starting the given intent.
    private void handleTabIntent(final Intent intent) {
        if (intent == null) {
            // Example over tab clicks: the count goes 1, 2, 0. Click 1 requests an ad, and click 3
            // (count 0) may show it, so a load has two clicks to finish.
            homeClickCount = (++homeClickCount) % 3;
            Log.e("home clicked", "" + homeClickCount);
        }
        if (homeClickCount == 1 || intent != null) {
            maybeRequestInterstitial();
        }
        // Without a MyApplication instance, navigation goes ahead with no ad.
        if (getApplication() == null || !(getApplication() instanceof MyApplication) || getApp() == null) {
            if (intent != null) {
                startActivity(intent);
            }
            return;
        }
        if (adsEnabled && getApp().shouldShowInterstitial()) {
            // Tab clicks continue only on the third click of each cycle. A navigation intent is
            // always considered.
            if (intent == null && homeClickCount % 3 != 0) {
                return;
            }
            try {
                // With no ad loaded, the code navigates at once instead of waiting for one.
                if (interstitialAd == null) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return;
                }
                getApp().retryCount++;
                Log.e("home tabs adshow", " : " + tabAdCounter + " : " + getApp().retryCount);
                // For openCount 10 or below, retryCount alternates. Example: 0 becomes 1, which is
                // odd, so no ad; the next eligible click makes it 2 and the ad shows. After 10
                // opens every eligible click shows.
                if (getApp().getOpenCount() <= 10) {
                    if (getApp().retryCount % 2 == 1) return;
                }
                // The listener is set before show so the callbacks carry this intent.
                setInterstitialListener(intent);
                runOnUiThread(this::showInterstitialAd);
            } catch (Exception e) {
                Log.e("xxErr", e + " .. ");
            }
        } else {
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * A null or differently typed fragment makes the cast throw, which is caught and printed.
     */
    private void refreshSeriesFragment(Fragment fragment) {
        try {
            ((DynamicSeriesNewFragment) fragment).showSeriesSheet(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only for immediate updates. The dialog is not cancelable, so it is left only through
     * the Update button. If no app handles the market URI, the exception is swallowed.
     */
    private void showUpdateDialog() {
        if (updateType != 1) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Alert !!");
        builder.setMessage("New version of application is available. Please Update to enjoy new features");
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                }
            }
        });
        builder.show();
    }


    private void scheduleInitialInterstitial() {
        // The no-argument Handler binds to the current thread's looper, here the main thread. The
        // request runs 3000 ms later and then marks homeDelayDone.
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maybeRequestInterstitial();
                homeDelayDone = 1;
            }
        }, 3000);
    }

    /**
     * Restarts a once-per-second refresh loop. If the refresh time is 0, there is no loop, only a
     * single load unless a banner is already waiting.
     */
    private void startBannerTimer() {
        if (!adsEnabled) {
            bannerContainer.setVisibility(View.GONE);
            stopBannerTimer();
            return;
        }
        if (bannerTimer != null) {
            stopBannerTimer();
        }

        if (getApp().getBannerRefreshTime() == 0) {
            if (!bannerShowPending) loadBannerAd();
            return;
        }
        bannerTimer = new Timer();
        // Example with bannerRefreshDelay 30, once a first response has arrived. Loads are
        // requested after second 30. A loaded banner is shown after second 45. After second 60 the
        // loader and bannerLoading are dropped, so a load that never answers cannot block
        // refreshes.
        bannerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Counted on the timer thread and read in the runnable posted to the UI thread.
                bannerWaitSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!adsEnabled) {
                            bannerContainer.setVisibility(View.GONE);
                            stopBannerTimer();
                        }

                        // Until the first response, every tick tries to load. loadBannerAd returns
                        // without a request while a load is running or a banner is waiting.
                        if (!bannerFailed) {
                            loadBannerAd();
                        } else {
                            if (bannerWaitSeconds > bannerRefreshDelay)
                                loadBannerAd();
                        }
                        if (bannerWaitSeconds > bannerRefreshDelay + 15)
                            setBannerAd();
                        if (bannerWaitSeconds > bannerRefreshDelay * 2) {
                            bannerLoader = null;
                            bannerLoading = false;
                        }
                    }
                });

            }
        }, 1000, 1000);
    }

    /**
     * cancel and purge stop ticks and drop queued tasks. Nulling the field makes later stop calls
     * no-ops. It is called from onPause, onStop and before every restart.
     */
    private void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer.purge();
            bannerTimer = null;
        }
    }

    /**
     * Starts a request only when no banner is waiting to be shown and none is loading. The loader
     * and its listener are created once and kept until the timer drops them.
     */
    public void loadBannerAd() {
        if (activityStopped) return;
        if (!adsEnabled) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }
        if (!bannerLoaded && !bannerLoading) {
            if (bannerLoader == null) {
                bannerLoader = new BannerAdLoader(new AdLoadListener() {
                    private void handleFailure(final String err) {
                        Log.e("homeBanner", "failed : " + err);
                        destroyAdView(bannerView);
                        bannerFailed = true;
                        bannerShowPending = false;
                        if (bannerWaitSeconds > 10) {
                            // Rewinds the wait before the next retry. Example with delay 30: a
                            // failure at second 32 leaves 12, so the next load fires when the
                            // count passes 30, 19 ticks later. Counts of 10 or less are left as
                            // they are.
                            bannerWaitSeconds = bannerWaitSeconds + 10 - bannerRefreshDelay;
                        }
                        if (bannerContainer != null) {
                            bannerContainer.hide();
                        }
                        bannerLoading = false;
                        bannerView = null;
                    }

                    @Override
                    public void onAdFailed(final String err) {
                        // Failure is handed to the UI thread because handleFailure touches views.
                        runOnUiThread(() -> handleFailure(err));
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("homeBanner google", "impressionLoggedForBanner : " + bannerWaitSeconds);
                        // A click restarts the refresh timer without resetting bannerWaitSeconds.
                        startBannerTimer();
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdViewReady(View adView) {
                        bannerView = adView;
                        bannerLoaded = true;
                        bannerShowPending = true;
                        Log.e("homeBanner", "loaded ");
                        // Only the first banner is shown immediately. Later ones wait for
                        // setBannerAd in the timer. Example with delay 30: a banner ready at
                        // second 33 is shown on tick 46.
                        if (!bannerFailed) setBannerAd();
                        bannerFailed = true;
                        bannerLoading = false;
                    }
                });
            }
            if (!bannerLoading) {
                bannerLoading = true;

                JSONObject filters = getApp().buildAnalyticsParams(2);
                bannerLoader.loadBanner(this, getResources().getString(R.string.adex_banner_home), "Homebanner", getResources().getString(R.string.BannerHome_46), null, filters, Long.MAX_VALUE);
            }
            // The container is made visible as soon as a request is issued, before any ad arrives.
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reloadContent() {
    }

    /**
     * Consumes a loaded banner. Resetting bannerWaitSeconds to 0 and bannerLoaded to false starts
     * the next refresh cycle and allows the next load.
     */
    public void setBannerAd() {
        Log.e("homeBanner setBannerAd", bannerLoaded + " " + bannerWaitSeconds + " ");
        if (!bannerLoaded) return;
        if (!adsEnabled) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }
        bannerWaitSeconds = 0;
        bannerLoaded = false;
        runOnUiThread(this::showBannerAd);
    }

    /**
     * In the dark theme, a solid color is taken from the oc_primary_fg theme attribute. Otherwise
     * both strings must be colors Color.parseColor accepts, such as "#RRGGBB", or it throws.
     */
    public void applyStatusBarGradient(String gradientStartColor, String gradientEndColor) {
        if (currentTheme == themeDarkValue) {
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(R.attr.oc_primary_fg, tv, true);
            int color = tv.data;
            findViewById(R.id.base_status_bar).setBackgroundColor(color);
        } else {
            int[] colors = {Color.parseColor(gradientStartColor), Color.parseColor(gradientEndColor)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
            gd.setCornerRadius(0f);
            findViewById(R.id.base_status_bar).setBackground(gd);
        }
    }

    /**
     * A null or empty title becomes "Series". bottomMenu must already be set, which onCreate does
     * before its first call.
     */
    public void setSeriesTitle(String title) {
        if (title == null || title.isEmpty()) {
            title = "Series";
        }
        this.bottomMenu.findItem(R.id.menu_dynamic_series).setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2084: overlay permission request
        if (requestCode == 2084) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Draw overView other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (resultCode != RESULT_OK) {
                Log.e("Update flow failed!", ": " + resultCode);
                // retry if an immediate update was not completed
                if (updateType == 1) {
                    updateRequested = false;
                    checkForAppUpdate();
                }
            } else if (requestCode == flexibleUpdateCode) {
                // Create a listener to track request state updates.
                installStateListener = new InstallStateUpdatedListener() {
                    @Override
                    public void onStateUpdate(InstallState state) {
                        // 11: downloaded
                        if (state.installStatus() == 11) {
                            showUpdateSnackbar();
                        }
                        // 4: installed, unregister the listener
                        if (state.installStatus() == 4) {
                            if (installStateListener != null && appUpdateManager != null) {
                                appUpdateManager.unregisterListener(installStateListener);
                            }
                        }
                    }
                };
                if (appUpdateManager != null) {
                    appUpdateManager.registerListener(installStateListener);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle state) {
        // The theme must be applied before super.onCreate and setContentView so inflated views use
        // it. A themeSetting of 0 follows the system. A stored 0 or 1 is used as is, and anything
        // else, including the -1 default, also falls back to the system theme.
        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", -1);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", -1);
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        if (currentTheme == themeLightValue) {
            setTheme(R.style.LightTheme);
        } else if (currentTheme == themeDarkValue) {
            setTheme(R.style.DarkTheme);
        } else {
            currentTheme = StaticHelper.getSystemTheme(getAppContext());
            setTheme(currentTheme == themeDarkValue ? R.style.DarkTheme : R.style.LightTheme);
        }

        super.onCreate(state);
        // Runs after super.onCreate. The counter inside keeps it to one initialization per
        // process.
        initMobileAds();
        setContentView(R.layout.activity_home);

        appContext = this;

        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        mainContainer = findViewById(R.id.main_container);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        try {
            getSupportActionBar().setElevation(0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bottomMenu = bottomNavigation.getMenu();
        gradientStartColor = getApp().getUpColor();
        gradientEndColor = getApp().getDownColor();

        getApp().checkNewUser();


        // A saved series key becomes the series tab's title through the application's short-name
        // lookup. Otherwise the tab keeps the default title.
        String seriesKeyValue = getApp().getExtrasPrefs().getString("selected_series_key", "");

        if (!seriesKeyValue.equals("")) {
            setSeriesTitle(getApp().getSeriesShortName(seriesKeyValue));
        } else {
            setSeriesTitle("Series");
        }

        homeDelayDone = 0;
        // In the light theme only, checked items use the gradient end color and unchecked items
        // gray. Both the icons and the labels share this tint.
        if (currentTheme == themeLightValue) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked}
                    },
                    new int[]{
                            Color.parseColor(gradientEndColor),
                            Color.parseColor("#A9A9A9")   // dark gray
                    }
            );
            bottomNavigation.setItemIconTintList(colorStateList);
            bottomNavigation.setItemTextColor(colorStateList);
        }
        // First-run handling, after the theme is already applied. A dark system stores
        // themeSetting 0, which the earlier check treats as following the system on later
        // launches. A light system keeps -1, so this block runs again next launch.
        if (themeSetting == -1) {
            if (StaticHelper.getSystemTheme(this) == themeDarkValue) {
                currentTheme = themeDarkValue;
                themeSetting = themeDarkValue; // Dark
                getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
                getApp().getExtrasPrefs().edit().putInt("themeSetting", themeSetting).apply();
            } else {
                currentTheme = themeLightValue;
                themeSetting = -1; // Light
                getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
                getApp().getExtrasPrefs().edit().putInt("themeSetting", themeSetting).apply();
            }
        }
        // The refresh delay is read before the first loadBannerAd, because the timer thresholds
        // derive from it.
        bannerContainer = findViewById(R.id.home_banner);
        bannerRefreshDelay = getApp().getBannerRefreshTime();
        loadBannerAd();


        applyStatusBarGradient(gradientStartColor, gradientEndColor);

        // Check for app update
        try {
            // The decision uses codes cached by the previous Remote Config fetch. On a first run
            // both default to 0, which takes the flexible path.
            currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            long forceVersionCode = getSharedPreferences("updates", MODE_PRIVATE).getLong("forceUpdateVersionCode", 0);
            targetVersionCode = getSharedPreferences("updates", MODE_PRIVATE).getLong("targetVersionCode", 0);
            // Cleared so this instance's first check always runs.
            updateRequested = false;
            if (forceVersionCode > currentVersionCode) {
                updateType = 1; // AppUpdateType.IMMEDIATE;
                checkForAppUpdate();
            } else if (targetVersionCode > currentVersionCode) {
                updateAvailable = true;
                checkForAppUpdate();
            } else {
                updateAvailable = true;
                checkForAppUpdate();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Default settings are used, and defaults come from the XML resource, so getString and
        // getLong return those values before any fetch succeeds.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // home tab is shown by default
        currentFragment = homeFragment = new NewHomeFragment();
        fragmentManager.beginTransaction().add(R.id.main_container, currentFragment, "1")
                .commit();

        // An exception while switching is printed and false is returned, so the bar does not mark
        // the item selected.
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                try {
                    onNavItemSelected(item.getItemId());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Reselecting home or news scrolls the list back to the top. A first visible position
        // other than 0 or -1 first jumps to row 3, so the smooth scroll covers at most three rows.
        bottomNavigation.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
                if (item.getItemId() == R.id.menu_home) {
                    try {
                        if (HomeFragment.homeRecycler != null) {
                            if (HomeFragment.firstVisiblePosition != 0) {
                                if (HomeFragment.firstVisiblePosition != -1) {
                                    HomeFragment.homeRecycler.scrollToPosition(3);
                                    HomeFragment.homeRecycler.smoothScrollToPosition(0);
                                } else {
                                    HomeFragment.homeRecycler.smoothScrollToPosition(0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getItemId() == R.id.menu_news) {
                    try {
                        if (NewsUpdatedFragment.newsRecyclerView != null) {
                            if (NewsUpdatedFragment.firstVisiblePosition != 0) {
                                if (NewsUpdatedFragment.firstVisiblePosition != -1) {
                                    NewsUpdatedFragment.newsRecyclerView.scrollToPosition(3);
                                    NewsUpdatedFragment.newsRecyclerView.smoothScrollToPosition(0);
                                } else {
                                    NewsUpdatedFragment.newsRecyclerView.smoothScrollToPosition(0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Removes each fragment the manager already holds, such as ones restored by super.onCreate
        // after recreation.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fr : fragments) {
            fragmentManager.beginTransaction().remove(fr).commit();
        }
        // setSelectedItemId fires the item-selected listener, so the saved tab's fragment is
        // created and shown.
        if (state != null && state.containsKey("selected")) {
            int selectedItem = state.getInt("selected");
            bottomNavigation.setSelectedItemId(selectedItem);
        }
        bottomNavigation.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.VISIBLE);
        bottomNavigation.setAlpha(1f);
        mainContainer.setAlpha(1f);

        // Subscribes to the breaking_news messaging topic on every onCreate.
        FirebaseMessaging.getInstance()
                .subscribeToTopic("breaking_news");
    }


    @Override
    protected void onDestroy() {
        // Drops the held interstitial and clears the application-level ads flag. Then the banner
        // view and the container's ad are released.
        interstitialAd = null;
        getApp().setAdsEnabled(false);
        destroyAdView(bannerView);
        bannerView = null;
        try {
            bannerContainer.destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerContainer = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops banner ticks while paused. onResume restarts them.
        stopBannerTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing activityStopped first lets the interstitial and banner requests below go
        // through.
        activityStopped = false;
        fetchRemoteConfig();

        onTabChanged(bottomNavigation.getSelectedItemId());
        if (adsEnabled) maybeRequestInterstitial();
        // The delayed first request is scheduled only until it has run once in this instance.
        if (homeDelayDone == 0) {
            scheduleInitialInterstitial();
        }


        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            // 11: update downloaded but not installed, notify the user to complete it.
                            if (appUpdateInfo.installStatus() == 11) {
                                showUpdateSnackbar();
                            } else if (appUpdateInfo.updateAvailability() == 3) {
                                // 3: an in-app update is already running, resume it.
                                if (updateType == 1) {
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, HomeActivity.this, immediateUpdateCode);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }

        // The container is looked up again before the banner timer is restarted.
        bannerContainer = findViewById(R.id.home_banner);
        if (!adsEnabled) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            startBannerTimer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Saves the selected tab under "selected", which onCreate reads back to restore it.
        state.putInt("selected", bottomNavigation.getSelectedItemId());
        super.onSaveInstanceState(state);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Blocks new ad loads, pauses the banner loader and stops the timer until onResume.
        activityStopped = true;
        if (bannerLoader != null) bannerLoader.setPaused(true);
        stopBannerTimer();
        super.onStop();
    }

}
