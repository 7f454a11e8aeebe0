/*
 * Adapter that Google Mobile Ads mediation calls to initialize the Crackle SDK and to load banner,
 * interstitial, rewarded, rewarded interstitial, native and app-open ads. Each load sets the app
 * key, parses the JSON server parameter into ServerParams, and builds the Crackle ad object with a
 * listener. It then sets the floor price and region, and calls loadAd last. Listeners post to the
 * main looper; on success they call onSuccess and store the returned Google callback in this
 * adapter's per-format field, which later display, click and reward events read. Each format has
 * one field, so a later load of the same format on this instance replaces the stored callback.
 */
package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

import tech.jalvalor.core_sdk.AdSize;
import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleReward;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.ads.CrackleAdLoader;
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd;
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder;
import tech.jalvalor.core_sdk.core.SdkCore;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

/**
 * Google Mobile Ads mediation adapter that serves Crackle ads.
 */
@Keep
public class CrackleMediationAdapter extends Adapter {

    public static final String MEDIATION_ADAPTER_CLASS_NAME =
            "tech.jalvalor.customadapter.CrackleMediationAdapter";
    /**
     * Domain string placed on every AdError that the listeners build from a Crackle AdsError.
     */
    public static final String DOMAIN_NAME = "crackle";

    /**
     * Written by CrackleMediationAdapter$2 when an interstitial loads, and read by its other
     * events.
     */
    @Nullable
    MediationInterstitialAdCallback interstitialListener;

    /**
     * Written by CrackleMediationAdapter$3 when a rewarded ad loads; read by its events and by
     * dispatchReward.
     */
    @Nullable
    MediationRewardedAdCallback rewardedListener;

    /**
     * Written and read only by the anonymous listener and the reward lambda inside
     * loadRewardedInterstitialAd.
     */
    @Nullable
    private MediationRewardedAdCallback rewardedInterstitialListener;

    /**
     * Written and read only by the anonymous listener inside loadAppOpenAd.
     */
    @Nullable
    private MediationAppOpenAdCallback appOpenAdListener;

    /**
     * Native: set by deliverNativeAd, read by CrackleMediationAdapter$8. Banner: set and read by
     * CrackleMediationAdapter$1.
     */
    MediationNativeAdCallback mediationNativeAdCallback;
    MediationBannerAdCallback mediationBannerAdCallback;
    /**
     * Replaced on every loadNativeAdMapper call. deliverNativeAd reads whichever loader is current
     * when its posted task runs.
     */
    private CrackleAdLoader crackleAdLoader;

    /**
     * Values read from the server's JSON parameter. The floor price stays a string and is parsed
     * to a number at each load.
     */
    public static class ServerParams {
        public final String adUnitId;
        public final String country;
        public final String floorPrice;

        public ServerParams(String adUnitId, String country, String floorPrice) {
            this.adUnitId = adUnitId;
            this.country = country;
            this.floorPrice = floorPrice;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getCountry() {
            return country;
        }

        public String getFloorPrice() {
            return floorPrice;
        }

        /**
         * Defaults used when the parameter is missing, empty or not valid JSON. The "0" floor
         * parses to 0.0.
         */
        public ServerParams() {
            adUnitId = "";
            country = "";
            floorPrice = "0";
        }
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String versionString = "1.1.6.0";
        // Splits on literal dots, since split takes a regex.
        String[] splits = versionString.split("\\.");

        if (splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);
            return new VersionInfo(major, minor, micro);
        }

        // Used only when fewer than four dot-separated parts are present.
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = "1.1.6";
        String[] splits = versionString.split("\\.");

        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            // For "1.1.6" the result is VersionInfo(1, 1, 6).
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        }

        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {
        try {
            // The app key is set before SDK initialization, and again at the start of every load
            // method.
            SdkCore.INSTANCE.setAppKey("3");
            // Success is signalled only from the SDK's completion lambda, so it arrives whenever
            // the SDK calls it back.
            CrackleSdk.INSTANCE.initialize(context,
                    () -> initializationCompleteCallback.onInitializationSucceeded());
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
            // Any throwable is first reported, then turned into a failed initialization with a
            // fixed message.
            initializationCompleteCallback.onInitializationFailed("Init failed");
        }
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // Same flow as loadRewardedInterstitialAd; events go to the interstitial listener.
        try {
            SdkCore.INSTANCE.setAppKey("3");
            Context context = mediationInterstitialAdConfiguration.getContext();
            // getServerParams always returns an object: missing fields become "" for the ad unit
            // and country, and "0" for the floor.
            ServerParams params = getServerParams(mediationInterstitialAdConfiguration.getServerParameters());
            CrackleInterstitialAd interstitialAd = new CrackleInterstitialAd(context, params.getAdUnitId());
            // The listener is given the ad itself so that onInterstitialLoaded can wrap it.
            interstitialAd.setListener(new CrackleMediationAdapter$2(this, mediationAdLoadCallback, interstitialAd));
            try {
                // The floor is an integer string divided by 100: "250" gives 2.5. A value such as
                // "2.5" or "" throws NumberFormatException, which sets the floor to 0.0 and
                // reports the error.
                interstitialAd.sfp(Integer.parseInt(params.getFloorPrice()) / 100d);
            } catch (Throwable ex) {
                interstitialAd.sfp(0.0);
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
            SdkCore.INSTANCE.setRegionIfSupported(context, params.getCountry());
            // Called last, so the listener, floor and region are already in place when results
            // arrive.
            interstitialAd.loadAd();
        } catch (Throwable tr) {
            // Reported and swallowed; this path does not call the load callback itself.
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Same flow as loadRewardedInterstitialAd; rewards go through dispatchReward.
        try {
            SdkCore.INSTANCE.setAppKey("3");
            Context context = mediationRewardedAdConfiguration.getContext();
            ServerParams params = getServerParams(mediationRewardedAdConfiguration.getServerParameters());
            CrackleRewardedAd rewardedAd = new CrackleRewardedAd(context, params.getAdUnitId());
            // CrackleMediationAdapter$3 stores the callback that dispatchReward later reads.
            rewardedAd.setListener(new CrackleMediationAdapter$3(this, mediationAdLoadCallback, rewardedAd));
            // Rewards take a separate path from the other events: dispatchReward posts them to the
            // main looper.
            rewardedAd.setRewardedListener(reward -> dispatchReward(this, reward));
            try {
                // Same parsing as the interstitial floor: "250" gives 2.5, and a non-integer gives
                // 0.0.
                rewardedAd.sfp(Integer.parseInt(params.getFloorPrice()) / 100d);
            } catch (Throwable ex) {
                rewardedAd.sfp(0.0);
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
            SdkCore.INSTANCE.setRegionIfSupported(context, params.getCountry());
            rewardedAd.loadAd();
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // Same flow as loadInterstitialAd; the view is handed over by CrackleMediationAdapter$1.
        try {
            SdkCore.INSTANCE.setAppKey("3");
            Context context = mediationBannerAdConfiguration.getContext();
            ServerParams params = getServerParams(mediationBannerAdConfiguration.getServerParameters());
            // A new view per load; CrackleMediationAdapter$1 keeps it and hands it to the Google
            // SDK on success.
            CrackleMediationAdView adView = new CrackleMediationAdView(context);
            adView.setAdUnit(params.getAdUnitId());
            com.google.android.gms.ads.AdSize size = mediationBannerAdConfiguration.getAdSize();
            // Copies the requested Google size into a custom Crackle size; a 320x50 request
            // becomes CUSTOM(320, 50).
            adView.setAdSizes(new AdSize.CUSTOM(size.getWidth(), size.getHeight()));
            adView.setListener(new CrackleMediationAdapter$1(this, adView, mediationAdLoadCallback));
            try {
                // Same floor parsing: an integer string over 100, or 0.0 when it is not an
                // integer.
                adView.sfp(Integer.parseInt(params.getFloorPrice()) / 100d);
            } catch (Throwable ex) {
                adView.sfp(0.0);
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
            SdkCore.INSTANCE.setRegionIfSupported(context, params.getCountry());
            adView.loadAd();
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    @Override
    public void loadNativeAdMapper(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
                                   @NonNull MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        // Same flow as loadInterstitialAd; the ad is handed over by deliverNativeAd.
        try {
            SdkCore.INSTANCE.setAppKey("3");
            Context context = mediationNativeAdConfiguration.getContext();
            ServerParams params = getServerParams(mediationNativeAdConfiguration.getServerParameters());
            // The loader is kept in a field because deliverNativeAd passes it to addGamNativeAd.
            // forNativeAd receives the ad, and withCrackleListener handles failures and clicks.
            crackleAdLoader = new CrackleAdLoader.Builder(context, params.getAdUnitId())
                    .forNativeAd(nativeAd -> deliverNativeAd(this, mediationAdLoadCallback, context, nativeAd))
                    .withCrackleListener(new CrackleMediationAdapter$8(this, mediationAdLoadCallback))
                    .build();
            try {
                // Same floor parsing: an integer string over 100, or 0.0 when it is not an
                // integer.
                crackleAdLoader.sfp(Integer.parseInt(params.getFloorPrice()) / 100d);
            } catch (Throwable ex) {
                crackleAdLoader.sfp(0.0);
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
            SdkCore.INSTANCE.setRegionIfSupported(context, params.getCountry());
            crackleAdLoader.loadAd();
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    private ServerParams getServerParams(@NonNull Bundle serverParameters) {
        // Reads the JSON string stored under "parameter". For example,
        // {"ad_unit_id":"abc","country":"US","fp":"150"} yields ServerParams("abc", "US", "150"),
        // and any key left out takes its optString default.
        String raw = serverParameters.getString("parameter");
        // A null or empty string skips parsing and goes straight to the defaults.
        if (!(raw == null || raw.isEmpty())) {
            try {
                JSONObject params = new JSONObject(raw);
                return new ServerParams(params.optString("ad_unit_id", ""),
                        params.optString("country", ""),
                        params.optString("fp", "0"));
            } catch (Throwable ex) {
                // Malformed JSON is reported, then execution falls through to the defaults.
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
        }
        return new ServerParams();
    }

    @Override
    public void loadRewardedInterstitialAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                                           @NonNull MediationAdLoadCallback<MediationRewardedAd,
                                                   MediationRewardedAdCallback> mediationAdLoadCallback) {
        try {
            SdkCore.INSTANCE.setAppKey("3");

            Context context = mediationRewardedAdConfiguration.getContext();
            ServerParams params = getServerParams(mediationRewardedAdConfiguration.getServerParameters());

            CrackleRewardedInterstitialAd rewardedInterstitialAd = new CrackleRewardedInterstitialAd(context, params.getAdUnitId());

            // Same event mapping as CrackleMediationAdapter$3, but it reads and writes
            // rewardedInterstitialListener on this adapter.
            rewardedInterstitialAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double bidPrice) {
                    // The bid price is ignored; the captured ad is wrapped once the posted task
                    // runs.
                    new Handler(Looper.getMainLooper()).post(() -> onRewardedInterstitialLoaded(mediationAdLoadCallback, rewardedInterstitialAd));
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError error) {
                    new Handler(Looper.getMainLooper()).post(() -> mediationAdLoadCallback.onFailure(new AdError(error.getCode(), error.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdDisplayed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Null until onRewardedInterstitialLoaded has run, so earlier events are
                        // dropped.
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.onAdOpened();
                            rewardedInterstitialListener.reportAdImpression();
                        }
                    });
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError error) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.onAdFailedToShow(new AdError(error.getCode(), error.getMessage(), DOMAIN_NAME));
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (rewardedInterstitialListener != null) {
                            rewardedInterstitialListener.reportAdClicked();
                        }
                    });
                }

                public final void onRewardedInterstitialLoaded(MediationAdLoadCallback callback, CrackleRewardedInterstitialAd ad) {
                    // The cast relies on the callback being typed for rewarded ads in this
                    // method's signature.
                    rewardedInterstitialListener = (MediationRewardedAdCallback) callback.onSuccess(new RewardedInterstitialAdAdapter(ad));
                }

                public void showRewardedInterstitial(CrackleRewardedInterstitialAd crackleRewardedInterstitialAd, Context context) {
                    // Throws ClassCastException when the context is not an Activity.
                    crackleRewardedInterstitialAd.showAd((Activity) context);
                }
            });
            // The reward is posted to the main looper and dropped if no callback has been stored
            // yet. Video completion is reported before the earned reward.
            rewardedInterstitialAd.setRewardedListener(reward -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (rewardedInterstitialListener != null) {
                        rewardedInterstitialListener.onVideoComplete();
                        // Each call to getAmount or getType reads from the Crackle reward, not
                        // from a copy.
                        rewardedInterstitialListener.onUserEarnedReward(new RewardItem() {
                            @Override
                            public int getAmount() {
                                return reward.getAmount();
                            }

                            @NonNull
                            @Override
                            public String getType() {
                                return reward.getType();
                            }
                        });
                    }
                });
            });
            try {
                // Same floor parsing: an integer string over 100, or 0.0 when it is not an
                // integer.
                rewardedInterstitialAd.sfp(Integer.parseInt(params.getFloorPrice()) / 100d);
            } catch (Throwable ex) {
                rewardedInterstitialAd.sfp(0.0);
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
            SdkCore.INSTANCE.setRegionIfSupported(context, params.getCountry());
            rewardedInterstitialAd.loadAd();
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    @Override
    public void loadAppOpenAd(@NonNull MediationAppOpenAdConfiguration mediationAppOpenAdConfiguration,
                              @NonNull MediationAdLoadCallback<MediationAppOpenAd,
                                      MediationAppOpenAdCallback> mediationAdLoadCallback) {
        try {
            SdkCore.INSTANCE.setAppKey("3");

            Context context = mediationAppOpenAdConfiguration.getContext();
            ServerParams params = getServerParams(mediationAppOpenAdConfiguration.getServerParameters());

            CrackleAppOpenAd appOpenAd = new CrackleAppOpenAd(context, params.getAdUnitId());

            // Same event mapping as the other full-screen formats, but it reads and writes
            // appOpenAdListener.
            appOpenAd.setListener(new CrackleAdListener() {
                @Override
                public void onAdLoaded(double bidPrice) {
                    new Handler(Looper.getMainLooper()).post(() -> onAppOpenAdLoaded(mediationAdLoadCallback, appOpenAd));
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdsError error) {
                    new Handler(Looper.getMainLooper()).post(() -> mediationAdLoadCallback.onFailure(new AdError(error.getCode(), error.getMessage(), DOMAIN_NAME)));
                }

                @Override
                public void onAdDisplayed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Null until onAppOpenAdLoaded has run, so earlier events are dropped.
                        if (appOpenAdListener != null) {
                            appOpenAdListener.onAdOpened();
                            appOpenAdListener.reportAdImpression();
                        }
                    });
                }

                @Override
                public void onAdFailedToShow(@NonNull AdsError error) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (appOpenAdListener != null) {
                            appOpenAdListener.onAdFailedToShow(new AdError(error.getCode(), error.getMessage(), DOMAIN_NAME));
                        }
                    });
                }

                @Override
                public void onAdDismissed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (appOpenAdListener != null) {
                            appOpenAdListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (appOpenAdListener != null) {
                            appOpenAdListener.reportAdClicked();
                        }
                    });
                }

                public final void onAppOpenAdLoaded(MediationAdLoadCallback callback, CrackleAppOpenAd ad) {
                    // The cast relies on the callback being typed for app-open ads in this
                    // method's signature.
                    appOpenAdListener = (MediationAppOpenAdCallback) callback.onSuccess(new AppOpenAdAdapter(ad));
                }

                public void showAppOpenAd(CrackleAppOpenAd crackleAppOpenAd, Context context) {
                    // Throws ClassCastException when the context is not an Activity.
                    crackleAppOpenAd.showAd((Activity) context);
                }
            });
            try {
                // Same floor parsing: an integer string over 100, or 0.0 when it is not an
                // integer.
                appOpenAd.sfp(Integer.parseInt(params.getFloorPrice()) / 100d);
            } catch (Throwable ex) {
                appOpenAd.sfp(0.0);
                SdkCore.INSTANCE.reportSspException(Arrays.toString(ex.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
            SdkCore.INSTANCE.setRegionIfSupported(context, params.getCountry());
            appOpenAd.loadAd();
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    /**
     * Static, so it takes the adapter as an argument. rewardedListener is read when the posted
     * task runs, not when the reward arrives. If it is still null then, the reward is dropped.
     */
    public static void dispatchReward(CrackleMediationAdapter crackleMediationAdapter, CrackleReward crackleReward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (crackleMediationAdapter.rewardedListener != null) {
                // Video completion is reported before the earned reward, matching the rewarded
                // interstitial path.
                crackleMediationAdapter.rewardedListener.onVideoComplete();
                crackleMediationAdapter.rewardedListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return crackleReward.getAmount();
                    }

                    @NonNull
                    @Override
                    public String getType() {
                        return crackleReward.getType();
                    }
                });
            }
        });
    }

    /**
     * Initializes the SDK with an empty completion lambda, for callers that need no result. A
     * throwable is reported and not rethrown.
     */
    public static void crackleInitialize(@NonNull Context context) {
        try {
            SdkCore.INSTANCE.setAppKey("3");
            CrackleSdk.INSTANCE.initialize(context, () -> {
            });
        } catch (Throwable tr) {
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
        }
    }

    /**
     * NativeAd.Image that returns the drawable and URI it was built with, at a fixed scale of 1.0.
     */
    public static class MappedImage extends NativeAd.Image {

        public final Drawable drawable;
        public final Uri uri;

        public MappedImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public double getScale() {
            return 1.0;
        }
    }

    /**
     * Copies each non-null text field of the Crackle ad into the mapper; null fields are left
     * unset. Images are resolved, then video, click and impression flags are set.
     */
    public static class NativeMapper extends NativeAdMapper {
        public NativeMapper(Context context, CrackleNativeAd gamNativeAd) {
            if (gamNativeAd.getHeadline() != null) {
                setHeadline(gamNativeAd.getHeadline());
            }
            if (gamNativeAd.getBody() != null) {
                setBody(gamNativeAd.getBody());
            }
            if (gamNativeAd.getCallToAction() != null) {
                setCallToAction(gamNativeAd.getCallToAction());
            }
            if (gamNativeAd.getStarRating() != null) {
                setStarRating(gamNativeAd.getStarRating());
            }
            if (gamNativeAd.getAdvertiser() != null) {
                setAdvertiser(gamNativeAd.getAdvertiser());
            }
            if (gamNativeAd.getStore() != null) {
                setStore(gamNativeAd.getStore());
            }

            // Uses the ad's own icon drawable when present. Otherwise it opens the icon URI
            // through the ContentResolver and decodes it. Any exception leaves the icon unset and
            // does not stop the rest of the mapping.
            try {
                if (gamNativeAd.getIconUri() != null) {
                    if (gamNativeAd.getIconDrawable() != null) {
                        setIcon(new MappedImage(gamNativeAd.getIconDrawable(), gamNativeAd.getIconUri()));
                    } else {
                        InputStream inputStream = context.getContentResolver().openInputStream(gamNativeAd.getIconUri());
                        Drawable drawable = Drawable.createFromStream(inputStream, gamNativeAd.getIconUri().toString());
                        assert inputStream != null;
                        inputStream.close();
                        setIcon(new MappedImage(drawable, gamNativeAd.getIconUri()));
                    }
                }
            } catch (Exception ignored) {
            }
            // Same resolution as the icon, with the result set as a one-element image list. An
            // exception leaves the images unset.
            try {
                if (gamNativeAd.getMainImageUri() != null) {
                    if (gamNativeAd.getMainImageDrawable() != null) {
                        setImages(Collections.singletonList(new MappedImage(gamNativeAd.getMainImageDrawable(),
                                gamNativeAd.getMainImageUri())));
                    } else {
                        InputStream inputStream = context.getContentResolver().openInputStream(gamNativeAd.getMainImageUri());
                        Drawable drawable = Drawable.createFromStream(inputStream, gamNativeAd.getMainImageUri().toString());
                        assert inputStream != null;
                        inputStream.close();
                        setImages(Collections.singletonList(new MappedImage(drawable, gamNativeAd.getMainImageUri())));
                    }
                }
            } catch (Exception ignored) {
            }
            if (gamNativeAd.getMedia() != null) {
                setMediaView(gamNativeAd.getMedia());
            }
            // Boolean.TRUE.equals makes a null value count as false.
            setHasVideoContent(Boolean.TRUE.equals(gamNativeAd.isVideoContent()));
            // Tells the Google SDK not to handle clicks or record impressions itself for this ad.
            setOverrideClickHandling(true);
            setOverrideImpressionRecording(true);
        }
    }

    /**
     * Binds the Google native ad to the given view, then fills the view with the Crackle-rendered
     * content. The response id serves as the placement id, or "" when there is no response info or
     * id. The same adView is returned.
     */
    public static NativeAdView showNativeAd(@NonNull Context context,
                                            @NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                            @NonNull NativeAdView adView,
                                            @NonNull CrackleNativeAdViewBinder binder) {
        adView.setNativeAd(nativeAd);
        // Clears earlier children so that calling this again on the same view does not stack
        // content.
        adView.removeAllViews();
        String placementId = "";
        if (nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getResponseId() != null) {
            placementId = nativeAd.getResponseInfo().getResponseId();
        }
        adView.addView(CrackleGamNativeAdView.INSTANCE.showNativeAd(context, placementId, binder));
        return adView;
    }

    /**
     * Returns null right away, before the posted task runs. Inside that task, the ad is registered
     * with SdkCore under the current loader, then wrapped in a NativeMapper and passed to
     * onSuccess.
     */
    public static Unit deliverNativeAd(CrackleMediationAdapter crackleMediationAdapter, MediationAdLoadCallback mediationAdLoadCallback,
                                       Context context, CrackleNativeAd gamNativeAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Registration comes before onSuccess, so the ad is already registered when the
                // Google SDK receives the mapper.
                SdkCore.INSTANCE.addGamNativeAd(crackleMediationAdapter.crackleAdLoader, gamNativeAd);
                // The returned callback is stored for click events in CrackleMediationAdapter$8. A
                // throwable from the mapping or from onSuccess is only reported.
                crackleMediationAdapter.mediationNativeAdCallback = (MediationNativeAdCallback) mediationAdLoadCallback.onSuccess(new NativeMapper(context, gamNativeAd));
            } catch (Throwable tr) {
                SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");
            }
        });
        return null;
    }

}
