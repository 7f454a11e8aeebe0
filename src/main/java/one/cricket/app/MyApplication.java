/*
 * Central application object holding process-wide state: SharedPreferences files that are opened
 * once and then cached, URLs assembled from stored overrides or native-library values, ad timing
 * checks, signed JWT authorization headers, and lookup tables that map keys to names for teams,
 * series, players, venues and umpires. The name getters only read those tables; the download
 * methods fill them. Each download first sends one authorized bulk request for entries changed
 * since the type's stored timestamp, then requests any still-missing keys one at a time, and
 * reports to the caller's VolleyCallback once the shared key set is empty. resetStaleMappings
 * clears a type's table when the server reports a higher version for it, which also resets that
 * type's timestamp. Many getters keep their first-read value in a field for the life of the
 * process, so later save* writes reach them only if they have not been read yet.
 */
package one.cricket.app;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.installations.FirebaseInstallations;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.SecretKey;

import one.cricket.app.ads.AppOpenManager;
import one.cricket.app.live.LiveMatchFragment3;
import one.cricket.app.messaging.util.FirebaseMessagingTopicSubscriber;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.jalvalor.customadapter.CrackleMediationAdapter;

@SuppressWarnings("unchecked")
public class MyApplication extends MultiDexApplication {
    public int sessionCount = 0;
    /**
     * Set from outside this class. setLiveMatchData calls updateFavouriteButton on it and swallows
     * any exception, including the one raised while it is still null.
     */
    public LiveMatchFragment3 liveMatchFragment;
    /**
     * Held only in memory and never persisted, so it reads false at every process start until
     * setSubscribed is called.
     */
    boolean subscribed;
    private String liveMatchData;
    /**
     * Filled lazily by getBaseUrl. It is recomputed whenever it is null or empty.
     */
    private String baseUrl = null;
    private String playersBucket = null;
    private String teamsBucket;
    private SharedPreferences teamsPrefs;
    private SharedPreferences seriesPrefs;
    private SharedPreferences playerPrefs, venuePrefs, umpirePrefs;
    private SharedPreferences colorPrefs;
    private SharedPreferences extrasPrefs;
    private SharedPreferences tutorialPrefs;

    /**
     * Path segments for the five bulk mapping requests. Each bulk URL is getGlobalBaseUrl() + path
     * + last-update seconds, for example global base + teamsPath + 1588237577 when the teams file
     * has no timestamp yet.
     */
    private final String teamsPath = new String(StaticHelper.decode(c()), StandardCharsets.UTF_8).
            replaceAll("\n", "");
    private final String seriesPath = new String(StaticHelper.decode(d()), StandardCharsets.UTF_8).
            replaceAll("\n", "");
    private final String playersPath = new String(StaticHelper.decode(e()), StandardCharsets.UTF_8).
            replaceAll("\n", "");
    private final String venuesPath = new String(StaticHelper.decode(f()), StandardCharsets.UTF_8).
            replaceAll("\n", "");
    private final String umpiresPath = new String(StaticHelper.decode(g()), StandardCharsets.UTF_8).
            replaceAll("\n", "");
    /**
     * Key material for buildLongToken and buildShortToken. Keys.hmacShaKeyFor throws
     * WeakKeyException for fewer than 32 bytes, so the string must be at least that long for token
     * building to succeed.
     */
    private final String longTokenSecret = new String(StaticHelper.decode(r()), StandardCharsets.UTF_8).
            replaceAll("\n", "");
    private final String shortTokenSecret = new String(StaticHelper.decode(h()), StandardCharsets.UTF_8).
            replaceAll("\n", "");

    /**
     * The same key name is used inside each of the five mapping prefs files. Each file therefore
     * keeps its own last-sync value, stored in seconds as System.currentTimeMillis() / 1000.
     */
    private String timestampKey = "timestamp";
    /**
     * Seconds value sent when a mapping file has no usable timestamp. That covers first use, a
     * stored 0, and a file emptied by resetStaleMappings.
     */
    private long defaultTimestamp = 1588237577;

    private SharedPreferences appVersionPrefs;
    private SharedPreferences matchNotificationsPrefs;
    /**
     * Built on the first isInstalledFromPlayStore call and reused after that.
     */
    private List<String> installerPackages;

    private SharedPreferences notificationsPrefs;
    /**
     * Public, and also read and written through getAdLoadAttempts and setAdLoadAttempts.
     */
    public int retryCount = 0;
    private int counter = 0;

    static {
        // Static initialization finishes before the first instance's field initializers run. The
        // native methods those initializers call are therefore already bound when the path and
        // secret fields are built.
        System.loadLibrary("native-lib");
    }

    /**
     * Returns the teams sync point. A missing key and a stored 0 both give defaultTimestamp; any
     * other stored value is returned unchanged. The result ends the bulk URL in downloadTeams.
     */
    private long teamsLastUpdate() {
        long time = 0;
        if (getTeamsPrefs().contains(timestampKey))
            time = getTeamsPrefs().getLong(timestampKey, 0);
        if (time == 0)
            return defaultTimestamp;
        return time;
    }

    /**
     * Same fallback rule applied to the series file; the result ends the bulk URL in
     * downloadSeries.
     */
    private long seriesLastUpdate() {
        long time = 0;
        if (getSeriesPrefs().contains(timestampKey))
            time = getSeriesPrefs().getLong(timestampKey, 0);
        if (time == 0)
            return defaultTimestamp;
        return time;
    }

    /**
     * Same fallback rule applied to the player file; used by downloadPlayers.
     */
    private long playersLastUpdate() {
        long time = 0;
        if (getPlayerPrefs().contains(timestampKey))
            time = getPlayerPrefs().getLong(timestampKey, 0);
        if (time == 0)
            return defaultTimestamp;
        return time;
    }

    /**
     * Same fallback rule applied to the venue file; used by downloadVenues.
     */
    private long venuesLastUpdate() {
        long time = 0;
        if (getVenuePrefs().contains(timestampKey))
            time = getVenuePrefs().getLong(timestampKey, 0);
        if (time == 0)
            return defaultTimestamp;
        return time;
    }

    /**
     * Same fallback rule applied to the umpire file; used by downloadUmpires.
     */
    private long umpiresLastUpdate() {
        long time = 0;
        if (getUmpirePrefs().contains(timestampKey))
            time = getUmpirePrefs().getLong(timestampKey, 0);
        if (time == 0)
            return defaultTimestamp;
        return time;
    }

    /**
     * Stays "" until initAdUid finds a stored id or its asynchronous lookup succeeds. Code that
     * reads it earlier, such as buildAnalyticsParams, sends an empty uid.
     */
    private String adUid = "";
    /**
     * CDN values cached from the extras file. null means not read yet in this process; once read,
     * even "", the value is kept until the process ends.
     */
    private String cdnBaseUrl;
    private String cdnPlayersBucket;
    private String cdnTeamsBucket;
    private String playersLowTf;
    private String playersDefaultTf;
    private String teamsDefaultTf;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, so open_count counts launches of the process rather than
        // screens.
        incrementOpenCount();
        // Must run before buildAnalyticsParams is used. On the very first launch it writes installTime,
        // which reads as 0 until then.
        checkNewUser();
        // May return before the id is known. See initAdUid.
        initAdUid();
        CrackleMediationAdapter.crackleInitialize(getApplicationContext());
        Fresco.initialize(this);
        FirebaseMessagingTopicSubscriber.INSTANCE.initialize(this);
        // The manager is constructed with this application, and no reference to it is kept here.
        new AppOpenManager(this);
    }

    /**
     * Held only in memory. It defaults to false each process until setAdsEnabled is called.
     */
    private boolean adsEnabled = false;
    /**
     * Filled lazily and kept for the process, including the randomly chosen version suffix.
     */
    private String primaryApiUrl;
    private String newsBaseUrl;
    private String secondaryApiUrl;
    private String contentBaseUrl;
    private String globalBaseUrl;

    /**
     * Opened on first use and cached for the process. The other
     * prefs getters below follow the same pattern.
     */
    public SharedPreferences getExtrasPrefs() {
        if (extrasPrefs != null) {
            return extrasPrefs;
        }
        // The extras file holds open and install counters, ad timing values, CDN and base-URL
        // overrides, mapping versions, the ad uid and the theme.
        extrasPrefs = getSharedPreferences("extras", MODE_PRIVATE);
        return extrasPrefs;
    }

    public SharedPreferences getTutorialPrefs() {
        if (tutorialPrefs != null) {
            return tutorialPrefs;
        }
        tutorialPrefs = getSharedPreferences("tutorial", MODE_PRIVATE);
        return tutorialPrefs;
    }

    public SharedPreferences getNotificationsPrefs() {
        if (notificationsPrefs != null) {
            return notificationsPrefs;
        }

        notificationsPrefs = getSharedPreferences("notifications", MODE_PRIVATE);
        return notificationsPrefs;

    }

    /**
     * Private. Only the up and down colour accessors below use this file.
     */
    private SharedPreferences getColorPrefs() {
        if (colorPrefs != null) {
            return colorPrefs;
        } else {
            colorPrefs = getSharedPreferences("app_color", MODE_PRIVATE);
            return colorPrefs;
        }
    }

    public String getUpColor() {
        // Returns #486680 until setUpColor stores a value. The team colour getters use the same
        // default.
        return getColorPrefs().getString("up_color", "#486680");
    }

    public void setUpColor(String color) {
        getColorPrefs().edit().putString("up_color", color).apply();
    }

    public String getDownColor() {
        return getColorPrefs().getString("down_color", "#486680");
    }

    public void setDownColor(String color) {
        getColorPrefs().edit().putString("down_color", color).apply();
    }

    public SharedPreferences getTeamsPrefs() {
        if (teamsPrefs != null) {
            return teamsPrefs;
        } else {
            // The teams2 file holds, for each team key K, the entries K_name, K_short, K_colour,
            // K_upcolor and K_downcolor, plus the shared timestamp entry.
            teamsPrefs = getSharedPreferences("teams2", MODE_PRIVATE);
            return teamsPrefs;
        }
    }

    public SharedPreferences getSeriesPrefs() {
        if (seriesPrefs != null) {
            return seriesPrefs;
        } else {
            // The series2 file holds, for each series key K, the entries K_name, K_short, K_tour
            // and K_enddate, plus the timestamp.
            seriesPrefs = getSharedPreferences("series2", MODE_PRIVATE);
            return seriesPrefs;
        }
    }

    public SharedPreferences getMatchNotificationsPrefs() {
        // Opened on first use and cached, the same pattern as the other prefs getters.
        if (matchNotificationsPrefs != null) return matchNotificationsPrefs;
        else
            matchNotificationsPrefs = getSharedPreferences("match_notifications", MODE_PRIVATE);
        return matchNotificationsPrefs;
    }

    public SharedPreferences getPlayerPrefs() {
        if (playerPrefs != null) {
            return playerPrefs;
        } else {
            // Unlike teams and series, this file maps each player key straight to its name, with
            // no suffix. The venue and umpire files follow the same flat layout.
            playerPrefs = getSharedPreferences("player", MODE_PRIVATE);
            return playerPrefs;
        }
    }

    public SharedPreferences getVenuePrefs() {
        if (venuePrefs != null) {
            return venuePrefs;
        } else {
            venuePrefs = getSharedPreferences("venue", MODE_PRIVATE);
            return venuePrefs;
        }
    }

    public SharedPreferences getUmpirePrefs() {
        if (umpirePrefs != null) {
            return umpirePrefs;
        } else {
            umpirePrefs = getSharedPreferences("umpire", MODE_PRIVATE);
            return umpirePrefs;
        }
    }

    /**
     * Colour entries are stored as "flag-colour" strings by the downloads, with "0-#486680" as the
     * default. The result is #486680 when the key is null or empty, when no K_colour entry exists,
     * or when the resolved value is empty or "0".
     */
    public String getTeamColour(String teamKey) {
        String team_color = "#486680";
        if (teamKey != null && !teamKey.isEmpty()) {
            String code = "#486680";
            if (getTeamsPrefs().contains(teamKey + "_colour")) {
                try {
                    code = getTeamsPrefs().getString(teamKey + "_colour", "0-#486680");
                    if (code != null) {
                        code = code.split("-")[1];
                        if (!code.split("-")[1].equals("0")) {
                            code = code.split("-")[1];
                        } else {
                            code = "#486680";
                        }
                    }
                } catch (Exception e) {
                    // keeps the last value that was read
                }
            }
            if (code != null && !code.isEmpty() && !code.equals("0")) {
                team_color = code;
            }
        }
        return team_color;
    }

    /**
     * The caller must pass a non-null key, because isEmpty is called on it before anything else.
     * The flag is the text before the first dash, so "1-#AA0000" gives true and "0-#AA0000" gives
     * false; a missing entry also gives false.
     */
    public boolean isTeamColourEnabled(String teamKey) {
        if (!teamKey.isEmpty() && (getTeamsPrefs().contains(teamKey + "_colour"))) {
            try {
                String code = getTeamsPrefs().getString(teamKey + "_colour", "0-#486680");
                if (code != null) {
                    return code.split("-")[0].equals("1");
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reads K_upcolor with the same parsing and the same #486680 fallback as getTeamColour.
     */
    public String getTeamUpColor(String teamKey) {
        String team_up_color = "#486680";
        if (teamKey != null && !teamKey.isEmpty()) {
            String code = "#486680";
            if (getTeamsPrefs().contains(teamKey + "_upcolor")) {
                try {
                    code = getTeamsPrefs().getString(teamKey + "_upcolor", "0-#486680");
                    if (code != null) {
                        code = code.split("-")[1];
                        if (!code.split("-")[1].equals("0")) {
                            code = code.split("-")[1];
                        } else {
                            code = "#486680";
                        }
                    }
                } catch (Exception e) {
                    // keeps the last value that was read
                }
            }
            if (code != null && !code.isEmpty() && !code.equals("0")) {
                team_up_color = code;
            }
        }
        return team_up_color;
    }

    /**
     * Reads K_downcolor with the same parsing and the same #486680 fallback as getTeamColour.
     */
    public String getTeamDownColour(String teamKey) {
        String team_down_color = "#486680";
        if (teamKey != null && !teamKey.isEmpty()) {
            String code = "#486680";
            if (getTeamsPrefs().contains(teamKey + "_downcolor")) {
                try {
                    code = getTeamsPrefs().getString(teamKey + "_downcolor", "0-#486680");
                    if (code != null) {
                        code = code.split("-")[1];
                        if (!code.split("-")[1].equals("0")) {
                            code = code.split("-")[1];
                        } else {
                            code = "#486680";
                        }
                    }
                } catch (Exception e) {
                    // keeps the last value that was read
                }
            }
            if (code != null && !code.isEmpty() && !code.equals("0")) {
                team_down_color = code;
            }
        }
        return team_down_color;
    }

    /**
     * Returns "" for a null or empty key and "TBC" for the literal key "not available", even with
     * surrounding spaces. Any key not yet cached in teams2 gives "NA".
     */
    public String getTeamName(String teamKey) {
        if (teamKey == null || teamKey.isEmpty()) {
            return "";
        }
        if (teamKey.trim().equals("not available")) return "TBC";
        if (getTeamsPrefs().contains(teamKey + "_name")) {
            return getTeamsPrefs().getString(teamKey + "_name", "NA");
        } else
            return "NA";
    }

    /**
     * Same cases as getTeamName, but reads K_short.
     */
    public String getTeamShortName(String teamKey) {
        if (teamKey == null || teamKey.isEmpty()) {
            return "";
        }
        if (teamKey.trim().equals("not available")) return "TBC";
        if (getTeamsPrefs().contains(teamKey + "_short")) {
            return getTeamsPrefs().getString(teamKey + "_short", "NA");
        } else
            return "NA";
    }

    /**
     * The argument becomes the image file name. With CDN base B, CDN teams bucket T and transform
     * X, the result is B/T/Teams/K.pngX; with an empty bucket it is B/Teams/K.pngX. Without a CDN
     * base, the teams bucket is joined to "Teams/" with no separator, so that value has to end in
     * "/" to form a valid path.
     */
    public String getTeamImageUrl(String matchId) {
        if (matchId != null && !matchId.isEmpty()) {
            if (getCdnBaseUrl() != null && !getCdnBaseUrl().isEmpty()) {
                return getCdnBaseUrl() +
                        (StaticHelper.isNullOrEmpty(getCdnTeamsBucket()) ? "" : "/" + getCdnTeamsBucket()) +
                        "/Teams/" + matchId + ".png" +
                        getTeamsDefaultTf();
            } else return getTeamsBucket() + "Teams/" + matchId + ".png";
        } else return "";
    }

    /**
     * Read once from the extras key teamsBucket, falling back to a native-library value, and then
     * cached for the process.
     */
    public String getTeamsBucket() {
        if (teamsBucket == null) {
            teamsBucket =
                    getExtrasPrefs().getString("teamsBucket",
                            new String(StaticHelper.decode(bTeams()), StandardCharsets.UTF_8).
                                    replaceAll("\n", ""));
        }
        return teamsBucket;
    }

    /**
     * An empty argument is ignored. Otherwise the cached field is replaced at once, and the value
     * is written under "url" in a separate prefs file named teamsBucket.
     */
    public void setTeamsBucket(String urlPath) {
        if (urlPath.isEmpty()) return;
        SharedPreferences preferences = getSharedPreferences("teamsBucket", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        teamsBucket = urlPath;
        editor.putString("url", urlPath);
        editor.apply();
    }

    public boolean hasCdnBaseUrl() {
        // True only when the cached CDN base is non-empty. That same test picks the CDN form in
        // the image URL builders.
        return getCdnBaseUrl() != null && !getCdnBaseUrl().isEmpty();
    }

    /**
     * Cached after the first call even when the result is "". A value written later by
     * saveCdnConfig therefore takes effect only in a process that has not yet called this method.
     */
    public String getCdnBaseUrl() {
        if (cdnBaseUrl == null) {
            cdnBaseUrl = getExtrasPrefs()
                    .getString("cdn_base_url", new String(StaticHelper.decode(i()), StandardCharsets.UTF_8).
                            replaceAll("\n", ""));
        }
        return cdnBaseUrl;
    }

    /**
     * When CDN is active, defaultImg chooses the default transform and false chooses the low one.
     * For example, base B, bucket P, key 12, low transform "" gives B/P/Players/12.png. Without a
     * CDN base the players bucket is joined directly to "Players/". A null or empty key gives "".
     */
    public String getPlayerImageUrl(String playerKey, boolean defaultImg) {
        if (playerKey != null && !playerKey.equals("")) {
            if (getCdnBaseUrl() != null && !getCdnBaseUrl().equals("")) {
                return getCdnBaseUrl() +
                        (StaticHelper.isNullOrEmpty(getCdnPlayersBucket()) ? "" : "/" + getCdnPlayersBucket()) +
                        "/Players/" + playerKey + ".png" +
                        (defaultImg ? getPlayersDefaultTf() : getPlayersLowTf());
            }
            return getPlayersBucket() + "Players/" + playerKey + ".png";
        }
        return "";
    }

    /**
     * Read once from the extras key playersBucket, with a native-library fallback, and then
     * cached.
     */
    public String getPlayersBucket() {
        if (playersBucket == null) {
            playersBucket =
                    getExtrasPrefs().
                            getString("playersBucket",
                                    new String(StaticHelper.decode(b()), StandardCharsets.UTF_8).
                                            replaceAll("\n", ""));
        }
        return playersBucket;
    }

    /**
     * Same behaviour as setTeamsBucket, writing to a separate playersBucket prefs file.
     */
    public void setPlayersBucket(String urlPath) {
        if (urlPath.isEmpty()) return;
        SharedPreferences preferences = getSharedPreferences("playersBucket", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        playersBucket = urlPath;
        editor.putString("url", urlPath);
        editor.apply();
    }

    /**
     * Falls back to a native-library value, while the teams counterpart below falls back to "".
     * With no saved config, player URLs may therefore carry a bucket segment where team URLs have
     * none.
     */
    public String getCdnPlayersBucket() {
        if (cdnPlayersBucket == null) {
            cdnPlayersBucket = getExtrasPrefs().getString("cdn_players_bucket",
                    new String(StaticHelper.decode(k()), StandardCharsets.UTF_8).
                            replaceAll("\n", ""));
        }
        return cdnPlayersBucket;
    }

    public String getCdnTeamsBucket() {
        if (cdnTeamsBucket == null) {
            cdnTeamsBucket = getExtrasPrefs().getString("cdn_teams_bucket", "");
        }
        return cdnTeamsBucket;
    }

    /**
     * Transforms are appended raw after ".png", so a non-empty value must carry its own leading
     * "?", as the defaults do.
     */
    public String getPlayersLowTf() {
        if (playersLowTf == null) {
            playersLowTf = getExtrasPrefs().getString("players_low_tf","");
        }
        return playersLowTf;
    }

    public String getPlayersDefaultTf() {
        if (playersDefaultTf == null) {
            // The default applies only until saveCdnConfig runs, because that method stores "" for
            // a missing field, and "" then takes precedence over this default.
            playersDefaultTf = getExtrasPrefs().getString("players_default_tf",
                    "?impolicy=andr_players");
        }
        return playersDefaultTf;
    }

    public String getTeamsDefaultTf() {
        if (teamsDefaultTf == null) {
            teamsDefaultTf = getExtrasPrefs().getString("teams_default_tf", "?impolicy=oc_mobile");
        }
        return teamsDefaultTf;
    }

    /**
     * Returns "NA" even for a null or empty key, whereas the team, series and umpire getters
     * return "" in that case.
     */
    public String getPlayerName(String playerKey) {
        if (playerKey == null || playerKey.isEmpty()) {
            return "NA";
        }
        if (getPlayerPrefs().contains(playerKey)) {
            return getPlayerPrefs().getString(playerKey, "NA");
        } else
            return "NA";
    }

    public String getSeriesName(String matchKey) {
        if (matchKey == null || matchKey.isEmpty()) {
            return "";
        }
        if (getSeriesPrefs().contains(matchKey + "_name")) {
            // Strips double quotes at read time, in addition to the stripping done when the value
            // was stored.
            return getSeriesPrefs().getString(matchKey + "_name", "NA").replace("\"", "");
        } else
            return "NA";
    }

    public int getOpenCount() {
        return getExtrasPrefs().getInt("open_count", 0);
    }

    private void incrementOpenCount() {
        int opens = getOpenCount();
        // Read-modify-write through apply. Two increments racing on different threads could both
        // read the same count.
        getExtrasPrefs().edit().putInt("open_count", opens + 1).apply();
    }

    /**
     * Allows an app-open ad only when at least the configured interval has passed since the last
     * app-open ad and at least 30 s since any last_ad. Example: interval 45, app-open ad 40 s ago,
     * other ad 60 s ago gives 40 < 45, so false.
     */
    public boolean shouldShowAppOpenAd() {
        String app_open_last_ad = getExtrasPrefs().getString("app_open_last_ad", "0000-00-00 00:00:00");
        String last_ad = getExtrasPrefs().getString("last_ad", "0000-00-00 00:00:00");
        long minimumAppOpenInterval = getExtrasPrefs().getLong("appOpenTime", 45);
        // Any stored interval below 30 is replaced by 45, not clamped to 30. A stored 20 therefore
        // behaves as 45.
        if (minimumAppOpenInterval < 30) minimumAppOpenInterval = 45;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date lastAdDate = dateFormat.parse(last_ad);
            Date appOpenDate = dateFormat.parse(app_open_last_ad);
            Date currentDate = new Date();
            long diffInSeconds = (currentDate.getTime() - appOpenDate.getTime()) / 1000;
            long diffFromLastAdInSeconds = (currentDate.getTime() - lastAdDate.getTime()) / 1000;
            return diffInSeconds >= minimumAppOpenInterval && diffFromLastAdInSeconds >= 30;
        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        }
    }

    /**
     * Mirrors shouldShowAppOpenAd with the roles swapped: the configured interval (default 45,
     * minimum effectively 30) applies to last_ad, and a fixed 30 s applies to the last app-open
     * ad. It also returns true when parsing fails.
     */
    public boolean shouldShowInterstitial() {
        String appOpenLastAd = getExtrasPrefs().getString("app_open_last_ad", "0000-00-00 00:00:00");
        String lastAd = getExtrasPrefs().getString("last_ad", "0000-00-00 00:00:00");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Log.error("showInterstitial11", appOpenLastAd + " : " + lastAd);
        long minimumInterstitialInterval = getExtrasPrefs().getLong("interstitialIntervalTime", 45);
        if (minimumInterstitialInterval < 30) minimumInterstitialInterval = 45;
        try {
            Date lastAdDate = dateFormat.parse(lastAd);
            Date appOpenDate = dateFormat.parse(appOpenLastAd);
            Date currentDate = new Date();
            long diffLastAdInSeconds = (currentDate.getTime() - lastAdDate.getTime()) / 1000;
            long diffInterstitialInSeconds = (currentDate.getTime() - appOpenDate.getTime()) / 1000;
            Log.error("showInterstitial", diffLastAdInSeconds + " : " + diffInterstitialInSeconds);
            // Example: interval 60, last ad 70 s ago, app-open ad 20 s ago gives 70 >= 60 but 20 <
            // 30, so false.
            return diffLastAdInSeconds >= minimumInterstitialInterval &&
                    diffInterstitialInSeconds >= 30;
        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        }
    }

    /**
     * Writes the same pattern the checks parse, in the device's local time at one-second
     * precision. Call it after any ad is shown so that both shouldShow methods see it.
     */
    public void saveLastAdTime() {
        SharedPreferences adPrefs = getExtrasPrefs();
        SharedPreferences.Editor editor = adPrefs.edit();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = simpleDateFormat.format(new Date());
        editor.putString("last_ad", dateString);
        editor.apply();
        Log.debug("showAd", "saveLastAdTime: Saved date " + dateString);
    }

    /**
     * Updates only app_open_last_ad. last_ad is left unchanged, so call saveLastAdTime as well if
     * the app-open ad should count toward the 30 s gap.
     */
    public void saveAppOpenAdTime() {
        SharedPreferences adPrefs = getExtrasPrefs();
        SharedPreferences.Editor editor = adPrefs.edit();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        editor.putString("app_open_last_ad", simpleDateFormat.format(new Date()));
        editor.apply();
    }

    public long getInstallTime() {
        // Reads 0 until checkNewUser's first run has stored the install time.
        return getExtrasPrefs().getLong("installTime", 0);
    }

    /**
     * The first call ever returns true and records installTime. Each later call returns true only
     * within 432,000,000 ms (5 × 86,400,000) of that time. Example: 3 days after install gives
     * true, 6 days after gives false.
     */
    public boolean checkNewUser() {
        if (getExtrasPrefs().getBoolean("isNewUser", true)) {
            SharedPreferences.Editor editor = getExtrasPrefs().edit();
            editor.putBoolean("isNewUser", false);
            editor.putLong("installTime", new Date().getTime());
            editor.apply();
            return true;
        } else {
            // Counts as a new user for five days after install
            return (new Date().getTime() - getInstallTime() <= (24 * 60 * 60 * 1000) * 5);
        }
    }

    public String getAdUid() {
        return adUid;
    }

    /**
     * Each call builds a fresh object. The action type is sent as a string in subType, and theme
     * is 1 only when getCurrentTheme() is 1, so theme 2 sends 0. The version values are fixed
     * literals.
     */
    public JSONObject buildAnalyticsParams(int actionType) {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", getAdUid());
            data.put("mf", "");
            data.put("sf", "");
            data.put("subType", "" + actionType);
            data.put("userType", "1");
            data.put("theme", (getCurrentTheme() == 1) ? 1 : 0);
            data.put("vCode", 83);
            data.put("installTime", getInstallTime() + "");
            // On the first call under a new version code, getAppUpdatedTime also writes to prefs.
            data.put("appUpdateTime", getAppUpdatedTime() + "");

            String extraInfo = "Manufacturer: " + Build.MANUFACTURER +
                    "\nBrand: " + Build.BRAND +
                    "\nModel: " + Build.MODEL +
                    "\nAndroid version: " + Build.VERSION.RELEASE +
                    "\nApi level: " + Build.VERSION.SDK_INT +
                    "\nRelease Version: 25.09.03" +
                    "\nVersion code: 83";
            data.put("info", extraInfo);
            data.put("from", isInstalledFromPlayStore() ? 1 : 0);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public String getLiveMatchData() {
        return liveMatchData;
    }

    public void setLiveMatchData(String liveMatchData) {
        // Stores the data first, so getLiveMatchData reflects it even when the fragment update
        // fails or no fragment is set.
        this.liveMatchData = liveMatchData;
        try {
            liveMatchFragment.updateFavouriteButton();
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the global, news and content bases, this base has no prefs override. It always comes
     * from the native-library value.
     */
    public String getBaseUrl() {
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).
                            replaceAll("\n", "");
        }
        return baseUrl;

    }

    /**
     * nextInt(10) returns 0 to 9, so the suffix is v1 to v10; a draw of 3 gives "...v4/". It is
     * drawn once and cached, so every caller in one process uses the same version.
     */
    public String getVersionedBaseUrl() {
        if (primaryApiUrl == null) {
            primaryApiUrl =
                    new String(StaticHelper.decode(t()), StandardCharsets.UTF_8).
                            replaceAll("\n", "") + "v" +
                            (new Random().nextInt(10) + 1) + "/";
        }
        return primaryApiUrl;
    }

    /**
     * Makes its own random draw, which may differ from the primary suffix. The path is appended on
     * every call, for example "x" gives ".../v7/x".
     */
    public String getSecondaryApiUrl(String path) {
        if (secondaryApiUrl == null) {
            secondaryApiUrl =
                    new String(StaticHelper.decode(w()), StandardCharsets.UTF_8).
                            replaceAll("\n", "") + "v" +
                            (new Random().nextInt(10) + 1) + "/";
        }
        return secondaryApiUrl + path;
    }

    /**
     * Reads global_base_url, which saveBaseUrls writes for a JSON key "global", with a
     * native-library fallback. The value is re-read whenever the cached field is empty.
     */
    public String getGlobalBaseUrl() {
        if (globalBaseUrl == null || globalBaseUrl.isEmpty()) {
            globalBaseUrl = getExtrasPrefs().getString("global_base_url",
                    new String(StaticHelper.decode(s()), StandardCharsets.UTF_8).
                            replaceAll("\n", ""));
        }
        return globalBaseUrl;
    }

    /**
     * Same pattern as getGlobalBaseUrl, for the key news_base_url.
     */
    public String getNewsBaseUrl() {
        if (newsBaseUrl == null || newsBaseUrl.isEmpty()) {
            newsBaseUrl = getExtrasPrefs().getString("news_base_url",
                    new String(StaticHelper.decode(v()), StandardCharsets.UTF_8).
                            replaceAll("\n", ""));
        }
        return newsBaseUrl;
    }

    /**
     * Same pattern as getGlobalBaseUrl, for the key content_base_url.
     */
    public String getContentBaseUrl() {
        if (contentBaseUrl == null || contentBaseUrl.isEmpty()) {
            contentBaseUrl = getExtrasPrefs().getString("content_base_url",
                    new String(StaticHelper.decode(u()), StandardCharsets.UTF_8).
                            replaceAll("\n", ""));
        }
        return contentBaseUrl;
    }

    /**
     * The caller's set is mutated. Every key resolved by the bulk reply or by a single fetch is
     * removed, and the emptied set is passed to onSuccess, so the caller should not reuse it for
     * anything else. onSuccess fires only when every key has been resolved.
     */
    public void downloadTeams(HashSet set, VolleyCallback callback) {
        Log.error("downloading map", "teams " + set.size());
        JsonArrayRequest teamsMapRequest = new JsonArrayRequest(
                getGlobalBaseUrl() + teamsPath + teamsLastUpdate(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.error("map response ", "teams " + response.length());
                JSONObject jsonObject;
                String key = "";
                SharedPreferences preferences = getTeamsPrefs();
                SharedPreferences.Editor editor = preferences.edit();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        jsonObject = (JSONObject) response.get(i);
                        // Entries without "n" are skipped entirely and their keys stay in the set,
                        // so they are fetched one at a time later.
                        if (!jsonObject.has("n")) continue;
                        // getString throws when a field is missing. The catch skips the whole
                        // entry before set.remove, so an entry lacking sn, cc, uc or dc is also
                        // left for a single fetch.
                        key = jsonObject.getString("f_key").replace("\"", "");
                        String fullName = jsonObject.getString("n").replace("\"", "");
                        String shortName = jsonObject.getString("sn").replace("\"", "");
                        String cc = jsonObject.getString("cc").replace("\"", "");
                        String uc = jsonObject.getString("uc").replace("\"", "");
                        String dc = jsonObject.getString("dc").replace("\"", "");

                        // The literal text "null", in any case, is not stored as a name, so an
                        // existing cached name is kept.
                        if (!fullName.isEmpty() && !fullName.equalsIgnoreCase("null")) {
                            editor.putString(key + "_name", fullName);
                        }
                        if (!shortName.isEmpty() && !shortName.equalsIgnoreCase("null")) {
                            editor.putString(key + "_short", shortName);
                        }
                        // Colours are stored even when empty. The colour getters then fall back to
                        // #486680 for them.
                        editor.putString(key + "_colour", cc);
                        editor.putString(key + "_upcolor", uc);
                        editor.putString(key + "_downcolor", dc);
                        set.remove(key);
                    } catch (JSONException e) {
                        Log.error("CheckTeams1Jsonerror", "" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // A reply with zero or one entries leaves the timestamp unchanged, so the next
                // call asks from the same point again.
                if (response.length() > 1)
                    editor.putLong(timestampKey, System.currentTimeMillis() / 1000);
                editor.apply();
                // Each remaining key gets its own request. Their results arrive later and each one
                // removes its key from the same set.
                if (!set.isEmpty()) {
                    Set<String> leftSet = set;
                    for (String next : leftSet) {
                        loadTeam(set, next, callback);
                    }

                } else {
                    callback.onSuccess(set);
                }

            }
        }, error -> {
            // When the bulk request fails, every requested key is fetched individually instead.
            Set<String> leftSet = set;
            for (String next : leftSet) {
                loadTeam(set, next, callback);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headerVolley = new HashMap();
                headerVolley.put("Content-Type", "application/json; charset=UTF-8");
                headerVolley.put("authorization", buildShortToken());
                return headerVolley;
            }
        };

        // All requests go through the one queue returned by OneCricketVolley for this application.
        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(teamsMapRequest);
    }

    /**
     * Fetches one team from base/teamsLocal/K/en.json. Missing fields are stored as "NA" or
     * "0-#486680" rather than skipped, so a reply with no "n" still caches "NA" as the name.
     */
    private void loadTeam(HashSet set, String next, VolleyCallback callback) {
        // A null or empty key is neither fetched nor removed, so the set can never become empty
        // and onSuccess will not fire for that batch.
        if (next == null || next.isEmpty()) return;
        JsonObjectRequest teamMapRequest = new JsonObjectRequest(
                getBaseUrl() + "/" + "teamsLocal" + "/" + next + "/en.json", null, response -> {
            Log.error("map data response ", "teams " + next);
            if (response != null) {
                try {
                    SharedPreferences preferences = getTeamsPrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    String n = response.has("n") ? response.getString("n").replace("\"", "") : "NA";
                    String short_n = response.has("sn") ? response.getString("sn").replace("\"", "") : "NA";
                    String cc = response.has("cc") ? response.getString("cc").replace("\"", "") : "0-#486680";
                    String uc = response.has("uc") ? response.getString("uc").replace("\"", "") : "0-#486680";
                    String dc = response.has("dc") ? response.getString("dc").replace("\"", "") : "0-#486680";
                    editor.putString(next + "_name", n);
                    editor.putString(next + "_short", short_n);
                    editor.putString(next + "_colour", cc);
                    editor.putString(next + "_upcolor", uc);
                    editor.putString(next + "_downcolor", dc);
                    // commit writes synchronously, before the key is removed and the callback
                    // decides whether to fire.
                    editor.commit();
                } catch (Exception e) {
                    Log.error("teamsException", e.getMessage() + "");
                    e.printStackTrace();
                }
            }
            set.remove(next);
            if (set.isEmpty()) {
                callback.onSuccess(set);
            }
        }, error -> {
            Log.error("teamsMap2", "Error " + next + "  " + error.getMessage());
            // The key is not removed here, so after any failure onSuccess cannot follow. onError
            // fires once for each failed key.
            callback.onError(error);
        });
        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(teamMapRequest);
    }

    /**
     * valueOf only changes the per-key fallback: true loads the sn file into K_short, and false
     * loads en into K_name. The bulk step always stores both names when present.
     */
    public void downloadSeries(HashSet set, boolean valueOf, VolleyCallback callback) {
        Log.error("downloading map", "series " + set.size());
        JsonArrayRequest seriesMapRequest = new JsonArrayRequest(
                getGlobalBaseUrl() + seriesPath + seriesLastUpdate(),
                response -> onSeriesListResponse(set, callback, valueOf, response),
                error -> onSeriesError(set, callback, valueOf, error)) {
            @Override
            public Map getHeaders() {
                Map headerVolley = new HashMap();
                headerVolley.put("Content-Type", "application/json; charset=UTF-8");
                headerVolley.put("authorization", buildShortToken());
                return headerVolley;
            }
        };

        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(seriesMapRequest);
    }

    /**
     * When the bulk list fails, every requested series key is fetched individually, using the same
     * valueOf choice.
     */
    private void onSeriesError(HashSet set, VolleyCallback callback, boolean valueOf, VolleyError error) {
        Log.error("CheckSeries1", "Error " + error.getMessage());
        Set<String> contextSet = set;
        for (String context : contextSet) {
            loadSeries(set, context, callback, valueOf);
        }
    }

    /**
     * A null reply writes nothing and never reaches the callback.
     */
    private void onSeriesListResponse(HashSet set, VolleyCallback callback, boolean valueOf, JSONArray response) {
        if (response != null) {
            Log.error("map response ", "series " + response.length());
            JSONObject jsonObject;
            String key = "";
            SharedPreferences preferences = getSeriesPrefs();
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < response.length(); i++) {
                try {
                    jsonObject = (JSONObject) response.get(i);
                    key = jsonObject.getString("f_key").replace("\"", "");
                    String fullName = jsonObject.getString("n").replace("\"", "");
                    String shortName = "";
                    // sn is optional here, unlike in the teams reply. An entry without it still
                    // stores its name and tour and leaves the set.
                    if (jsonObject.has("sn") && jsonObject.get("sn") != null) {
                        shortName = jsonObject.getString("sn").replace("\"", "");
                    }
                    // tour is required. If it is missing or not numeric, getInt throws and the
                    // entry stays in the set for a single fetch.
                    String tour = String.valueOf(jsonObject.getInt("tour"));
                    if (!fullName.isEmpty() && !fullName.equalsIgnoreCase("null")) {
                        editor.putString(key + "_name", fullName);
                    }
                    if (!shortName.isEmpty() && !shortName.equalsIgnoreCase("null")) {
                        editor.putString(key + "_short", shortName);
                    }
                    if (!tour.isEmpty()) {
                        editor.putString(key + "_tour", tour);
                    }

                    set.remove(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (response.length() > 1)
                editor.putLong(timestampKey, System.currentTimeMillis() / 1000);
            editor.commit();
            if (!set.isEmpty()) {
                Set<String> contextSet = set;
                for (String context : contextSet) {
                    loadSeries(set, context, callback, valueOf);
                }

            } else {
                callback.onSuccess(set);
            }

        }
    }

    /**
     * Builds base/seriesLocal/K/sn.json or en.json from valueOf. The raw body has its double
     * quotes stripped before storing; for example, "\"Cup\"" is stored as Cup.
     */
    private void loadSeries(HashSet set, String context, VolleyCallback callback, boolean valueOf) {
        Log.error("seriesMAp2 enter ", context + "");
        String ext = valueOf ? "sn" : "en";
        String url = getBaseUrl() + "/" + "seriesLocal" + "/" + context + "/" + ext + ".json";
        Log.error("seriesDataToload1", set + "");
        StringRequest seriesMapRequest = new StringRequest(
                url, response -> {
            Log.error("map data response ", "series " + context + " : " + response);
            // A body containing "null" anywhere is not stored, but the key is still removed below,
            // so the batch can still finish.
            if (response != null && !response.contains("null")) {
                SharedPreferences preferences = getSeriesPrefs();
                SharedPreferences.Editor editor = preferences.edit();
                if (valueOf) {
                    editor.putString(context + "_short", response.replace("\"", ""));
                } else {
                    editor.putString(context + "_name", response.replace("\"", ""));
                }
                editor.commit();
            }
            set.remove(context);
            Log.error("seriesDataToload2", set + "");
            if (set.isEmpty()) {
                callback.onSuccess(set);
            }
        }, error -> {
            Log.error("seriesMap2", "Error " + error.getMessage());
            // Unlike the other single fetches, a failure removes the key. The final callback
            // therefore depends on which request completes last: onError if it failed, onSuccess
            // if it succeeded.
            set.remove(context);
            Log.error("seriesDataToload2", set + "");
            if (set.isEmpty()) {
                callback.onError(error);
            }
        });

        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(seriesMapRequest);
    }

    /**
     * Players are stored as key to name with no suffix. A reply entry missing f_key or n is
     * skipped and stays in the set for a single fetch.
     */
    public void downloadPlayers(HashSet set, VolleyCallback callback) {
        Log.error("playersMap", "Called " + set);
        JsonArrayRequest playersMapRequest = new JsonArrayRequest(
                getGlobalBaseUrl() + playersPath + playersLastUpdate(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    Log.error("map response ", "players " + response.length());
                    JSONObject jsonObject;
                    String key = "";
                    SharedPreferences preferences = getPlayerPrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            jsonObject = (JSONObject) response.get(i);
                            key = jsonObject.getString("f_key").replace("\"", "");
                            String name = jsonObject.getString("n").replace("\"", "");

                            if (!name.isEmpty() && !name.equalsIgnoreCase("null")) {
                                editor.putString(key, name);
                            }

                            set.remove(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same rule as teams: the sync point only moves when the reply holds more than
                    // one entry.
                    if (response.length() > 1)
                        editor.putLong(timestampKey, System.currentTimeMillis() / 1000);
                    editor.commit();
                    if (!set.isEmpty()) {
                        Set<String> leftSet = set;
                        for (String next : leftSet) {
                            loadPlayer(set, next, callback);
                        }

                    } else {
                        callback.onSuccess(set);
                    }

                }
            }
        }, error -> onPlayersError(set, callback, error)) {
            @Override
            public Map getHeaders() {
                Map headerVolley = new HashMap();
                headerVolley.put("Content-Type", "application/json; charset=UTF-8");
                headerVolley.put("authorization", buildShortToken());
                return headerVolley;
            }
        };

        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(playersMapRequest);
    }

    /**
     * When the bulk list fails, every requested player key is fetched individually.
     */
    private void onPlayersError(HashSet set, VolleyCallback callback, VolleyError error) {
        Log.error("playersMap", "Error " + error.getMessage());
        Set<String> leftSet = set;
        for (String next : leftSet) {
            loadPlayer(set, next, callback);
        }
    }

    /**
     * Uses the path segment "players", while the other types use a *Local segment. A failure calls
     * onError without removing the key, so onSuccess cannot follow for that batch.
     */
    private void loadPlayer(HashSet set, String next, VolleyCallback callback) {
        StringRequest playerMapRequest = new StringRequest(
                getBaseUrl() + "/" + "players" + "/" + next + "/en.json", response -> {
            Log.error("map data response ", "player " + next);
            // A body containing "null" is not cached, but the key is still removed so the batch
            // can complete.
            if (response != null && !response.contains("null")) {
                SharedPreferences preferences = getPlayerPrefs();
                SharedPreferences.Editor editor = preferences.edit();
                String name = response.replace("\"", "");
                editor.putString(next, name);
                editor.commit();
            }
            set.remove(next);
            if (set.isEmpty()) {
                callback.onSuccess(set);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.error("playerMap", "Error " + error.getMessage());
                callback.onError(error);
            }
        });
        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(playerMapRequest);
    }

    /**
     * Same two-step flow as downloadPlayers, writing to the umpire file.
     */
    public void downloadUmpires(HashSet set, VolleyCallback callback) {
        Log.error("umpiresMap", "Response");
        JsonArrayRequest umpiresMapRequest = new JsonArrayRequest(
                getGlobalBaseUrl() + umpiresPath + umpiresLastUpdate(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    Log.error("map response ", "umpires " + response.length());
                    JSONObject jsonObject;
                    String key = "";
                    SharedPreferences preferences = getUmpirePrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            jsonObject = (JSONObject) response.get(i);
                            key = jsonObject.getString("f_key").replace("\"", "");
                            String name = jsonObject.getString("n").replace("\"", "");
                            if (!name.isEmpty() && !name.equalsIgnoreCase("null")) {
                                editor.putString(key, name);
                            }
                            set.remove(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.length() > 1)
                        editor.putLong(timestampKey, System.currentTimeMillis() / 1000);
                    editor.commit();
                    if (!set.isEmpty()) {
                        Set<String> leftSet = set;
                        for (String next : leftSet) {
                            loadUmpire(set, next, callback);
                        }

                    } else {
                        callback.onSuccess(set);
                    }

                }
            }
        }, error -> onUmpiresError(set, callback, error)) {
            @Override
            public Map getHeaders() {
                Map headerVolley = new HashMap();
                headerVolley.put("Content-Type", "application/json; charset=UTF-8");
                headerVolley.put("authorization", buildShortToken());
                return headerVolley;
            }
        };

        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(umpiresMapRequest);
    }

    /**
     * When the bulk list fails, every requested umpire key is fetched individually.
     */
    private void onUmpiresError(HashSet set, VolleyCallback callback, VolleyError error) {
        Log.error("umpiresMap", "Error " + error.getMessage());
        Set<String> leftSet = set;
        for (String next : leftSet) {
            loadUmpire(set, next, callback);
        }

    }

    /**
     * Fetches base/umpLocal/K/en.json. A failure calls onError and leaves the key in the set.
     */
    private void loadUmpire(HashSet set, String next, VolleyCallback callback) {
        StringRequest umpireMapRequest = new StringRequest(
                getBaseUrl() + "/" + "umpLocal" + "/" + next + "/en.json", response -> {
            Log.error("map data response ", "umpire " + next);
            if (response != null && !response.contains("null")) {
                SharedPreferences preferences = getUmpirePrefs();
                SharedPreferences.Editor editor = preferences.edit();
                String name = response.replace("\"", "");
                editor.putString(next, name);
                editor.commit();
            }
            set.remove(next);
            if (set.isEmpty()) {
                callback.onSuccess(set);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.error("umpireMap2", "Error " + error.getMessage());
                callback.onError(error);
            }
        });
        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(umpireMapRequest);
    }

    /**
     * Same two-step flow as downloadPlayers, writing to the venue file.
     */
    public void downloadVenues(HashSet set, VolleyCallback callback) {
        JsonArrayRequest venuesMapRequest = new JsonArrayRequest(
                getGlobalBaseUrl() + venuesPath + venuesLastUpdate(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null) {
                    Log.error("map response ", "venues " + response.length());
                    JSONObject jsonObject;
                    String key = "";
                    SharedPreferences preferences = getVenuePrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            jsonObject = (JSONObject) response.get(i);
                            key = jsonObject.getString("f_key").replace("\"", "");
                            String name = jsonObject.getString("n").replace("\"", "");
                            if (!name.isEmpty() && !name.equalsIgnoreCase("null")) {
                                editor.putString(key, name);
                            }
                            set.remove(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.length() > 1)
                        editor.putLong(timestampKey, System.currentTimeMillis() / 1000);
                    editor.commit();
                    if (!set.isEmpty()) {
                        Set<String> leftSet = set;
                        for (String next : leftSet) {
                            loadVenue(set, next, callback);
                        }

                    } else {
                        callback.onSuccess(set);
                    }

                }
            }
        }, error -> onVenuesError(set, callback, error)) {
            @Override
            public Map getHeaders() {
                Map headerVolley = new HashMap();
                headerVolley.put("Content-Type", "application/json; charset=UTF-8");
                headerVolley.put("authorization", buildShortToken());
                return headerVolley;
            }
        };

        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(venuesMapRequest);
    }

    /**
     * When the bulk list fails, every requested venue key is fetched individually.
     */
    private void onVenuesError(HashSet set, VolleyCallback callback, VolleyError error) {
        Log.error("venuesMap", "Error " + error.getMessage());
        Set<String> leftSet = set;
        for (String next : leftSet) {
            loadVenue(set, next, callback);
        }
    }

    /**
     * Fetches base/venueLocal/K/en.json. The reply is handled by onVenueResponse, and a failure
     * calls onError without removing the key.
     */
    private void loadVenue(HashSet set, String next, VolleyCallback callback) {
        StringRequest venueMapRequest = new StringRequest(
                getBaseUrl() + "/" + "venueLocal" + "/" + next + "/en.json", response -> onVenueResponse(next, set, callback, response), error -> {
            Log.error("venuesMap2", "Error " + error.getMessage());
            callback.onError(error);
        });
        OneCricketVolley.
                Companion.
                getInstance(MyApplication.this)
                .
                        getRequestQueue().
                        add(venueMapRequest);
    }

    /**
     * Strips double quotes and caches the name unless the body contains "null". The key is removed
     * either way, and onSuccess fires once the set is empty.
     */
    private void onVenueResponse(String next, HashSet set, VolleyCallback callback, String response) {
        Log.error("map data response ", "venue " + next);
        if (response != null && !response.contains("null")) {
            SharedPreferences preferences = getVenuePrefs();
            SharedPreferences.Editor editor = preferences.edit();
            String name = response.replace("\"", "");
            editor.putString(next, name);
            editor.commit();
        }
        set.remove(next);
        if (set.isEmpty()) {
            callback.onSuccess(set);
        }
    }

    /**
     * The argument is looked up as a venue key. The result is "" for null or empty, and "NA" when
     * not cached.
     */
    public String getVenueName(String matchId) {
        if (matchId != null && !matchId.isEmpty()) {
            if (getVenuePrefs().contains(matchId)) {
                return getVenuePrefs().getString(matchId, "NA");
            } else return "NA";
        } else return "";
    }

    public String getUmpireName(String umpKey) {
        if (umpKey == null || umpKey.isEmpty()) {
            return "";
        }
        if (getUmpirePrefs().contains(umpKey)) {
            return getUmpirePrefs().getString(umpKey, "NA");
        } else
            return "NA";
    }

    /**
     * The tour is stored as the string form of the integer from the bulk reply. The result is "NA"
     * when absent and "" for a null or empty key.
     */
    public String getSeriesTour(String seriesKey) {
        if (seriesKey == null || seriesKey.isEmpty()) {
            return "";
        }
        if (getSeriesPrefs().contains(seriesKey + "_tour")) {
            return getSeriesPrefs().getString(seriesKey + "_tour", "NA").replace("\"", "");
        } else
            return "NA";
    }

    /**
     * Returns K_short without stripping quotes, unlike getSeriesName.
     */
    public String getSeriesShortName(String matchKey) {
        if (matchKey == null || matchKey.isEmpty()) {
            return "";
        }
        if (getSeriesPrefs().contains(matchKey + "_short")) {
            return getSeriesPrefs().getString(matchKey + "_short", "NA");
        } else
            return "NA";
    }

    /**
     * Compares the name against every value in series2, whatever the key's suffix, and returns the
     * part of the first matching key before the first underscore; for example, "abc_name" gives
     * "abc". The result is "NA" when nothing matches.
     */
    public String getSeriesIdForName(String seriesKey) {
        if (seriesKey == null || seriesKey.isEmpty()) return "";
        Map<String, ?> allSeries = getSeriesPrefs().getAll();
        for (Map.Entry<String, ?> series : allSeries.entrySet()) {
            if (seriesKey.equals(series.getValue())) {
                return series.getKey().split("_")[0];
            }
        }
        return "NA";
    }

    /**
     * Stores each value under K_enddate in one apply. A null value in the map fails on unboxing
     * before anything is written.
     */
    public void saveSeriesEndDates(Map<String, Long> endDates) {
        SharedPreferences preferences = getSeriesPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Long> date : endDates.entrySet()) {
            editor.putLong(date.getKey() + "_enddate", date.getValue());
        }
        editor.apply();
    }

    public long getSeriesEndDate(String matchKey, long defaultValue) {
        // The key is used as given, with no null or empty check, so a null key reads
        // "null_enddate".
        return getSeriesPrefs().getLong(matchKey + "_enddate", defaultValue);
    }

    /**
     * The stored value is a two-character flag string, upper-cased before use. The first character
     * is this check, so "tf" gives true here.
     */
    public boolean isGamezopBannerVisible() {
        String visibility = getExtrasPrefs().getString("gamezopVisibility", "FF").toUpperCase();
        return !visibility.isEmpty() && visibility.charAt(0) == 'T';
    }

    public boolean isGamezopInterstitialVisible() {
        String visibility = getExtrasPrefs().getString("gamezopVisibility", "FF").toUpperCase();
        // The length check guards charAt(1). A one-character value such as "T" makes the banner
        // visible and this check false.
        return !visibility.isEmpty() && visibility.length() > 1 && visibility.charAt(1) == 'T';
    }

    /**
     * Stored by saveAdConfig, with 45 as the default on both sides.
     */
    public int getInlineAdIntervalSeconds() {
        return getExtrasPrefs().getInt("inline_manual_refresh_time", 45);
    }

    /**
     * Malformed JSON writes nothing. A parsed config overwrites all five values, using a default
     * for each missing field; for example, a missing interstitialIntervalTime becomes 60 and
     * replaces whatever was stored before.
     */
    public void saveAdConfig(String response) {
        try {
            SharedPreferences prefs = getExtrasPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            JSONObject config = new JSONObject(response);
            editor.putInt("inline_manual_refresh_time", config.optInt("inline_manual_refresh_time",
                    45));
            editor.putLong("bannerRefreshTime", config.optLong("bannerRefreshTime", 30));
            editor.putLong("bannerMinimumRefreshInterval", config.optLong("bannerMinimumRefreshInterval", 30));
            editor.putLong("bannerShowTimeAfterLoading", config.optLong("bannerShowTimeAfterLoading", 10));
            editor.putLong("interstitialIntervalTime", config.optLong("interstitialIntervalTime", 60));
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * On success every CDN field is rewritten, with "" for any missing field. On a JSON error all
     * six are blanked, which turns off the CDN image form for processes that have not cached the
     * old values.
     */
    public void saveCdnConfig(String response) {
        try {
            SharedPreferences preferences = getExtrasPrefs();
            SharedPreferences.Editor editor = preferences.edit();
            JSONObject config = new JSONObject(response);
            editor.putString("cdn_base_url", config.optString("base_url", ""));
            editor.putString("players_low_tf", config.optString("players_low_tf", ""));
            editor.putString("players_default_tf", config.optString("players_default_tf", ""));
            editor.putString("teams_default_tf", config.optString("teams_default_tf", ""));
            editor.putString("cdn_teams_bucket", config.optString("teams_bucket", ""));
            editor.putString("cdn_players_bucket", config.optString("players_bucket", ""));
            editor.apply();
        } catch (JSONException e) {
            SharedPreferences preferences = getExtrasPrefs();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cdn_base_url", "");
            editor.putString("players_low_tf","");
            editor.putString("players_default_tf","");
            editor.putString("teams_default_tf","");
            editor.putString("cdn_teams_bucket","");
            editor.putString("cdn_players_bucket","");
            editor.apply();
            e.printStackTrace();
        }

    }

    public int getBannerRefreshTime() {
        // Stored as a long and narrowed to int here, matching getBannerMinimumRefreshInterval
        // below.
        return (int) getExtrasPrefs().getLong("bannerRefreshTime", 30);
    }

    public int getBannerMinimumRefreshInterval() {
        return (int) getExtrasPrefs().getLong("bannerMinimumRefreshInterval", 30);
    }

    /**
     * The token carries only an exp claim set 200,000 ms, that is 200 s, ahead, and is signed
     * HS256 with the long secret's bytes. A new key and token are built on every call.
     */
    public String buildLongToken() {
        long millis = System.currentTimeMillis();
        SecretKey key = Keys.hmacShaKeyFor(longTokenSecret.getBytes());
        JwtBuilder builder = Jwts.builder()
                .signWith(key, SignatureAlgorithm.HS256);
        builder.setExpiration(new Date(millis + 200000));
        return builder.compact();
    }

    /**
     * Same as buildLongToken, with the short secret and a 100 s expiry. Every bulk mapping request
     * sends it as its authorization header.
     */
    public String buildShortToken() {
        long millis = System.currentTimeMillis();
        SecretKey key = Keys.hmacShaKeyFor(shortTokenSecret.getBytes());
        JwtBuilder builder = Jwts.builder()
                .signWith(key, SignatureAlgorithm.HS256);
        builder.setExpiration(new Date(millis + 100000));
        return builder.compact();
    }

    public void setAdLoadAttempts(int attemptCount) {
        // Writes the same public field, retryCount, that callers can also set directly.
        retryCount = attemptCount;
    }

    public int getAdLoadAttempts() {
        return retryCount;
    }

    /**
     * MobileAds start state for the process: 0 not started, 1 started, 2 finished.
     */
    public int getCounter() {
        return counter;
    }

    /**
     * Takes any int; getCounter documents the meaning of 0, 1 and 2.
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * A stored id is used at once with no network call. Otherwise the Firebase Installations id is
     * requested asynchronously and saved on success. A failure leaves "" and stores nothing, so
     * the next process tries again.
     */
    public void initAdUid() {
        String adUid = getExtrasPrefs().getString("adUid", "");
        if (!adUid.isEmpty()) {
            this.adUid = getExtrasPrefs().getString("adUid", "");
            return;
        }
        FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        this.adUid = task.getResult();
                        getExtrasPrefs().edit().putString("adUid", this.adUid).apply();
                    } else {
                        this.adUid = "";
                        Log.error("Installations", "Unable to get Installation ID");
                    }
                });
    }

    public int getCurrentTheme() {
        // Defaults to 0. buildAnalyticsParams reports only the value 1 as the alternate theme.
        return getExtrasPrefs().getInt("currentTheme", 0);
    }

    /**
     * Each key K is stored as boolean K_app_review_sheet; for example, {"home": true} stores
     * home_app_review_sheet = true. A non-boolean value throws before apply, so none of that
     * object's pending writes are kept.
     */
    private void saveAppReviewSheet(JSONObject object) {
        try {
            Iterator<String> keys = object.keys();
            SharedPreferences preferences = getExtrasPrefs();
            SharedPreferences.Editor editor = preferences.edit();
            while (keys.hasNext()) {
                String key = keys.next();
                editor.putBoolean(key + "_app_review_sheet", object.getBoolean(key));
            }
            editor.apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * A null or empty config is ignored. A config without appReviewSheetEnabled throws and is
     * dropped silently.
     */
    public void saveAppReviewConfig(String appConfig) {
        try {
            if (!StaticHelper.isNullOrEmpty(appConfig)) {
                JSONObject object = new JSONObject(appConfig);
                saveAppReviewSheet(object.getJSONObject("appReviewSheetEnabled"));
            }

        } catch (JSONException ignored) {

        }
    }

    /**
     * All five fields t, s, p, u and v must be present integers. Any failure writes nothing, so
     * mappingVersionSet stays false and the next resetStaleMappings call tries to save again.
     */
    private void saveMappingVersions(String mappingVersions) {
        try {
            SharedPreferences prefs = getExtrasPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            JSONObject versions = new JSONObject(mappingVersions);
            editor.putInt("teams_version", versions.getInt("t"));
            editor.putInt("series_version", versions.getInt("s"));
            editor.putInt("players_version", versions.getInt("p"));
            editor.putInt("umpires_version", versions.getInt("u"));
            editor.putInt("venues_version", versions.getInt("v"));
            editor.putBoolean("mappingVersionSet", true);
            editor.apply();
            Log.error("all mapping versions", "saved");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Clears a cached mapping whenever the server reports a newer version of it
    public void resetStaleMappings(String mappingVersions) {
        try {
            if (mappingVersions != null && !mappingVersions.isEmpty()) {
                // The first call after install only records the versions, without clearing
                // anything, so the caches are kept until a later, higher version arrives.
                if (!getExtrasPrefs().getBoolean("mappingVersionSet", false)) {
                    saveMappingVersions(mappingVersions);
                    return;
                }
                SharedPreferences.Editor editor = getExtrasPrefs().edit();
                JSONObject versions = new JSONObject(mappingVersions);
                // An absent stored version counts as 1. Example: stored teams_version 3 and server
                // t = 4 clears teams2, including its timestamp, so the next downloadTeams asks
                // from defaultTimestamp, and teams_version becomes 4.
                if (getExtrasPrefs().getInt("teams_version", 1) < versions.getInt("t")) {
                    Log.error("teamsMapping", "cleared");
                    getTeamsPrefs().edit().clear().apply();
                    editor.putInt("teams_version", versions.getInt("t"));
                }
                if (getExtrasPrefs().getInt("series_version", 1) < versions.getInt("s")) {
                    Log.error("seriesMapping", "cleared");
                    getSeriesPrefs().edit().clear().apply();
                    editor.putInt("series_version", versions.getInt("s"));
                }
                if (getExtrasPrefs().getInt("players_version", 1) < versions.getInt("p")) {
                    Log.error("playersMapping", "cleared");
                    getPlayerPrefs().edit().clear().apply();
                    editor.putInt("players_version", versions.getInt("p"));
                }
                if (getExtrasPrefs().getInt("umpires_version", 1) < versions.getInt("u")) {
                    Log.error("umpiresMapping", "cleared");
                    getUmpirePrefs().edit().clear().apply();
                    editor.putInt("umpires_version", versions.getInt("u"));
                }
                if (getExtrasPrefs().getInt("venues_version", 1) < versions.getInt("v")) {
                    Log.error("venuesMapping", "cleared");
                    getVenuePrefs().edit().clear().apply();
                    editor.putInt("venues_version", versions.getInt("v"));
                }
                // The version writes are batched here. If a later getInt throws, the cache clears
                // already applied stay, but their versions are not saved, so those clears happen
                // again on the next call.
                editor.apply();
            }
        } catch (Exception e) {
            Log.error("resetMapping", "Error " + e.getMessage());
        }
    }

    /**
     * Compares the installer the package manager reports against the two accepted package names. A
     * null installer, as for a package installed without a store, gives false.
     */
    public boolean isInstalledFromPlayStore() {
        if (installerPackages == null) {
            installerPackages = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        }
        PackageManager manager = getPackageManager();
        String installerPackageName = manager.getInstallerPackageName(getPackageName());
        Log.error("appInstaller", ":  " + installerPackageName);
        return installerPackageName != null && installerPackages.contains(installerPackageName);
    }

    /**
     * Records the first time this method runs under each version code and returns that time
     * afterwards. That is not necessarily when the update was installed. Any failure returns 0.
     */
    public long getAppUpdatedTime() {
        if (appVersionPrefs == null) {
            appVersionPrefs = getSharedPreferences("app_version", MODE_PRIVATE);
        }
        try {
            PackageManager manager = getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    getPackageName(), 0);
            if (!appVersionPrefs.contains("v_" + packageInfo.versionCode + "_time")) {
                long updateTime = new Date().getTime();
                appVersionPrefs.edit().putLong("v_" + packageInfo.versionCode + "_time",
                        updateTime).apply();
                return updateTime;
            }
            return appVersionPrefs.getLong("v_" + packageInfo.versionCode + "_time", 0);

        } catch (Exception e) {
            Log.error("appUpdatedTimeError", "" + e.getMessage());
            return 0;
        }
    }

    /**
     * Each key K of the JSON object is stored as K_base_url; for example, {"news": "N"} sets
     * news_base_url, which getNewsBaseUrl reads if it has not cached a value yet. A non-string
     * value throws and drops the whole batch.
     */
    public void saveBaseUrls(String baseUrls) {
        try {
            if (!StaticHelper.isNullOrEmpty(baseUrls)) {
                JSONObject urls = new JSONObject(baseUrls);
                Iterator<String> urlKey = urls.keys();
                SharedPreferences.Editor editor = getExtrasPrefs().edit();
                while (urlKey.hasNext()) {
                    String url = urlKey.next();
                    editor.putString(url + "_base_url", urls.getString(url));
                }
                editor.apply();
            }
        } catch (JSONException ignored) {}
    }

    // Encoded values provided by the native library

    // Names the screens call for the members above.

    public void fetchTeams(HashSet set, VolleyCallback callback) {
        // Alias for downloadTeams with the same set and callback rules.
        downloadTeams(set, callback);
    }

    public void fetchSeries(HashSet set, boolean valueOf, VolleyCallback callback) {
        // Alias for downloadSeries; valueOf chooses sn or en for the per-key fallback.
        downloadSeries(set, valueOf, callback);
    }

    public void fetchPlayers(HashSet set, VolleyCallback callback) {
        // Alias for downloadPlayers.
        downloadPlayers(set, callback);
    }

    public void fetchPlayerNames(HashSet set, VolleyCallback callback) {
        // Runs exactly the same download as fetchPlayers.
        downloadPlayers(set, callback);
    }

    public void fetchVenues(HashSet set, VolleyCallback callback) {
        // Alias for downloadVenues.
        downloadVenues(set, callback);
    }

    public void fetchVenueNames(HashSet set, VolleyCallback callback) {
        // Runs exactly the same download as fetchVenues.
        downloadVenues(set, callback);
    }

    public native String w();

    public native String s();

    public native String u();

    public native String v();

    public native String t();

    public native String r();

    public native String h();

    public native String k();

    public native String i();

    public native String bTeams();

    public native String b();

    public native String a();

    public native String c();

    public native String d();

    public native String e();

    public native String f();

    public native String g();
}
