/*
 * Shows a live cricket match inside its host activity. A score payload and a commentary stream
 * drive the header, the batter and bowler cards, the partnership row, the recent-overs strip and
 * the result text. renderLiveMatch reads the payload's single-letter fields and repacks them for
 * collectMissingKeys, which draws at once or first downloads unknown player and team names.
 * renderLiveSummary then fills the player cards, and renderInningsStatus branches into
 * first-innings, chase, super-over and multi-day (format "2") layouts. Commentary comes through
 * APIPollingClient: each poll replaces the list, while reaching the bottom fetches older pages and
 * pauses polling until the top anchor shows again. State shared with NewLiveMatchActivity's static
 * fields, such as batting team, bowling team and toss data, is read later by the player-profile
 * launchers; two inline native ads and an interstitial load behind flags that block repeat
 * requests.
 */
package one.cricket.app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.banner.BannerAdView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import one.cricket.app.APIPollingClient;
import one.cricket.app.FloatingScoreService;
import one.cricket.app.MyApplication;
import one.cricket.app.PopupPermissionActivity;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineBannerAdView;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.ads.InterstitialAdFullScreenContentCallback;
import one.cricket.app.ads.InterstitialAdLoader;
import one.cricket.app.base.BaseClickableSpan;
import one.cricket.app.base.BaseLinkMovementMethod;
import one.cricket.app.commentary.Commentary;
import one.cricket.app.commentary.CommentaryAdapter;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.utils.FastGreyScalePostprocessor;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a NewLiveMatchActivity that also implements LiveScreenScrollListener. onCreate
 * casts the host to that interface, and the render methods cast getActivity() and write the
 * activity's static fields that other screens read.
 */
public class LiveMatchFragment3 extends Fragment {
    /**
     * Model for the inline ad in the fixed slot live_view_0248 near the batter cards.
     * renderLiveMatch marks it visible once any batter data arrives, and onResume reloads it only
     * while it is marked visible.
     */
    private InlineAdModel inlineAd1Model;
    /**
     * Model for the inline ad shown as a commentary row. adCommentary wraps this same object, so
     * setting its view or loaded flag changes what the adapter draws at AD_POSITION.
     */
    private InlineAdModel inlineAd2Model;
    /** Inline ad row placed in the commentary list at {@link #AD_POSITION}. */
    private Commentary adCommentary;
    static {
        // Runs once when the class is initialised, before any instance exists. The native method
        // declared below is therefore linked before the apiPath field initialiser calls it during
        // construction.
        System.loadLibrary("native-lib");
    }
    public native String a();
    /**
     * Theme switch read in onCreateView. 1 paints the header black with team-colour gradients and
     * uses team colours as they are; 0 uses the liveSurfaceColour attribute and blends each team
     * colour 60% toward white. When the themeSetting preference is 0, the value follows the system
     * theme instead.
     */
    private int currentTheme = 0;
    private ShimmerFrameLayout shimmerLayout;
    private View rootView;
    /**
     * Flipped on every follow-on timer tick before animateBanner is called: true slides the
     * summary banner in, false slides it out. It starts false, so the first tick slides in.
     */
    private boolean blinkState = false;
    /**
     * Records which text the banner showed at its last slide-in. showStatusMessage uses it so that
     * a payload arriving mid-cycle writes the same text.
     */
    private boolean showAlternateStatus = false;
    private final String altCodeTwo = "2";
    private final String altCodeOne = "1";
    private final String altCodeZero = "0";
    private String teamOneName = "";
    private String teamTwoName = "";
    private String battingTeamName = "";
    private final String codeFour = "4";
    private final String codeTwo = "2";
    private final String codeOne = "1";
    private MyApplication app;
    private final String codeZero = "0";
    private final String codeThree = "3";
    /**
     * Lead or trail sentence built by showStatusMessage. It appears in the summary row and at
     * every other banner slide-in while the follow-on cycle runs.
     */
    private String primaryStatus = "";
    /**
     * Follow-on sentence, rebuilt by showStatusMessage only when the follow-on test passes.
     * Otherwise it keeps its earlier value, and the stopped timer never slides it in.
     */
    private String alternateStatus = "";

    /**
     * Passed unchanged to StaticHelper.showInAppReviewSheet from showBallStatus, together with the
     * layout inflater.
     */
    private BottomSheetDialog reviewSheet;
    /**
     * Key of the first batter shown, with any "*" removed; renderLiveSummary sets it. While it is
     * empty, both first-batter tap handlers do nothing.
     */
    private String batterOneKey = "";
    /**
     * Same as batterOneKey but for the second batter, and read by the second-batter tap handlers.
     */
    private String batterTwoKey = "";
    /**
     * Player key of the featured player, taken from the first dot-separated part of "mm" by
     * showFeaturedPlayer before it decides whether the card is visible.
     */
    private String featuredPlayerKey = "";
    /**
     * "1" when the featured player has batting figures (alone or with bowling), "0" when only
     * bowling figures exist. It is sent as player_type, matching the "1" batter and "0" bowler
     * values of the other profile launchers.
     */
    private String featuredPlayerType = "";
    private String fieldingTeamName = "";
    /**
     * Key of the current bowler, written by showBowlerCard from field "b" and read by both
     * bowler-profile tap handlers.
     */
    String bowlerKey = "";
    private String teamOneKey = "";
    private String teamTwoKey = "";
    private String matchKey;
    /**
     * Runs of the innings in progress, as text, from StaticHelper.getRuns on that innings' score.
     * When wickets have fallen, showCurrentPartnership parses it as an integer.
     */
    private String inningsScore = "0";
    /**
     * Wicket count of the innings in progress, as text. showCurrentPartnership compares it with
     * "0" to decide whether the whole innings score is the partnership.
     */
    private String inningsWicketsText = "0";
    /**
     * Balls bowled in the innings in progress, from StaticHelper.oversToBalls on the overs part of
     * the score. A value of 0 hides the partnership row, and showChaseInnings subtracts it from
     * the total or revised ball count.
     */
    private int inningsBalls = 0;
    private String inningsBallsText = "0";
    private String inningsWicketsValue = "0";
    private String inningsScoreText = "0";
    private String resultText = "";
    private String seriesType = "";
    /**
     * Over in progress, derived in renderLiveMatch: a completed over keeps its own number and a
     * part-way over counts as the next one. It numbers the latest entry appended to the
     * recent-overs summary.
     */
    private int currentOver;
    /**
     * Match status code, reset on every payload from StaticHelper.getMatchStatus on the "i" field.
     * "0" limits the header to the two team names, and "1" gates interstitials and the required
     * rate. "2" switches the header to the result layout and lets polling stop once the match is
     * stale.
     */
    public String matchState = "-1";
    /**
     * Format code. "2" takes the multi-day branch of renderInningsStatus and hides limited-overs
     * extras. "4" counts five balls per over and shows ball counts with " b"; an "hb" field equal
     * to "1" forces "4".
     */
    private String matchFormat = "-1";
    private String matchTitle = "";
    /**
     * Flat list behind the recent-overs strip, as produced by buildRecentItems: labels, ball
     * codes, " = total" entries and "|" separators. renderLiveMatch replaces the whole list when
     * the summary text changes.
     */
    private ArrayList recentItems = new ArrayList<>();
    private String featuredTeamKey = "";
    /**
     * Result of checkNewUser. When true, scheduleScoreRefresh posts its delayed refresh only on
     * every second call.
     */
    private boolean adsDisabled = false;
    /**
     * Summary text from the last rebuild of the recent-overs strip. An identical new summary skips
     * both the rebuild and the scroll to the end.
     */
    private String previousRecentText = "";
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private RelativeLayout noDataLayout;
    private TextView summaryText;
    private Context context;
    /**
     * Built in onCreateView, with a polling interval from the polling_getBallFeeds preference
     * (default 5000 ms). It serves both the repeating live requests and the single older-page
     * requests.
     */
    private APIPollingClient pollingClient;
    private FirebaseAnalytics analytics;
    WorkManager workManager;
    /**
     * Team keys whose cached name is "NA". renderInningsStatus and showFeaturedPlayer draw nothing
     * while it holds anything, and only the download callback replaces the set.
     */
    private HashSet missingTeamKeys;
    /**
     * Player keys whose cached name is "NA". renderLiveSummary and showFeaturedPlayer return early
     * while it is non-empty.
     */
    private HashSet missingPlayerKeys;
    /**
     * Set in onStop and cleared in onResume. While it is true, tryLoadInterstitial refuses to
     * start an interstitial load.
     */
    private boolean isStopped = false;

    /** Index of the native inline ad row in the commentary list. */
    private static final int AD_POSITION = 4;
    /**
     * True while adCommentary sits at AD_POSITION in commentaryItems. onLiveDataLoaded clears it
     * along with the list, so the row is inserted again into each fresh snapshot.
     */
    private boolean commentaryAdInserted = false;
    /**
     * The same list instance goes to the adapter in onCreateView and again through setItems. Every
     * add, remove or clear here therefore changes what the adapter holds and needs a matching
     * notify call.
     */
    private final ArrayList commentaryItems = new ArrayList<>();

    private View inlineAd1View;
    private View inlineAd2View;
    /**
     * Per-slot state. Requesting blocks a second load while one is in flight, and Loaded plus the
     * stored view block reloading. Failed is not reset anywhere in this class once set, so it ends
     * further attempts for that slot.
     */
    private boolean inlineAd1Loaded = false;
    private boolean inlineAd2Loaded = false;
    private boolean inlineAd1Requesting = false;
    private boolean inlineAd2Requesting = false;
    private boolean inlineAd1Failed = false;
    private boolean inlineAd2Failed = false;
    private InlineNativeAdLoader inlineAd1Loader;
    private InlineNativeAdLoader inlineAd2Loader;

    /**
     * Debounce: each scroll event cancels the check still waiting and schedules a new one 100 ms
     * later with the latest y. Events at 0, 40 and 90 ms thus lead to a single check at 190 ms,
     * using the last position.
     */
    private void onScrollChangedDebounced(NestedScrollView view, int x, int y, int oldX, int oldY) {
        if (pendingScrollRunnable != null) mainHandler.removeCallbacks(pendingScrollRunnable);
        pendingScrollRunnable = () -> checkScrollVisibility(view, y);
        mainHandler.postDelayed(pendingScrollRunnable, 100);
    }

    /**
     * True from fetchLiveMatchData until stopPolling. While it is set, reaching the top anchor
     * does not restart polling and handleScrollState(0) does nothing.
     */
    private boolean pollingRequestPending = false;
    /**
     * Gate for restarting live polling from handleScrollState(0). onPause copies
     * pollingRequestPending into it, so a fragment paused while paging older commentary does not
     * restart polling on resume. checkScrollVisibility sets it back to true once the top is
     * visible.
     */
    private boolean fetchAllowed = true;
    /** Highest commentary document id seen so far. */
    private long lastSyncTime = 0L;
    /**
     * 180 × 60 × 1000 = 10,800,000 ms. appendCommentary and handleScrollState add it to
     * lastSyncTime and compare the sum with System.currentTimeMillis().
     */
    private static final long MATCH_STALE_THRESHOLD_MS = 180 * 60 * 1000L; // 180 min

    /**
     * Created in onResume if still null and used by scheduleScoreRefresh; a null handler means no
     * refresh is posted.
     */
    private Handler refreshHandler;
    private boolean autoRefreshEnabled = true;
    /**
     * Incremented on every scheduleScoreRefresh call; its parity decides whether a call for a new
     * user posts anything.
     */
    private int refreshCounter = 0;
    private boolean interstitialLoading = false;
    /**
     * Holds either a Google Mobile Ads InterstitialAd or the other interstitial class cast in
     * showInterstitialAd. It is typed Object so one field can hold both, and null means nothing is
     * ready to show.
     */
    private Object interstitialAd;
    private InterstitialAdLoader interstitialLoader;
    /**
     * Replaced on every scheduleInterstitialCheck call; onStop clears only the messages of the
     * latest instance.
     */
    private Handler delayHandler;
    public String lastBowlerKey;
    /**
     * Last non-empty ball code seen by showBallStatus, after short codes are trimmed and
     * upper-cased. Comparing against it limits the over-end logic to changes of code.
     */
    private String previousBallCode = "";
    private RecentAdapter recentAdapter;
    private RecyclerView recentRecycler;
    /**
     * Id of the last entry in the most recent commentary array, sent as lastDocId to fetch the
     * next older page. While it is 0, scrolling does not request older pages, and the first older
     * request carries only the match key.
     */
    private long lastDocId = 0L;
    /**
     * True while an older page is in flight; checkScrollVisibility will not request another until
     * hideProgress clears it.
     */
    private boolean loadingPage = false;
    private CommentaryAdapter commentaryAdapter;
    private RecyclerView commentaryRecycler;
    private LiveScreenScrollListener scrollListener;
    /**
     * Counts older-page requests, though handleScrollState resets it to 1 when live polling
     * starts. checkScrollVisibility restarts polling from the top only when it exceeds 1, that is,
     * after at least one older page followed the live start.
     */
    private int pageCount = 0;
    /**
     * View near the top of the scroll content. Whether it lies inside the scroll view's hit
     * rectangle tells if the newest commentary is on screen.
     */
    private View scrollAnchor;
    /**
     * Incremented by each animateBanner call; its value modulo 4 picks the text shown at a
     * slide-in.
     */
    int animationCount = 0;
    /**
     * Guards startFollowOnTimer so only one Timer runs; stopFollowOnTimer clears it.
     */
    private boolean timerRunning = false;
    private Timer followOnTimer;
    private boolean teamFetchDone = false;
    private boolean playerFetchDone = false;
    /**
     * Request path appended to getContentBaseUrl() for both live polling and older-page requests.
     * It is computed once per instance from the native method's text, passed through
     * StaticHelper.decode, read as UTF-8 and stripped of newline characters.
     */
    private final String apiPath = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");

    /**
     * Main-looper handler shared by the scroll debounce and the follow-on timer, so their work
     * runs on the UI thread whatever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last scheduled scroll check, kept so the next scroll event can cancel it.
     */
    private Runnable pendingScrollRunnable;

    private boolean hasInterstitialAd() {
        return interstitialAd != null;
    }

    private boolean isInterstitialLoading() {
        return interstitialLoading;
    }

    /**
     * Draws the multi-day header for a third innings, with teamOne shown as the side batting.
     * teamOneTotal is teamOne's first innings, CurrentOver its runs in this innings, teamTwoTotal
     * the other side's first innings and teamTwoOvers the overs of this innings.
     * renderInningsStatus passes teamOneFinished true when team_two bats the third innings.
     */
    private void showBattingOneInnings(String teamOne, String teamTwo, String teamOneTotal, String CurrentOver, String teamTwoTotal, String teamTwoOvers, String teamTwoYetToBat, int teamOneWickets, int teamTwoWickets, boolean teamOneFinished) {
        // Published statically so the batter and bowler profile launchers and the partnership name
        // link send a matching team_fkey after this render.
        NewLiveMatchActivity.battingTeamKey = teamOne;
        NewLiveMatchActivity.bowlingTeamKey = teamTwo;
        ((TextView) rootView.findViewById(R.id.open_batter_one_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        ((TextView) rootView.findViewById(R.id.open_batter_two_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        ((TextView) rootView.findViewById(R.id.open_bowler_profile_from_card)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamTwo)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));

        // Theme 1 paints the header black with a gradient from the batting side's colour to
        // transparent; otherwise the themed surface colour is used and both gradient layers are
        // hidden. The name colours set above follow the same switch: blended 60% toward white in
        // theme 0, plain team colour in theme 1.
        if (currentTheme == 1) {
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);
            int[] colors = new int[]{Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#00000000")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setCornerRadius(0f);
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable);

        } else {
            TypedValue typedValue = new TypedValue();
            // With resolveRefs true, the attribute's final colour value ends up in typedValue.data
            // and is used directly as a colour int.
            getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
            int color = typedValue.data;
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);
        }

        // for batting
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0472)).setText(getApp().getTeamShortName(teamOne));
        // live_header_view_0474 gets the batting side's first-innings total with " & " appended.
        // It sits ahead of the current-innings score written to live_header_view_0446 below.
        getNewLiveActivity().findViewById(R.id.live_header_view_0474).setVisibility(View.VISIBLE);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0474)).setText(teamOneTotal + " & ");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0470)).setText("batting");
        getNewLiveActivity().findViewById(R.id.live_header_view_0478).setVisibility(View.GONE);
        getNewLiveActivity().findViewById(R.id.live_header_view_047b).setVisibility(View.VISIBLE);

        // Ten wickets means all out, so the count is dropped from the text: 240 with 10 down shows
        // "240" and with 7 down "240-7". Every wicket check in this class follows the same rule.
        if (teamTwoWickets < 10) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047b)).setText(teamTwoTotal + "-" + teamTwoWickets);
        } else {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047b)).setText(teamTwoTotal);
        }

        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0479)).setText(getApp().getTeamShortName(teamTwo));

        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_046c)).setText(getApp().getTeamShortName(teamOne));
        ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_0471)).setImageURI(getApp().getTeamImageUrl(teamOne));

        if (teamOneWickets < 10) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(CurrentOver + "-" + teamOneWickets);
        } else {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(CurrentOver);
        }
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0445)).setText(teamTwoOvers);
        // teamOneFinished appends "f" to both of teamOne's scores, overwriting the two texts set
        // just above.
        if (teamOneFinished) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0474)).setText(teamOneTotal + "f & ");
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(CurrentOver + "-" + teamOneWickets + " f");
        }
        // Run rate for the innings in progress: its runs over its overs.
        showRunRate(CurrentOver, teamTwoOvers);
        // Hides the target row that showChaseInnings uses, because no target applies here.
        rootView.findViewById(R.id.live_view_079e).setVisibility(View.GONE);
        // teamTwoTotal may carry a declaration suffix such as "240-7 d", so only the part before
        // "-" is parsed.
        String teamTwoRuns = teamTwoTotal.split("-")[0];
        // This is the lead of the side batting twice: its two innings minus the other side's one.
        // For example, 250 + 120 − 300 = 70, a lead of 70. In state "2", a negative value with all
        // ten down names teamTwo with −teamOneLead: 150 + 100 − 300 = −50 gives 50. The other path
        // uses the absolute value.
        int teamOneLead = Integer.parseInt(teamOneTotal.split("-")[0]) + Integer.parseInt(CurrentOver) - Integer.parseInt(teamTwoRuns);
        String statusText;
        // In state "2" the live score header gives way to the result card, the series name and the
        // quiz, and a second gradient in the other side's colour is added.
        if (matchState.equals("2")) {

            getNewLiveActivity().findViewById(R.id.live_header_view_044a).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_048e).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0437).setVisibility(View.VISIBLE);

            ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_043e)).setImageURI(getApp().getTeamImageUrl(teamOne));
            ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_043f)).setImageURI(getApp().getTeamImageUrl(teamTwo));
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043c)).setText(getApp().getTeamShortName(teamOne));
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043d)).setText(getApp().getTeamShortName(teamTwo));

            getNewLiveActivity().findViewById(R.id.live_header_view_0488).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0469).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0487).setVisibility(View.VISIBLE);
            getNewLiveActivity().setQuizVisibility(View.VISIBLE);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0487)).setText(NewLiveMatchActivity.seriesName);
            rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
            // Puts "#50" before the team colour's hex digits, giving an ARGB colour with alpha
            // 0x50 (80 of 255, about 31% opacity). "#1A2B3C" becomes "#501A2B3C", so this expects
            // a six-digit RGB team colour.
            String upColor1 = "#50" + (getApp().getTeamDownColour(teamOne).split("#")[1]);
            String upColor2 = "#50" + (getApp().getTeamDownColour(teamTwo).split("#")[1]);

            if (currentTheme == 1) {
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);

                getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));

                int[] colors = new int[]{Color.parseColor(upColor1), Color.parseColor("#00000000")};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
                gradientDrawable.setCornerRadius(0f);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setBackground(gradientDrawable);

                int[] colors2 = new int[]{Color.parseColor(upColor2), Color.parseColor("#00000000")};
                GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors2);
                gradientDrawable2.setCornerRadius(0f);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable2);

            } else {
                TypedValue typedValue = new TypedValue();
                getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                int color = typedValue.data;
                getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);
            }

            if (teamOneWickets < 10) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043a)).setText(CurrentOver + "-" + teamOneWickets);
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043a)).setText(CurrentOver);
            }
            if (teamTwoWickets < 10) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043b)).setText(teamTwoTotal + "-" + teamTwoWickets + " d");
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043b)).setText(teamTwoTotal);
            }

            getNewLiveActivity().findViewById(R.id.live_header_view_0489).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_047f).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0438).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0439).setVisibility(View.GONE);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047f)).setText(teamOneTotal);
            if (teamOneLead < 0 && teamOneWickets == 10) {
                getNewLiveActivity().findViewById(R.id.live_header_view_09c9).setVisibility(View.VISIBLE);
                statusText = getApp().getTeamName(teamTwo) + " " + getSafeContext().getString(R.string.won_by_margin) + " " + -teamOneLead + " " + getSafeContext().getString(R.string.runs);
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_09c6)).setText(statusText);
            } else {
                // Any other state-"2" outcome leaves statusText empty, so the summary row stays
                // hidden and the result card shows only what it already held.
                statusText = "";
            }

        } else {
            String leadText;
            if (teamOneLead < 0) {
                leadText = " " + getSafeContext().getString(R.string.trail);
            } else {
                leadText = " " + getSafeContext().getString(R.string.lead);
            }
            statusText = StaticHelper.buildLeadStatus(getApp().getTeamName(teamOne), leadText, getString(R.string.by),
                    Math.abs(teamOneLead) + " " + getString(R.string.runs));
        }

        // The summary row shows statusText only while the match is not in state "2". In that state the
        // result card holds the outcome and the row stays hidden.
        if (!statusText.isEmpty() && !matchState.equals("2")) {
            rootView.findViewById(R.id.live_view_0467).setVisibility(View.VISIBLE);
            summaryText.setText(statusText);
            return;
        }
        rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
    }

    /**
     * Draws the multi-day header for the fourth innings. teamOne is the side shown batting,
     * teamOneTotal its first innings and CurrentOver its fourth-innings runs. teamTwoTotal is the
     * other side's first innings, teamTwoOvers its third-innings runs and teamTwoYetToBat the
     * fourth-innings overs.
     */
    private void showBattingTwoInnings(String teamOne, String teamTwo, String teamOneTotal, String CurrentOver, String teamTwoTotal, String teamTwoOvers, String teamTwoYetToBat, int teamOneWickets, int teamTwoWickets, boolean teamOneFinished) {
        NewLiveMatchActivity.battingTeamKey = teamOne;
        NewLiveMatchActivity.bowlingTeamKey = teamTwo;
        ((TextView) rootView.findViewById(R.id.open_batter_one_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        ((TextView) rootView.findViewById(R.id.open_batter_two_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        ((TextView) rootView.findViewById(R.id.open_bowler_profile_from_card)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamTwo)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));

        if (currentTheme == 1) {
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);
            int[] colors = new int[]{Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#00000000")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setCornerRadius(0f);
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable);

        } else {
            TypedValue typedValue = new TypedValue();
            getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
            int color = typedValue.data;
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);
        }
        // for batting
        getNewLiveActivity().findViewById(R.id.live_header_view_0474).setVisibility(View.VISIBLE);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0474)).setText(teamOneTotal + " & ");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0479)).setText(getApp().getTeamShortName(teamTwo));
        getNewLiveActivity().findViewById(R.id.live_header_view_0478).setVisibility(View.GONE);
        getNewLiveActivity().findViewById(R.id.live_header_view_047b).setVisibility(View.VISIBLE);
        // The other side's two innings are joined with " & ", e.g. "240 & 180-6", with the wicket
        // count dropped at 10 down.
        if (teamTwoWickets < 10) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047b)).setText(teamTwoTotal + " & " + teamTwoOvers + "-" + teamTwoWickets);
        } else {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047b)).setText(teamTwoTotal + " & " + teamTwoOvers);
        }
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0470)).setText("batting");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0472)).setText(getApp().getTeamShortName(teamOne));

        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(CurrentOver + "-" + teamOneWickets);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0445)).setText(teamTwoYetToBat);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_046c)).setText(getApp().getTeamShortName(teamOne));
        ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_0471)).setImageURI(getApp().getTeamImageUrl(teamOne));

        // Run rate for the fourth innings: its runs over its overs.
        showRunRate(CurrentOver, teamTwoYetToBat);

        // Each score is cut at "-" so that wicket counts and declaration suffixes like "-7 d" do
        // not break the integer parse.
        String teamOneFirstRuns = teamOneTotal.split("-")[0];
        String teamOneSecondRuns = CurrentOver.split("-")[0];
        String teamTwoFirstRuns = teamTwoTotal.split("-")[0];

        // Net margin over both innings: teamOne's first innings plus its fourth-innings runs,
        // minus the other side's two innings. 300 + 150 − 200 − 240 = 10 puts teamOne 10 ahead;
        // 300 + 100 − 200 − 240 = −40 leaves it 40 behind.
        int overLeft = Integer.parseInt(teamOneFirstRuns) + Integer.parseInt(teamOneSecondRuns) - Integer.parseInt(teamTwoOvers.split("-")[0]) - Integer.parseInt(teamTwoFirstRuns);

        String status;
        if (matchState.equals("2")) {

            getNewLiveActivity().findViewById(R.id.live_header_view_044a).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_048e).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0437).setVisibility(View.VISIBLE);

            ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_043e)).setImageURI(getApp().getTeamImageUrl(teamOne));
            ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_043f)).setImageURI(getApp().getTeamImageUrl(teamTwo));
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043c)).setText(getApp().getTeamShortName(teamOne));
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043d)).setText(getApp().getTeamShortName(teamTwo));

            getNewLiveActivity().findViewById(R.id.live_header_view_0488).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0469).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0487).setVisibility(View.VISIBLE);
            getNewLiveActivity().setQuizVisibility(View.VISIBLE);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0487)).setText(NewLiveMatchActivity.seriesName);
            rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
            String upColor1 = "#50" + (getApp().getTeamDownColour(teamOne).split("#")[1]);
            String upColor2 = "#50" + (getApp().getTeamDownColour(teamTwo).split("#")[1]);

            if (currentTheme == 1) {
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);

                getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));

                int[] colors = new int[]{Color.parseColor(upColor1), Color.parseColor("#00000000")};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
                gradientDrawable.setCornerRadius(0f);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setBackground(gradientDrawable);

                int[] colors2 = new int[]{Color.parseColor(upColor2), Color.parseColor("#00000000")};
                GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors2);
                gradientDrawable.setCornerRadius(0f);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable2);

            } else {

                TypedValue typedValue = new TypedValue();
                getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                int color = typedValue.data;
                getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);

            }

            getNewLiveActivity().findViewById(R.id.live_header_view_0489).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_047f).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0438).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0439).setVisibility(View.GONE);
            // Unlike the third-innings layout, the result card here also shows the other side's
            // first innings in live_header_view_0480.
            getNewLiveActivity().findViewById(R.id.live_header_view_048a).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0480).setVisibility(View.VISIBLE);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047f)).setText(teamOneTotal);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0480)).setText(teamTwoTotal);

            if (teamOneWickets < 10) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043a)).setText(CurrentOver + "-" + teamOneWickets);
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043a)).setText(CurrentOver);
            }
            if (teamTwoWickets < 10) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043b)).setText(teamTwoOvers + "-" + teamTwoWickets);
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043b)).setText(teamTwoOvers);
            }

            // Positive margin: teamOne won by the wickets it has left, so with 4 down the text
            // uses 10 − 4 = 6 wickets. Zero with all ten down is a tie, and a negative margin with
            // all ten down gives the other side a win by −overLeft runs. Any other case leaves the
            // result empty.
            if (overLeft > 0) {
                status = StaticHelper.buildResultStatus(getApp().getTeamName(teamOne), String.valueOf(10 - teamOneWickets),
                        getSafeContext().getString(R.string.wickets),
                        getSafeContext().getString(R.string.won_by),
                        false, getSafeContext().getResources().getString(R.string.won_super_over));
                getNewLiveActivity().findViewById(R.id.live_header_view_09c8).setVisibility(View.VISIBLE);

            } else if (overLeft == 0 && teamOneWickets == 10) {
                status = getSafeContext().getString(R.string.match_tied);
            } else if (teamOneWickets == 10) {
                status = StaticHelper.buildResultStatus(getApp().getTeamName(teamTwo), String.valueOf(-overLeft),
                        requireActivity().getString(R.string.runs),
                        getSafeContext().getString(R.string.won_by),
                        false, getSafeContext().getResources().getString(R.string.won_super_over));
                getNewLiveActivity().findViewById(R.id.live_header_view_09c9).setVisibility(View.VISIBLE);
            } else {
                status = "";
            }
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_09c6)).setText(status);
        } else if (overLeft < 0) {
            status = StaticHelper.buildTrailStatus(getSafeContext(), getApp().getTeamName(teamOne), String.valueOf(-overLeft + 1));
        } else {
            status = "";
        }

        // The summary row appears only with non-empty text outside state "2"; in state "2" the
        // result card carries the outcome.
        if (!status.isEmpty() && !matchState.equals("2")) {
            rootView.findViewById(R.id.live_view_0467).setVisibility(View.VISIBLE);
            summaryText.setText(status);
            return;
        }
        rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
    }


    /**
     * Success callback of fetchOlderCommentary: it appends to the existing list, whereas
     * onLiveDataLoaded replaces it. The Unit return type lets the method be passed as a method
     * reference to APIPollingClient.
     */
    private Unit onOlderPageLoaded(JSONArray data) {
        hideProgress();
        if (data == null) return null;
        appendCommentary(data);
        return null;
    }

    /**
     * update is the "/"-separated "w" field and needs at least three parts; parts[0] is printed as
     * the session. CurrentOver is the day number from renderInningsStatus, so "25/…" gives 25 / 12
     * + 1 = 3 and "Day 3: ". Day 0 or session "0" hides the session row, as does any parse error.
     */
    private void showSessionInfo(int CurrentOver, String update) {
        try {
            String[] parts = update.split("/");
            if (parts.length < 3) {
                return;
            }
            String CurrentSession = parts[0];
            // Both views become visible together; the early return skips the hide below.
            if (CurrentOver != 0 && !CurrentSession.trim().equals("0")) {
                rootView.findViewById(R.id.live_view_0485).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.live_view_0486).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.live_view_0484)).setText("Session " + CurrentSession);
                ((TextView) rootView.findViewById(R.id.live_view_0481)).setText("Day " + CurrentOver + ": ");
                return;
            }
            rootView.findViewById(R.id.live_view_0486).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.error("Live test sessionError", e.getMessage());
            rootView.findViewById(R.id.live_view_0486).setVisibility(View.GONE);
        }
    }

    /**
     * Older-page failure only clears the loading state. loadingPage goes back to false, so the
     * next time the bottom is reached the request is retried.
     */
    private Unit onOlderPageFailed(VolleyError error) {
        hideProgress();
        return null;
    }

    /**
     * team_fkey is NewLiveMatchActivity.battingTeamKey, the side the last innings render showed as
     * batting.
     */
    private void openBatterOneFromScore(View view) {
        // With no key (no batter drawn yet), the tap is ignored rather than opening an empty
        // profile.
        if (!batterOneKey.isEmpty()) {
            Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
            intent.putExtra("player_id", batterOneKey);
            intent.putExtra("player_type", "1");
            intent.putExtra("series_type", seriesType);
            intent.putExtra("match_type", matchFormat);
            intent.putExtra("team_fkey", NewLiveMatchActivity.battingTeamKey);
            startActivity(intent);
        }
    }

    /**
     * Counts every call, even when auto-refresh is off, so the odd/even pattern keeps moving. With
     * adsDisabled true, calls 1, 3 and 5 return while calls 2, 4 and 6 post. The posted task runs
     * onInterstitialReady after 4 s, and is only posted when the handler exists and the fragment
     * is resumed at that moment.
     */
    private void scheduleScoreRefresh() {
        refreshCounter++;
        if (!autoRefreshEnabled) return;
        if (adsDisabled) {
            if (refreshCounter % 2 == 1) return;
        }
        Runnable refresh = () -> onInterstitialReady();
        if (refreshHandler != null && isResumed())
            refreshHandler.postDelayed(refresh, 4000);
    }

    private void openBatterTwoFromScore(View view) {
        if (!batterTwoKey.isEmpty()) {
            Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
            intent.putExtra("player_id", batterTwoKey);
            intent.putExtra("player_type", "1");
            intent.putExtra("series_type", seriesType);
            intent.putExtra("match_type", matchFormat);
            intent.putExtra("team_fkey", NewLiveMatchActivity.battingTeamKey);


            startActivity(intent);
        }
    }

    /**
     * Slides the summary banner vertically by its own height: a slide-in goes from −height to 0
     * over 1.3 s, a slide-out from 0 to −height over 2.2 s. Each call bumps animationCount. With
     * ticks in, out, in, out, in, the slide-ins see counts 1, 3 and 5: 1 and 5 (mod 4 = 1) show
     * primaryStatus and 3 shows alternateStatus, so the text alternates on each slide-in.
     */
    private void animateBanner(View sMovableBanner, boolean onStart) {

        animationCount++;
        Animation animation;
        if (onStart) {
            animation = new TranslateAnimation(0.0f, 0.0f, (float) (-sMovableBanner.getHeight()), 0.0f);
        } else {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-sMovableBanner.getHeight()));
        }
        if (onStart) {
            animation.setDuration(1300);
        } else {
            animation.setDuration(2200);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The text is swapped only when a slide-in starts, while the banner is still off
                // its final place. A detached fragment makes requireActivity throw, and the catch
                // swallows it.
                if (onStart) {
                    try {
                        requireActivity().runOnUiThread(() -> {
                            if (animationCount % 4 == 1) {
                                showAlternateStatus = false;

                                summaryText.setText(primaryStatus);
                            } else {
                                showAlternateStatus = true;

                                summaryText.setText(alternateStatus);
                            }
                        });

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // After a slide-out the row becomes INVISIBLE rather than GONE, so it keeps
                    // its space and the next slide-in does not move the views below.
                    requireActivity().runOnUiThread(() -> {
                        if (onStart) {
                            rootView.findViewById(R.id.live_view_0467).setVisibility(View.VISIBLE);

                        } else {
                            rootView.findViewById(R.id.live_view_0467).setVisibility(View.INVISIBLE);
                        }

                    });

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        sMovableBanner.startAnimation(animation);
    }

    /**
     * Checks for an interstitial after a 3 s delay.
     */
    private void scheduleInterstitialCheck() {
        Runnable task = () -> checkInterstitialEligibility();
        // A new Handler replaces any earlier one, so onStop's removeCallbacksAndMessages cancels
        // only the latest posting. The no-argument Handler binds to the calling thread's looper,
        // which is the main thread when called from onResume.
        delayHandler = new Handler();
        delayHandler.postDelayed(task, 3000);
    }

    /**
     * Retry only re-checks connectivity and starts no request. With internet the no-data layout
     * hides; without it, that layout stays shown.
     */
    private void onRetryClicked(View view) {
        setShimmerVisible(true);
    }
    /**
     * Starts repeating requests carrying the match key, and each response replaces the commentary
     * list through onLiveDataLoaded. pollingRequestPending is set first, so scroll handling does
     * not start a second poll meanwhile.
     */
    private void fetchLiveMatchData() {

        pollingRequestPending = true;
        JSONObject o = new JSONObject();
        try {
            o.put("matchKey", matchKey);
        } catch (JSONException ignored) {
        }
        pollingClient.startPolling(getApp().getContentBaseUrl() + apiPath, 1, o,
                this::onLiveDataLoaded, this::onLiveDataFailed);
    }

    private void openBatterOneFromCard(View view) {
        if (!batterOneKey.isEmpty()) {
            Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
            intent.putExtra("player_id", batterOneKey);
            intent.putExtra("player_type", "1");
            intent.putExtra("series_type", seriesType);
            intent.putExtra("match_type", matchFormat);
            intent.putExtra("team_fkey", NewLiveMatchActivity.battingTeamKey);
            startActivity(intent);
        }
    }

    /**
     * A running timer makes further calls return at once. The task runs on the Timer's own thread
     * and posts to mainHandler because animateBanner touches views. The first tick fires at once
     * and flips blinkState to true (a slide-in), and later ticks alternate every 3 s.
     */
    private void startFollowOnTimer() {
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        TimerTask blinkTask = new TimerTask() {
            @Override
            public void run() {
                // Any exception, for instance once the view is gone, is dropped so the timer keeps
                // ticking until stopFollowOnTimer cancels it.
                mainHandler.post(() -> {
                    try {
                        animateBanner(summaryText, blinkState = !blinkState);
                    } catch (Exception ignored) {
                    }
                });
            }
        };
        followOnTimer = new Timer();
        followOnTimer.scheduleAtFixedRate(blinkTask, 0, 3000);
        Log.error("live FollowOn ", "timer started");
    }

    private void openBatterTwoFromCard(View view) {
        if (!batterTwoKey.isEmpty()) {
            Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
            intent.putExtra("player_id", batterTwoKey);
            intent.putExtra("player_type", "1");
            intent.putExtra("series_type", seriesType);
            intent.putExtra("match_type", matchFormat);
            intent.putExtra("team_fkey", NewLiveMatchActivity.battingTeamKey);

            startActivity(intent);
        }
    }


    /**
     * Clears the pending flag before stopping, so handleScrollState(0) can start polling again
     * later.
     */
    private void stopPolling() {
        pollingRequestPending = false;
        if (pollingClient != null) pollingClient.stopPolling();
    }


    /**
     * Unlike the batter handlers, this launches even with an empty featuredPlayerKey; the type and
     * team come from the last showFeaturedPlayer call.
     */
    private void openFeaturedPlayerFromCard(View view) {
        Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
        intent.putExtra("player_id", featuredPlayerKey);
        intent.putExtra("player_type", featuredPlayerType);
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchFormat);
        intent.putExtra("team_fkey", featuredTeamKey);
        startActivity(intent);
    }

    /**
     * Clears loadingPage so checkScrollVisibility may request another older page. Both success and
     * failure callbacks call it.
     */
    private void hideProgress() {
        loadingPage = false;
        progressBar.setVisibility(View.GONE);
    }


    private void openFeaturedPlayerFromScore(View view) {
        Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
        intent.putExtra("player_id", featuredPlayerKey);
        intent.putExtra("player_type", featuredPlayerType);
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchFormat);
        intent.putExtra("team_fkey", featuredTeamKey);
        startActivity(intent);
    }

    /**
     * player_type "0" marks a bowler, where the batter launchers send "1".
     */
    private void openBowlerProfile(View view) {
        Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
        intent.putExtra("player_id", bowlerKey);
        intent.putExtra("player_type", "0");
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchFormat);

        // bowlingTeamKey holds the other side from the last innings render and is sent as the
        // bowler's team.
        intent.putExtra("team_fkey", NewLiveMatchActivity.bowlingTeamKey);
        startActivity(intent);
    }

    private void openBowlerProfileFromCard(View view) {
        Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
        intent.putExtra("player_id", bowlerKey);
        intent.putExtra("player_type", "0");
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchFormat);
        intent.putExtra("team_fkey", NewLiveMatchActivity.bowlingTeamKey);

        startActivity(intent);
    }

    /**
     * Without overlay permission it opens the permission screen. With permission the pin button
     * toggles the floating score. If this match is the one stored through getLiveMatchData, the
     * stored key is cleared and the service is told to stop; otherwise this match is stored and
     * the service started with its key, title, series name and day. The button's activated state
     * is refreshed afterwards.
     */
    private void openSettingsOrOverlay(View view) {


        if (!Settings.canDrawOverlays(getSafeContext())) {
            startActivity(new Intent(getSafeContext(), PopupPermissionActivity.class));
        } else {

            if (matchKey.equals(getApp().getLiveMatchData())) {
                getApp().setLiveMatchData(null);
                getSafeContext().startService(new Intent(getSafeContext(), FloatingScoreService.class).putExtra("stop", "true"));
            } else {
                getApp().setLiveMatchData(matchKey);

                getSafeContext().startService(new Intent(getSafeContext(), FloatingScoreService.class)
                        .putExtra("key", matchKey)
                        .putExtra("title", matchTitle)
                        .putExtra("seriesName", NewLiveMatchActivity.seriesName)
                        .putExtra("matchDay", NewLiveMatchActivity.matchDay)
                        .putExtra("isNewAvailable", true));

            }

            updateFavouriteButton();
        }
    }

    /**
     * Two triggers. At the very bottom, with the top anchor off-screen, nothing loading and a
     * lastDocId known, an older page is requested and the progress bar shown. When the anchor is
     * visible, no poll is running and more than one page was fetched, polling is allowed and
     * restarted. With 3000 px of content in a 1000 px viewport, the bottom is y = 2000 exactly.
     */
    private void checkScrollVisibility(NestedScrollView scrollView, int cp) {
        Rect scrollBounds = new Rect();
        this.scrollView.getHitRect(scrollBounds);
        boolean anchorVisible = scrollAnchor.getLocalVisibleRect(scrollBounds);
        View view = scrollView.getChildAt(0);
        int max = view.getMeasuredHeight() - scrollView.getMeasuredHeight();
        // cp must equal the maximum exactly, so a position one pixel short of the end does not
        // page.
        if (!anchorVisible && cp == max && !loadingPage && lastDocId != 0) {
            handleScrollState(1);
            progressBar.setVisibility(View.VISIBLE);
        }
        // pageCount > 1 means an older page followed the live start, so polling is paused and
        // needs restarting; on a fresh live view (pageCount 1) scrolling to the top does nothing.
        if (anchorVisible && !pollingRequestPending && pageCount > 1) {
            fetchAllowed = true;
            handleScrollState(0);
        }
    }

    /**
     * Loads only when no load is running and no ad is held. interstitialLoading is raised before
     * the request; in this class it is lowered by the static setters below and by
     * tryLoadInterstitial while stopped. The loader is created once and reused.
     */
    private void maybeLoadInterstitial() {
        if (!isInterstitialLoading() && !hasInterstitialAd()) {
            interstitialLoading = true;
            if (interstitialLoader == null) {
                interstitialLoader = new InterstitialAdLoader(new LiveMatchFragment3$8(this));
            }
            String adUnitPath = AdUnits.interstitialBackupAdUnit;
            JSONObject params = getApp().buildAnalyticsParams(0);
            interstitialLoader.loadInterstitialAd(getNewLiveActivity(), getApp(), context, AdUnits.interstitialLiveAdUnit, adUnitPath, null, "LiveInterstitial", params, getApp().getCurrentTheme());
        }
    }

    /**
     * Any ad that is not the Google type is cast to the other interstitial class, so the held
     * object must be one of the two. onInterstitialReady checks hasInterstitialAd before calling
     * this.
     */
    private void showInterstitialAd() {
        Object ad = interstitialAd;
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).show(getNewLiveActivity());
            return;
        }
        ((com.dordelor.ads.interstitial.InterstitialAd) ad).show(context);
    }

    /**
     * Runs from scheduleScoreRefresh's delayed post and only while resumed. With no ad ready it
     * starts a load for the next time. With an ad it attaches callbacks, shows the ad on the UI
     * thread and records the ad time.
     */
    private void onInterstitialReady() {
        if (!isResumed()) {
            return;
        }
        if (!hasInterstitialAd()) {
            checkInterstitialEligibility();
            return;
        }
        try {
            attachInterstitialCallbacks();
            requireActivity().runOnUiThread(() -> showInterstitialAd());
            getApp().saveLastAdTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each poll response is a full snapshot. The list is cleared and the ad-row flag reset before
     * appending, so the ad row is re-inserted at AD_POSITION when the new list is long enough.
     */
    private Unit onLiveDataLoaded(JSONArray data) {
        hideProgress();
        commentaryItems.clear();
        commentaryAdInserted = false;
        appendCommentary(data);
        return null;
    }

    /**
     * A failed poll only clears the progress state; the list keeps its last contents.
     */
    private Unit onLiveDataFailed(VolleyError error) {
        hideProgress();
        return null;
    }


    /**
     * Caches the Application on first use. requireActivity throws when the fragment is not
     * attached, so the first call must happen while attached.
     */
    private MyApplication getApp() {
        if (app == null) app = (MyApplication) requireActivity().getApplication();
        return app;
    }

    /**
     * Finds every player key (bowler "b", both batters in "p" with "*" stripped, and the first
     * parts of "x", "y", "z" and "mm") and every team key ("a" and the second part of "mm") whose
     * cached name is "NA". Then it renders directly or after a download. The two halves are
     * independent: player downloads gate renderLiveSummary, team downloads gate
     * renderInningsStatus.
     */
    private void collectMissingKeys(JSONObject jObj2) throws JSONException {
        String bowler = jObj2.getString("b");
        if (!bowler.isEmpty()) {
            if (getApp().getPlayerName(bowler).equals("NA")) {
                missingPlayerKeys.add(bowler);
            }
        }
        // "p" holds both batter keys separated by "."; a "*" on a key is removed before the
        // lookup.
        String[] batters = jObj2.getString("p").split("\\.");
        for (String rawBatter : batters) {
            String batter = rawBatter.replace("*", "");
            if (!batter.isEmpty()) {
                if (getApp().getPlayerName(batter).equals("NA")) {
                    missingPlayerKeys.add(batter);
                }
            }
        }
        String s0 = jObj2.getString("x").split("\\.")[0];
        if (!s0.isEmpty()) {
            if (getApp().getPlayerName(s0).equals("NA")) {
                missingPlayerKeys.add(s0);
            }
        }
        String s1 = jObj2.getString("y").split("\\.")[0];
        if (!s1.isEmpty()) {
            if (getApp().getPlayerName(s1).equals("NA")) {
                missingPlayerKeys.add(s1);
            }
        }

        String s2 = jObj2.getString("z").split("\\.")[0];
        if (!s2.isEmpty()) {
            if (getApp().getPlayerName(s2).equals("NA")) {
                missingPlayerKeys.add(s2);
            }
        }
        String s3 = jObj2.getString("mm").split("\\.")[0];
        if (!s3.isEmpty()) {
            if (getApp().getPlayerName(s3).equals("NA")) {
                missingPlayerKeys.add(s3);
            }
        }
        String[] teams = jObj2.getString("a").split("\\.");
        for (String team : teams) {
            if (!team.isEmpty()) {
                if (getApp().getTeamName(team).equals("NA")) {
                    missingTeamKeys.add(team);

                }
            }
        }
        // A team key is read from "mm" only when it has at least two parts; the first part is the
        // player checked above.
        String[] mm = jObj2.getString("mm").split("\\.");
        String sKey = mm.length >= 2 ? mm[1] : "";
        if (!sKey.isEmpty()) {
            if (getApp().getTeamName(sKey).equals("NA")) {
                missingTeamKeys.add(sKey);
            }
        }

        // Keys already pending from an earlier payload also count, so one unknown name keeps its
        // half of the rendering waiting until a download replaces the set.
        if (missingPlayerKeys.isEmpty()) {
            renderLiveSummary(jObj2);
        } else loadPlayersThenRender(jObj2);

        if (missingTeamKeys.isEmpty()) {
            renderInningsStatus(jObj2);
        } else loadTeamsThenRender(jObj2);

    }

    /**
     * Returns at once when the slot's view exists, is loaded, is being requested or has failed.
     * Callbacks may arrive off the UI thread, so view and model updates are posted with
     * runOnUiThread. A view arriving after the fragment has gone is destroyed instead of bound.
     */
    private void loadInlineAd1() {
        if (inlineAd1View != null || inlineAd1Loaded || inlineAd1Requesting || inlineAd1Failed)
            return;
        inlineAd1Requesting = true;
        Log.debug("xxInlineAd", "1 called");
        if (inlineAd1Loader == null) {
            inlineAd1Loader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    // The fragment may have gone by now: the view is destroyed rather than
                    // attached when the fragment is no longer added, is being removed or is
                    // destroyed.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView);
                        inlineAd1View = null;
                        return;
                    }
                    Log.debug("xxInlineAd", "ad loaded");
                    inlineAd1Requesting = false;
                    inlineAd1Failed = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stored and bound on the UI thread into the fixed placeholder
                                // through bindInlineAd.
                                inlineAd1View = adView;
                                inlineAd1Loaded = true;
                                inlineAd1Model.setView(inlineAd1View);
                                inlineAd1Model.setLoaded(true);
                                bindInlineAd(inlineAd1Model, (InlineBannerAdView) rootView.findViewById(R.id.live_view_0248));
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    inlineAd1Requesting = false;
                    inlineAd1Failed = true;
                    Log.debug("xxInlineAd", "ad failed .. " + error);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure hides the placeholder and destroys any stored view. The
                                // model ends not loaded and not visible, so onResume no longer
                                // reloads this slot.
                                inlineAd1Loaded = false;
                                inlineAd1Model.setView(null);
                                inlineAd1Model.setLoaded(false);
                                inlineAd1Model.setVisible(false);
                                if (inlineAd1View != null) {
                                    StaticHelper.destroyAdView(inlineAd1View);
                                    inlineAd1View = null;
                                }
                                rootView.findViewById(R.id.live_view_0248).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
        // The request goes out only while the loader's isEnabled() returns false; the loader
        // created above is reused on later calls.
        if (inlineAd1View == null && !inlineAd1Loaded && !inlineAd1Loader.isEnabled()) {
            inlineAd1Loader.loadAd(getSafeContext(), AdUnits.adUnitPath3, "LiveMatchInside1", getApp().buildAnalyticsParams(4), 1);
        }
    }

    /**
     * Same guards as loadInlineAd1, but on success the view goes into the commentary list rather
     * than a fixed placeholder. If the list is still too short, appendCommentary inserts the row
     * later, because inlineAd2Model is marked visible.
     */
    private void loadInlineAd2() {
        if (inlineAd2View != null || inlineAd2Loaded || inlineAd2Requesting || inlineAd2Failed)
            return;
        inlineAd2Requesting = true;
        Log.debug("xxInlineAd", "2 called");
        if (inlineAd2Loader == null) {
            inlineAd2Loader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView);
                        inlineAd2View = null;
                        return;
                    }
                    Log.debug("xxInlineAd2", "ad loaded .. " + adView.getId());

                    inlineAd2Requesting = false;
                    inlineAd2Failed = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inlineAd2View = adView;
                                inlineAd2Loaded = true;
                                inlineAd2Model.setView(inlineAd2View);
                                inlineAd2Model.setLoaded(true);
                                // size() > AD_POSITION guarantees index 4 exists. With 5 items the
                                // ad becomes the fifth row and the old fifth item moves to sixth.
                                if (commentaryItems.size() > AD_POSITION && !commentaryAdInserted) {
                                    commentaryItems.add(AD_POSITION, adCommentary);
                                    commentaryAdInserted = true;
                                    if (commentaryAdapter != null) {
                                        commentaryAdapter.setItems(commentaryItems);
                                        commentaryAdapter.notifyItemInserted(AD_POSITION);
                                    }
                                } else if (commentaryAdInserted && commentaryAdapter != null) {
                                    commentaryAdapter.notifyItemChanged(AD_POSITION);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    inlineAd2Requesting = false;
                    inlineAd2Failed = true;
                    Log.debug("xxInlineAd2", "ad failed .. " + error);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure clears the model so the ad row draws nothing, and
                                // destroys any stored view. The model turns not visible, so
                                // appendCommentary stops inserting the row.
                                inlineAd2Loaded = false;
                                inlineAd2Model.setView(null);
                                inlineAd2Model.setLoaded(false);
                                inlineAd2Model.setVisible(false);
                                commentaryAdInserted = false;
                                if (inlineAd2View != null) {
                                    StaticHelper.destroyAdView(inlineAd2View);
                                    inlineAd2View = null;
                                }
                                if (commentaryAdInserted
                                        && commentaryItems.size() > AD_POSITION) {
                                    commentaryItems.remove(AD_POSITION);
                                    commentaryAdapter.notifyItemRemoved(AD_POSITION);
                                    commentaryAdInserted = false;
                                }
                            }
                        });
                    }
                }
            });
        }
        // The request goes out only while the loader's isEnabled() returns false; the loader
        // created above is reused on later calls.
        if (inlineAd2View == null && !inlineAd2Loaded && !inlineAd2Loader.isEnabled()) {
            inlineAd2Loader.loadAd(getSafeContext(), AdUnits.adUnitPath3, "LiveMatchInside2", getApp().buildAnalyticsParams(4), 1);
        }
    }

    /**
     * Turns the "|"-separated over summaries from buildPartnershipSummary into a flat list. Each
     * over gives a label, one entry per ball, a " = total" entry and a "|" separator. Each chunk
     * must have three space-separated parts: a label word, the over number and the dot-separated
     * balls. A chunk without them throws, and the catch logs it and returns the items built so
     * far.
     */
    private ArrayList buildRecentItems(String update) {
        String[] creepingBalls = update.split("\\|");
        ArrayList items = new ArrayList();
        ArrayList overBalls = new ArrayList();
        try {
            for (String ballChunk : creepingBalls) {
                String cBall = ballChunk.trim();
                String over = cBall.split(" ")[2];
                String[] over2 = over.split("\\.");
                overBalls.clear();
                overBalls.addAll(Arrays.asList(over2));
                // w counts wides and no-balls; the over gets one extra slot per extra, and each
                // extra adds one run to the total.
                int w = 0;
                // Example, six-ball format: "1.4.0.wd.6.0.2" gives 7 entries with w = 1, so
                // padding aims at 6 + 1 = 7 and adds nothing. "1.0" gives 2 entries with w = 0, so
                // four blank slots are added.
                for (int o = 0; o < overBalls.size(); o++) {
                    if (((String) overBalls.get(o)).contains("wd") || ((String) overBalls.get(o)).contains("nb")) {
                        w++;
                    }
                }
                // pad the over to a full set of balls plus extras
                for (int limit = overBalls.size(); limit < (matchFormat.equals("4") ? 5 : 6) + w; limit++) {
                    overBalls.add("");
                }
                items.add(cBall.split(" ")[0] + " " + cBall.split(" ")[1]);
                int s = 0;
                // Runs come from substring checks in the order 4, 6, 1, 2, 3, so "wd", "0" and "W"
                // add nothing. For "1.4.0.wd.6.0.2" the sum is 1 + 4 + 0 + 6 + 0 + 2 = 13, and the
                // total entry adds w to read " = 14".
                for (int o2 = 0; o2 < overBalls.size(); o2++) {
                    if (((String) overBalls.get(o2)).contains("4")) {
                        s += 4;
                    } else if (((String) overBalls.get(o2)).contains("6")) {
                        s += 6;
                    } else if (((String) overBalls.get(o2)).contains("1")) {
                        s++;
                    } else if (((String) overBalls.get(o2)).contains("2")) {
                        s += 2;
                    } else if (((String) overBalls.get(o2)).contains("3")) {
                        s += 3;
                    }
                    items.add(overBalls.get(o2));
                }
                items.add(" = " + (s + w));
                items.add("|");
            }
            // Drops the "|" after the last over so the strip ends on a total.
            items.remove(items.size() - 1);
            return items;
        } catch (Exception e2) {
            Log.error("liveLoadRecentError", String.valueOf(e2.getMessage()));
        }
        return items;
    }

    private void clearInterstitialAd() {
        interstitialAd = null;
    }

    /**
     * Static accessors that take the fragment as an argument, so code holding a fragment reference
     * can set these private fields.
     */
    static void setInterstitialLoading(LiveMatchFragment3 fragment, boolean loading) {
        fragment.interstitialLoading = loading;
    }

    static void setInterstitialAd(LiveMatchFragment3 fragment, Object ad) {
        fragment.interstitialAd = ad;
    }

    static void callSetInterstitialState(LiveMatchFragment3 fragment, Object ad) {
        fragment.setInterstitialState(ad);
    }

    /**
     * Ends a load: lowers the loading flag and stores whatever ad object was handed in.
     */
    private void setInterstitialState(Object mInterstitialAd) {
        interstitialLoading = false;
        interstitialAd = mInterstitialAd;
    }

    /**
     * Loads only while no load is running, auto-refresh is on and matchState is "1"; other states
     * never request an interstitial here.
     */
    private void checkInterstitialEligibility() {
        Log.debug("LiveMatchInterstitial", "LiveMatchFragment requesting!");
        if (interstitialLoading) return;
        if (!autoRefreshEnabled) return;
        if (!matchState.equals("1")) return;
        tryLoadInterstitial();
    }

    /**
     * While stopped it also lowers the loading flag, so a check after onResume can start afresh.
     * Otherwise it moves to the UI thread to load; requireActivity throws when detached, and the
     * empty catch absorbs that.
     */
    private void tryLoadInterstitial() {
        Log.debug("LiveMatchInterstitial", "LMF interstitialLoading:- " + interstitialLoading + " mInterstitialAd:-" + interstitialAd);
        if (isStopped) {
            interstitialLoading = false;
            return;
        }
        if (isInterstitialLoading() || hasInterstitialAd()) return;
        try {
            requireActivity().runOnUiThread(() -> maybeLoadInterstitial());
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts a "-" placeholder in the bowler row and hides its figures before showBowlerCard fills
     * it; in state "0" the row is left untouched.
     */
    private void resetScoreRowOne() {
        if (matchState.equals("0")) return;
        rootView.findViewById(R.id.open_bowler_profile_from_card).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.live_view_0433).setVisibility(View.GONE);
        rootView.findViewById(R.id.live_view_0432).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.open_bowler_profile_from_card)).setText("-");
    }

    /**
     * Blanks one batter row to dashes, a 0.00 strike rate and no image, so that a payload missing
     * a batter does not leave the previous figures showing. 1 selects the first batter and any
     * other value the second; state "0" returns early.
     */
    private void resetPlayerPlaceholders(int position) {
        if (matchState.equals("0")) {
            return;
        }
        rootView.findViewById(R.id.live_view_0492).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.live_view_0464).setVisibility(View.VISIBLE);

        // liveHeaderEnd is the non-striker background; renderLiveSummary gives the striker
        // liveHeaderStart afterwards.
        TypedValue colorValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.liveHeaderEnd, colorValue, true);

        if (position == 1) {
            ((TextView) rootView.findViewById(R.id.open_batter_one_from_score)).setText("-");
            ((TextView) rootView.findViewById(R.id.live_view_0455)).setText("--");
            ((TextView) rootView.findViewById(R.id.live_view_044f)).setText("--");
            ((TextView) rootView.findViewById(R.id.live_view_0457)).setText("");
            ((TextView) rootView.findViewById(R.id.live_view_0451)).setText("-");
            ((TextView) rootView.findViewById(R.id.live_view_0456)).setText("-");
            rootView.findViewById(R.id.live_view_0450).setVisibility(View.GONE);
            rootView.findViewById(R.id.live_view_0459).setVisibility(View.GONE);
            ((SimpleDraweeView) rootView.findViewById(R.id.open_batter_one_from_card)).setImageURI("");

            rootView.findViewById(R.id.live_view_0698).setBackgroundResource(colorValue.resourceId);
            rootView.findViewById(R.id.live_view_0696).setBackgroundResource(colorValue.resourceId);

            ((TextView) rootView.findViewById(R.id.live_view_0460)).setText("0.00");
            rootView.findViewById(R.id.live_view_0453).setAlpha(1f);
        } else {
            ((TextView) rootView.findViewById(R.id.open_batter_two_from_score)).setText("-");
            ((TextView) rootView.findViewById(R.id.live_view_045e)).setText("--");
            ((TextView) rootView.findViewById(R.id.live_view_0458)).setText("--");
            ((TextView) rootView.findViewById(R.id.live_view_0460)).setText("");
            ((TextView) rootView.findViewById(R.id.live_view_045a)).setText("-");
            ((TextView) rootView.findViewById(R.id.live_view_045f)).setText("-");
            ((TextView) rootView.findViewById(R.id.live_view_0460)).setText("0.00");
            ((SimpleDraweeView) rootView.findViewById(R.id.open_batter_two_from_card)).setImageURI("");
            rootView.findViewById(R.id.live_view_045c).setAlpha(1f);
        }
    }

    /**
     * Needs a loaded model with a view. BannerAdView views are detached from any old parent and
     * placed alone in the placeholder. Other views are placed only when the placeholder shows a
     * different ad and no set is in progress. A view must leave its old parent first, because
     * addView throws IllegalStateException for a view that already has one.
     */
    private void bindInlineAd(InlineAdModel model, InlineBannerAdView placeHolder) {
        if (!model.getLoaded() || model.getView() == null) return;
        if (model.getView() instanceof BannerAdView) {
            if (model.getView().getParent() != null)
                ((ViewGroup) model.getView().getParent()).removeView(model.getView());
            placeHolder.removeAllViews();
            placeHolder.addView(model.getView());
        } else {
            // setAdBeingSet(true) is raised before the views change, so a second bind arriving
            // during the swap sees isAdBeingSet() and skips.
            if (placeHolder == null || (!placeHolder.isCurrentAd(model.getView()) && !placeHolder.isAdBeingSet())) {
                placeHolder.setAdBeingSet(true);
                if (placeHolder.getChildCount() > 0) placeHolder.removeAllViews();
                if (model.getView().getParent() != null)
                    ((ViewGroup) model.getView().getParent()).removeView(model.getView());
                placeHolder.addView(model.getView());
                placeHolder.setAd(model.getView());
                placeHolder.refreshAd();
            }
        }
    }

    /**
     * Clears the header fields before renderInningsStatus fills them, so values from an earlier
     * innings do not linger if the new payload fails to parse.
     */
    private void resetDetailViews() {
        getNewLiveActivity().findViewById(R.id.live_header_view_0487).setVisibility(View.GONE);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_046c)).setText("-");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText("-/-");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0445)).setText("-");
    }

    /**
     * For a batter key marked with "*" in "p", the photo loads in greyscale through
     * FastGreyScalePostprocessor. The row is dimmed to 50% alpha and given the liveHeaderEnd
     * background. id 0 is the first batter and any other value the second.
     */
    private void loadPlayerImage(int id, String imageKey1) {
        imageKey1 = imageKey1.replace("*", "");
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getApp().getPlayerImageUrl(imageKey1, false)))
                .setPostprocessor(new FastGreyScalePostprocessor())
                .build();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.liveHeaderEnd, typedValue, true);

        if (id == 0) {
            rootView.findViewById(R.id.live_view_0696).setBackgroundResource(typedValue.resourceId);
            rootView.findViewById(R.id.live_view_0453).setAlpha(0.5f);

            // Passing the view's current controller lets Fresco reuse it instead of building a
            // fresh one on every payload.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(((SimpleDraweeView) rootView.findViewById(R.id.open_batter_one_from_card)).getController())
                    .setImageRequest(imageRequest);
            ((SimpleDraweeView) rootView.findViewById(R.id.open_batter_one_from_card))
                    .setController(controller.build());

        } else {

            rootView.findViewById(R.id.live_view_0698).setBackgroundResource(typedValue.resourceId);
            rootView.findViewById(R.id.live_view_045c).setAlpha(0.5f);
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(((SimpleDraweeView) rootView.findViewById(R.id.open_batter_two_from_card)).getController())
                    .setImageRequest(imageRequest);
            ((SimpleDraweeView) rootView.findViewById(R.id.open_batter_two_from_card))
                    .setController(controller.build());
        }

    }

    /**
     * Shows the bowler card from "b" (the key) and "c" (the figures); an empty key hides the card.
     * A parse error is logged and leaves the card partly filled, with the placeholders from
     * resetScoreRowOne still in place.
     */
    private void showBowlerCard(JSONObject jObj2) {
        rootView.findViewById(R.id.live_view_042f).setVisibility(View.VISIBLE);
        try {
            resetScoreRowOne();
            String bowlerKey = jObj2.getString("b");
            if (bowlerKey.isEmpty()) {
                rootView.findViewById(R.id.live_view_042f).setVisibility(View.GONE);
                return;
            }
            rootView.findViewById(R.id.live_view_0432).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_view_0433).setVisibility(View.VISIBLE);
            String bowlerName = formatPlayerName(getApp().getPlayerName(bowlerKey));
            this.bowlerKey = bowlerKey;
            if (!bowlerKey.equals(lastBowlerKey)) lastBowlerKey = bowlerKey;
            ((SimpleDraweeView) rootView.findViewById(R.id.open_bowler_profile))
                    .setImageURI(getApp().getPlayerImageUrl(bowlerKey, false));
            // "c" holds runs.balls.wickets: "32.24.2" shows "2-32", the overs text for 24 balls,
            // and an economy of 32 × 6 / 24 = 8.00. The five-ball format multiplies by 5.
            String bowlerStats = jObj2.getString("c");
            String runs = bowlerStats.split("\\.")[0];
            int balls = Integer.parseInt(bowlerStats.split("\\.")[1]);

            ((TextView) rootView.findViewById(R.id.open_bowler_profile_from_card)).setText(bowlerName);
            ((TextView) rootView.findViewById(R.id.live_view_0433)).setText(bowlerStats.split("\\.")[2] + "-" + runs);
            ((TextView) rootView.findViewById(R.id.live_view_0431))
                    .setText(StaticHelper.ballsToOvers(balls, matchFormat.equals("4"), "2"));
            String er = "-";
            try {
                // With 0 runs and 0 balls the double division gives NaN, formatted as "NaN" and
                // shown as "-". Any other failure also leaves "-".
                er = String.format("%2.2f", Double.valueOf(Double.parseDouble(runs) * (matchFormat.equals("4") ? 5 : 6) / balls));
            } catch (Exception ignored) {
            }

            ((TextView) rootView.findViewById(R.id.live_view_042b)).setText(er.trim().equals("NaN") ? "-" : er);
            ((TextView) rootView.findViewById(R.id.live_view_02de))
                    .setText(matchFormat.equals("4") ? "Balls" : "Overs");

        } catch (Exception e2) {
            Log.error("liveBowlerError", "b c d : " + e2.getMessage());
        }
    }

    /**
     * Maps the ball-event code from "B" to header text, and shows unknown codes as they are. In
     * format "2", a session marker in the second "/" field of update replaces the text. Only when
     * the code differs from the previous non-empty one can an over-end code open the review sheet
     * or schedule a refresh.
     */
    private void showBallStatus(String ballType, String update) {
        String status;
        String currentBall;
        if (!ballType.isEmpty()) {
            // Codes shorter than five characters are trimmed and upper-cased, so " wd " matches
            // "WD". Longer text such as "TIME OUT" passes unchanged and, unless another case
            // matches, is shown as is.
            currentBall = ballType.length() < 5 ? ballType.trim().toUpperCase() : ballType;
            String oldBall = previousBallCode;
            previousBallCode = currentBall;
            switch (currentBall) {
                case "A":
                    status = getSafeContext().getResources().getString(R.string.ball_appeal);
                    break;
                case "B":
                    status = getSafeContext().getResources().getString(R.string.ball_start);
                    break;
                case "D":
                    status = getSafeContext().getResources().getString(R.string.ball_dead);
                    break;
                case "E":
                    status = getSafeContext().getResources().getString(R.string.ball_over_end);
                    break;
                case "F":
                    status = getSafeContext().getResources().getString(R.string.ball_four);
                    break;
                case "I":
                    status = getSafeContext().getResources().getString(R.string.ball_injury);
                    break;
                case "O":
                    status = getSafeContext().getResources().getString(R.string.over);
                    break;
                case "P":
                    status = getSafeContext().getResources().getString(R.string.ball_player_in);
                    break;
                case "S":
                    status = getSafeContext().getResources().getString(R.string.ball_six);
                    break;
                case "U":
                case "TU":
                    status = getSafeContext().getResources().getString(R.string.ball_third_umpire);
                    break;
                case "W":
                    status = getSafeContext().getResources().getString(R.string.ball_wicket);
                    break;
                case "BA":
                    status = getSafeContext().getResources().getString(R.string.ball_in_air);
                    break;
                case "CC":
                    status = getSafeContext().getResources().getString(R.string.ball_catch_check);
                    break;
                case "CD":
                    status = getSafeContext().getResources().getString(R.string.ball_catch_dropped);
                    break;
                case "FH":
                    status = getSafeContext().getResources().getString(R.string.ball_free_hit);
                    break;
                case "LB":
                    status = getSafeContext().getResources().getString(R.string.ball_leg_bye);
                    break;
                case "MO":
                    status = getSafeContext().getResources().getString(R.string.ball_maiden_over);
                    break;
                case "NB":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball);
                    break;
                case "NO":
                    status = getSafeContext().getResources().getString(R.string.ball_not_out);
                    break;
                case "WD":
                    status = getSafeContext().getResources().getString(R.string.ball_wide);
                    break;
                case "^1":
                    status = getSafeContext().getResources().getString(R.string.ball_batter_review);
                    break;
                case "^2":
                    status = getSafeContext().getResources().getString(R.string.ball_check_catch);
                    break;
                case "^3":
                    status = getSafeContext().getResources().getString(R.string.ball_check_boundary);
                    break;
                case "^4":
                    status = getSafeContext().getResources().getString(R.string.ball_review);
                    break;
                case "^5":
                    status = getSafeContext().getResources().getString(R.string.ball_bad_light);
                    break;
                case "^6":
                    status = getSafeContext().getResources().getString(R.string.ball_hawk_eye);
                    break;
                case "^8":
                    status = getSafeContext().getResources().getString(R.string.ball_strategic_timeout);
                    break;
                case "^9":
                    status = getSafeContext().getResources().getString(R.string.ball_match_delayed);
                    break;
                case "BY1":
                    status = getSafeContext().getResources().getString(R.string.ball_bye_one);
                    break;
                case "BY2":
                    status = getSafeContext().getResources().getString(R.string.ball_bye_two);
                    break;
                case "BY3":
                    status = getSafeContext().getResources().getString(R.string.ball_bye_three);
                    break;
                case "BY4":
                    status = getSafeContext().getResources().getString(R.string.ball_bye_four);
                    break;
                case "LB1":
                    status = getSafeContext().getResources().getString(R.string.ball_leg_bye_one);
                    break;
                case "LB2":
                    status = getSafeContext().getResources().getString(R.string.ball_leg_bye_two);
                    break;
                case "LB3":
                    status = getSafeContext().getResources().getString(R.string.ball_leg_bye_three);
                    break;
                case "LB4":
                    status = getSafeContext().getResources().getString(R.string.ball_leg_bye_four);
                    break;
                case "NB1":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball_one);
                    break;
                case "NB2":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball_two);
                    break;
                case "NB3":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball_three);
                    break;
                case "NB4":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball_four);
                    break;
                case "NB5":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball_five);
                    break;
                case "NB6":
                    status = getSafeContext().getResources().getString(R.string.ball_no_ball_six);
                    break;
                case "WD1":
                    status = getSafeContext().getResources().getString(R.string.ball_wide_one);
                    break;
                case "WD2":
                    status = getSafeContext().getResources().getString(R.string.ball_wide_two);
                    break;
                case "WD3":
                    status = getSafeContext().getResources().getString(R.string.ball_wide_three);
                    break;
                case "WD4":
                    status = getSafeContext().getResources().getString(R.string.ball_wide_four);
                    break;
                case "WD5":
                    status = getSafeContext().getResources().getString(R.string.ball_wide_five);
                    break;
                case "WD6":
                    status = getSafeContext().getResources().getString(R.string.ball_wide_six);
                    break;
                case "^11":
                    status = getSafeContext().getResources().getString(R.string.ball_review_retained);
                    break;
                case "^12":
                    status = getSafeContext().getResources().getString(R.string.ball_review_lost);
                    break;
                case "RUKA":
                    status = "Bowler stopped";
                    break;
                default:
                    status = currentBall;
                    break;
            }
            String dayStatus = "";
            // Multi-day only: the "w" field must have more than two "/" parts with a non-empty
            // second part for a session marker to apply.
            if (matchFormat.equals("2") && !update.isEmpty() && update.split("/").length > 2 && !update.split("/")[1].isEmpty())
                try {
                    String day2 = update.split("/")[1].trim();
                    byte b = -1;
                    // 48 to 51 are the hash codes of "0" to "3", since a one-character string
                    // hashes to its char code, and each case confirms with equals. "0" gives
                    // lunch, "1" tea and "2" stumps; "3" sets b to 3, which has no case, so
                    // dayStatus stays empty.
                    switch (day2.hashCode()) {
                        case 48:
                            if (day2.equals("0")) {
                                b = 0;
                                break;
                            }
                            break;
                        case 49:
                            if (day2.equals("1")) {
                                b = 1;
                                break;
                            }
                            break;
                        case 50:
                            if (day2.equals("2")) {
                                b = 2;
                                break;
                            }
                            break;
                        case 51:
                            if (day2.equals("3")) {
                                b = 3;
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (b) {
                        case 0:
                            dayStatus = getSafeContext().getResources().getString(R.string.day_lunch);
                            break;
                        case 1:
                            dayStatus = getSafeContext().getResources().getString(R.string.day_tea);
                            break;
                        case 2:
                            dayStatus = getSafeContext().getResources().getString(R.string.day_stumps);
                            break;
                    }
                } catch (Exception e2) {
                    Log.error("dayStatus1 error", ":   " + e2.getMessage());
                }
            // The ball-status text is used only when no session marker applies; a marker always
            // shows at 18sp.
            if (dayStatus.isEmpty()) {
                // Font size shrinks as the text grows: up to 2 characters 40sp, up to 4 28sp, up
                // to 17 18sp, up to 25 16sp, and longer texts 13sp. A single "4" shows large,
                // while a 12-character phrase gets 18sp.
                if (status.trim().length() <= 2) {
                    ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(40.0f);
                } else if (status.trim().length() <= 4) {
                    ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(28.0f);
                } else if (status.trim().length() <= 17) {
                    ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(18.0f);
                } else if (status.trim().length() <= 25) {
                    ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(16.0f);
                } else {
                    ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(13.0f);
                }
                ((TextView) requireActivity().findViewById(R.id.live_header_view_0436)).setText(status);
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(18.0f);
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setText(dayStatus);
            }
            // Returns on the first code after creation (oldBall empty) and when the code repeats.
            // The review or refresh step thus runs once per change into an over-end code, not on
            // every poll.
            if (oldBall.isEmpty() || oldBall.equals(previousBallCode)) {
                return;
            }
            // Over-end codes are "O", "MO", or the long texts "TIME OUT" and "Maiden Over", the
            // last two matched ignoring case.
            if (currentBall.equals("O") || currentBall.equalsIgnoreCase("TIME OUT") || currentBall.equalsIgnoreCase("MO") || currentBall.equalsIgnoreCase("Maiden Over")) {
                String inAppReviewDate = getApp().getExtrasPrefs().getString("inAppReviewShownTime", "0000-00-00 00:00:00");
                String installSinceDate = getApp().getExtrasPrefs().getString("appInstallTime", "0000-00-00 00:00:00");
                boolean ratedFiveStar = getApp().getExtrasPrefs().getBoolean("ratedFiveStar", false);
                boolean rated = getApp().getExtrasPrefs().getBoolean("rated", false);
                boolean appReviewEligibility = getApp().getExtrasPrefs().getBoolean("match_inside_app_review_sheet", false);
                // The review sheet needs every condition here: not rated, not rated five-star, at
                // least 7 days since it was last shown, at least 5 days since install, and the
                // match_inside_app_review_sheet preference on. Otherwise a refresh, which may show
                // an interstitial, is scheduled instead.
                if (!ratedFiveStar && !rated && StaticHelper.isDaysPassed(inAppReviewDate, 7) && StaticHelper.isDaysPassed(installSinceDate, 5) && appReviewEligibility) {
                    StaticHelper.showInAppReviewSheet(getSafeContext(), reviewSheet, getLayoutInflater());
                } else {
                    scheduleScoreRefresh();
                }
            }
        }
    }

    /**
     * Installs the full-screen callbacks on the loader before showing; with no loader created yet,
     * nothing is attached.
     */
    private void attachInterstitialCallbacks() {
        if (interstitialLoader != null)
            interstitialLoader.setCallback(new InterstitialAdFullScreenContentCallback() {
                @Override
                public void onAdDismissed() {
                    // Dismissal clears the held ad, checks whether a new one may load, and records
                    // the ad time.
                    interstitialAd = null;
                    checkInterstitialEligibility();
                    if (getApp() != null) {
                        getApp().setAdsEnabled(false);
                        getApp().saveLastAdTime();
                    }
                }

                @Override
                public void onAdFailedToShow(String error) {
                    if (getApp() != null) getApp().setAdsEnabled(false);
                }

                @Override
                public void onAdShown() {
                    // Showing clears the held ad as well, so the same object is not shown a second
                    // time; setAdsEnabled receives true only here.
                    interstitialAd = null;
                    if (getApp() == null) return;
                    getApp().setAdsEnabled(true);
                    getApp().saveLastAdTime();
                }
            });
    }

    /**
     * Runs per over: 145 runs over 123 balls in six-ball format is 145 / (123 / 6) = 145 / 20.5 =
     * 7.073, shown as 7.07. Zero balls shows "-" instead of dividing by zero. CurrentOver is
     * parsed as a double, so it must hold plain digits.
     */
    private void showRunRate(String CurrentOver, String teamOneOvers) {
        String runRateText;
        int ballsBowled = StaticHelper.oversToBalls(teamOneOvers, matchFormat.equals("4"));
        if (ballsBowled == 0) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0177)).setText("-");
            return;
        }

        double ballsPerOver = matchFormat.equals("4") ? 5.0 : 6.0;
        // Multiplying by 100, rounding and dividing by 100 keeps two decimals; 7.0731 × 100 =
        // 707.31, rounds to 707 and gives 7.07.
        double runRate = Math.round(Double.parseDouble(CurrentOver) / (ballsBowled / ballsPerOver) * 100.0) / 100.0;
        getNewLiveActivity().findViewById(R.id.live_header_view_0176).setVisibility(View.VISIBLE);
        getNewLiveActivity().findViewById(R.id.live_header_view_0177).setVisibility(View.VISIBLE);
        runRateText = "" + runRate;
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0177)).setText(runRateText);

    }

    /**
     * notifyChanges false (the first show) makes the shimmer visible when online. true (retry or
     * resume) only hides the no-data layout and leaves the shimmer as it is. Offline, the shimmer
     * is hidden and the no-data layout shown in both cases.
     */
    private void setShimmerVisible(Boolean notifyChanges) {
        if (StaticHelper.isInternetAvailable(getActivity())) {
            if (!notifyChanges) {
                shimmerLayout.setVisibility(View.VISIBLE);
            }
            noDataLayout.setVisibility(View.GONE);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses commentary entries into commentaryItems by "type": "b", "o", "t", "tm", "pm" and "w",
     * which accept a missing "sh" as shown, and "ps", "tc" and "ic", which require "sh" equal to
     * "1". Entries failing their field checks are skipped silently. An entry lacking a field read
     * with get() throws and ends the loop.
     */
    private void appendCommentary(JSONArray jsonarraya) {
        if (jsonarraya == null) return;
        // On the first batch of at least five entries the second inline ad is requested when
        // resumed, so it can fill the AD_POSITION row.
        if (commentaryItems.isEmpty() && jsonarraya.length() > AD_POSITION && !inlineAd2Failed) {
            inlineAd2Model.setVisible(true);
            if (isResumed()) loadInlineAd2();
        }
        // The size before appending lets the adapter be told about just the new range.
        int countBefore = commentaryItems.size();
        int k = 0;
        // Any malformed entry stops parsing; the items read so far are still shown.
        try {
            for (int i = 0; i < jsonarraya.length(); i++) {
                k++;
                JSONObject obj = jsonarraya.getJSONObject(i);
                // getLong("id") runs before the type checks, so an entry without a numeric id ends
                // parsing even if its type would be skipped.
                long commentaryId = obj.getLong("id");

                // A "b" entry needs non-empty "c1" and "o". opt() returns null only for missing
                // keys, so "c2" falls back to "- - -" only when the key is absent.
                if (obj.optString("type").trim().equals("b")) {

                    if (obj.opt("c1") != null && !obj.get("c1").toString().isEmpty() && obj.opt("o") != null && !obj.get("o").toString().isEmpty()) {
                        boolean exists = obj.has("sh");
                        // "sh" absent or "1" shows the entry; any other "sh" value hides it.
                        if (!exists || (obj.has("sh") && obj.get("sh").toString().equals("1"))) {
                            commentaryItems.add(new Commentary(obj.opt("type") != null ? "" + obj.get("type") : "-"
                                    , obj.opt("b") != null ? "" + obj.get("b") : "-",
                                    obj.opt("o") != null ? "" + obj.get("o") : "-",
                                    obj.opt("c1") != null ? "" + obj.get("c1") : "-",
                                    obj.opt("c2") != null ? "" + obj.get("c2") : "- - -"));
                        }
                    }

                } else if (obj.getString("type").trim().equals("o")) {

                    // An "o" entry needs a non-empty bowler and "rb"; all other fields are read
                    // with get() and must be present.
                    if (!obj.get("bowler").toString().isEmpty() && obj.opt("rb") != null && !obj.get("rb").toString().isEmpty()
                            && (!obj.has("sh") || obj.get("sh").toString().equals("1"))) {
                        commentaryItems.add(new Commentary(
                                "" + obj.get("type"), "" + obj.get("bowler"), "" + obj.get("bd"),
                                "" + obj.get("o"), "" + obj.get("rb"), "" + obj.get("runs"),
                                "" + obj.get("p1"), "" + obj.get("s1"),
                                "" + obj.get("p2"), "" + obj.get("s2")));
                    }

                } else if (obj.getString("type").trim().equals("t")) {

                    if (!obj.get("c").toString().isEmpty()
                            && (!obj.has("sh") || obj.get("sh").toString().equals("1"))) {
                        commentaryItems.add(new Commentary("" + obj.get("type"), "" + obj.get("c")));
                    }

                } else if (obj.getString("type").trim().equals("tm")) {

                    if ((!obj.has("sh") || obj.get("sh").toString().equals("1"))
                            && obj.opt("c") != null && !obj.get("c").toString().isEmpty() && obj.opt("n") != null && !obj.get("n").toString().isEmpty() && obj.opt("s") != null && !obj.get("s").toString().isEmpty()) {
                        commentaryItems.add(new Commentary("" + obj.get("type"), "" + obj.get("n"), "" + obj.get("s"), "" + obj.get("c"), "", "" + obj.get("url"), "" + obj.get("tf")));
                    }

                } else if (obj.getString("type").trim().equals("pm")) {

                    if ((!obj.has("sh") || obj.get("sh").toString().equals("1"))
                            && obj.opt("c") != null && !obj.get("c").toString().isEmpty() && obj.opt("n") != null && !obj.get("n").toString().isEmpty() && obj.opt("s") != null && !obj.get("s").toString().isEmpty()) {
                        commentaryItems.add(new Commentary("" + obj.get("type"), "" + obj.get("n"), "" + obj.get("s"), "" + obj.get("c"), "" + obj.get("url"), "" + obj.get("tUrl"), "" + obj.get("tf")));
                    }

                } else if (obj.getString("type").trim().equals("w")) {

                    if ((!obj.has("sh") || obj.get("sh").toString().equals("1"))
                            && obj.opt("player_fkey") != null && !obj.get("player_fkey").toString().isEmpty()) {
                        commentaryItems.add(new Commentary(
                                "" + obj.get("type"),
                                "" + obj.get("player"),
                                "" + obj.get("tf"),
                                "" + obj.get("sr"),
                                obj.get("r") + "(" + obj.get("b") + ")",
                                "" + obj.get("wicketDesc"),
                                "" + obj.get("player_fkey"),
                                obj.get("f") + "/" + obj.get("s")));
                    }

                } else if (obj.optString("type").equals("ps") && obj.has("sh") && obj.get("sh").toString().equals("1")) {

                    // "ps" entries are kept only with a name and a non-empty "tf".
                    if (!obj.get("n").toString().isEmpty() && obj.opt("tf") != null && !obj.get("tf").toString().isEmpty()) {
                        commentaryItems.add(new Commentary(
                                "" + obj.get("type"), "" + obj.get("n"), "" + obj.get("age"), "" + obj.get("cat"),
                                "" + obj.get("match"), "" + obj.get("runs"), "" + obj.get("avg"), "" + obj.get("sr"),
                                "" + obj.get("c"), "" + obj.get("url"), "" + obj.get("r"),
                                "" + obj.get("tf")));
                    }

                } else if (obj.optString("type").equals("tc") && obj.has("sh") && obj.get("sh").toString().equals("1")) {

                    // "tc" entries need a name, a target and "tf".
                    if (!obj.get("n").toString().isEmpty() && !obj.get("target").toString().isEmpty() && obj.opt("tf") != null && !obj.get("tf").toString().isEmpty()) {
                        commentaryItems.add(new Commentary(
                                "" + obj.get("type"), "" + obj.get("tf"), "" + obj.get("n"), "" + obj.get("target")));
                    }

                } else if (obj.getString("type").equals("ic") && obj.has("sh") && obj.get("sh").toString().equals("1") && !obj.get("n").toString().isEmpty() && obj.opt("tf") != null && !obj.get("tf").toString().isEmpty()) {

                    // "ic" entries are checked in the branch condition itself, so a failing "ic"
                    // simply adds nothing.
                    commentaryItems.add(new Commentary(
                            "" + obj.get("type"), "" + obj.get("n"), "" + obj.get("i"),
                            "" + obj.get("tf"), "" + obj.get("bowlUrl"), "" + obj.get("rrr"),
                            "" + obj.get("score"), "" + obj.get("o"), "" + obj.get("c")));
                }

                // k equals the array length only on the last iteration, so lastDocId takes the
                // final entry's id. An array ending in id 1845 sets it to 1845, and the next older
                // request sends that value. If parsing throws earlier, lastDocId keeps its old
                // value.
                if (k == jsonarraya.length()) {
                    lastDocId = commentaryId;
                }
            }
            // lastSyncTime only grows, so an older page with smaller ids does not lower it.
            if (lastDocId > lastSyncTime) {
                lastSyncTime = lastDocId;
            }
            // In state "2", once more than 10,800,000 ms pass beyond lastSyncTime, live polling
            // stops.
            if (this.matchState.equals("2") && System.currentTimeMillis() > this.lastSyncTime + MATCH_STALE_THRESHOLD_MS) {
                stopPolling();
            }
        } catch (Exception ignored) {

        }
        try {
            // setItems and the notify run even after a parse error, so the entries read before it
            // still show. The first batch after a clear uses notifyDataSetChanged; later batches
            // notify only the appended range, e.g. 20 items before and 35 after gives
            // notifyItemRangeInserted(20, 15).
            commentaryAdapter.setItems(commentaryItems);
            commentaryAdapter.setMatchAndSeriesTypes(matchFormat, seriesType);
            if (countBefore == 0) {
                commentaryAdapter.notifyDataSetChanged();
            } else {
                commentaryAdapter.notifyItemRangeInserted(countBefore, commentaryItems.size() - countBefore);
            }
            // Insert the inline ad row once the list is long enough.
            if (commentaryItems.size() > AD_POSITION && inlineAd2Model.getVisible()) {
                if (!commentaryAdInserted) {
                    commentaryItems.add(AD_POSITION, adCommentary);
                    commentaryAdInserted = true;
                    commentaryAdapter.setItems(commentaryItems);
                    commentaryAdapter.notifyItemInserted(AD_POSITION);
                }
            }
        } catch (Exception e2) {
            // If the adapter calls fail, a full refresh is the fallback.
            commentaryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Cancels and drops the timer and clears timerRunning, so the next startFollowOnTimer creates
     * a fresh one; calling it with no timer is harmless.
     */
    private void stopFollowOnTimer() {
        if (followOnTimer != null) followOnTimer.cancel();
        followOnTimer = null;
        timerRunning = false;
    }

    /**
     * dls 1 with a single non-zero number in statusTemp gives reduced-overs text built from that
     * ball count through ballsToOvers. dls 2 with exactly two dot parts gives "DLS". Everything
     * else, including parse errors, gives "", so "0" or an empty field never produces a label.
     */
    private String formatDls(int dls, String statusTemp) {
        try {
            String[] dOvers = statusTemp.split("\\.");
            if (!statusTemp.isEmpty() && dOvers.length >= 1) {
                if (dls == 1 && dOvers.length == 1 && !dOvers[0].trim().isEmpty() && !dOvers[0].trim().equals("0")) {
                    return StaticHelper.buildReducedOversText(getSafeContext(),
                            StaticHelper.ballsToOvers(Integer.parseInt(dOvers[0]), matchFormat.equals("4"), "2"));
                }
                if (dls == 2 && dOvers.length == 2) {
                    return "DLS";
                }
            }
        } catch (Exception e2) {
            Log.error("live DLS error", String.valueOf(e2.getMessage()));
        }
        return "";
    }

    /**
     * First-innings header: teamOne batting with runs, wickets and overs, teamTwo labelled as yet
     * to begin. It also stores both keys in teamOneKey and teamTwoKey and hides the RRR/toss slot,
     * which showTossInfo may show again straight after. In five-ball format, overs are shown as a
     * ball count with " b".
     */
    private void showPastInnings(String teamOne, String teamTwo, String teamOneRuns, String teamOneOvers, int teamOneWickets, String teamOneOverStatus, boolean superOver) {
        NewLiveMatchActivity.battingTeamKey = teamOne;
        NewLiveMatchActivity.bowlingTeamKey = teamTwo;
        teamOneKey = teamOne;
        teamTwoKey = teamTwo;

        // A missing team colour skips the name colouring instead of failing in parseColor.
        if (getApp().getTeamDownColour(teamOneKey) != null) {
            ((TextView) rootView.findViewById(R.id.open_batter_one_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOneKey)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
            ((TextView) rootView.findViewById(R.id.open_batter_two_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOneKey)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        }
        if (getApp().getTeamDownColour(teamTwoKey) != null) {
            ((TextView) rootView.findViewById(R.id.open_bowler_profile_from_card)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamTwoKey)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        }

        rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0472)).setText(getApp().getTeamShortName(teamOne));
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0479)).setText(getApp().getTeamShortName(teamTwo));

        if (currentTheme == 1) {
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);
            int[] colors = new int[]{Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#00000000")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setCornerRadius(0f);
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable);

        } else {
            TypedValue typedValue = new TypedValue();
            getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
            int color = typedValue.data;
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);
        }


        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_046c)).setText(getApp().getTeamShortName(teamOne));
        ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_0471)).setImageURI(getApp().getTeamImageUrl(teamOne));
        String runs;
        // Empty runs read as "0"; a null value passes through unchanged.
        if (teamOneRuns != null && teamOneRuns.isEmpty()) {
            runs = "0";
        } else {
            runs = teamOneRuns;
        }
        if (teamOneWickets < 10) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(runs + "-" + teamOneWickets);
        } else {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(runs);
        }
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0445)).setText(matchFormat.equals("4") ? StaticHelper.oversToBalls(teamOneOvers, true) + " b" : teamOneOvers);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0470)).setText("batting");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0478)).setText(getString(R.string.yet_to_begin));
        showRunRate(teamOneRuns, teamOneOvers);
        getNewLiveActivity().findViewById(R.id.live_header_view_0801).setVisibility(View.GONE);
        getNewLiveActivity().findViewById(R.id.live_header_view_0802).setVisibility(View.GONE);

    }

    /**
     * Stops live polling first so that a poll cannot replace the list while paging. pageCount
     * grows per page, and lastDocId is sent once known. The "commentaryScroll" analytics event
     * records pages as 0 from handleScrollState's stale-match path or 1 from scrolling.
     */
    private void fetchOlderCommentary(int pages) {
        Bundle b = new Bundle();
        loadingPage = true;
        pageCount++;
        stopPolling();
        b.putInt("pages", pages);
        analytics.logEvent("commentaryScroll", b);
        JSONObject o = new JSONObject();
        try {
            o.put("matchKey", matchKey);
            if (lastDocId != 0)
                o.put("lastDocId", lastDocId);
        } catch (JSONException ignored) {
        }
        pollingClient.fetchOnce(getApp().getContentBaseUrl() + apiPath, 1, o,
                this::onOlderPageLoaded, this::onOlderPageFailed);
    }

    /**
     * Draws a chase: teamOne bats and teamTwo set the target, with targetRuns as the first-innings
     * total. For limited-overs formats it also computes balls and runs left, stores run in
     * NewLiveMatchActivity.liveMatchFlag and shows the required rate. Then it shows either the
     * chase status or, once finished or in state "2", the result card. isSuperOver changes only
     * the result wording.
     */
    private void showChaseInnings(String format, String teamOne, String teamTwo, String runs, String overs, int wickets, String targetRuns, String targetOvers, int targetWickets, String revisedTarget, boolean isSuperOver) {

        NewLiveMatchActivity.battingTeamKey = teamOne;
        NewLiveMatchActivity.bowlingTeamKey = teamTwo;
        teamOneKey = teamOne;
        teamTwoKey = teamTwo;
        if (getApp().getTeamDownColour(teamOneKey) != null) {
            ((TextView) rootView.findViewById(R.id.open_batter_one_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOneKey)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
            ((TextView) rootView.findViewById(R.id.open_batter_two_from_score)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamOneKey)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        }

        if (getApp().getTeamDownColour(teamTwoKey) != null) {
            ((TextView) rootView.findViewById(R.id.open_bowler_profile_from_card)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamTwoKey)), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
        }


        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_046c)).setText(getApp().getTeamShortName(teamOne));
        ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_0471)).setImageURI(getApp().getTeamImageUrl(teamOne));
        getNewLiveActivity().findViewById(R.id.live_header_view_0478).setVisibility(View.GONE);
        getNewLiveActivity().findViewById(R.id.live_header_view_047b).setVisibility(View.VISIBLE);

        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0479)).setText(getApp().getTeamShortName(teamTwo));
        // The defending side's score shows with its overs in brackets, e.g. "180-7 (20)", or its
        // ball count with " b" in five-ball format.
        if (targetWickets < 10) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047b)).setText(targetRuns + "-" + targetWickets + " (" + (format.equals("4") ? StaticHelper.oversToBalls(targetOvers, true) + " b" : targetOvers) + ")");
        } else {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_047b)).setText(targetRuns + " (" + (format.equals("4") ? StaticHelper.oversToBalls(targetOvers, true) + " b" : targetOvers) + ")");

        }

        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0470)).setText("batting");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0472)).setText(getApp().getTeamShortName(teamOne));

        if (currentTheme == 1) {
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);
            int[] colors = new int[]{Color.parseColor(getApp().getTeamDownColour(teamOne)), Color.parseColor("#00000000")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setCornerRadius(0f);
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable);

        } else {
            TypedValue typedValue = new TypedValue();
            getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
            int color = typedValue.data;
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);

        }
        if (wickets < 10) {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(runs + "-" + wickets);
        } else {
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0446)).setText(runs);
        }
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0445)).setText(format.equals("4") ? StaticHelper.oversToBalls(overs, true) + " b" : overs);
        // The target shown is one more than the first-innings total, so 180 needs 181.
        rootView.findViewById(R.id.live_view_079e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.live_view_0467).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.live_view_0463)).setText("Target:");
        ((TextView) rootView.findViewById(R.id.live_view_0462)).setText("" + (Integer.parseInt(targetRuns) + 1));
        showRunRate(runs, overs);
        // Multi-day format stops after the header and run rate, with no required rate or chase
        // status.
        if (format.equals("2")) {
            return;
        }
        getNewLiveActivity().findViewById(R.id.live_header_view_0802).setVisibility(View.VISIBLE);
        getNewLiveActivity().findViewById(R.id.live_header_view_0801).setVisibility(View.VISIBLE);
        int revisedBalls;
        int revisedRuns;
        // revisedTarget is "balls.runs": "240.200" gives 240 balls and 199 runs, stored one below
        // the target just as targetRuns is. A parse failure sets runs to 0, which disables the
        // revision because both numbers must be positive.
        if (!revisedTarget.isEmpty() && revisedTarget.split("\\.").length == 2) {
            revisedBalls = 0;
            try {
                revisedBalls = Integer.parseInt(revisedTarget.split("\\.")[0]);
                revisedRuns = Integer.parseInt(revisedTarget.split("\\.")[1]) - 1;
            } catch (Exception ignored) {
                revisedRuns = 0;
            }
        } else {
            revisedRuns = 0;
            revisedBalls = 0;
        }
        // Total balls for the format minus balls already bowled: 120 − 87 = 33. A revised target
        // with positive balls and runs uses its own ball count instead, e.g. 90 − 87 = 3.
        int ballsLeft = Integer.parseInt(StaticHelper.getTotalBalls(format, format.equals("4"))) - inningsBalls;
        // A super-over chase ends after two wickets, other chases after ten.
        int wicketsLeft = format.equals("super") ? (2 - wickets) : (10 - wickets);
        if (revisedBalls > 0 && revisedRuns > 0) {
            ballsLeft = revisedBalls - inningsBalls;
        }
        int run;
        // run is the runs still needed minus one. Target 180 with 150 scored gives 30, shown as 31
        // to win; 0 means level scores, and a negative value means the target is passed.
        if (revisedRuns > 0) {
            run = revisedRuns - Integer.parseInt(runs);
        } else {
            run = Integer.parseInt(targetRuns) - Integer.parseInt(runs);
        }
        // Published for the activity, which reads it outside this fragment.
        NewLiveMatchActivity.liveMatchFlag = run;

        showRequiredRate(run, ballsLeft);
        // While not in state "2" and with run ≥ 0 the chase status shows; with no balls left this
        // branch leaves the summary untouched.
        if (!matchState.equals("2") && run >= 0) {
            if (ballsLeft != 0) {
                rootView.findViewById(R.id.live_view_0467).setVisibility(View.VISIBLE);
                String status = StaticHelper.buildTargetStatus(getApp().getTeamShortName(teamOne), String.valueOf(run + 1), getString(R.string.runs_to_win), String.valueOf(ballsLeft), getSafeContext().getString(R.string.in_balls), "balls");
                ((TextView) rootView.findViewById(R.id.live_summary_text)).setText(status);
            }
        } else {
            // The result layout replaces the live header: the RRR slot and live score are hidden
            // and both teams' scores show side by side.
            getNewLiveActivity().findViewById(R.id.live_header_view_0802).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0801).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_044a).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_048e).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0437).setVisibility(View.VISIBLE);
            ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_043e)).setImageURI(getApp().getTeamImageUrl(teamOne));
            ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_043f)).setImageURI(getApp().getTeamImageUrl(teamTwo));

            if (wickets < 10) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043a)).setText(runs + "-" + wickets);
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043a)).setText(runs);
            }
            if (targetWickets < 10) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043b)).setText(targetRuns + "-" + targetWickets);
            } else {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043b)).setText(targetRuns);
            }
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0438)).setText(format.equals("4") ? StaticHelper.oversToBalls(overs, true) + " b" : overs);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0439)).setText(format.equals("4") ? StaticHelper.oversToBalls(targetOvers, true) + " b" : targetOvers);

            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043c)).setText(getApp().getTeamShortName(teamOne));
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_043d)).setText(getApp().getTeamShortName(teamTwo));
            getNewLiveActivity().findViewById(R.id.live_header_view_0488).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0469).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0487).setVisibility(View.VISIBLE);
            getNewLiveActivity().setQuizVisibility(View.VISIBLE);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0487)).setText(NewLiveMatchActivity.seriesName);
            rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
            String upColor1 = "#50" + (getApp().getTeamDownColour(teamOne).split("#")[1]);
            String upColor2 = "#50" + (getApp().getTeamDownColour(teamTwo).split("#")[1]);
            // Black background is set before the theme switch; the non-dark branch then overwrites
            // it with the surface colour.
            getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(Color.parseColor("#000000"));
            if (currentTheme == 1) {
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.VISIBLE);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.VISIBLE);
                int[] colors = new int[]{Color.parseColor(upColor1), Color.parseColor("#00000000")};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
                gradientDrawable.setCornerRadius(0f);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setBackground(gradientDrawable);

                int[] colors2 = new int[]{Color.parseColor(upColor2), Color.parseColor("#00000000")};
                GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors2);
                gradientDrawable.setCornerRadius(0f);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setBackground(gradientDrawable2);

            } else {

                TypedValue typedValue = new TypedValue();
                getSafeContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                int color = typedValue.data;
                getNewLiveActivity().findViewById(R.id.live_header_view_0809).setBackgroundColor(color);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bc).setVisibility(View.GONE);
                getNewLiveActivity().findViewById(R.id.live_header_view_04bb).setVisibility(View.GONE);

            }
            String outcomeText = "";
            // Result once the chase is over. A positive run with no wickets or balls left means
            // teamTwo won by run runs (180 against 150 gives 30), and zero with the chase over is
            // a tie. Any negative run means teamOne won by the wickets left, e.g. 10 − 4 = 6. A
            // positive or zero run with wickets and balls remaining writes no result.
            if (run > 0 && (wicketsLeft == 0 || ballsLeft == 0)) {
                outcomeText = StaticHelper.buildResultStatus(getApp().getTeamName(teamTwo), String.valueOf(run), getSafeContext().getString(R.string.runs),
                        getSafeContext().getString(R.string.won_by), isSuperOver, getSafeContext().getResources().getString(R.string.won_super_over));
                getNewLiveActivity().findViewById(R.id.live_header_view_09c9).setVisibility(View.VISIBLE);
            } else if (run == 0 && (wicketsLeft == 0 || ballsLeft == 0)) {
                outcomeText = getSafeContext().getString(R.string.match_tied);
            } else if (run < 0) {
                outcomeText = StaticHelper.buildResultStatus(getApp().getTeamName(teamOne), String.valueOf(wicketsLeft), getSafeContext().getString(R.string.wickets), getSafeContext().getString(R.string.won_by), isSuperOver, getSafeContext().getResources().getString(R.string.won_super_over));
                getNewLiveActivity().findViewById(R.id.live_header_view_09c8).setVisibility(View.VISIBLE);
            }
            if (!outcomeText.isEmpty()) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_09c6)).setText(outcomeText);
            }
        }
    }

    /**
     * Featured-player card from "mm", drawn only when no names are missing, the match is in state
     * "2", "mm" has four parts and the player's name is known. A batting part "0(0)" counts as no
     * batting. With both batting and bowling the all-round layout shows; with one, its own layout
     * shows; with neither, the card hides.
     */
    private void showFeaturedPlayer(JSONObject jObj2) {
        if (!missingTeamKeys.isEmpty() || !missingPlayerKeys.isEmpty()) {
            return;
        }
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.live_container);
        TextView pomText = (TextView) rootView.findViewById(R.id.pom_text);
        TextView pomName = (TextView) rootView.findViewById(R.id.pom_name);
        TextView pomTeam = (TextView) rootView.findViewById(R.id.pom_team);
        SimpleDraweeView pomImage = (SimpleDraweeView) rootView.findViewById(R.id.pom_image);
        LinearLayout battingStatsLayout = (LinearLayout) rootView.findViewById(R.id.batting_stats_layout);
        TextView battingRunsText = (TextView) rootView.findViewById(R.id.batting_runs_text);
        TextView battingBallsText = (TextView) rootView.findViewById(R.id.batting_balls_text);
        TextView bowlingFiguresText = (TextView) rootView.findViewById(R.id.bowling_figures_text);
        LinearLayout allRoundLayout = (LinearLayout) rootView.findViewById(R.id.all_round_layout);
        TextView allRoundRunsText = (TextView) rootView.findViewById(R.id.all_round_runs_text);
        TextView allRoundBallsText = (TextView) rootView.findViewById(R.id.all_round_balls_text);
        TextView allRoundFiguresText = (TextView) rootView.findViewById(R.id.all_round_figures_text);
        try {
            // Example: "mm" of "PKEY.TKEY.45(30)^….2/25^…" has batting "45(30)" and bowling
            // "2/25", read from before each "^". The all-round layout then shows "45", "(30)" and
            // "2-25".
            String[] featuredTxt = jObj2.getString("mm").split("\\.");
            featuredPlayerKey = featuredTxt[0];
            featuredTeamKey = featuredTxt[1];
            // A one-part "mm" throws at featuredTxt[1] above, and the catch hides the card.
            if (!matchState.equals("2") || featuredTxt.length < 4 || getApp().getPlayerName(featuredTxt[0]).equals("NA")) {
                container.setVisibility(View.GONE);
                return;
            }
            String playerName = formatPlayerName(getApp().getPlayerName(featuredTxt[0]));
            String teamName = getApp().getTeamName(featuredTxt[1]);
            getApp().getTeamUpColor(featuredTxt[1]);
            getApp().getTeamDownColour(featuredTxt[1]);
            container.setVisibility(View.VISIBLE);
            pomImage.setImageURI(getApp().getPlayerImageUrl(featuredTxt[0], false));
            pomName.setText(playerName);
            pomTeam.setText(teamName);
            // "0(0)" becomes "-^-", so the batting part reads "-" and counts as absent.
            if (featuredTxt[2].equals("0(0)")) {
                featuredTxt[2] = "-^-";
            }
            String battingEntry = featuredTxt[2].split("\\^")[0];
            String bowlingEntry = featuredTxt[3].split("\\^")[0];
            // Multi-day format shows only the name, team and photo, with every stats layout
            // hidden.
            if (matchFormat.equals("2")) {
                battingStatsLayout.setVisibility(View.GONE);
                bowlingFiguresText.setVisibility(View.GONE);
                allRoundLayout.setVisibility(View.GONE);
                return;
            }
            // The brackets start the ball count: for "45(30)" indexOf gives 2, so the runs are
            // "45" and the balls "(30)". Bowling "2/25" shows as "2-25".
            if (!battingEntry.equals("-") && !bowlingEntry.equals("-")) {
                battingStatsLayout.setVisibility(View.GONE);
                bowlingFiguresText.setVisibility(View.GONE);
                allRoundLayout.setVisibility(View.VISIBLE);

                int parenIndex = battingEntry.indexOf("(");
                allRoundRunsText.setText(battingEntry.substring(0, parenIndex));
                allRoundBallsText.setText(battingEntry.substring(parenIndex));
                allRoundFiguresText.setText(bowlingEntry.replace("/", "-"));
                featuredPlayerType = "1";
                return;
            }
            if (!battingEntry.equals("-")) {
                battingStatsLayout.setVisibility(View.VISIBLE);
                bowlingFiguresText.setVisibility(View.GONE);
                allRoundLayout.setVisibility(View.GONE);
                featuredPlayerType = "1";
                int parenIndex = battingEntry.indexOf("(");
                battingRunsText.setText(battingEntry.substring(0, parenIndex));
                battingBallsText.setText(battingEntry.substring(parenIndex));
                return;
            }
            // Bowling only: the player is opened as a bowler (player_type "0").
            if (!bowlingEntry.equals("-")) {
                battingStatsLayout.setVisibility(View.GONE);
                bowlingFiguresText.setVisibility(View.VISIBLE);
                allRoundLayout.setVisibility(View.GONE);
                featuredPlayerType = "0";
                bowlingFiguresText.setText(bowlingEntry.replace("/", "-"));
                return;
            }
            container.setVisibility(View.GONE);
        } catch (Exception e2) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * State 1 (bottom reached) requests an older page. State 0 (resume or back at top) does
     * nothing while a poll runs or fetching is not allowed. Otherwise, when commentary exists, the
     * match is not in state "1" and the last sync is unknown or older than 180 minutes, it fetches
     * one older page if none was fetched yet. In every other case it resets pageCount to 1 and
     * starts live polling.
     */
    private void handleScrollState(int state) {
        try {
            if (state == 0) {
                if (!pollingRequestPending && fetchAllowed) {

                    // For a match outside state "1" whose commentary has gone quiet, polling is
                    // skipped and a single older page is loaded instead.
                    if (lastDocId != 0 && !matchState.equals("1")
                            && (lastSyncTime == 0
                            || System.currentTimeMillis() > lastSyncTime + MATCH_STALE_THRESHOLD_MS)) {
                        if (pageCount == 0)
                            fetchOlderCommentary(state);
                    } else {
                        pageCount = 1;

                        fetchLiveMatchData();
                    }

                }
                return;
            }
            fetchOlderCommentary(state);
        } catch (NullPointerException e2) {
            showErrorLayout();
        }

    }

    /**
     * Final state after a successful render: content visible, loading and error views hidden. The
     * pin button appears only while matchState is not "2".
     */
    private void showLoadedLayout() {
        shimmerLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (!matchState.equals("2")) {
            NewLiveMatchActivity.pinFab.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.live_view_0447).setVisibility(View.GONE);
    }

    /**
     * Each argument is "over:balls" or empty; a non-empty one becomes the over label, its number,
     * its balls and " | ". The three are ordered by number, lowest first, so (12, 13, 11) returns
     * 11, 12, 13. Missing ones count as 0 and add no text, so (12, empty, empty) returns only 12.
     */
    private String buildPartnershipSummary(String t1, String t2, String t3) {
        try {
            int t1Runs = 0;
            int t2Runs = 0;
            int t3Runs = 0;
            String t1String = "";
            String t2String = "";
            String t3String = "";
            if (!t1.isEmpty()) {
                t1Runs = Integer.parseInt(t1.split(":")[0]);
                t1String = getSafeContext().getResources().getString(R.string.over) +
                        " " + t1Runs + " " + t1.split(":")[1] + " | ";

            }
            if (!t2.isEmpty()) {


                t2Runs = Integer.parseInt(t2.split(":")[0]);
                t2String = getSafeContext().getResources().getString(R.string.over) +
                        " " + t2Runs + " " + t2.split(":")[1] + " | ";
            }
            if (!t3.isEmpty()) {
                t3Runs = Integer.parseInt(t3.split(":")[0]);
                t3String = getSafeContext().getResources().getString(R.string.over) +
                        " " + t3Runs + " " + t3.split(":")[1] + " | ";
            }
            // When the largest number is shared, e.g. (5, 5, 0), none of these branches match and
            // the result is empty; a parse error also gives empty.
            if (t1Runs > t2Runs && t1Runs > t3Runs) {
                if (t2Runs > t3Runs) {

                    return t3String + t2String + t1String;
                }

                return t2String + t3String + t1String;
            } else if (t2Runs > t1Runs && t2Runs > t3Runs) {
                if (t1Runs > t3Runs) {

                    return t3String + t1String + t2String;
                }

                return t1String + t3String + t2String;

            } else if (t3Runs > t1Runs && t3Runs > t2Runs) {

                if (t1Runs > t2Runs) {

                    return t2String + t1String + t3String;
                }

                return t1String + t2String + t3String;

            }
        } catch (Exception ignored) {
        }


        return "";
    }

    /**
     * Error state: all content views and the pin button hidden, only the error view shown. Reached
     * from renderLiveMatch with a null payload and from handleScrollState on a
     * NullPointerException.
     */
    private void showErrorLayout() {
        shimmerLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        NewLiveMatchActivity.pinFab.setVisibility(View.GONE);
        rootView.findViewById(R.id.live_view_0447).setVisibility(View.VISIBLE);

    }

    /**
     * Returns null when detached. renderLiveMatch and renderInningsStatus check for that before
     * drawing, and the methods they call rely on the check.
     */
    private NewLiveMatchActivity getNewLiveActivity() {
        if (getActivity() != null) {
            return (NewLiveMatchActivity) getActivity();
        }
        return null;
    }

    /**
     * status is the "/"-separated "w" field whose third part is the total overs; cBall is the
     * overs bowled. Total "90" and bowled "45.3" give 90 − 45 = 45 overs, then one less for the
     * part-way over with 6 − 3 = 3 balls over, shown "44.3". A negative result or a zero total
     * hides the row.
     */
    private void showOverLeft(String status, String cBall) {
        try {
            if (status.isEmpty()) return;
            String total = status.split("/")[2];
            int totalOver = Integer.parseInt(total.split("\\.")[0]);
            int totalBall = total.split("\\.").length == 2 ? Integer.parseInt(total.split("\\.")[1]) : 0;
            int cOver = Integer.parseInt(cBall.split("\\.")[0]);
            int cBall2 = cBall.split("\\.").length == 2 ? Integer.parseInt(cBall.split("\\.")[1]) : 0;
            // A part-way over always counts six balls per over here, whatever the format.
            int oLeft = totalOver - cOver;
            int bOver = 0;
            if (cBall2 > 0) {
                bOver = (6 - cBall2) + totalBall;
                oLeft -= 1;
            }
            if (oLeft < 0 || totalOver == 0) {
                rootView.findViewById(R.id.live_view_0483).setVisibility(View.GONE);
                return;
            }
            rootView.findViewById(R.id.live_view_0483).setVisibility(View.VISIBLE);
            String left = oLeft + "." + bOver;
            ((TextView) rootView.findViewById(R.id.live_view_0482)).setText(left);
        } catch (Exception e2) {
            Log.error("live overLeft error", String.valueOf(e2.getMessage()));
            rootView.findViewById(R.id.live_view_0483).setVisibility(View.GONE);
        }
    }

    /**
     * Caches the first non-null context; from then on the cached one is returned even after the
     * fragment has detached.
     */
    private Context getSafeContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    /**
     * Fills the partnership row from "x" (player) and "pb" (extra balls added to the count).
     * Before any wicket the whole innings is the partnership, and without balls bowled the row
     * hides. After a wicket it also shows the dismissed batter's figures with a tappable name that
     * opens their profile as a batter.
     */
    private void showCurrentPartnership(String player, String ballCount) {
        ((TextView) rootView.findViewById(R.id.live_view_044c)).setText("-");
        int ball = 0;
        try {
            ball = Integer.parseInt(ballCount);
        } catch (Exception ignored) {
        }
        // No balls bowled yet: no partnership to show.
        if (inningsBalls == 0) {
            rootView.findViewById(R.id.live_view_044d).setVisibility(View.GONE);
            return;
        }
        // No wicket yet: 45 runs from 60 balls with "pb" 2 shows "45(62)".
        if (this.inningsWicketsText.trim().equals("0")) {
            rootView.findViewById(R.id.live_view_044d).setVisibility(View.VISIBLE);
            int partnershipBalls = inningsBalls + ball;
            String score = inningsScore + "(" + partnershipBalls + ")";
            ((TextView) rootView.findViewById(R.id.live_view_044c)).setText(score);
            rootView.findViewById(R.id.live_view_0442).setVisibility(View.GONE);
            return;
        }
        try {
            String[] spliteData = player.split("\\.");
            if (player.trim().isEmpty() || spliteData.length < 5 || spliteData[0].isEmpty()) {
                rootView.findViewById(R.id.live_view_044d).setVisibility(View.GONE);
                return;
            }
            // player is "KEY.runs.balls.score.balls" with the last two giving the innings total
            // and balls at that wicket. "KEY.23.31.120.100" with 150 runs from 130 balls and "pb"
            // 2 gives 150 − 120 = 30 and 130 − 100 + 2 = 32, shown "30(32)", plus the name line
            // "23(31)".
            int partnershipRuns = Integer.parseInt(this.inningsScore.trim()) - Integer.parseInt(spliteData[3].trim());
            int partnershipBalls = inningsBalls - Integer.parseInt(spliteData[4].trim()) + ball;
            rootView.findViewById(R.id.live_view_044d).setVisibility(View.VISIBLE);
            String partnership = partnershipRuns + "(" + partnershipBalls + ")";
            ((TextView) rootView.findViewById(R.id.live_view_044c)).setText(partnership);
            rootView.findViewById(R.id.live_view_0442).setVisibility(View.VISIBLE);
            String partnershipBatters = formatPlayerName(getApp().getPlayerName(spliteData[0])) + " " + spliteData[1] + "(" + spliteData[2] + ")";
            ((TextView) rootView.findViewById(R.id.live_view_0441)).setText(partnershipBatters);
            String playerId = spliteData[0];
            // The clickable span covers only the formatted name, not the figures after it.
            final SpannableString ss = new SpannableString(partnershipBatters);
            TypedValue color = new TypedValue();
            getSafeContext().getTheme().resolveAttribute(R.attr.liveLinkColour, color, true);
            BaseClickableSpan clickableSpan = new BaseClickableSpan(color.data) {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
                    intent.putExtra("player_id", playerId);
                    intent.putExtra("player_type", "1");
                    intent.putExtra("series_type", seriesType);
                    intent.putExtra("match_type", matchFormat);


                    intent.putExtra("team_fkey", NewLiveMatchActivity.battingTeamKey);
                    startActivity(intent);
                }
            };
            String firstName = formatPlayerName(getApp().getPlayerName(spliteData[0]));
            // Span length is the formatted name's length, which matches the start of
            // partnershipBatters because both come from the same formatPlayerName call.
            ss.setSpan(clickableSpan, 0, firstName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.live_view_0441)).setText(ss);
            ((TextView) rootView.findViewById(R.id.live_view_0441)).setMovementMethod(new BaseLinkMovementMethod());
        } catch (Exception e2) {
            rootView.findViewById(R.id.live_view_044d).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.live_view_0441)).setText("-");
            ((TextView) rootView.findViewById(R.id.live_view_044c)).setText("-");
        }
    }

    /**
     * "john smith" becomes "J smith": the first word is replaced by its upper-cased initial and
     * the rest of the name kept, leading space included. One-word and empty names come back
     * unchanged.
     */
    private String formatPlayerName(String name) {
        String formatted;
        String[] splitName = name.trim().split(" ");
        if (splitName.length > 1) {
            formatted = splitName[0].trim().toUpperCase().charAt(0) + name.substring(splitName[0].length());
        } else {
            formatted = name;
        }
        return formatted;
    }

    /**
     * Fills the batter cards after the featured-player and bowler cards. "p" gives the two keys,
     * "q" and "s" each batter's runs.balls with "*" marking the striker, and "r" and "t" two more
     * figures per batter. Each batter has its own try block, so a malformed second batter still
     * leaves the first drawn.
     */
    private void renderLiveSummary(JSONObject jObj) {
        if (!missingPlayerKeys.isEmpty()) return;

        showFeaturedPlayer(jObj);
        showBowlerCard(jObj);

        rootView.findViewById(R.id.live_view_0492).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.live_view_0464).setVisibility(View.VISIBLE);

        try {
            // An empty "p" means no batters, so both rows hide and nothing else is drawn.
            if (jObj.getString("p").isEmpty()) {
                rootView.findViewById(R.id.live_view_0492).setVisibility(View.GONE);
                rootView.findViewById(R.id.live_view_0464).setVisibility(View.GONE);
                return;
            }
            resetPlayerPlaceholders(1);
            String imageKey1 = jObj.getString("p").split("\\.")[0];

            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.liveHeaderStart, typedValue, true);

            TypedValue typedValue2 = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.liveHeaderEnd, typedValue2, true);

            // Striker highlight: the batter whose figures carry "*" gets the liveHeaderStart
            // background and a visible marker view, and the other gets liveHeaderEnd. With no "*"
            // both get liveHeaderEnd and both markers hide.
            if (jObj.getString("q").contains("*")) {
                rootView.findViewById(R.id.live_view_0450).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.live_view_0459).setVisibility(View.GONE);
                rootView.findViewById(R.id.live_view_0696).setBackgroundResource(typedValue.resourceId);
                rootView.findViewById(R.id.live_view_0698).setBackgroundResource(typedValue2.resourceId);
            } else if (jObj.getString("s").contains("*")) {
                rootView.findViewById(R.id.live_view_0450).setVisibility(View.GONE);
                rootView.findViewById(R.id.live_view_0459).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.live_view_0698).setBackgroundResource(typedValue.resourceId);
                rootView.findViewById(R.id.live_view_0696).setBackgroundResource(typedValue2.resourceId);
            } else {
                rootView.findViewById(R.id.live_view_0450).setVisibility(View.GONE);
                rootView.findViewById(R.id.live_view_0459).setVisibility(View.GONE);
                rootView.findViewById(R.id.live_view_0696).setBackgroundResource(typedValue2.resourceId);
                rootView.findViewById(R.id.live_view_0698).setBackgroundResource(typedValue2.resourceId);
            }

            boolean isLoggedUrlForPlayer1 = false;
            // A "*" on the key itself (in "p", not "q") loads the greyscale, dimmed image through
            // loadPlayerImage and skips the normal image set below.
            if (imageKey1.contains("*")) {
                loadPlayerImage(0, imageKey1);
                isLoggedUrlForPlayer1 = true;
            }
            imageKey1 = imageKey1.replace("*", "");

            batterOneKey = imageKey1;
            String playerName1 = formatPlayerName(getApp().getPlayerName(imageKey1));

            if (jObj.getString("q").contains("*")) {
                try {
                    // Innings number for the striker's scorecard, from "i": "25/1.3.2" gives
                    // "25/1", then "1", plus 1 = 2. Any failure skips only the scorecard update.
                    int cf = Integer.parseInt(jObj.getString("i").replace("*", "").split("\\.")[0].split("/")[1]) + 1;
                    ((NewLiveMatchActivity) getActivity()).updateScoreCard(matchState, cf, imageKey1);
                } catch (Exception ignored) {
                }

            }
            // Names of 26 or more characters are cut to 23 plus "...", which gives exactly 26
            // characters.
            if (playerName1.length() >= 26) {
                playerName1 = playerName1.substring(0, 23) + "...";
            }
            ((TextView) rootView.findViewById(R.id.open_batter_one_from_score)).setText(playerName1);
            if (!isLoggedUrlForPlayer1) {
                ((SimpleDraweeView) rootView.findViewById(R.id.open_batter_one_from_card))
                        .setImageURI(getApp().getPlayerImageUrl(imageKey1, false));
            }
            String batterOneStats = jObj.getString("q").replace("*", "");
            ((TextView) rootView.findViewById(R.id.live_view_0455)).setText(batterOneStats.split("\\.")[0]);

            ((TextView) rootView.findViewById(R.id.live_view_044f))
                    .setText("(" + batterOneStats.split("\\.")[1] + ")");
            String formattedSr;
            // "45.30" shows "45" and "(30)" with a strike rate of 45 / 30 × 100 = 150.00. An empty
            // or "0" ball count shows 0.00 instead of dividing by zero.
            if (!batterOneStats.split("\\.")[1].isEmpty() && !batterOneStats.split("\\.")[1].equals("0")) {
                formattedSr = String.format("%.2f", Double.parseDouble(batterOneStats.split("\\.")[0]) / Integer.parseInt(batterOneStats.split("\\.")[1]) * 100.0);
            } else {
                formattedSr = "0.00";
            }
            ((TextView) rootView.findViewById(R.id.live_view_0457)).setText(formattedSr);
            String batterOneStats2 = jObj.getString("r").replace("*", "");
            ((TextView) rootView.findViewById(R.id.live_view_0451)).setText(batterOneStats2.split("\\.")[0]);
            ((TextView) rootView.findViewById(R.id.live_view_0456)).setText(batterOneStats2.split("\\.")[1]);
        } catch (Exception e2) {
            Log.error("livePlayer1Error", String.valueOf(e2.getMessage()));
        }
        // The second batter runs in its own block after the first, so a failure in the first
        // batter does not stop this one.
        try {
            resetPlayerPlaceholders(2);
            String imageKey = jObj.getString("p").split("\\.")[1];
            boolean isLoggedUrlForPlayer2 = false;
            if (imageKey.contains("*")) {
                loadPlayerImage(1, imageKey);
                isLoggedUrlForPlayer2 = true;
            }
            imageKey = imageKey.replace("*", "");
            batterTwoKey = imageKey;
            String playerName2 = formatPlayerName(getApp().getPlayerName(imageKey));

            if (jObj.getString("s").contains("*")) {
                try {
                    int cf = Integer.parseInt(jObj.getString("i").replace("*", "").split("\\.")[0].split("/")[1]) + 1;
                    ((NewLiveMatchActivity) getActivity()).updateScoreCard(matchState, cf, imageKey);
                } catch (Exception ignored) {
                }

            }
            if (playerName2.length() >= 26) {
                playerName2 = playerName2.substring(0, 23) + "...";
            }
            ((TextView) rootView.findViewById(R.id.open_batter_two_from_score)).setText(playerName2);
            if (!isLoggedUrlForPlayer2) {
                ((SimpleDraweeView) rootView.findViewById(R.id.open_batter_two_from_card))
                        .setImageURI(getApp().getPlayerImageUrl(imageKey, false));
            }
            String batterTwoStats = jObj.getString("s").replace("*", "");
            ((TextView) rootView.findViewById(R.id.live_view_045e)).setText(batterTwoStats.split("\\.")[0]);
            ((TextView) rootView.findViewById(R.id.live_view_0458)).setText("(" + batterTwoStats.split("\\.")[1] + ")");
            String formattedBatterTwoSr = !batterTwoStats.split("\\.")[1].isEmpty() && !batterTwoStats.split("\\.")[1].equals("0")
                    ? String.format("%.2f", Double.valueOf(Double.parseDouble(batterTwoStats.split("\\.")[0]) / Integer.parseInt(batterTwoStats.split("\\.")[1]) * 100.0))
                    : "0.00";
            ((TextView) rootView.findViewById(R.id.live_view_0460)).setText(formattedBatterTwoSr);
            String mainFour = jObj.getString("t").replace("*", "");
            ((TextView) rootView.findViewById(R.id.live_view_045a)).setText(mainFour.split("\\.")[0]);
            ((TextView) rootView.findViewById(R.id.live_view_045f)).setText(mainFour.split("\\.")[1]);
        } catch (Exception e2) {
            Log.error("livePlayer2Error", "q r s t : " + e2.getMessage());
        }
    }

    /**
     * Downloads names for player keys, then renders the batter and bowler cards. playerFetchDone
     * blocks duplicate downloads while one is in flight, and success clears it so a later payload
     * with new unknown keys can download again. The returned set replaces missingPlayerKeys;
     * anything still in it keeps the cards hidden and shows a toast.
     */
    private void loadPlayersThenRender(JSONObject jObj) {
        if (playerFetchDone) {
            return;
        }
        if (missingPlayerKeys.isEmpty()) {
            renderLiveSummary(jObj);
            return;
        }
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onSuccess(HashSet playerKeys) {
                playerFetchDone = false;
                // The set passed back holds the keys still unknown. renderLiveSummary returns
                // early while it is non-empty, leaving the cards as they were.
                missingPlayerKeys = playerKeys;
                renderLiveSummary(jObj);
                if (!playerKeys.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                playerFetchDone = false;
                if (!missingPlayerKeys.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        };
        getApp().downloadPlayers(missingPlayerKeys, callback);
        playerFetchDone = true;
    }

    /**
     * Shows the toss text in the RRR slot only during the first 36 balls (six six-ball overs) of
     * the innings; after that it returns without changing the slot.
     */
    private void showTossInfo(String status, String opted) {
        int ballsBowled = StaticHelper.oversToBalls(status, matchFormat.equals("4"));
        if (ballsBowled > 36) {
            return;
        }
        getNewLiveActivity().findViewById(R.id.live_header_view_0801).setVisibility(View.VISIBLE);
        getNewLiveActivity().findViewById(R.id.live_header_view_0802).setVisibility(View.VISIBLE);
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0801)).setText("Toss:");
        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0802)).setText(opted);
    }

    /**
     * Maps the toss status to the side batting first. 1 (allTeams[0] won and bats) and 4 or any
     * other value give 1, so allTeams[0] bats first. 2 (allTeams[0] won and bowls) and 3
     * (allTeams[1] won and bats) give 2, so allTeams[1] bats first.
     */
    private int battingOrderOf(int tossPlayingStatus) {
        return (tossPlayingStatus == 2 || tossPlayingStatus == 3) ? 2 : 1;
    }

    /**
     * Only in limited-overs formats while matchState is "1" and balls remain. run is one short of
     * the runs needed, hence run + 1: run 49 with 30 balls left gives 50 / 30 × 6 = 10.00 per
     * over. A run of −1 or less gives no positive rate and shows nothing.
     */
    private void showRequiredRate(int run, int min2) {

        if (matchFormat.equals("2") || !matchState.equals("1") || min2 == 0)
            return;
        float rrr = (run + 1.0f) / min2;
        if (rrr > 0) {
            getNewLiveActivity().findViewById(R.id.live_header_view_0801).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0802).setVisibility(View.VISIBLE);
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0801)).setText("RRR: ");
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0802))
                    .setText(String.format("%.2f", Float.valueOf(rrr * (matchFormat.equals("4") ? 5 : 6))));
        }
    }

    /**
     * Draws the score header for the latest innings, and returns while team names are missing or
     * the fragment is detached. Innings 1 goes to showPastInnings and innings 2 to
     * showChaseInnings. Innings 3 to 6 in limited-overs formats go to the super-over renderers,
     * while format "2" rebuilds the header from the test state.
     */
    private void renderInningsStatus(JSONObject jObj) {
        if (!missingTeamKeys.isEmpty() || getNewLiveActivity() == null || !isAdded()) {
            return;
        }
        showLoadedLayout();
        showFeaturedPlayer(jObj);
        shimmerLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        resetDetailViews();

        try {
            // "i" such as "25/1.3.2", with "*" removed, splits into ["25/1", "3", "2"]: innings
            // index 1 + 1 = 2, toss status 3, test state 2. A "*" anywhere in "i" shows
            // live_header_view_0461.
            String[] shortScore = jObj.getString("i").replace("*", "").split("\\.");
            String[] allTeams = jObj.getString("a").split("\\.");
            rootView.findViewById(R.id.live_view_04a2).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_046d).setVisibility(View.GONE);

            if (jObj.getString("i").contains("*")) {
                getNewLiveActivity().findViewById(R.id.live_header_view_0461).setVisibility(View.VISIBLE);
            } else {
                getNewLiveActivity().findViewById(R.id.live_header_view_0461).setVisibility(View.GONE);
            }

            // Before the start (state "0") only the two teams are shown.
            if (matchState.trim().equals("0")) {
                if (allTeams.length > 1) {
                    showTeamPair(allTeams);
                }
                return;
            }

            getNewLiveActivity().findViewById(R.id.live_header_view_044a).setVisibility(View.VISIBLE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0437).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_048e).setVisibility(View.GONE);

            // Innings numbering starts at 1, one above the index after "/".
            int latestInnings = Integer.parseInt(shortScore[0].split("/")[1]) + 1;
            String inningTemp = jObj.getString("j");
            String inningTemp2 = jObj.getString("k");
            // "j" and "k" are the two first innings; the text after "(" is taken as the overs, and
            // getRuns and getWickets read the rest.
            String oversTxt1 = (inningTemp.isEmpty()) ? "" : StaticHelper.getRuns(inningTemp);
            String oversTxt2 = (inningTemp.isEmpty()) ? "" : inningTemp.split("\\(")[1];
            String oversTxt3 = (inningTemp2.isEmpty()) ? "" : StaticHelper.getRuns(inningTemp2);
            String oversTxt4 = (inningTemp2.isEmpty()) ? "" : inningTemp2.split("\\(")[1];
            int oversScore1 = StaticHelper.getWickets(inningTemp);
            int oversScore2 = StaticHelper.getWickets(inningTemp2);
            // Fields 3 and 4 of the "w" text, when present, flag each side's first innings.
            String teamOneFollowOn = jObj.getString("w").split("/").length > 3 ? jObj.getString("w").split("/")[3] : "";
            String teamTwoFollowOn = jObj.getString("w").split("/").length > 4 ? jObj.getString("w").split("/")[4] : "";
            int thirdInningsWickets = 10;
            // A flag of "1" appends "-wickets d" and sets the count to 10, so the later "< 10"
            // checks do not add it twice: 250 with 7 down becomes "250-7 d", not "250-7 d-7".
            if (teamOneFollowOn.equals("1")) {
                oversTxt1 = oversTxt1 + "-" + oversScore1 + " d";
                oversScore1 = 10;
            }
            if (teamTwoFollowOn.equals("1")) {
                oversTxt3 = oversTxt3 + "-" + oversScore2 + " d";
                oversScore2 = 10;
            }

            int latestInningStatus = Integer.parseInt(shortScore[1]);

            // Status −1 leaves the toss winner and decision from the previous update. Statuses
            // 1 and 2 select allTeams[0] and any other value allTeams[1]; 1 or 3 gives decision
            // 1 (bat), and the rest 2 (bowl).
            if (latestInningStatus != -1) {
                if (latestInningStatus == 1 || latestInningStatus == 2) {
                    NewLiveMatchActivity.tossWinnerKey = allTeams[0];
                    if (latestInningStatus == 1) {
                        NewLiveMatchActivity.tossDecision = 1;
                    } else {
                        NewLiveMatchActivity.tossDecision = 2;
                    }
                } else {
                    NewLiveMatchActivity.tossWinnerKey = allTeams[1];
                    if (latestInningStatus == 3) {
                        NewLiveMatchActivity.tossDecision = 1;
                    } else {
                        NewLiveMatchActivity.tossDecision = 2;
                    }
                }
            }
            // Lets the activity redraw its match info now that the toss statics are updated;
            // failures are only printed.
            try {
                ((NewLiveMatchActivity) getActivity()).refreshMatchInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String team_one;
            String team_two;

            if (battingOrderOf(latestInningStatus) == 1) {
                team_one = allTeams[0];
                team_two = allTeams[1];
            } else {
                team_one = allTeams[1];
                team_two = allTeams[0];
            }
            teamOneName = getApp().getTeamShortName(team_one);
            teamTwoName = getApp().getTeamShortName(team_two);

            if (latestInnings == 1) { //1st batting
                try {
                    // The toss text is built but used only when formatDls returns nothing.
                    String xy = StaticHelper.buildTossText("^" + (latestInningStatus - 1), getApp().getTeamName(allTeams[0]), getApp().getTeamName(allTeams[1]));
                    String dlsCase = formatDls(1, jObj.getString("T"));
                    showPastInnings(team_one, team_two, oversTxt1, oversTxt2, oversScore1, !dlsCase.isEmpty() ? dlsCase : xy, false);
                    // The toss winner's short name goes to showTossInfo: allTeams[1] for statuses
                    // other than 1 and 2, allTeams[0] for those two.
                    if (latestInningStatus != 1 && latestInningStatus != 2) {
                        showTossInfo(oversTxt2, getApp().getTeamShortName(allTeams[1]));
                    } else {
                        showTossInfo(oversTxt2, getApp().getTeamShortName(allTeams[0]));
                    }

                } catch (Exception e2) {
                    Log.error("liveInning1Error", ": " + e2.getMessage());

                }

            } else if (latestInnings == 2) {
                // In the chase the second side to bat (team_two) is batting, against team_one's
                // first innings as the target.
                try {
                    showChaseInnings(matchFormat, team_two, team_one, oversTxt3, oversTxt4, oversScore2, oversTxt1, oversTxt2, oversScore1, jObj.getString("T"), false);
                } catch (Exception e2) {
                    Log.error("liveInning2Error", ": " + e2.getMessage());
                }

            } else if (!matchFormat.equals("2")) {
                if (latestInnings < 2) {
                    return;
                }
                // From innings 3 in limited-overs formats, the two earlier innings are shown in a
                // summary row above the super-over score.
                rootView.findViewById(R.id.live_view_04a2).setVisibility(View.VISIBLE);
                getNewLiveActivity().findViewById(R.id.live_header_view_046d).setVisibility(View.VISIBLE);
                getNewLiveActivity().findViewById(R.id.live_header_view_0461).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.live_view_0475)).setText(getApp().getTeamShortName(team_one));
                ((TextView) rootView.findViewById(R.id.live_view_0477)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(team_one)),
                        Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
                ((TextView) rootView.findViewById(R.id.live_view_047e)).setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(team_two)),
                        Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
                ((TextView) rootView.findViewById(R.id.live_view_047c)).setText(getApp().getTeamShortName(team_two));
                ((TextView) rootView.findViewById(R.id.live_view_0477)).setText(oversTxt1 + "/" + oversScore1);
                ((TextView) rootView.findViewById(R.id.live_view_0476)).setText(oversTxt2);
                ((TextView) rootView.findViewById(R.id.live_view_047e)).setText(oversTxt3 + "/" + oversScore2);
                ((TextView) rootView.findViewById(R.id.live_view_047d)).setText(oversTxt4);
                // These two names are set for every super-over innings; the multi-day branch below
                // sets them per test state.
                battingTeamName = teamTwoName;
                fieldingTeamName = teamOneName;

                // At index 3 team_two bats the third innings and at 5 team_one. Indices 4 and 6
                // show the chase with "J" as the target in "super" format, which allows two
                // wickets.
                if (latestInnings == 3 || latestInnings == 5) {
                    try {
                        String inningThree = jObj.getString("J");
                        String thirdRuns = StaticHelper.getRuns(inningThree);
                        String thirdOvers = inningThree.split("\\(")[1];
                        int thirdWickets = StaticHelper.getWickets(inningThree);
                        try {
                            if (latestInnings == 3) {
                                showPastInnings(team_two, team_one, thirdRuns, thirdOvers, thirdWickets, getString(R.string.super_over_innings), true);
                            } else {
                                showPastInnings(team_one, team_two, thirdRuns, thirdOvers, thirdWickets, getString(R.string.super_over_innings), true);
                            }
                        } catch (Exception e2) {
                            Log.error("liveInning3Error", ": " + e2.getMessage());
                        }
                    } catch (Exception e2) {
                        Log.error("liveSuperOverError", ": " + e2.getMessage());
                    }
                } else if (latestInnings == 4 || latestInnings == 6) {
                    // "J" is the target and "K" the chase; at 4 team_one chases and at 6 team_two.
                    try {
                        String inningThree = jObj.getString("J");
                        String thirdRuns = StaticHelper.getRuns(inningThree);
                        String thirdOvers = inningThree.split("\\(")[1];
                        int thirdWickets = StaticHelper.getWickets(inningThree);
                        String inningFour = jObj.getString("K");
                        String fourthRuns = StaticHelper.getRuns(inningFour);
                        String fourthOvers = inningFour.split("\\(")[1];
                        int fourthWickets = StaticHelper.getWickets(inningFour);
                        try {
                            if (latestInnings == 4) {
                                showChaseInnings("super", team_one, team_two, fourthRuns, fourthOvers, fourthWickets, thirdRuns, thirdOvers, thirdWickets, "", true);
                            } else {
                                showChaseInnings("super", team_two, team_one, fourthRuns, fourthOvers, fourthWickets, thirdRuns, thirdOvers, thirdWickets, "", true);
                            }
                        } catch (Exception e2) {
                            Log.error("liveInning4Error", ": " + e2.getMessage());
                        }
                    } catch (Exception e2) {
                        Log.error("liveSuperOverError", ": " + e2.getMessage());
                    }
                }
            }

            // Everything below is multi-day only.
            if (!matchFormat.equals("2")) {
                return;
            }
            getNewLiveActivity().findViewById(R.id.live_header_view_048e).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0437).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_044a).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_view_04a2).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_046d).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0461).setVisibility(View.GONE);
            rootView.findViewById(R.id.live_view_04a2).setVisibility(View.GONE);
            rootView.findViewById(R.id.live_view_079e).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0802).setVisibility(View.GONE);
            getNewLiveActivity().findViewById(R.id.live_header_view_0801).setVisibility(View.GONE);
            try {
                // Test state from the third part of "i"; the number before "/" divided by 12, plus
                // 1, is the day passed to showSessionInfo.
                int testState = Integer.parseInt(shortScore[2]);
                // Example: a leading 25 gives 25 / 12 = 2 in integer division, plus 1, so day 3.
                showSessionInfo(Integer.parseInt(shortScore[0].split("/")[0]) / 12 + 1, jObj.getString("w"));

                // Above 3 is the fourth innings (4 draws team_one's side, 5 team_two's), 2 and 3
                // the third innings, 1 the second innings, and anything else the first. Every
                // branch except state 1 with matchState "1" stops the follow-on banner timer.
                if (testState > 3) {
                    stopFollowOnTimer();
                    String inningThree = jObj.getString("J");
                    String thirdRuns = StaticHelper.getRuns(inningThree);
                    int thirdWickets = StaticHelper.getWickets(inningThree);
                    String inningFour = jObj.getString("K");
                    String fourthRuns = StaticHelper.getRuns(inningFour);
                    String fourthOvers = inningFour.split("\\(")[1];
                    int fourthWickets = StaticHelper.getWickets(inningFour);
                    // A "1" in "w" field 5 appends "-wickets d" to the third innings and keeps
                    // thirdInningsWickets at 10, so no extra count is added; otherwise the real
                    // wickets are passed.
                    String allOut = jObj.getString("w").split("/").length > 5 ? jObj.getString("w").split("/")[5] : "";
                    if (allOut.equals("1")) {
                        thirdRuns = thirdRuns + "-" + thirdWickets + " d";
                    } else {
                        thirdInningsWickets = thirdWickets;
                    }
                    showOverLeft(jObj.getString("w"), fourthOvers);
                    // The fourth-innings overs come from "K" and the overs-left row counts from
                    // them.
                    if (testState == 4) {
                        showBattingTwoInnings(team_one, team_two, oversTxt1, fourthRuns, oversTxt3, thirdRuns, fourthOvers, fourthWickets, thirdInningsWickets, true);
                        battingTeamName = getApp().getTeamShortName(team_two);
                        fieldingTeamName = getApp().getTeamShortName(team_one);
                        return;
                    }
                    if (testState == 5) {
                        showBattingTwoInnings(team_two, team_one, oversTxt3, fourthRuns, oversTxt1, thirdRuns, fourthOvers, fourthWickets, thirdInningsWickets, false);
                        battingTeamName = getApp().getTeamShortName(team_one);
                        fieldingTeamName = getApp().getTeamShortName(team_two);
                    }
                    return;
                }
                // Third innings: state 2 has team_one batting again, any other value team_two.
                if (testState > 1) {
                    stopFollowOnTimer();
                    String inningThree = jObj.getString("J");
                    String thirdRuns = StaticHelper.getRuns(inningThree);
                    String thirdOvers = inningThree.split("\\(")[1];
                    int thirdWickets = StaticHelper.getWickets(inningThree);
                    showOverLeft(jObj.getString("w"), thirdOvers);
                    if (testState == 2) {
                        showBattingOneInnings(team_one, team_two, oversTxt1, thirdRuns, oversTxt3, thirdOvers, oversTxt4, thirdWickets, oversScore2, false);
                        battingTeamName = getApp().getTeamShortName(team_one);
                        fieldingTeamName = getApp().getTeamShortName(team_two);
                        return;
                    }
                    showBattingOneInnings(team_two, team_one, oversTxt3, thirdRuns, oversTxt1, thirdOvers, oversTxt2, thirdWickets, oversScore1, true);
                    battingTeamName = getApp().getTeamShortName(team_two);
                    fieldingTeamName = getApp().getTeamShortName(team_one);
                    return;
                }
                // Second innings. While matchState is "1" the lead, trail or follow-on banner is
                // shown; otherwise the banner timer stops.
                if (testState == 1) {
                    showOverLeft(jObj.getString("w"), oversTxt4);
                    if (matchState.equals("1")) {
                        // Runs are cut at "-", so "400-10" and "180-7 d" compare as 400 and 180.
                        String runOne = oversTxt1.split("-")[0];
                        String runTwo = oversTxt3.split("-")[0];
                        showStatusMessage(team_two, oversScore2, Integer.parseInt(runOne) - Integer.parseInt(runTwo));
                        return;
                    }
                    stopFollowOnTimer();
                    return;
                }
                // First innings: only the overs left are shown.
                showOverLeft(jObj.getString("w"), oversTxt2);
                stopFollowOnTimer();
            } catch (Exception e2) {
                Log.error("liveTestError", ": " + e2.getMessage());
            }

        } catch (Exception e2) {
            Log.error("liveInningError", String.valueOf(e2.getMessage()));
        }


    }


    /**
     * Creates the list, adapter and horizontal layout manager (orientation 0) only when missing,
     * and attaches the adapter only if another one is set. renderLiveMatch calls it on every
     * payload before using recentAdapter.
     */
    private void setupRecentList() {
        if (recentItems == null) {
            recentItems = new ArrayList();
        }
        if (recentAdapter == null) {
            recentAdapter = new RecentAdapter(getSafeContext(), recentItems, matchFormat);
        }
        if (recentRecycler.getLayoutManager() == null) {
            recentRecycler.setLayoutManager(new LinearLayoutManager(getSafeContext(), 0, false));
        }
        if (recentRecycler.getAdapter() != recentAdapter) {
            recentRecycler.setAdapter(recentAdapter);
        }
    }

    /**
     * teamRunDiff is the first side's first-innings runs minus teamTwo's; a negative value means
     * teamTwo leads. 400 − 180 = 220 with 7 of teamTwo's wickets down passes 220 > 199 and 5 < 7 <
     * 10, so the follow-on text gets 220 − 199 = 21 and the banner timer starts. A diff of 150
     * with 3 down shows only the trail text with 150.
     */
    private void showStatusMessage(String teamTwo, int oversScore1, int teamRunDiff) {
        boolean forFollowOn = false;
        String teamTwoName = getApp().getTeamName(teamTwo);
        String leadText;
        if (teamRunDiff < 0) {
            leadText = " " + getSafeContext().getString(R.string.lead);
        } else {
            leadText = " " + getSafeContext().getString(R.string.trail);
        }
        primaryStatus = StaticHelper.buildLeadStatus(teamTwoName, leadText, getString(R.string.by), Math.abs(teamRunDiff) + " " + getString(R.string.runs));
        if (teamRunDiff > 199 && oversScore1 > 5 && oversScore1 < 10) {
            alternateStatus = StaticHelper.buildFollowOnText(getSafeContext(), getApp().getTeamName(teamTwo), teamRunDiff - 199);
            forFollowOn = true;
        }
        // Keeps whichever text the banner showed last, so a payload mid-cycle does not jump the
        // text.
        if (showAlternateStatus) {
            summaryText.setText(alternateStatus);
        } else {
            summaryText.setText(primaryStatus);
        }
        if (forFollowOn) {
            startFollowOnTimer();
            return;
        }
        stopFollowOnTimer();
        if (summaryText != null && !summaryText.equals("")) {
            rootView.findViewById(R.id.live_view_0467).setVisibility(View.VISIBLE);
            summaryText.setText(primaryStatus);
            return;
        }
        rootView.findViewById(R.id.live_view_0467).setVisibility(View.GONE);
    }

    /**
     * Pre-match header with both teams' names and images, drawn only in state "0". An index or
     * lookup failure leaves the header as it was.
     */
    public void showTeamPair(String[] allTeams) {
        try {
            if (this.matchState.equals("0")) {
                getNewLiveActivity().findViewById(R.id.live_header_view_044a).setVisibility(View.GONE);
                getNewLiveActivity().findViewById(R.id.live_header_view_0437).setVisibility(View.GONE);
                getNewLiveActivity().findViewById(R.id.live_header_view_048e).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_048f)).setImageURI(getApp().getTeamImageUrl(allTeams[0]));
                ((SimpleDraweeView) getNewLiveActivity().findViewById(R.id.live_header_view_0490)).setImageURI(getApp().getTeamImageUrl(allTeams[1]));
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_048c)).setText(getApp().getTeamName(allTeams[0]));
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_048d)).setText(getApp().getTeamName(allTeams[1]));
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Activates the pin button when this match is the one the floating score shows; exceptions are
     * ignored.
     */
    public void updateFavouriteButton() {
        try {
            NewLiveMatchActivity.pinFab.setActivated(this.matchKey.equals(getApp().getLiveMatchData()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Throws ClassCastException with its own message when the host does not implement
     * LiveScreenScrollListener.
     */
    public void attachScrollListener(Activity activity) {
        try {
            scrollListener = (LiveScreenScrollListener) activity;
        } catch (ClassCastException e2) {
            throw new ClassCastException(activity + " must implement NewsVideosScrollListener");
        }
    }

    /**
     * Entry point for each score payload. It resolves matchState, matchFormat and the current
     * innings figures from "i", builds the recent-overs summary, and repacks the fields into jObj2
     * for collectMissingKeys. Then it updates the ball status, partnership and recent strip and
     * asks the activity to refresh its header. A null payload shows the error layout.
     */
    void renderLiveMatch(JSONObject jObj) {
        if (jObj == null) {
            showErrorLayout();
            return;
        }

        // Missing fields default to empty text, so the string operations below work on "" instead
        // of failing on a missing key.
        String partnershipSummary = "";
        String scoreC1 = jObj.has("a") ? jObj.optString("a") : "";
        String scoreC2 = jObj.has("b") ? jObj.optString("b") : "";
        String scoreC3 = jObj.has("c") ? jObj.optString("c") : "";
        String scoreC4 = jObj.has("d") ? jObj.optString("d") : "";
        String resultStatus = jObj.has("e") ? jObj.optString("e") : "";
        String inning1 = jObj.has("i") ? jObj.optString("i") : "";
        String team1Inn1Score = jObj.has("j") ? jObj.optString("j") : "";
        String team2Inn1Score = jObj.has("k") ? jObj.optString("k") : "";
        String scoreC8 = jObj.has("l") ? jObj.optString("l") : "";
        String scoreC9 = jObj.has("m") ? jObj.optString("m") : "";
        String scoreC10 = jObj.has("n") ? jObj.optString("n") : "";
        String battingRP1 = jObj.has("p") ? jObj.optString("p") : "";
        String battingRP2 = jObj.has("q") ? jObj.optString("q") : "";
        String n2 = jObj.has("r") ? jObj.optString("r") : "";
        String n4 = jObj.has("s") ? jObj.optString("s") : "";
        if (jObj.has("sv")) {
            jObj.optString("sv");
        }
        String currentPShipRun = (jObj.has("pb")) ? jObj.optString("pb") : "";
        String p = jObj.has("t") ? jObj.optString("t") : "";
        String w = jObj.has("w") ? jObj.optString("w") : "";
        String x = jObj.has("x") ? jObj.optString("x") : "";
        String y = jObj.has("y") ? jObj.optString("y") : "";
        String z = jObj.has("z") ? jObj.optString("z") : "";
        String scoreC22 = jObj.has("A") ? jObj.optString("A") : "";
        String resultText2 = jObj.has("B") ? jObj.optString("B") : "";
        if (jObj.has("C")) {
            jObj.optString("C");
        }
        String qq = jObj.has("F") ? jObj.optString("F") : "";
        String team1Inn3Score = (jObj.has("J")) ? jObj.optString("J") : "";
        String team2Inn2Score = jObj.has("K") ? jObj.optString("K") : "";
        String dlsStatus = jObj.has("T") ? jObj.optString("T") : "";
        String is2Day = jObj.has("hb") ? jObj.optString("hb") : "";
        String series = jObj.has("st") ? jObj.optString("st") : "";
        // The series type is kept here for profile launches and the commentary adapter, and shared
        // statically with the activity.
        seriesType = series;
        NewLiveMatchActivity.seriesKey = series;
        String mm2 = jObj.has("mm") ? jObj.optString("mm") : "";


        if (getNewLiveActivity() != null && isAdded()) {

            // The first inline ad slot shows once either batter field is present, unless that slot
            // has already failed.
            if (battingRP1.equals("") && battingRP2.equals("")) {
                rootView.findViewById(R.id.live_view_0248).setVisibility(View.GONE);
            } else if (!inlineAd1Failed) {
                rootView.findViewById(R.id.live_view_0248).setVisibility(View.VISIBLE);
                inlineAd1Model.setVisible(true);
                if (isResumed()) loadInlineAd1();
            }

            // Codes "0" and "1" show that the result is awaited; codes 2 to 5 also show the notice
            // card live_view_03c6 with the same text. Any other value leaves the header text
            // unchanged.
            if (!resultStatus.isEmpty()) {
                ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setTextSize(13);
                switch (resultStatus) {
                    case "0":
                    case "1":
                        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setText(getString(R.string.result_awaited));
                        break;
                    case "2":
                        rootView.findViewById(R.id.live_view_03c6).setVisibility(View.VISIBLE);
                        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setText(R.string.result_no_result);
                        ((AppCompatTextView) rootView.findViewById(R.id.live_view_03c7)).setText(R.string.result_no_result);
                        break;
                    case "3":
                        rootView.findViewById(R.id.live_view_03c6).setVisibility(View.VISIBLE);
                        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setText(getString(R.string.result_abandoned));
                        ((AppCompatTextView) rootView.findViewById(R.id.live_view_03c7)).setText(getString(R.string.result_abandoned));
                        break;
                    case "4":
                        rootView.findViewById(R.id.live_view_03c6).setVisibility(View.VISIBLE);
                        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setText(R.string.result_cancelled);
                        ((AppCompatTextView) rootView.findViewById(R.id.live_view_03c7)).setText(getString(R.string.result_cancelled));
                        break;
                    case "5":
                        rootView.findViewById(R.id.live_view_03c6).setVisibility(View.VISIBLE);
                        ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_0436)).setText(getString(R.string.result_postponed));
                        ((AppCompatTextView) rootView.findViewById(R.id.live_view_03c7)).setText(getString(R.string.result_postponed));
                        break;
                    default:
                        break;
                }
            } else {
                rootView.findViewById(R.id.live_view_03c6).setVisibility(View.GONE);
            }

            // The raw "B" text is stored and written to the result text view here; showBallStatus
            // reads the same value as a ball code below.
            resultText = resultText2;
            ((TextView) getNewLiveActivity().findViewById(R.id.live_header_view_09c6)).setText(resultText);


            try {
                // Innings index from "i": "25/1.3.2" gives "25/1", then 1, plus 1 = 2, which picks
                // "k". Indices 3 and 5 pick "J", 4 and 6 pick "K". Anything else leaves tempTxt1
                // empty, and the split below throws into the catch, skipping the remaining
                // derivations.
                int inning1Status = Integer.parseInt(inning1.split("\\.")[0].split("/")[1]) + 1;
                matchState = StaticHelper.getMatchStatus(inning1.split("/")[0]);
                // "hb" equal to "1" forces the five-ball format whatever the status code says.
                matchFormat = (is2Day.equals("1")) ? "4" : StaticHelper.getMatchType(inning1.split("/")[0]);
                String tempTxt1;
                // for scores
                if (inning1Status == 1) {
                    tempTxt1 = team1Inn1Score;
                } else if (inning1Status == 2) {
                    tempTxt1 = team2Inn1Score;
                } else if (inning1Status == 3 || inning1Status == 5) {
                    tempTxt1 = team1Inn3Score;
                } else if (inning1Status == 4 || inning1Status == 6) {
                    tempTxt1 = team2Inn2Score;
                } else {
                    tempTxt1 = "";
                }
                inningsScore = StaticHelper.getRuns(tempTxt1);
                // The text after "(" is the overs; oversToBalls turns it into a ball count with
                // five-ball overs when the format is "4".
                inningsBalls = StaticHelper.oversToBalls(tempTxt1.split("\\(")[1], matchFormat.equals("4"));
                inningsWicketsText = "" + StaticHelper.getWickets(tempTxt1);
                inningsScoreText = StaticHelper.getRuns(tempTxt1);
                inningsBallsText = "" + StaticHelper.oversToBalls(tempTxt1.split("\\(")[1], matchFormat.equals("4"));
                inningsWicketsValue = "" + StaticHelper.getWickets(tempTxt1);

                // Overs "20.4" give 21 as the over in progress, and "20.0" gives the completed
                // 20th over. Overs with no dot part, such as "20", take the else branch and give
                // 21.
                if (tempTxt1.split("\\(")[1].split("\\.").length > 1 && (tempTxt1.split("\\(")[1].split("\\.")[1].isEmpty() ||
                        tempTxt1.split("\\(")[1].split("\\.")[1].equals("0"))) {
                    this.currentOver = Integer.parseInt(tempTxt1.split("\\(")[1].split("\\.")[0]);
                } else {
                    this.currentOver = Integer.parseInt(tempTxt1.split("\\(")[1].split("\\.")[0]) + 1;
                }

                // Builds the recent-overs text from "l", "m" and "n", ordered by over number.
                partnershipSummary = this.buildPartnershipSummary(scoreC8, scoreC9, scoreC10);
                // Innings 3 and up in limited-overs formats are super overs, so the summary is
                // replaced by the super-over label plus "A". Otherwise a non-empty "A" is appended
                // as the current over's entry, numbered with currentOver.
                if (inning1Status >= 3 && !matchFormat.equals("2")) {
                    if (!matchFormat.equals("2")) {
                        partnershipSummary = getSafeContext().getResources().getString(R.string.super_over) + " " + scoreC22;
                    }
                } else if (!scoreC22.isEmpty()) {
                    partnershipSummary = partnershipSummary + getSafeContext().getResources().getString(R.string.over) + " " + currentOver + " " + scoreC22;
                }
                // Published only after a successful parse; on failure the activity keeps the
                // previous status.
                NewLiveMatchActivity.matchStatus = this.matchState;

            } catch (Exception e2) {
                Log.error("liveScoreError", String.valueOf(e2.getMessage()));
            }

            // Repacks only the fields the renderers read into a fresh object in which every key
            // exists, so their getString calls do not throw for fields the payload left out.
            JSONObject jObj2 = new JSONObject();
            try {
                jObj2.put("a", scoreC1);
                jObj2.put("b", scoreC2);
                jObj2.put("c", scoreC3);
                jObj2.put("d", scoreC4);
                jObj2.put("i", inning1);
                jObj2.put("j", team1Inn1Score);
                jObj2.put("k", team2Inn1Score);
                jObj2.put("p", battingRP1);
                jObj2.put("q", battingRP2);
                jObj2.put("r", n2);
                jObj2.put("s", n4);
                jObj2.put("t", p);
                jObj2.put("w", w);
                jObj2.put("x", x);
                jObj2.put("y", y);
                jObj2.put("z", z);
                jObj2.put("pb", currentPShipRun);
                jObj2.put("F", qq);
                jObj2.put("J", team1Inn3Score);
                jObj2.put("K", team2Inn2Score);
                jObj2.put("T", dlsStatus);
                jObj2.put("mm", mm2);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // for missing player and team data
            try {
                // Renders at once or after name downloads; an exception here is printed and skips
                // that payload's card and header updates.
                collectMissingKeys(jObj2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "B" is passed as the ball code and "w" as the session text.
            showBallStatus(resultText2, w);
            showCurrentPartnership(x, currentPShipRun);
            setupRecentList();
            // Rebuilds the strip only when the summary changed since the last payload, then
            // scrolls to its end so the newest over is visible.
            String val12 = previousRecentText;
            previousRecentText = partnershipSummary;
            if (!val12.equals(partnershipSummary)) {
                recentItems = buildRecentItems(partnershipSummary);
                recentAdapter.setItems(recentItems);
                recentAdapter.notifyDataSetChanged();
                if (!recentItems.isEmpty()) {
                    recentRecycler.scrollToPosition(recentItems.size() - 1);
                }
            }
            // The strip hides when there is no summary text at all.
            if (partnershipSummary.trim().isEmpty()) {
                rootView.findViewById(R.id.recent_recycler).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.recent_recycler).setVisibility(View.VISIBLE);
            }
            // Lets the activity redraw its header after this fragment's changes; a null activity
            // is logged instead.
            NewLiveMatchActivity act = (NewLiveMatchActivity) getActivity();
            try {
                act.populateHeader(act);
            } catch (NullPointerException err) {
                Log.error("LiveError", String.valueOf(err.getMessage()));
            }
        }
    }

    /**
     * attachScrollListener throws when the host lacks LiveScreenScrollListener, so a wrong host
     * fails as soon as the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachScrollListener(getActivity());
    }

    /**
     * Builds the view and all long-lived helpers, then wires the click and scroll handlers. No
     * data is requested here; onResume starts loading through handleScrollState(0).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_match_fragment, container, false);


        // Copies the match identity from NewLiveMatchActivity's static fields, which must
        // therefore be set before this view is created; a null matchTitle would throw here.
        matchFormat = "" + NewLiveMatchActivity.matchType;
        matchState = NewLiveMatchActivity.matchStatus;
        matchKey = NewLiveMatchActivity.matchKey;
        matchTitle = NewLiveMatchActivity.matchTitle.toUpperCase();
        missingTeamKeys = new HashSet<>();
        missingPlayerKeys = new HashSet<>();
        rootView.findViewById(R.id.live_view_03c6).setVisibility(View.GONE);
        scrollAnchor = rootView.findViewById(R.id.scroll_anchor);
        FirebaseCrashlytics.getInstance().log("Opened LiveMatchFragment: Match key = " + matchKey);

        // The ad models must exist before adCommentary, which wraps inlineAd2Model, and before
        // onResume reads their visible flags.
        inlineAd1Model = new InlineAdModel(null, false, false);
        inlineAd2Model = new InlineAdModel(null, false, false);

        // The ad row object is created once and reused each time a snapshot needs it re-inserted.
        adCommentary = new Commentary(inlineAd2Model, true);


        this.analytics = FirebaseAnalytics.getInstance(getSafeContext());
        // The stored theme is used unless themeSetting is 0; in that case the system theme is read
        // and written back as the current theme.
        currentTheme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        if (getApp().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
            currentTheme = StaticHelper.getSystemTheme(getSafeContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        this.summaryText = (TextView) rootView.findViewById(R.id.live_summary_text);
        this.noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
        workManager = WorkManager.getInstance(requireActivity().getApplication());
        // Decides once per view whether scheduled refreshes are halved.
        adsDisabled = getApp().checkNewUser();
        // Polling interval from the polling_getBallFeeds preference, with 5000 ms when unset.
        pollingClient = new APIPollingClient(getApp(), getApp().getExtrasPrefs().getLong("polling_getBallFeeds", 5000L));


        rootView.findViewById(R.id.open_batter_one_from_score).setOnClickListener(this::openBatterOneFromScore);
        rootView.findViewById(R.id.open_batter_two_from_score).setOnClickListener(this::openBatterTwoFromScore);
        rootView.findViewById(R.id.open_batter_one_from_card).setOnClickListener(this::openBatterOneFromCard);

        rootView.findViewById(R.id.open_batter_two_from_card).setOnClickListener(this::openBatterTwoFromCard);
        rootView.findViewById(R.id.pom_image).setOnClickListener(this::openFeaturedPlayerFromCard);

        rootView.findViewById(R.id.pom_name).setOnClickListener(this::openFeaturedPlayerFromScore);

        rootView.findViewById(R.id.open_bowler_profile).setOnClickListener(this::openBowlerProfile);
        rootView.findViewById(R.id.open_bowler_profile_from_card).setOnClickListener(this::openBowlerProfileFromCard);

        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.live_shimmer_layout);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recentRecycler = (RecyclerView) rootView.findViewById(R.id.recent_recycler);
        updateFavouriteButton();
        // Registers this fragment on the application object; onDestroy removes it again.
        getApp().liveMatchFragment = this;
        // The pin button belongs to the activity; this fragment installs the overlay toggle as its
        // click handler.
        NewLiveMatchActivity.pinFab.setOnClickListener(this::openSettingsOrOverlay);
        commentaryRecycler = (RecyclerView) rootView.findViewById(R.id.commentary_recycler);
        commentaryRecycler.setLayoutManager(new LinearLayoutManager(getSafeContext()));
        commentaryAdapter = new CommentaryAdapter(getSafeContext(), commentaryItems, getApp());
        commentaryRecycler.setAdapter(commentaryAdapter);
        // Every scroll change goes through the 100 ms debounce before checkScrollVisibility runs.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChangedDebounced);

        rootView.findViewById(R.id.on_retry_clicked).setOnClickListener(this::onRetryClicked);

        // Shows the loading shimmer when online, or the no-data layout when offline, until the
        // first payload draws.
        setShimmerVisible(false);
        return rootView;
    }

    /**
     * Drops the application's reference and the held interstitial, then destroys both inline ad
     * views and releases their loaders. The loaders are nulled so that no later call reuses a
     * released one.
     */
    @Override
    public void onDestroy() {
        getApp().liveMatchFragment = null;
        clearInterstitialAd();
        super.onDestroy();
        if (inlineAd1View != null) {
            StaticHelper.destroyAdView(inlineAd1View);
            inlineAd1View = null;
        }
        if (inlineAd2View != null) {
            StaticHelper.destroyAdView(inlineAd2View);
            inlineAd2View = null;
        }
        if (inlineAd1Loader != null) inlineAd1Loader.release();
        if (inlineAd2Loader != null) inlineAd2Loader.release();
        inlineAd1Loader = null;
        inlineAd2Loader = null;
    }

    /**
     * Stops polling and the follow-on banner timer; the next payload that needs the timer restarts
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Remembers whether polling was running, so onResume restarts it only if the user was not
        // paging older commentary.
        fetchAllowed = pollingRequestPending;
        stopPolling();
        stopFollowOnTimer();
    }

    /**
     * Order matters: the loading state shows first, an interstitial check is posted for 3 s later,
     * and then data loading resumes. The refresh handler is created once and reused, and both
     * inline ad slots reload if marked visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        setShimmerVisible(true);
        scheduleInterstitialCheck();
        // Either restarts live polling or, for a match that is not in state "1" and has gone
        // quiet, loads one older page.
        handleScrollState(0);
        refreshHandler = (refreshHandler != null) ? refreshHandler : new Handler();
        // Resume inline ad loading for slots that are marked visible
        if (inlineAd1Model.getVisible()) loadInlineAd1();
        if (inlineAd2Model.getVisible()) loadInlineAd2();
    }

    /**
     * Marks the fragment stopped, so no interstitial load starts, and halts polling.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
        stopPolling();
        // Cancels the pending 3 s interstitial check if it has not run yet.
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Works like loadPlayersThenRender but for team keys, and renders the innings header.
     * teamFetchDone is set once the download is out; a failed download clears it so the next
     * payload asks again, and after a successful one every later call returns at once.
     */
    public void loadTeamsThenRender(JSONObject jObj) {
        if (teamFetchDone) {
            return;
        }
        if (missingTeamKeys.isEmpty()) {
            try {
                renderInningsStatus(jObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(HashSet teamKeys) {
                // The set passed back holds the team keys still unknown. renderInningsStatus draws
                // nothing while it is non-empty, and a toast reports the problem.
                missingTeamKeys = teamKeys;
                try {
                    renderInningsStatus(jObj);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (!missingTeamKeys.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                teamFetchDone = false;
                if (!missingTeamKeys.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        };
        getApp().downloadTeams(missingTeamKeys, callback);
        teamFetchDone = true;
    }

    /**
     * Declares no methods; attachScrollListener only checks that the host activity implements it.
     */
    public interface LiveScreenScrollListener {
    }

}
