/*
 * Shows one match: the launching Intent's extras are copied into static fields that the fragments
 * and the adapter read, then the header, tabs and ViewPager2 pages are built. The match status
 * string picks the data path: "0" gets a countdown and a pre-live page, "2" a single live fetch,
 * and any other value a repeating poll. onResume starts this work and onPause or onStop cancel it.
 * Match info comes from a GET, and when that fails a POST by match id is sent instead; each result
 * goes to whichever cached page fragments exist. The activity also keeps a notification bell, an
 * interstitial load and show cycle tied to back navigation, a timed quiz launch, and a one-time
 * "Pin Score" balloon.
 */
package one.cricket.app.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import one.cricket.app.APIPollingClient;
import one.cricket.app.FloatingScoreService;
import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InterstitialAdFullScreenContentCallback;
import one.cricket.app.ads.InterstitialAdLoader;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.messaging.MatchesNotificationManager;
import one.cricket.app.messaging.util.MatchNotificationUtil;
import one.cricket.app.series.PointsTableFragment;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most match state is held in static fields so the adapter and fragments can read it without an
 * activity reference; every onCreate overwrites them, so the most recently created instance wins.
 */
public class NewLiveMatchActivity extends BaseActivity implements LiveMatchFragment3.LiveScreenScrollListener {
    // Encoded API paths supplied by the native library
    public native String b();
    public native String c();
    public native String d();
    static {
        System.loadLibrary("native-lib");
    }
    public static String seriesKey;
    /**
     * Both values are read from the extras preferences in onCreate. A themeSetting of 0 means
     * currentTheme is replaced by the system theme. A currentTheme of 0 selects the White theme
     * and makes applyHeaderGradient return early; 1 selects AppTheme_NoActionBar.
     */
    static int currentTheme;
    static int themeSetting;
    /**
     * Appended to the poll and GET paths and passed as the match id to the notification helpers;
     * the empty string and the text "null" both hide the bell.
     */
    public static String matchKey = "";
    /**
     * Read only by the POST fallback, which treats null or empty as "no id" and shows error states
     * instead of sending a request.
     */
    public static String matchId = "";
    public static FloatingActionButton pinFab;
    /**
     * Created in onCreate with the "polling_sv3" preference as its interval argument, default
     * 3000.
     */
    private APIPollingClient pollingClient;
    /**
     * Makes sure only one of the GET or POST match-info requests is queued at a time; every
     * success and error handler clears it.
     */
    private boolean isRequestInFlight = false;
    /**
     * The three final path suffixes are set once in the constructor, which is why the native
     * library has to be available before any instance is built.
     */
    private final String postPath;
    private final String getPath;
    private final String pollPath;
    private MyApplication app;
    /**
     * Compared against "0", "1" and "2". A missing extra leaves it empty, and an empty value takes
     * every else branch: the live page, the initial page 1 and polling.
     */
    public static String matchStatus;
    public static int matchType;
    public static int formatTypeId;
    public static String matchDay;
    public static String seriesName;
    public static String seriesType;
    public static String matchTitle;
    public static String team1FullName;
    public static String team2FullName;
    public static String team1ShortName;
    public static String team2ShortName;
    /**
     * updateCountdown parses this as "yyyy-MM-dd HH:mm:ss". The bell code reads it as epoch
     * milliseconds only when it is numeric and otherwise falls back to the current time.
     */
    public static String matchTime;
    TextView titleView;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread; onPause clears it.
     */
    private final Handler pollHandler = new Handler();
    private final Handler pauseHandler = new Handler();
    /**
     * The Timer thread posts this every second, so updateCountdown touches views only on the main
     * thread.
     */
    private final Runnable tickRunnable = this::updateCountdown;
    /**
     * A new Timer is created on each onResume. It is cancelled in onPause, in onStop, and when the
     * countdown ends or fails.
     */
    Timer countdownTimer;
    public static String sourceFeed = "";
    LinearLayout headerLayout;
    AppBarLayout appBar;
    ConstraintLayout pinnedLayout;
    /**
     * The "h" value of the latest live payload. When it is "1" and liveRequested is false,
     * trackPageView fetches match info again for pages 0 and 1.
     */
    public static String headerStatus = "";
    /**
     * Set when a GET is sent while headerStatus is "1", so that state causes only one extra fetch;
     * nothing in the class resets it.
     */
    private boolean liveRequested = false;
    TextView teamOneText;
    TextView teamTwoText;
    TextView headerSubtitle;
    TextView headerTitle;
    /**
     * Hex strings taken from the app's up and down colors. Color.parseColor reads them in the
     * header gradient and shader, and it throws on a null or malformed value.
     */
    public static String primaryColor;
    public static String secondaryColor;
    /**
     * Shared as public statics; onCreate resets the first four placeholders to dash strings such
     * as "---" and "- / -".
     */
    public static String placeholderScore1 = "";
    public static String placeholderScore2 = "";
    public static String placeholderScore3 = "";
    public static String emptyValue1 = "";
    /**
     * Holds the most recent match-info response from either request path. Null means no info has
     * loaded yet, and trackPageView then fetches again for pages 0 and 1.
     */
    private JSONObject lastMatchJson;


    public static String placeholderScore4 = "";
    public static String emptyValue2 = "";
    /**
     * Holds the latest live payload; fetchMatchDetails sends no request while this is set.
     */
    private JSONObject liveJson;
    public static String tossWinnerKey = "";
    public static int tossDecision = 0;
    FirebaseAnalytics analytics;
    /**
     * Typed as Object because the loader can hand back either of two interstitial classes, and
     * showInterstitialAd picks one by instanceof. Null means nothing is ready to show.
     */
    private Object interstitialAd;
    private InterstitialAdLoader interstitialLoader;
    /**
     * True while the pin tutorial is pending or showing, which stops populateHeader from starting
     * it twice. It is cleared when the balloon is dismissed, when the position check fails, and by
     * the spotlight listener.
     */
    private boolean tutorialShown = false;
    /**
     * Set when this launch came from an unsubscribe notification action; while it is true,
     * updateBellState shows neither the reminder prompt nor the call-to-action.
     */
    private boolean notificationUnsubscribed = false;
    TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Read only in onAppBarOffsetChanged; any negative value turns off the collapse animation even
     * for live matches.
     */
    public static int liveMatchFlag = 0;
    private ViewPagerAdapter pagerAdapter;
    public static String battingTeamKey = "";
    public static String bowlingTeamKey = "";
    public View contentView;
    /**
     * Makes startPolling idempotent; stopPolling clears it so the next onResume can start polling
     * again.
     */
    private boolean pollingStarted = false;
    private boolean bannerLoaded = false;
    /**
     * True from onStop until the next onResume; loadInterstitial refuses to start a load while it
     * is set.
     */
    private boolean isStopped = false;
    private boolean interstitialShown = false;
    /**
     * Checked both before an ad load starts and before an ad is shown on back press.
     */
    private boolean canShowInterstitial = true;
    /**
     * Set when a load starts. Cleared on success, on failure, or when loadInterstitial finds the
     * activity stopped. Blocks overlapping loads.
     */
    private boolean isInterstitialLoading = false;
    /**
     * Wall-clock milliseconds at which the quiz was opened. Zero means no timing is pending;
     * sendQuizTimeEvent sets it back to 0 after logging.
     */
    private long quizStartTime = 0;

    /**
     * Registered in a field initializer so it exists before the activity reaches CREATED, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> quizLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onQuizResult
    );

    /**
     * Each native result is passed through StaticHelper.decode, read as UTF-8, and stripped of
     * newlines so it can be appended directly to a base URL. The three results become the POST,
     * GET and poll path suffixes.
     */
    public NewLiveMatchActivity() {
        Charset charset = StandardCharsets.UTF_8;
        postPath = new String(StaticHelper.decode(b()), charset).replaceAll("\n", "");

        getPath = new String(StaticHelper.decode(c()), charset).replaceAll("\n", "");

        pollPath = new String(StaticHelper.decode(d()), charset).replaceAll("\n", "");
    }


    /**
     * Forwards a player highlight to the scorecard page. It does nothing when that page or either
     * key is null, and any exception from the fragment is swallowed so the caller continues.
     */
    public void updateScoreCard(String playerKey,int currentPlayerIndex,String teamNum){
        try {
            if(pagerAdapter.scoreCardFragment !=null){
                if(playerKey!=null&&teamNum!=null)
                    pagerAdapter.scoreCardFragment.setHighlight(playerKey,currentPlayerIndex,teamNum);
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Called from the page-change callback and from onResume. Pages 0 and 1 both show match info,
     * so either one requests it when none has loaded, or when the live header says "1" and no
     * fetch has been made at that status; a screen_view event then names the page. Positions
     * outside 0 to 3 keep the default name.
     */
    public void trackPageView(int position){
        String fragment = "MatchInfoFragment";
        switch (position){
            case 0:
                fragment = "MatchInfoFragment";
                if(lastMatchJson == null || (headerStatus.equals("1") && !liveRequested)) {
                    fetchLiveScore();
                }
                break;
            case 1:
                fragment = "LiveMatchFragment";
                if(lastMatchJson == null || (headerStatus.equals("1") && !liveRequested)) {
                    fetchLiveScore();
                }
                break;
            case 2:
                fragment = "ScoreCardFragment";
                break;
            case 3:
                fragment = "PointsTableFragment";
                break;

        }
        Bundle bundle = new Bundle();
        bundle.putString("liveActivityFragment",fragment);
        analytics.logEvent("screen_view", bundle);
    }
    /**
     * Returns at once for theme 0. For status "1" or "2" the header gets a flat 50% translucent
     * black. Otherwise it gets a square-cornered gradient running from the top-left to the
     * bottom-right, from the primary color to the secondary one.
     */
    public void applyHeaderGradient(String primaryColor,String secondaryColor) {
        if(currentTheme == 0) return;
        if (matchStatus.trim().equals("1") || matchStatus.trim().equals("2")) {
            findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            int colors[] = new int[]{Color.parseColor(primaryColor), Color.parseColor(secondaryColor)};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setCornerRadius(0f);
            findViewById(R.id.live_header_view_0809).setBackground(gradientDrawable);
        }
    }
    /**
     * The countdown and its companion view appear only for status "0" with non-empty text. The
     * empty string, which updateCountdown sends at the end or on failure, hides both.
     */
    public void setTimerText(String text){
        if(matchStatus.equals("0") && !text.isEmpty()) {
            findViewById(R.id.countdown_time).setVisibility(View.VISIBLE);
            findViewById(R.id.countdown_booster).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.countdown_time)).setText(text);
        }else{
            findViewById(R.id.countdown_time).setVisibility(View.GONE);
            findViewById(R.id.countdown_booster).setVisibility(View.GONE);


        }
    }
    /**
     * Does nothing until onCreate has created the adapter; after that, the info page redraws its
     * toss views if it exists.
     */
    public void refreshMatchInfo(){
        if(pagerAdapter!=null){
            pagerAdapter.refreshInfoFragment();
        }
    }
    /**
     * Runs once a second on the main thread through tickRunnable. It parses matchTime, subtracts
     * the current time, and formats the difference as whole days, "1 day", "1 day & 1 hour", days
     * and hours, or HH : MM : SS when under a day. In every other case (a status other than "0",
     * an empty time, a start already passed, a parse error) it cancels the timer and clears the
     * text.
     */
    public void updateCountdown() {
        if (matchTime != null && matchStatus.equals("0") && !matchTime.isEmpty()) {
            try {
                @SuppressLint("SimpleDateFormat") DateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar matchStart = Calendar.getInstance();
                matchStart.setTime(simple.parse(matchTime));
                Calendar remaining = Calendar.getInstance();
                // remaining only holds the milliseconds left until the start, never a date. Only
                // getTimeInMillis() is read from it.
                remaining.setTimeInMillis(matchStart.getTimeInMillis() - remaining.getTimeInMillis());

                // Example: 90061000 ms left gives sec 1, min 1, hr 25 % 24 = 1 and d 1, so the "1
                // day & 1 hour" branch is taken. 3723000 ms gives d 0 and "01 : 02 : 03".
                if (remaining.getTimeInMillis() > 0) {
                    long sec = (remaining.getTimeInMillis() / 1000) % 60;
                    long min = (remaining.getTimeInMillis() / (60 * 1000)) % 60;
                    long hr = (remaining.getTimeInMillis() / (60 * 60 * 1000)) % 24;
                    long d = TimeUnit.MILLISECONDS.toDays(remaining.getTimeInMillis());
                    String value = "";
                    // Only whole days are shown here, so 2 days and 23 hours displays as "2 days".
                    if (d > 1) {
                        value = d + " "+getString(R.string.days);
                    } else if (d == 1 && hr == 0) {
                        value = "1 "+getString(R.string.day);
                    } else if (d == 1 && hr == 1) {
                        value = "1 "+getString(R.string.day)+" & " + "1 "+getString(R.string.hour);
                    } else if (d > 0) {
                        // Reached only when d is exactly 1 and hr is 2 or more; for example, 1 day
                        // and 5 hours gives "1 day & 5 hours".
                        value = d + " "+getString(R.string.day)+" & " + hr + " "+getString(R.string.hours);
                    } else {
                        // All three fields can be zero only when less than one second remains,
                        // because the outer check already requires a positive remainder.
                        if (hr > 0 || min > 0 || sec > 0) {
                            value = String.format("%02d", hr) + " : " + String.format("%02d", min) + " : " + String.format("%02d", sec);
                        } else {
                            value = "";
                        }
                    }

                    setCountdownText(value);

                } else {

                    // The start time has passed, so the ticker stops and the countdown is hidden.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    setCountdownText("");
                }
            } catch (Exception e) {

                // An unparseable matchTime lands here; the ticker is stopped instead of failing
                // again every second.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                setCountdownText("");
                e.printStackTrace();
            }
        } else {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            setCountdownText("");

        }

    }

    /**
     * Exceptions from setTimerText are ignored so a failed view update does not escape the
     * once-a-second callback.
     */
    private void setCountdownText(String value) {
        try {
            setTimerText(value);
        }catch (Exception ignored){

        }
    }

    /**
     * Copies the match name, team labels and sub text from views in the given activity into the
     * pinned header. For status "1" it then starts the pin tutorial, unless the tutorial is
     * already pending.
     */
    public void populateHeader(Activity context) {
        Shader myShader = new LinearGradient(0, 0, 0, 40, new int[]{Color.parseColor(primaryColor), Color.parseColor(secondaryColor)}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        headerTitle.setText(((AppCompatTextView) context.findViewById(R.id.match_name)).getText().toString());
        teamOneText.setText(((TextView) context.findViewById(R.id.team1)).getText().toString());
        teamTwoText.setText(((TextView) context.findViewById(R.id.team2)).getText().toString());
        headerSubtitle.setText(((TextView) context.findViewById(R.id.subText)).getText().toString());

        if (matchStatus.equals("1") && !tutorialShown) {
            showTutorial(pinFab);
        }

    }

    /**
     * Caches each page fragment in a field so the activity can call into it directly;
     * createFragment returns a cached instance when one exists. Page 1's type depends on
     * matchStatus at creation time, and every position from 3 upward gets the points table.
     */
    private static class ViewPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

        /**
         * The default of 3 pages drops the points table; onCreate raises the count to 4 only when
         * the series key is "0".
         */
        int itemCount = 3;
        MatchInfoFragment2 infoFragment;
        LiveMatchFragment3 liveFragment;
        ScoreCardFragment3 scoreCardFragment;

        public void setItemCount(int count){
            itemCount = count;
        }


        public void refreshInfoFragment() {
            if (infoFragment != null) {
                infoFragment.updateTossViews();
            }
        }
        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        PreLiveMatchFragment preLiveFragment;
        PointsTableFragment pointsFragment;

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    if(infoFragment == null)
                    infoFragment = new MatchInfoFragment2();
                    return infoFragment;

                case 1:
                    if(matchStatus.equals("0")) {
                        if(preLiveFragment == null)
                            preLiveFragment = new PreLiveMatchFragment();
                        return preLiveFragment;
                    } else {
                        if(liveFragment == null)
                        liveFragment = new LiveMatchFragment3();
                        return liveFragment;
                    }

                case 2:
                    if(scoreCardFragment == null) {
                        scoreCardFragment = new ScoreCardFragment3();
                        // Links the scorecard to whatever liveFragment holds at that moment, which
                        // is still null if page 1 has not been created yet.
                        if (!matchStatus.equals("0"))
                            scoreCardFragment.setLiveMatchFragment(liveFragment);

                    }
                    return scoreCardFragment;

                default:
                    if(pointsFragment == null)
                        pointsFragment = new PointsTableFragment(seriesName);
                    return pointsFragment;
            }
        }

        @Override
        public int getItemCount() {
            return itemCount ;
        }

    }

    /**
     * For the "notification_unsubscribed" action, reads the series feed, match key, start time and
     * end extras. It toggles the series reminder when the series is subscribed, or else the match
     * notification when one is set. Then, when a notification id is present, it cancels that
     * notification and removes its inbox heading key from two preference files. Any exception is
     * printed and ignored.
     */
    private void handleNotificationIntent(Intent intent) {
        try {
            String action = "";
            if(intent.hasExtra("action")) action = intent.getStringExtra("action");
            if (action != null && action.equals("notification_unsubscribed")) {
                notificationUnsubscribed = true;

                String endAt = "";
                if(intent.hasExtra("sed"))
                    endAt = intent.getStringExtra("sed");

                String sf = "";
                if(intent.hasExtra("sf"))
                    sf = intent.getStringExtra("sf");

                String key = "";
                if(intent.hasExtra("key"))
                    key = intent.getStringExtra("key");

                String timeValue = "";
                if(intent.hasExtra("time"))
                    timeValue = intent.getStringExtra("time");

                // Example: a "time" extra of "abc" is not numeric, so the window starts at the
                // current time.
                long from = timeValue != null && StaticHelper.isNumeric(timeValue)
                        ? Long.parseLong(timeValue)
                        : System.currentTimeMillis();

                // The end extra has to match the pattern with milliseconds and a literal Z; an
                // empty value makes the window end at the current time.
                long to = !StaticHelper.isNullOrEmpty(endAt)
                        ? StaticHelper.parseDateToMillis(endAt, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                        : System.currentTimeMillis();

                // The series check runs first, so when both a series reminder and a match
                // notification exist, only the series reminder is toggled.
                if (!StaticHelper.isNullOrEmpty(sf) && MatchesNotificationManager.INSTANCE.isSubscribed(getApp(), sf)) {
                    MatchNotificationUtil.INSTANCE.toggleSeriesReminder(
                            app,
                            findViewById(android.R.id.content),
                            sf,
                            this::onNotificationDismissed);
                } else if (!StaticHelper.isNullOrEmpty(sf) && !StaticHelper.isNullOrEmpty(key) && MatchesNotificationManager.INSTANCE.isNotificationSet(getApp(), key, sf)) {
                    MatchNotificationUtil.INSTANCE.toggleMatchNotification(
                            app,
                            findViewById(android.R.id.content),
                            key,
                            sf,
                            from,
                            to,
                            this::onNotificationAction);
                }
            }
            // An id of -1 means the extra was absent, so nothing is cancelled or removed.
            int notificationId = intent.getIntExtra("notification_id", -1);
            String headKey = intent.getStringExtra("inboxHeading");
            if (notificationId != -1) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
                SharedPreferences.Editor editor = getApp().getNotificationsPrefs().edit();
                editor.remove(headKey);
                editor.apply();
                SharedPreferences.Editor editor2 = getApp().getExtrasPrefs().edit();
                editor2.remove(headKey);
                editor2.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the bell without prompting once the series reminder toggle completes.
     */
    private Unit onNotificationDismissed(String s) {
        updateBellState(false);
        return null;
    }

    /**
     * Toggles this match's notification for a window that starts at matchTime, or at the current
     * time when matchTime is not numeric. The window ends at the value getSeriesEndDate returns
     * for the feed, with that start plus StaticHelper.toMillis(90) as its fallback argument.
     */
    private void onBellClicked(View v) {
        long from = matchTime != null && StaticHelper.isNumeric(matchTime)
                ? Long.parseLong(matchTime)
                : System.currentTimeMillis();

        String matchIdValue = matchKey != null ? matchKey : "";
        String feedId = sourceFeed != null ? sourceFeed : "";
        long to = app.getSeriesEndDate(feedId, StaticHelper.toMillis(90) + from);
        MatchNotificationUtil.INSTANCE.toggleMatchNotification(
                app,
                findViewById(android.R.id.content),
                matchIdValue,
                feedId,
                from,
                to,
                this::onPinNotificationAction);
    }

    /**
     * Both toggle callbacks redraw the bell with promptForReminder false, so finishing a toggle
     * never opens another prompt.
     */
    private Unit onPinNotificationAction(String matchId, String sourceFeed, Boolean ignored) {
        updateBellState(false);
        return null;
    }

    private Unit onNotificationAction(String matchId, String sourceFeed, Boolean ignored) {
        updateBellState(false);
        return null;
    }
    /**
     * Status "2" never gets a bell. For other statuses, a usable matchKey shows the bell and may
     * prompt; the click listener is attached even when the bell is hidden.
     */
    private void setupNotificationBell() {
        if (!matchStatus.equals("2")) {
            // The literal text "null" counts as missing, just like null and the empty string.
            if (matchKey != null && !matchKey.isEmpty() && !matchKey.equals("null")) {
                bellIcon.setVisibility(View.VISIBLE);
                updateBellState(true);
            } else {
                bellIcon.setVisibility(View.GONE);
            }
            bellIcon.setOnClickListener(this::onBellClicked);
        } else {
            bellIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Passed to the call-to-action prompt as its callback; switches the bell to the active
     * drawable.
     */
    private Unit resetBellIcon() {
        bellIcon.setImageResource(R.drawable.ic_vector_pin_match_active);
        return null;
    }

    /**
     * Sets the icon based on whether a match notification is stored. With promptForReminder true
     * and no unsubscribe in this launch, a stored notification offers a series reminder if the
     * series is not subscribed, and a missing one shows the call-to-action using the same time
     * window as onBellClicked.
     */
    private void updateBellState(boolean promptForReminder) {
        long from = matchTime != null && StaticHelper.isNumeric(matchTime)
                ? Long.parseLong(matchTime)
                : System.currentTimeMillis();

        String matchIdValue = matchKey != null ? matchKey : "";
        String feedId = sourceFeed != null ? sourceFeed : "";
        long to = app.getSeriesEndDate(feedId, StaticHelper.toMillis(90) + from);

        // The lookup uses the raw static fields, while the null-safe copies above are the values
        // passed to the prompts.
        if (MatchesNotificationManager.INSTANCE.isNotificationSet(getApp(), matchKey, sourceFeed)) {
            bellIcon.setImageResource(R.drawable.ic_vector_pin_match_active);
            if (!notificationUnsubscribed && !MatchesNotificationManager.INSTANCE.isSubscribed(getApp(), sourceFeed)) {
                if (promptForReminder) {
                    MatchNotificationUtil.INSTANCE.showSeriesReminderPrompt(
                            getApp(),
                            findViewById(android.R.id.content),
                            LayoutInflater.from(this),
                            feedId);

                }
            }
        } else {
            bellIcon.setImageResource(R.drawable.ic_vector_pin_match_cta);
            if (!notificationUnsubscribed) {
                if (promptForReminder) {
                    MatchNotificationUtil.INSTANCE.showNotificationCta(
                            getApp(),
                            findViewById(android.R.id.content),
                            LayoutInflater.from(this),
                            matchIdValue,
                            feedId,
                            from,
                            to,
                            this::resetBellIcon);
                }
            }
        }
    }



    private ImageView quizButton;

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onQuizClicked(View v) {
        openQuizGame();
    }

    private AppCompatImageView bellIcon;

    /**
     * Only live matches with a non-negative liveMatchFlag animate. A fully collapsed bar fades the
     * title out and the pinned score in, and any other offset reverses that. All other statuses
     * keep the pinned header hidden and the title shown.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (matchStatus.equals("1")) {
            if (liveMatchFlag >= 0) {
                // Example: with a total range of 300, an offset of -300 gives 0, the collapsed
                // case; an offset of -120 gives -180 and takes the expanded path.
                int scrollRange = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange();
                if (scrollRange == 0) {
                    // A zero total range also gives 0 at offset 0, so this check stops a header
                    // that cannot scroll from being treated as collapsed.
                    if (appBarLayout.getTotalScrollRange() != 0) {
                        titleView.animate()
                                .setDuration(100)
                                .alpha(0.0f)
                                .translationY(-titleView.getHeight() / 24)
                                .setInterpolator(new AccelerateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The spacer and the quiz button are hidden only once the
                                        // title's fade-out has finished.
                                        findViewById(R.id.top_space).setVisibility(View.GONE);
                                        setQuizVisibility(View.GONE);
                                    }
                                });

                        pinnedLayout.animate()
                                .setDuration(100)
                                .alpha(1.0f)
                                .translationY(0.0f)
                                .setInterpolator(new AccelerateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The pinned layout is made visible only when its fade-in
                                        // animation ends.
                                        pinnedLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                    return;
                }

                pinnedLayout.animate()
                        .setDuration(100)
                        .alpha(0.0f)
                        .translationY(pinnedLayout.getHeight() / 24)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                pinnedLayout.setVisibility(View.GONE);
                            }
                        });

                titleView.animate()
                        .setDuration(100)
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                findViewById(R.id.top_space).setVisibility(View.VISIBLE);
                                setQuizVisibility(View.VISIBLE);
                            }
                        });
                return;
            }
        }

        // For any status other than "1", or a negative flag, the title stays visible with no
        // spacer.
        pinnedLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        setQuizVisibility(View.VISIBLE);
        findViewById(R.id.top_space).setVisibility(View.GONE);
    }
    ImageButton backButton;
    /**
     * Labels each tab for TabLayoutMediator; only the live label comes from string resources, and
     * positions past 3 get no text.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText("Info");
                break;

            case 1:
                tab.setText(getString(R.string.live));
                break;

            case 2:
                tab.setText("Scorecard");
                break;

            case 3:
                tab.setText("Points Table");
                break;

            default:

                break;
        }
    }


    /**
     * Polls the versioned base URL followed by the poll path and the match key, sending each
     * payload to onLiveJsonReceived; the error lambda ignores failures. The flag stops a second
     * poll loop from starting on another onResume without an onPause in between.
     */
    private void startPolling(){
        if(pollingStarted)return;
        pollingStarted = true;
        pollingClient.startPolling(getApp().getVersionedBaseUrl() + pollPath + matchKey, 0, null,this::onLiveJsonReceived,e->null);
    }

    /**
     * The flag is cleared before stopping so that startPolling works after the next resume; a null
     * client is skipped.
     */
    private void stopPolling(){
        pollingStarted = false;
        if(pollingClient != null)
            pollingClient.stopPolling();
    }

    /**
     * Fires every second after a one-second delay, on the Timer's own thread, which only posts
     * tickRunnable to the main-thread handler. Each call builds a new Timer, so the previous one
     * has to have been cancelled by onPause or onStop.
     */
    private void startCountdownTimer(){
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                pollHandler.post(tickRunnable);
            }
        },1000,1000);
    }

    /**
     * Creates the loader once and requests a live interstitial together with a backup ad unit. The
     * listener stores the ad on success and resets the state on failure. No load starts while an
     * ad is still held.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) return;
        isInterstitialLoading = true;
        if (interstitialLoader == null) {
            interstitialLoader = new InterstitialAdLoader(new AdLoadListener() {

                @Override
                public void onAdLoaded(@org.jetbrains.annotations.Nullable Object interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    storeInterstitialAd(interstitialAd);
                }

                @Override
                public void onAdFailed(@org.jetbrains.annotations.Nullable String error) {
                    isInterstitialLoading = false;
                    interstitialAd = null;
                }
            });
        }

        String adUnitId = AdUnits.interstitialBackupAdUnit;
        JSONObject analyticsParams = getApp().buildAnalyticsParams(0);
        interstitialLoader.loadInterstitialAd(
                this,
                getApp(),
                this,
                AdUnits.interstitialLiveAdUnit,
                adUnitId,
                null,
                "LiveInterstitial",
                analyticsParams,
                getApp().getCurrentTheme()
        );
    }
    private void storeInterstitialAd(Object ad) {
        isInterstitialLoading = false;
        interstitialAd = ad;
    }

    /**
     * Refuses to load while the activity is stopped, while an ad is held, or while another load is
     * pending. The loading flag is set before posting to the UI thread, so a second call in
     * between is rejected.
     */
    private void loadInterstitial() {
        Log.debug("LiveMatchInterstitial", "interstitialLoading:- " + isInterstitialLoading + " mInterstitialAd:-" + interstitialAd);
        if (isStopped) {
            isInterstitialLoading = false;
            return;
        }
        if (interstitialAd != null || isInterstitialLoading) return;
        isInterstitialLoading = true;
        try {
            runOnUiThread(this::loadInterstitialAd);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onCreate, onResume and after an ad is dismissed, so that a fresh ad is normally
     * ready for the next back press.
     */
    private void maybeLoadInterstitial() {
        if (isInterstitialLoading) return;
        if (!canShowInterstitial) return;

        loadInterstitial();

    }
    /**
     * Installs the show callbacks right before an ad is shown. On show, the held ad is cleared,
     * the app's ads flag is turned on, and the ad time is saved. On dismiss, the held ad is
     * cleared, the next load starts, the flag is turned off, and the ad time is saved. A failed
     * show only turns the flag off.
     */
    private void setInterstitialCallbacks() {
        if (interstitialLoader != null) {
            interstitialLoader.setCallback(new InterstitialAdFullScreenContentCallback() {
                @Override
                public void onAdDismissed() {
                    interstitialAd = null;
                    maybeLoadInterstitial();
                    if (getApp() != null) {
                        getApp().setAdsEnabled(false);
                        getApp().saveLastAdTime();
                    }
                }

                @Override
                public void onAdFailedToShow(String error) {
                    if (getApp() != null) {
                        getApp().setAdsEnabled(false);
                    }
                }

                @Override
                public void onAdShown() {
                    interstitialAd = null;
                    if (getApp() == null) return;
                    getApp().setAdsEnabled(true);
                    getApp().saveLastAdTime();
                }
            });
        }
    }

    /**
     * Shows a ready interstitial when the app says one is due, then continues with normal back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (canShowInterstitial && getApp().shouldShowInterstitial()) {
            showInterstitialIfReady();
        }
        try {
            // When this activity is the task's only entry, the home screen is started so that
            // going back lands inside the app.
            if (isTaskRoot()) {
                startActivity(new Intent(this, HomeActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * The theme has to be chosen before setContentView, and the Intent values have to be in the
     * statics before the adapter and fragments that read them are created. Banner settings for the
     * base class are set here as well.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPaused(true);
        super.onCreate(savedInstanceState);

        currentTheme = ((MyApplication) this.getApplication()).getExtrasPrefs().getInt("currentTheme", 0);
        themeSetting = ((MyApplication) this.getApplication()).getExtrasPrefs().getInt("themeSetting", 0);
        hostActivity = this;
        bannerContainer = findViewById(R.id.banner_container);
        screenName = AdUnits.placementId2;
        pageId = "Livebanner";
        analyticsType = 2;
        bannerType = 1;
        // Following the system means the current system theme replaces the stored value and is
        // saved for the next launch.
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        int nightModeFlags = currentTheme;
        switch (nightModeFlags) {
            case 1:
                setTheme(R.style.AppTheme_NoActionBar);
                break;
            case 0:
                setTheme(R.style.AppTheme_NoActionBar_White);
                break;

            // Any stored value other than 0 or 1 falls back to the system theme without being
            // saved.
            default:
                currentTheme = StaticHelper.getSystemTheme(this);
                if (currentTheme == 0) {
                    setTheme(R.style.AppTheme_NoActionBar_White);
                } else {
                    setTheme(R.style.AppTheme_NoActionBar);
                }
                break;
        }
        analytics = FirebaseAnalytics.getInstance(this);
        seriesKey = "";
        pollingClient = new APIPollingClient(getApp(),getApp().getExtrasPrefs().getLong("polling_sv3",3000));
        // Assigned only when the extra exists, so a launch without "key" reuses the previous
        // static value.
        if (getIntent().hasExtra("key")) matchKey = getIntent().getExtras().getString("key");
        matchType = getIntent().hasExtra("type") ? getIntent().getExtras().getInt("type", 0) : 0;
        formatTypeId = getIntent().hasExtra("format_type_id") ? getIntent().getExtras().getInt("format_type_id", 2) : 2;

        String team1 = getIntent().hasExtra("team1") ? getIntent().getExtras().getString("team1") : "";
        String team2 = getIntent().hasExtra("team2") ? getIntent().getExtras().getString("team2") : "";
        team1FullName = getIntent().hasExtra("team1_full") ? getIntent().getExtras().getString("team1_full") : null;
        team2FullName = getIntent().hasExtra("team2_full") ? getIntent().getExtras().getString("team2_full") : null;
        team1ShortName = getIntent().hasExtra("t1f") ? getIntent().getExtras().getString("t1f") : null;
        team2ShortName = getIntent().hasExtra("t2f") ? getIntent().getExtras().getString("t2f") : null;
        // Full names are used when team 1 has a non-blank full name; for example, "A" and "B" give
        // the title "A vs B".
        if (team1FullName != null && !team1FullName.trim().isEmpty()) {
            matchTitle = team1FullName + " vs " + team2FullName;
        } else {
            matchTitle = team1 + " vs " + team2;
        }
        matchStatus = getIntent().hasExtra("status") ? getIntent().getExtras().getString("status") : "";
        matchDay = getIntent().hasExtra("matchDay") ? getIntent().getExtras().getString("matchDay") : "";
        seriesName = getIntent().hasExtra("seriesName") ? getIntent().getExtras().getString("seriesName") : "";
        // Looked up through the app's series data by series name; a result of "0" later adds the
        // fourth page.
        seriesKey = getApp().getSeriesTour(getApp().getSeriesIdForName(seriesName));
        matchTime = getIntent().hasExtra("time") ? getIntent().getStringExtra("time") : "";
        placeholderScore4 = "---";
        placeholderScore1 = "---";
        placeholderScore2 = "--";
        placeholderScore3 = "- / -";
        matchId = getIntent().hasExtra("id") ? getIntent().getExtras().getString("id") : "";
        battingTeamKey = "";
        bowlingTeamKey = "";
        // Reads matchDay again without the hasExtra check, so extras that lack it set the value to
        // null; a launch with no extras at all throws, and the exception is ignored.
        try {
            matchDay = getIntent().getExtras().getString("matchDay");
        } catch (Exception ignored) {

        }
        sourceFeed = getIntent().hasExtra("sf") ? getIntent().getStringExtra("sf") : "";
        FirebaseCrashlytics.getInstance().log("Opened LiveMatchActivity: Match key = " + matchKey + " Match id = " + matchId);

        setContentView(R.layout.activity_lime_match_new);

        contentView = findViewById(R.id.coordinator_layout);
        appBar = findViewById(R.id.app_bar_layout);
        backButton = findViewById(R.id.back_button);
        pinFab = findViewById(R.id.pin);
        // When a finished match is the one held as the app's live match data, that data is cleared
        // and the floating score service is told to stop. The pin button is hidden for every
        // finished match.
        if (matchStatus.equals("2")) {
            if(matchKey.equals(getApp().getLiveMatchData())) {
                getApp().setLiveMatchData(null);
                startService(new Intent(this, FloatingScoreService.class).putExtra("stop", "true"));
            }

            pinFab.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this::onBackClicked);

        headerLayout = findViewById(R.id.header_layout);

        pinnedLayout = findViewById(R.id.pinned_header_layout);
        titleView = findViewById(R.id.title);
        teamOneText = findViewById(R.id.header_team_1);
        teamTwoText = findViewById(R.id.header_team_2);
        headerSubtitle = findViewById(R.id.toss_details);
        headerTitle = findViewById(R.id.title_text);
        quizButton = findViewById(R.id.pin_quiz_button);
        quizButton.setOnClickListener(this::onQuizClicked);
        bellIcon = findViewById(R.id.pinned_bell_icon);
        setupNotificationBell();
        setQuizVisibility(View.VISIBLE);

        appBar.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        // Turn off header scroll flags for upcoming matches
        if (matchStatus.equals("0")) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();

            // Zero scroll flags keep the header fixed in place, so it does not collapse for
            // upcoming matches.
            params.setScrollFlags(0);

        }

        tabLayout = findViewById(R.id.tab_layout);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        int color = tv.data;
        // The tab indicator uses the theme's primary color at 70% alpha: 0.7 × 255 = 178.5, which
        // truncates to 178.
        int tabSelectedColor = ColorUtils.setAlphaComponent(color, (int) (0.7f * 255));
        tabLayout.setSelectedTabIndicatorColor(tabSelectedColor);

        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());

        // The page fragments are created in advance so activity callbacks can reach them before
        // ViewPager2 asks for them; createFragment then returns these same instances.
        if(matchStatus.equals("0")) {
            pagerAdapter.infoFragment = new MatchInfoFragment2();
            pagerAdapter.preLiveFragment = new PreLiveMatchFragment();
            pagerAdapter.scoreCardFragment = new ScoreCardFragment3();
        } else {
            pagerAdapter.infoFragment = new MatchInfoFragment2();
            pagerAdapter.liveFragment = new LiveMatchFragment3();
            pagerAdapter.scoreCardFragment = new ScoreCardFragment3();
            pagerAdapter.scoreCardFragment.setLiveMatchFragment(pagerAdapter.liveFragment);
        }

        pagerAdapter.pointsFragment = new PointsTableFragment(seriesName);
        if(seriesKey.equals("0")) {
            pagerAdapter.setItemCount(4);
        } else {
            pagerAdapter.setItemCount(3);
        }
        // ViewPager2 then skips saving and restoring its own state as part of the parent's view
        // hierarchy.
        viewPager.setSaveFromParentEnabled(false);

        viewPager.setAdapter(pagerAdapter);

        // A launch from the pre-live screen opens the requested page, default 1. Otherwise status
        // "0" opens the info page, "2" the scorecard, and anything else the live page.
        if(getIntent().hasExtra("isFromPreLive")) {
            int startPosition = getIntent().getIntExtra("preLiveType", 1);
            viewPager.setCurrentItem((startPosition));
        } else if (matchStatus.equals("0")) viewPager.setCurrentItem(0);
        else  if(matchStatus.equals("2")) viewPager.setCurrentItem(2);
        else viewPager.setCurrentItem(1);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                trackPageView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });

        // A limit of 4 covers every page the adapter can have, so all of them stay created while
        // off screen.
        viewPager.setOffscreenPageLimit(4);

        // The mediator calls configureTab for each position and keeps tab selection in step with
        // the pager.
        new TabLayoutMediator(tabLayout, viewPager, this::configureTab).attach();
        // Runs after the bell and adapter are set up, because the toggle callbacks it triggers
        // redraw the bell.
        handleNotificationIntent(getIntent());

        primaryColor = getApp().getUpColor();
        secondaryColor = getApp().getDownColor();
        applyHeaderGradient(primaryColor,secondaryColor);
        maybeLoadInterstitial();
    }

    /**
     * A static accessor so the spotlight listener, which holds only an activity reference, can set
     * the private flag.
     */
    static void setTutorialShown(NewLiveMatchActivity activity, boolean shown) {
        activity.tutorialShown = shown;
    }

    /**
     * Drops the held ad and turns off the app's ads flag when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        interstitialAd = null;
        getApp().setAdsEnabled(false);
        super.onDestroy();
    }

    /**
     * Acts only when an ad is held: it increments the app's session count, installs the callbacks,
     * and then shows the ad. Failures are ignored so back navigation continues.
     */
    private void showInterstitialIfReady() {
        try {
            if (interstitialAd != null) {
                getApp().sessionCount++;
                setInterstitialCallbacks();
                runOnUiThread(this::showInterstitialAd);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows the held ad through whichever class the loader stored; anything that is not the Google
     * Mobile Ads type is cast to the other interstitial class.
     */
    private void showInterstitialAd() {
        if (interstitialAd instanceof InterstitialAd) {
            ((InterstitialAd) interstitialAd).show(NewLiveMatchActivity.this);
        } else {
            ((com.dordelor.ads.interstitial.InterstitialAd) interstitialAd).show(NewLiveMatchActivity.this);
        }
    }

    @Override
    public void reloadContent() {

    }

    /**
     * An Intent for a different match key restarts the screen with that Intent. For the same
     * match, only the notification handling runs. An Intent without extras or without a key throws
     * here, and the exception is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            handleNotificationIntent(intent);
            if (!intent.getExtras().getString("key").equals(matchKey)) {
                startActivity(intent);
                finish();
            }
        } catch (Exception ignored) {

        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops all periodic work: pending ticks and handler posts, the countdown timer, and polling.
     * onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (pollHandler != null)
            pollHandler.removeCallbacksAndMessages(null);
        if (pauseHandler != null)
            pauseHandler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        stopPolling();
    }

    /**
     * Restarts the work dropped in onPause. For upcoming matches on page 0, it reports the page
     * again, which also fetches info. It then restarts the countdown and either fetches once for
     * status "2" or polls for any other status except "0".
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("screen_view", viewPager.getCurrentItem() + "screen_view");
        if(matchStatus.equals("0") && viewPager.getCurrentItem()==0){
            trackPageView(0);
        }
        setQuizVisibility(View.VISIBLE);
        isStopped = false;
        maybeLoadInterstitial();
        bannerContainer = findViewById(R.id.banner_container);
        startCountdownTimer();
        if(!matchStatus.equals("0")) {
            if(matchStatus.equals("2")){
                fetchMatchDetails();
            }else {
                startPolling();
            }
        } else {
            stopPolling();
        }
    }

    /**
     * Marks the activity as stopped so no new ad load begins, and drops the timer reference so the
     * next resume builds a fresh timer.
     */
    @Override
    protected void onStop() {
        isStopped = true;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onStop();
    }

    /**
     * Only cancelled results with a recorded start time are logged; for example, opening at 10000
     * ms and returning at 75000 ms gives 65 seconds.
     */
    private void onQuizResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            if (quizStartTime != 0) {
                long endTime = new Date().getTime();
                long seconds = (endTime - quizStartTime) / 1000L;
                Log.error("gamezop quiz", "stopped & time spent : " + seconds);
                sendQuizTimeEvent(seconds);
            }
        }
    }

    /**
     * The requested visibility applies only when the app enables the quiz entry; otherwise the
     * button stays hidden. Does nothing until onCreate has found the button.
     */
    public void setQuizVisibility(int visibility) {
        if (quizButton == null) {
            return;
        }
        if(getApp().isGamezopInterstitialVisible()){
            quizButton.setVisibility(visibility);
        }else{
            quizButton.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the quiz page in a Custom Tab through the result launcher, so coming back triggers
     * onQuizResult. The start time is recorded just before launching, and any exception while
     * building or launching is logged.
     */
    private void openQuizGame() {
        String gameUrl = "https://YOUR_PROPERTY_ID.play.quizzop.com/";

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color.parseColor("#2C1E61"))
                    .build();
            builder.setDefaultColorSchemeParams(params);
            CustomTabsIntent intent = builder.build();
            intent.intent.setData(Uri.parse(gameUrl));

            quizStartTime = new Date().getTime();
            quizLauncher.launch(intent.intent);

            return;
        } catch (Exception e) {
            Log.error("gamezop exception", ": " + e.getMessage());
        }
    }

    /**
     * Groups the duration for analytics: under 10 s gives "10 sec", under 30 gives "30 sec", under
     * 60 gives "60 sec", and anything longer gives whole minutes, so 125 s becomes "2 min".
     * Negative durations are not logged.
     */
    private void sendQuizTimeEvent(long seconds) {
        if (seconds < 0) {
            return;
        }
        String quizTimeUnit;
        if (seconds < 10) {
            quizTimeUnit = "10 sec";
        } else if (seconds < 30) {
            quizTimeUnit = "30 sec";
        } else if (seconds < 60) {
            quizTimeUnit = "60 sec";
        } else {
            quizTimeUnit = seconds / 60 + " min";
        }
        Bundle params = new Bundle();
        params.putLong("timeSpent", seconds);
        params.putString("timeSpentGroup", quizTimeUnit);
        FirebaseAnalytics.getInstance(this).logEvent("gamezopQuizEvent", params);
        quizStartTime = 0;
        Log.error("gamezop quiz time group", quizTimeUnit);
    }

    /**
     * Caches the application object in app, which several methods read directly; onCreate calls
     * getApp early, so the field is filled before those methods run.
     */
    MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getApplication();
        }
        return app;
    }

    /**
     * Runs when the balloon is dismissed, whether by the 5-second timeout or by the user; the
     * stored flag stops showTutorial from running again.
     */
    private void markTutorialSeen(SharedPreferences tutorialPrefs) {
        tutorialPrefs.edit().putBoolean("pinTutorial", true).apply();
        tutorialShown = false;
    }

    /**
     * A zero x or y window position means the tutorial is dropped for now and the flag is cleared,
     * so a later populateHeader can try again. Otherwise the balloon shows above the target and is
     * dismissed after 5 seconds if it is still open.
     */
    private void showTutorialBalloon(View target, Balloon tutorialBalloon, Handler handler) {
        int location[] = new int[2];
        target.getLocationInWindow(location);
        if (location[0] == 0 || location[1] == 0) {
            tutorialShown = false;
            return;
        }

        tutorialBalloon.showAlignTop(target);
        handler.postDelayed(() -> {
            if (tutorialBalloon != null && tutorialBalloon.isShowing()) {
                tutorialBalloon.dismiss();
            }
        }, 5000);

    }

    /**
     * Returns at once once "pinTutorial" has been stored. Otherwise it builds a balloon tied to
     * this activity's lifecycle and hands it to showTutorialBalloon 2 seconds later.
     */
    public void showTutorial(View target) {
        SharedPreferences tutorialPrefs = getApp().getTutorialPrefs();
        if (tutorialPrefs.getBoolean("pinTutorial", false)) {
            return;
        }
        tutorialShown = true;
        Typeface typeface = ResourcesCompat.getFont(this, R.font.roboto_medium);
        Balloon balloon = new Balloon.Builder(this)
                .setArrowSize(10)
                .setTextTypeface(typeface)
                .setArrowPosition(0.5f)
                .setMarginHorizontal(20)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setWidth(Integer.MIN_VALUE)
                .setTextSize(14f)
                .setCornerRadius(4f)
                .setText("Pin Score")
                .setTextColor(ContextCompat.getColor(this, R.color.black))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(this)
                .setOnBalloonDismissListener(() -> markTutorialSeen(tutorialPrefs))
                .setPaddingTop(5)
                .setPaddingBottom(5)
                .setPaddingLeft(14)
                .setPaddingRight(14)
                .build();
        Handler handler = new Handler();
        handler.postDelayed(() -> showTutorialBalloon(target, balloon, handler), 2000);
    }

    /**
     * Used for status "2": polling is stopped and the live payload is fetched once, and no request
     * is made while a payload is already held.
     */
    private void fetchMatchDetails() {
        stopPolling();
        if (liveJson != null) {
            return;
        }
        pollingClient.fetchOnce(getApp().getVersionedBaseUrl() + pollPath + matchKey, 0, null,
                this::onLiveScoreReceived, e -> null);
    }

    /**
     * The status code and payload are stored before rendering, and the live page renders only if
     * it exists.
     */
    private Unit onLiveScoreReceived(JSONObject json) {
        headerStatus = json.has("h") ? json.optString("h") : "";
        liveJson = json;
        if (pagerAdapter.liveFragment != null) {
            pagerAdapter.liveFragment.renderLiveMatch(json);
        }
        return Unit.INSTANCE;
    }

    /**
     * Sends a GET for match info with the short auth token. Success goes to onScoreReceived, and
     * failure falls back to the POST by id. Sending during live status marks liveRequested so
     * trackPageView does not repeat the request.
     */
    private void fetchLiveScore(){
        if(isRequestInFlight)return;
        if (headerStatus.equals("1")) {
            liveRequested = true;
        }
        isRequestInFlight = true;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (Request.Method.GET, getApp().getVersionedBaseUrl() + getPath + matchKey, null,
                        this::onScoreReceived,
                        this::onScoreError) {

                    @Override
                    public Map getHeaders() {
                        Map headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("authorization", getApp().buildShortToken());
                        return headers;
                    }
                };
        OneCricketVolley.Companion.getInstance(this).getRequestQueue().add(jsonObjReq);
    }

    private Unit onLiveJsonReceived(JSONObject json){
        headerStatus = json.has("h") ? json.optString("h") : "";
        liveJson = json;
        if(pagerAdapter.liveFragment!=null) {
            pagerAdapter.liveFragment.renderLiveMatch(json);

        }
        return Unit.INSTANCE;
    }

    /**
     * Handles the POST fallback's result: stores it, clears the guard, and passes it to whichever
     * of the info and pre-live pages exist.
     */
    private void onMatchInfoReceived(JSONObject json) {
        lastMatchJson = json;
        isRequestInFlight = false;
        if(pagerAdapter.infoFragment!=null) {
            pagerAdapter.infoFragment.onMatchInfoReceived(json);
        }
        if(pagerAdapter.preLiveFragment!=null) {
            pagerAdapter.preLiveFragment.onPreviewLoaded(json);
        }
    }

    /**
     * Error states are shown only when earlier info exists; with none, the pages are left as they
     * are.
     */
    private void onMatchInfoError(VolleyError err) {
        isRequestInFlight = false;
        if (lastMatchJson != null) {
            if(pagerAdapter.infoFragment!=null) {
                pagerAdapter.infoFragment.showEmptyState();
            }
            if(pagerAdapter.preLiveFragment!=null) {
                pagerAdapter.preLiveFragment.showErrorState();
            }
        }
    }

    private void onScoreReceived(JSONObject json) {
        lastMatchJson = json;
        isRequestInFlight = false;
        if(pagerAdapter.infoFragment!=null) {
            pagerAdapter.infoFragment.onMatchInfoReceived(json);
        }
        if(pagerAdapter.preLiveFragment!=null) {
            pagerAdapter.preLiveFragment.onPreviewLoaded(json);
        }
    }

    /**
     * A failed GET is retried as a POST keyed by matchId. The guard is cleared first so that
     * fetchMatchById's own check lets the request through.
     */
    private void onScoreError(VolleyError err) {
        isRequestInFlight = false;
        fetchMatchById(matchId);
    }

    /**
     * Without an id there is nothing to request, so both pages show their empty or error states at
     * once.
     */
    private void fetchMatchById(String matchId) {
        if (matchId == null || matchId.isEmpty()) {
            if(pagerAdapter.infoFragment!=null) {
                pagerAdapter.infoFragment.showEmptyState();
            }
            if(pagerAdapter.preLiveFragment!=null) {
                pagerAdapter.preLiveFragment.showErrorState();
            }
            return;
        }
        if (isRequestInFlight) {
            return;
        }
        isRequestInFlight = true;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (Request.Method.POST, getApp().getGlobalBaseUrl() + postPath, null,
                        this::onMatchInfoReceived,
                        this::onMatchInfoError) {

                    // The body is {"id": matchId} encoded with the platform default charset, built
                    // again each time Volley asks for it.
                    @Override
                    public byte[] getBody() {
                        JSONObject postdata = new JSONObject();
                        try {
                            postdata.put("id", matchId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return postdata.toString().getBytes();
                    }

                    @Override
                    public Map getHeaders() {
                        Map headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("authorization", getApp().buildShortToken());
                        return headers;
                    }
                };
        OneCricketVolley.Companion.getInstance(this).getRequestQueue().add(jsonObjReq);
    }

}
