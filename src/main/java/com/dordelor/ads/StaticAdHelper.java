package com.dordelor.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.utils.AdCaching;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers of the ads library: device ids, error reports, the authorization header, the
 * timed response cache, the campaign set and the answered polls.
 */
public class StaticAdHelper {

    private static final String CACHE_PREFS = "adCaching";
    private static final String PREDICTION_PREFS = "prediction";

    /** Advertising id of the device, read once by initialize; "" until then or when unavailable. */
    public static String advertisingId = "";

    /**
     * Base URL of the ad server, ending in "/": the setting `dordelor.ads.url` (Java system
     * property, else the environment variable DORDELOR_ADS_URL), by default this machine.
     */
    public static String getServerUrl() {
        String url = System.getProperty("dordelor.ads.url");
        if (url == null || url.isEmpty()) url = System.getenv("DORDELOR_ADS_URL");
        if (url == null || url.isEmpty()) url = "http://127.0.0.1:8090/";
        return url.endsWith("/") ? url : url + "/";
    }

    /** Reads the advertising id off the main thread; a device without Play services keeps "". */
    public static void initialize(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (info != null && info.getId() != null) advertisingId = info.getId();
            } catch (Throwable ignored) {
            }
        }).start();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Records an error of the ad unit with Crashlytics; a null crashlytics drops it. */
    public static void logError(FirebaseCrashlytics crashlytics, String message, Throwable throwable, String adUnitId) {
        if (crashlytics == null) return;
        crashlytics.log(adUnitId + ": " + message);
        if (throwable != null) crashlytics.recordException(throwable);
    }

    public static String getAuthorizationHeader(String key) {
        return "Bearer " + key;
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
    }

    /** True while a response stored for the ad unit has not expired. */
    public static boolean hasValidCache(String adUnitId, Context context) {
        AdCaching cached = getCachedAd(adUnitId, context);
        return cached != null && cached.getCacheExpirationTimestamp() > System.currentTimeMillis();
    }

    public static AdCaching getCachedAd(String adUnitId, Context context) {
        String stored = cache(context).getString(adUnitId, null);
        if (stored == null) return null;
        try {
            JSONObject entry = new JSONObject(stored);
            return new AdCaching(adUnitId, entry.getLong("exp"), entry.getString("res"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the response for the ad unit for cacheMillis milliseconds. */
    public static void cacheArrayResponse(String adUnitId, JSONArray response, int cacheMillis, Context context) {
        storeResponse(adUnitId, response.toString(), cacheMillis, context);
    }

    public static void cacheObjectResponse(String adUnitId, JSONObject response, int cacheMillis, Context context) {
        storeResponse(adUnitId, response.toString(), cacheMillis, context);
    }

    private static void storeResponse(String adUnitId, String response, int cacheMillis, Context context) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("exp", System.currentTimeMillis() + cacheMillis);
            entry.put("res", response);
            cache(context).edit().putString(adUnitId, entry.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /** Remembers the campaign set and the ad type the app asked for last. */
    public static void saveCampaignSet(int setId, String adType, Context context) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit()
                .putInt("campaignSetId", setId).putString("campaignSetType", adType).apply();
    }

    public static void markPollAnswered(String questionId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREDICTION_PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray answered = new JSONArray(prefs.getString("answered", "[]"));
            answered.put(questionId);
            prefs.edit().putString("answered", answered.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /** The ids of the polls already answered, sent so the server offers no poll twice. */
    public static JSONArray getRejectedQuestions(Context context) {
        try {
            return new JSONArray(context.getSharedPreferences(PREDICTION_PREFS, Context.MODE_PRIVATE).getString("answered", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static boolean isToday(Calendar calendar) {
        return sameDay(calendar, Calendar.getInstance());
    }

    public static boolean isTomorrow(Calendar calendar) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return sameDay(calendar, tomorrow);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Haptic feedback of the given HapticFeedbackConstants kind for a tap on the view. */
    public static void handleClick(View view, int feedbackType) {
        view.performHapticFeedback(feedbackType);
    }
}
