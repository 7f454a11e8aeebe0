/*
 * Shows a cricket match scorecard as two lists: a strip of innings tabs and, below it, the rows of
 * the selected innings. The fragment fetches a JSON array of innings entries, either once or by
 * polling when highlightMode is "1". It then resolves any player or team names the app reports as
 * NA by downloading them. Only after that does it build Innings objects into inningsList. Both
 * adapters read inningsList, and the row adapter takes the tab adapter's selected index in
 * getItemCount. onCreateView must create the polling client, and onActivityCreated the adapters
 * and shared ad model, before onResume starts a fetch.
 */
package one.cricket.app.live;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import kotlin.Unit;

import one.cricket.app.APIPollingClient;
import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.base.BaseClickableSpan;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.SpeedyLinearLayoutManager;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreCardFragment3 extends BaseFragment {

    /**
     * Maps a batsman id to Boolean true while that batsman's dismissal details are expanded.
     * toggleExpand adds and removes keys, and the Batsman constructors read the map. Because of
     * that, expansion survives every rebuild of the innings from a new payload.
     */
    private final HashMap expandedPlayers;
    /**
     * Holds one Innings for each payload entry that carries a "d" field, in payload order.
     * buildInnings updates entries in place by index and removes any surplus at the end. The tab
     * position is used as the index into this list by both adapters.
     */
    private final ArrayList<Innings> inningsList;
    private final int typeYetToBat;
    private final int typeHeading;
    private final int typePlayer;
    private final int typeTotal;
    /**
     * Set once in the constructor. It is placed between the app's versioned base URL and the match
     * key to form the request URL for both the one-shot fetch and polling.
     */
    private final String baseUrl;
    /**
     * Index of the last built innings that had a bowler list. buildInnings resets it to 0 before
     * each pass and afterwards flags that entry as active.
     */
    int activeInnings;
    String matchKey;
    int matchFormat;
    RecyclerView scorecardRecyclerView;
    RecyclerView tabsRecyclerView;
    ScorecardRecyclerViewAdapter scorecardAdapter;
    private RelativeLayout progressLayout;
    private APIPollingClient pollingClient;
    /**
     * Guards fetchLiveScorecard so that only one poller is started. cancelPolling clears it, so
     * the onResume that follows an onPause can start polling again.
     */
    private boolean requestInFlight;
    private TeamNamesTabsAdapter tabsAdapter;
    /**
     * Innings count from the previous build. It is used to detect the step from two tabs to more
     * than two, which needs a different layout manager.
     */
    private int previousInningsCount;
    /**
     * Set by a scroll listener that removes itself after the first scroll state change. While it
     * is false, each build scrolls the tab strip to the newest innings.
     */
    private boolean  userScrolled;
    /**
     * Player ids from the payload whose names the app returns as NA. While this set or teamIds
     * holds anything, buildInnings returns without building. The set passed to the download's
     * onSuccess replaces it.
     */
    private HashSet playerIds;
    /**
     * Team keys whose names the app returns as NA. They are handled the same way as playerIds, but
     * downloaded through loadTeams.
     */
    private HashSet teamIds;
    private boolean playersLoading;
    private boolean teamsLoading;
    private String seriesType;
    /**
     * Read from the currentTheme preference, or taken from the system theme when themeSetting is
     * 0. Binding code checks for 0 to blend team colours toward white and to choose row colours.
     */
    private int theme;
    /**
     * Last payload received, where null means none is held. refreshScorecard issues a one-shot
     * fetch only in the null case.
     */
    private JSONArray scorecardData;
    /**
     * Set through setHighlight. Mode "1" selects polling over a one-shot fetch and marks the
     * highlighted not-out batsman with an asterisk. highlightIndex is compared with the 1-based
     * innings number to label not-out batsmen "Batting".
     */
    private String highlightedPlayer, highlightMode;
    private int highlightIndex;
    private LiveMatchFragment3 liveMatchFragment;
    private MyApplication app;
    /**
     * Cached by getHostContext on its first call. Code that runs after the fragment detaches can
     * still reach resources and themes through it, at a point where getContext returns null.
     */
    private Context hostContext;

    static {
        // Runs once when the class loads, before any native method declared here can be called.
        System.loadLibrary("native-lib");
    }

    public void setLiveMatchFragment(LiveMatchFragment3 liveMatchFragment) {
        this.liveMatchFragment = liveMatchFragment;
    }

    /**
     * Asterisks are stripped because buildInnings compares the value with the batsman id field and
     * appends its own asterisk to the displayed name.
     */
    public void setHighlight(String mode, int index, String player) {
        highlightedPlayer = player.replace("*", "");
        highlightIndex = index;
        highlightMode = mode;
    }

    /**
     * Only sets defaults. The views, polling client and ad model are created later in onCreateView
     * and onActivityCreated, so nothing that touches them may run earlier. With highlightMode "0",
     * loading is a single fetch until setHighlight switches it.
     */
    public ScoreCardFragment3() {
        typeYetToBat = 3;
        typeHeading = 0;
        typePlayer = 1;
        typeTotal = 2;
        // The bytes from StaticHelper.decode are read as UTF-8, and newlines are removed so the
        // text can be concatenated into a URL.
        baseUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
        requestInFlight = false;
        inningsList = new ArrayList<>();
        userScrolled = false;
        previousInningsCount = 0;
        activeInnings = -1;
        playerIds = new HashSet<>();
        teamIds = new HashSet<>();
        playersLoading = false;
        teamsLoading = false;
        seriesType = "";
        theme = 0;
        expandedPlayers = new HashMap<>();
        highlightedPlayer = "";
        highlightMode = "0";
        highlightIndex = 1;
    }

    /**
     * Shows the progress layout when StaticHelper reports the device online and hides it when
     * offline.
     */
    private void updateLoadingVisibility(Boolean empty) {
        if (StaticHelper.isOffline(getActivity())) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the view from its current measured height to zero, requesting layout on each frame
     * so the list reflows as it goes. The height is read before the animation starts, so the view
     * must already be laid out.
     */
    private void collapseView(View view) {
        // The height also sets the duration at one millisecond per dp. For example, 240 px at
        // density 2.0 runs for 120 ms.
        int finalHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view becomes GONE rather than keeping height 0.
                // expandView remeasures it from scratch before showing it again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = finalHeight - (int) (finalHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Speed: Adjust the duration to control the speed of the animation
        animation.setDuration((int) (finalHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Measures the view at the parent's exact width with unbounded height to learn its full
     * wrapped height, then grows it toward that height. The duration follows the same rule as
     * collapseView: one millisecond per dp of height.
     */
    private void expandView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to 1 px before the view is made visible. This way it appears collapsed
        // instead of showing at full size for one frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height switches to WRAP_CONTENT instead of the measured
                // number, so later text changes can still resize the details.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Speed: Adjust the duration to control the speed of the animation
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Stops any polling first, so the one-shot and polling modes do not run together. A fetch is
     * issued only when no payload is held, so the call made on every resume does not refetch data
     * already shown. Results go to onScorecardLoaded and errors to onScorecardFailed.
     */
    private void refreshScorecard() {
        cancelPolling();

        if(scorecardData == null){
            pollingClient.fetchOnce(
                    getApp().getVersionedBaseUrl() + baseUrl + matchKey,
                    0,
                    null,
                    this::onScorecardLoaded,
                    this::onScorecardFailed);
        }
    }

    /**
     * Caches the MyApplication taken from the host activity on first use. Later calls return the
     * cached instance without touching the activity.
     */
    private MyApplication getApp() {
        if (this.app == null) {
            if(getActivity() == null){
                onAttach(getHostContext());
            }
            this.app = (MyApplication) getActivity().getApplication();
        }
        return this.app;
    }

    /**
     * Returns the last space-separated word of the name for the id at pos, or "" when the array is
     * too short. For example, an id named "First Middle Last" gives "Last". Dismissal rows may
     * lack the fielder fields, so the bounds check matters.
     */
    private String getPlayerLastName(String[] ids, int pos) {
        if(ids.length > pos) {
            String name = translateName(ids[pos]);

            String[] nam = name.split(" ");
            return nam[nam.length - 1];
        }
        return "";
    }

    private Context getHostContext() {
        if (this.hostContext == null) {
            this.hostContext = getContext();
        }
        return this.hostContext;
    }

    /**
     * Returns the app's player name for an id with surrounding spaces removed. parseScorecard
     * treats the raw lookup value NA as an unknown id.
     */
    private String translateName(String pid) {
        return getApp().getPlayerName(pid).trim();
    }

    /**
     * Returns the text after the last space. "A B C" gives "C", and a string with no spaces comes
     * back whole.
     */
    private String getLastWord(String str){
        String[] words = str.split(" ");
        return words[words.length - 1];
    }

    /**
     * With more than one word, keeps only the upper-cased first letter of the first word followed
     * by the rest of the string. For example, "first middle last" gives "F middle last". A single
     * word is returned unchanged.
     */
    private String capitalizeName(String str) {
        String[] words = str.trim().split(" ");
        return words.length > 1 ? words[0].trim().toUpperCase().charAt(0) + str.substring(words[0].length()) : str;
    }

    /**
     * playersLoading prevents overlapping downloads. It is set after the request is issued and
     * cleared in onSuccess and onFailure.
     */
    private void loadPlayers() {
        Log.error("scoreCardPlayers1", "Entered");
        if (playersLoading) {
            return;
        }
        Log.error("scoreCardPlayers1", " Loading");

        // onSuccess replaces playerIds with the set it receives and calls buildInnings, which
        // builds only when both id sets are empty. If the received set is not empty, a toast
        // appears and the screen keeps its current state until the next payload.
        getApp().downloadPlayers(playerIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet err) {
                Log.error("scoreCardPlayerSuccess", err.size() + "");
                playersLoading = false;
                playerIds = err;
                buildInnings();
                if (!playerIds.isEmpty()) {
                    // The toast is wrapped in a try because getActivity() can be null once the
                    // fragment is detached.
                    try {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(Exception e) {
                Log.error("PlayersFailed", e.getMessage() + "");
                playersLoading = false;
                // On failure playerIds is kept as it was, so buildInnings stays blocked. Parsing
                // the next polled or retried payload adds to the same set and calls loadPlayers
                // again.
                if (!playerIds.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
            }
        });
        playersLoading = true;
    }

    /**
     * Works like loadPlayers but for team keys. teamsLoading blocks overlapping downloads, and a
     * non-empty result set or a failure leaves teamIds populated, which keeps buildInnings from
     * running.
     */
    private void loadTeams() {
        if (teamsLoading) {
            return;
        }

        getApp().downloadTeams(teamIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet err) {
                teamsLoading = false;
                teamIds = err;
                buildInnings();
                if (!teamIds.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("TeamsFailed", e.getMessage() + "");
                teamsLoading = false;
                if (!teamIds.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
            }
        });
        teamsLoading = true;
    }

    @Override
    public void reloadContent() {
    }

    /**
     * Starts repeated requests to the same URL as the one-shot path, and every response goes to
     * onLiveScorecardLoaded. requestInFlight stays true until cancelPolling, so repeated calls
     * from onResume or a retry do not start a second poller.
     */
    public void fetchLiveScorecard(){
        if(!requestInFlight) {
            requestInFlight = true;
            pollingClient.startPolling(
                    getApp().getVersionedBaseUrl() + baseUrl + matchKey,
                    0,
                    null,
                    this::onLiveScorecardLoaded,
                    this::onScorecardFailed);
        }
    }

    /**
     * Reads the match key and format from NewLiveMatchActivity's static fields, so that activity
     * must set them before this callback. The tab adapter is created here but attached only in
     * buildInnings, once the innings count decides its layout manager. The ad model created here
     * is shared by every Innings.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        matchKey = NewLiveMatchActivity.matchKey;
        matchFormat = NewLiveMatchActivity.matchType;
        scorecardRecyclerView = getView().findViewById(R.id.scoreCardRecyclerView);
        this.inlineAdModel = new InlineAdModel(null, false, false);

        tabsRecyclerView = getView().findViewById(R.id.tabsRecyclerView);
        // The listener removes itself on the first scroll state change, so userScrolled flips once
        // and is never reset. From then on, builds stop moving the tab strip to the newest
        // innings.
        tabsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                userScrolled = true;
                tabsRecyclerView.removeOnScrollListener(this);
            }
        });
        tabsAdapter = new TeamNamesTabsAdapter();
        FirebaseCrashlytics.getInstance().log("Opened ScorecardFragment: Match key = " + matchKey);

        scorecardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        scorecardAdapter = new ScorecardRecyclerViewAdapter();
        scorecardRecyclerView.setAdapter(scorecardAdapter);
        scorecardRecyclerView.setHasFixedSize(false);
        scorecardRecyclerView.setVisibility(View.VISIBLE);
        updateLoadingVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
    }

    /**
     * Also creates the polling client, so neither fetch path can run before this callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_card, container, false);
        progressLayout = view.findViewById(R.id.activity_main_progress);

        this.theme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        int themeType = getApp().getExtrasPrefs().getInt("themeSetting", 0);

        // The second argument comes from the polling_sc4 preference, or 5000 when it is unset.
        pollingClient = new APIPollingClient(getApp(), getApp().getExtrasPrefs().getLong("polling_sc4", 5000L));
        // When themeSetting is 0, the system theme replaces the stored one and is written back to
        // currentTheme.
        if (themeType == 0) {
            this.theme = StaticHelper.getSystemTheme(getHostContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme", this.theme).apply();
        }

        view.findViewById(R.id.retryButton).setOnClickListener(this::onRetryClicked);

        return view;
    }

    /**
     * Polling delivers every response here. Each one replaces the held payload and is reparsed, so
     * every poll rebuilds the innings in place. Returning null supplies the Unit value that the
     * Kotlin callback type expects.
     */
    private Unit onLiveScorecardLoaded(JSONArray scorecard) {
        this.scorecardData = scorecard;
        parseScorecard();
        return null;
    }

    /**
     * Receives the one-shot result, stores it and parses it in the same way as the polling
     * handler.
     */
    private Unit onScorecardLoaded(JSONArray scorecard) {
        this.scorecardData = scorecard;
        parseScorecard();
        return null;
    }

    /**
     * A failed request ends the loading as an empty payload does: the spinner is hidden and the
     * list shows what it holds, or its not-found state.
     */
    private Unit onScorecardFailed(VolleyError error) {
        scorecardAdapter.setLoading(false);
        progressLayout.setVisibility(View.GONE);
        return null;
    }

    /**
     * Asks for the scorecard again as onResume does; the one-shot fetch drops the held payload
     * first, so a failed or empty load is fetched anew.
     */
    private void onRetryClicked(View view) {
        updateLoadingVisibility(true);
        if (highlightMode.equals("1")) {
            // In live mode, a poller that is still running leaves requestInFlight true, so this
            // call changes nothing until polling has been cancelled.
            fetchLiveScorecard();
        } else {
            scorecardData = null;
            refreshScorecard();
        }
    }

    /**
     * First pass over the payload: it records the series type and collects team and player ids
     * whose names are unknown, but builds nothing. If nothing is missing it builds at once;
     * otherwise it starts the downloads, whose success callbacks build. A null or empty payload
     * ends loading and leaves the not-found row.
     */
    private void parseScorecard() {
        if (scorecardData == null || scorecardData.length() == 0) {
            scorecardAdapter.setLoading(false);
            progressLayout.setVisibility(View.GONE);
            return;
        }

        JSONObject obj;

        for (int i = 0; i < scorecardData.length(); i++) {
            try {
                obj = scorecardData.getJSONObject(i);

                // The series type is copied into NewLiveMatchActivity.seriesType and also kept
                // here for the player profile intents.
                if (obj.has("st")) {
                    this.seriesType = obj.get("st").toString();
                    NewLiveMatchActivity.seriesType = this.seriesType;
                }

                // "c" is the team key, and keys equal to "not available" are never queued. An
                // entry without "c", or one that is a plain string, throws here and is skipped
                // entirely by the outer catch.
                String teamKey = obj.get("c").toString();
                if (getApp().getTeamName(teamKey).equals("NA") && !teamKey.trim().equals("not available")) {
                    teamIds.add(teamKey);
                }

                JSONArray batsmen = obj.getJSONArray("b");
                int j = 0;
                for (; j < batsmen.length(); j++) {
                    try {
                        // A batsman entry is slash-separated, and its first part is dot-separated
                        // fields. The batsman id is at index 0, and further ids at 8, 9 and 10 are
                        // looked up on dismissal rows. A shorter row throws at the first missing
                        // index after its own id has been checked. For example, a five-field
                        // not-out row queues only the batsman.
                        String[] hash = batsmen.get(j).toString().split("/")[0].split("\\.");
                        String pid = hash[0];

                        if (getApp().getPlayerName(pid).equals("NA") && !pid.trim().equals("not available")) {
                            playerIds.add(pid);
                        }
                        pid = hash[8];
                        if (getApp().getPlayerName(pid).equals("NA") && !pid.trim().equals("not available")) {
                            playerIds.add(pid);
                        }
                        pid = hash[9];
                        if (getApp().getPlayerName(pid).equals("NA") && !pid.trim().equals("not available")) {
                            playerIds.add(pid);
                        }
                        pid = hash[10];
                        if (getApp().getPlayerName(pid).equals("NA") && !pid.trim().equals("not available")) {
                            playerIds.add(pid);
                        }
                    } catch (Exception exx) {
                    }
                }

                JSONArray bowlers = obj.getJSONArray("a");
                j = 0;

                for (; j < bowlers.length(); j++) {
                    try {
                        // A bowler entry is dot-separated with the bowler id first. A failure on
                        // one bowler is logged and the loop continues with the next.
                        String pid = bowlers.get(j).toString().split("\\.")[0];
                        if (getApp().getPlayerName(pid).equals("NA") && !pid.trim().equals("not available")) {
                            playerIds.add(pid);
                        }
                    } catch (Exception exx) {
                        Log.error("ScoreBowlerError", exx.getMessage() + "");
                    }
                }

            } catch (Exception ex) {
                continue;
            }
        }

        // Both downloads can run at once. Each success calls buildInnings, but only the call that
        // finds both sets empty actually builds.
        if (playerIds.isEmpty() && teamIds.isEmpty()) {
            Log.error("Score","Nothing to load");
            buildInnings();
        } else {
            if (!playerIds.isEmpty()) {
                loadPlayers();
            }
            if (!teamIds.isEmpty()) {
                loadTeams();
            }
        }
    }


    /**
     * Ad Addition for scorecard start
     */

    private InlineAdModel inlineAdModel;
    /**
     * adLoading blocks overlapping requests, and adFinished is set when a load ends in success or
     * failure. adShown and adView keep the loaded view until onDestroy, and together they make
     * loadInlineAd a no-op after the first result.
     */
    private boolean adShown = false;
    private boolean adLoading;
    private boolean adFinished;
    private View adView;
    private InlineNativeAdLoader adLoader;

    /**
     * Returns at once when a load has ended, is running, or has produced a view, so buildInnings
     * can call it on every loop pass. The loader and its listener are created once and reused for
     * any later request.
     */
    private void loadInlineAd(){
        if (adFinished || adView != null || adShown || adLoading) {
            return;
        }

        adLoading = true;

        Log.debug("xxInlineAd", "1 called");
        if(adLoader == null){
            final ScoreCardFragment3 fragment = this;

            adLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View view) {
                    // If the fragment is no longer added, is being removed or is destroyed when
                    // the ad arrives, the view is destroyed instead of being shown.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(view);
                        adView = null;
                        return;
                    }

                    Log.debug("xxInlineAd", "ad loaded");
                    adLoading = false;
                    adFinished = true;

                    Activity activity = fragment.getActivity();
                    if (activity == null) return;

                    // Field updates and notifyDataSetChanged are posted to the UI thread, because
                    // RecyclerView must be changed from that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView = view;
                            adShown = true;
                            inlineAdModel.setView(adView);
                            inlineAdModel.setLoaded(true);

                            if(scorecardAdapter != null) {
                                scorecardAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onAdFailed(String error) {
                    adLoading = false;
                    adFinished = true;

                    Log.debug("xxInlineAd", "ad failed .. " + error);

                    Activity activity = fragment.getActivity();
                    if (activity == null) return;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adShown = false;
                            inlineAdModel.setView(null);
                            inlineAdModel.setLoaded(false);
                            // Hiding the model removes the ad row from every innings, since
                            // getRowCount and getViewTypeAt read its visibility. The following
                            // refresh moves the later rows up by one.
                            inlineAdModel.setVisible(false);

                            if (adView != null) {
                                StaticHelper.destroyAdView(adView);
                                adView = null;
                            }

                            if(scorecardAdapter != null) {
                                scorecardAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }

        if(adView == null && !adShown && !adLoader.isEnabled()) {
            adLoader.loadAd(
                    getHostContext(),
                    AdUnits.adUnitPath4,
                    "MatchScorecard",
                    getApp().buildAnalyticsParams(4),
                    1
            );
        }
    }

    /**
     * Second pass: turns each payload entry that has a "d" field into an Innings, but only when no
     * ids are pending. Existing inningsList entries are reused by index and surplus ones removed.
     * Afterwards it attaches or refreshes the tab strip, ends the loading state and scrolls the
     * tabs to the newest innings.
     */
    private void buildInnings() {
        if (!playerIds.isEmpty() || !teamIds.isEmpty()) {
            return;
        }

        int inningsCount = 0;
        this.activeInnings = 0;

        ArrayList<String> teamNames = new ArrayList();

        // counts the entries that are not plain strings, so that inningsNumber is 1-based
        int parsedCount = 0;
        // While no ad result has arrived, each pass marks the shared ad model visible. It requests
        // a load only when the fragment is resumed, and onResume retries whenever the model is
        // visible.
        for (int i = 0; i < scorecardData.length(); i++) {
            int inningsNumber = parsedCount + 1;
            if(!adFinished){
                inlineAdModel.setVisible(true);
                if(isResumed()){
                    loadInlineAd();
                }
            }

            JSONObject obj;

            try {
                // A plain string entry is skipped without advancing parsedCount, so it does not
                // shift innings numbers, while an entry without "d" does advance it. For example,
                // [built, "x", no-d, built] gives innings numbers 1 and 3.
                if(scorecardData.get(i) instanceof String) {
                    continue;
                }
                obj = scorecardData.getJSONObject(i);

                if (!obj.has("d")) {
                    parsedCount = inningsNumber;
                    continue;
                }

                if (obj.has("st")) {
                    this.seriesType = obj.get("st").toString();
                    NewLiveMatchActivity.seriesType = this.seriesType;
                }

                // With a key, the name comes from the app. Without one, format 2 ends the loop,
                // leaving the remaining entries unbuilt. Otherwise the third and fourth built
                // innings are named after the second and first teams plus " (Super Over)", and any
                // other keyless innings gets "".
                String teamKey = obj.has("c") ? obj.get("c").toString() : "";
                String teamName;
                if (!teamKey.isEmpty()) {
                    teamName = getApp().getTeamName(teamKey);
                } else if (matchFormat == 2) {
                    break;
                } else if (inningsCount == 2) {
                    teamName = teamNames.get(1) + " (Super Over)";
                } else if (inningsCount == 3) {
                    teamName = teamNames.get(0) + " (Super Over)";
                } else {
                    teamName = "";
                }

                teamNames.add(teamName);

                ArrayList<WicketFall> wickets = new ArrayList<>();
                ArrayList<Batsman> batsmen = new ArrayList<>();
                ArrayList<Bowler> bowlers = new ArrayList<>();
                StringBuilder yetToBat = new StringBuilder();
                ArrayList<String> yetToBatPid = new ArrayList<>();
                ArrayList<YetToBat> yetToBatStats = new ArrayList<>();

                String scoreSummary = "";

                try {
                    if (obj.has("d")) {

                        // The text after the first "(" must parse as an integer. If it does not,
                        // the exception skips the summary, which stays empty and later hides the
                        // totals row.
                        String[] hash = obj.get("d").toString().split("\\(");
                        int over = Integer.parseInt(hash[1]);

                        // The wicket count is dropped when it equals 10. For example, 180 runs and
                        // 10 wickets gives "180", and 180 runs and 5 wickets gives "180/5".
                        scoreSummary = StaticHelper.getScoreRuns(obj.get("d").toString()) + (StaticHelper.getScoreWickets(obj.get("d").toString()) == 10 ? "" : "/" + StaticHelper.getScoreWickets(obj.get("d").toString()));
                    }
                } catch (Exception ex) {
                }
                String extraComments = "";
                String extraTotal = "";
                try {
                    if (obj.has("e")) {
                        // "e" holds dot-separated counts summed into the total, read in the order
                        // b, lb, w, nb, p. For example, "1.2.3.0.0" gives total 6 and detail " (b
                        // 1, lb 2, w 3, nb 0, p 0)". With fewer than five fields the total is kept
                        // and the detail stays empty, while a non-number leaves both empty.
                        String[] extra = obj.get("e").toString().split("\\.");
                        int  totalExtra = 0;
                        for(String extr : extra){
                            totalExtra += Integer.parseInt(extr);
                        }
                        try {
                            extraTotal = totalExtra + "";
                            extraComments = " (b " + extra[0] + ", lb " + extra[1] + ", w " + extra[2] + ", nb " + extra[3] + ", p " + extra[4] + ")";
                        } catch (Exception exx) {
                        }
                    }
                } catch (Exception ex) {
                }

                try {
                    // A bowler entry is dot-separated: id, runs, ball count, maidens, wickets, and
                    // entries with fewer than five fields are skipped. The ball count goes through
                    // StaticHelper.formatOvers with the five-ball flag when matchFormat is 4. A
                    // label row comes first, where "B" heads the overs column in format 4. Any
                    // bowlers make this innings the active one, so the last innings with bowlers
                    // wins.
                    JSONArray bowlerss = obj.getJSONArray("a");
                    if (bowlerss.length() > 0) {
                        bowlers.add(new Bowler("Bowler", "M", matchFormat == 4 ? "B" : "O", "R", "W", "ER", "PID"));

                        activeInnings = inningsCount;
                    }
                    for (int index = 0; index < bowlerss.length(); index++) {
                        String[] details = bowlerss.get(index).toString().split("\\.");
                        if (details.length >= 5) {
                            String playerName = getApp().getPlayerName(details[0]);

                            bowlers.add(new Bowler(playerName, details[3], StaticHelper.formatOvers(Integer.parseInt(details[2]), matchFormat == 4, "2"), details[1], details[4], details[0]));
                        }
                    }
                } catch (Exception ex) {
                }

                // This lookup sits outside the inner try blocks, so an entry without "b" is
                // dropped by the outer catch without increasing inningsCount.
                JSONArray batsmen2 = obj.getJSONArray("b");
                if (batsmen2.length() > 0) {
                    batsmen.add(new Batsman("Batsman", "B", "4s", "R", "6s", "SR", "PID"));
                }

                String captain = "";
                String wk = "";

                // "x" holds the captain and keeper ids separated by "/". A missing or one-part
                // value leaves the keeper, or both, empty, so no role suffix matches.
                try {
                    String comments = obj.has("x") ? obj.get("x").toString() : "";
                    String[] details = comments.split("/");
                    captain = details[0];
                    wk = details[1];
                } catch (Exception ex) {
                }

                // Label row for the fall-of-wickets list. Its over "Over" makes
                // WicketFall.compareTo sort it first, and a list holding only this row is cleared
                // below.
                wickets.add(new WicketFall("Batsman", "Score", "-1", "Over", ""));


                for (int j = 0; j < batsmen2.length(); j++) {
                    try {
                        String row = batsmen2.get(j).toString();
                        // Part 0 of the row holds the fields, part 1 is "average-strike rate" for
                        // yet-to-bat stats, and part 2 is "over-comment" for dismissed batsmen.
                        // The field count decides the row kind: under 2 means yet to bat, exactly
                        // 5 means still in, over 5 means dismissed, and 2 to 4 means the row is
                        // dropped.
                        String[] hash = row.split("/")[0].split("\\.");
                        String pid = hash[0];
                        String playerName = getApp().getPlayerName(hash[0]);
                        String strikeRate;
                        String avg;
                        try {
                            String[] details = row.split("/")[1].split("-");
                            avg = details.length >= 1 ? details[0] : "-";
                            strikeRate = details.length >= 2 ? details[1] : "-";
                        } catch (Exception ex) {
                            avg = "-";
                            ex.printStackTrace();
                            strikeRate = "-";
                        }
                        // Role suffixes go on the first line of the name, before any status line.
                        // When the same id is both captain and keeper, the suffix is "(c & wk)".
                        if (hash[0].equals(captain) && hash[0].equals(wk)) {
                            playerName += "(c & wk)";
                        } else if (hash[0].equals(wk)) {
                            playerName += "(wk)";
                        } else if (hash[0].equals(captain)) {
                            playerName += "(c)";
                        }
                        if (hash.length < 2) {
                            yetToBat.append(playerName).append(", ");
                            yetToBatPid.add(pid);
                            yetToBatStats.add(new YetToBat(pid, avg, strikeRate));
                        } else if (hash.length > 4) {
                            String outComment = "";
                            String overNo = "";
                            String comments = "";
                            if (hash.length == 5) {
                                if (highlightMode != null && highlightMode.equals("1")) {
                                    if (hash[0].equals(highlightedPlayer)) {
                                        playerName += "*";
                                    }
                                }
                                // The status goes after "\n", and the Batsman constructor splits
                                // it off as outStatus. The status is "Batting" only when
                                // matchStatus is "1" and this innings number equals
                                // highlightIndex; otherwise it is "Not Out".
                                playerName = playerName + ((NewLiveMatchActivity.matchStatus.equals("1") && inningsNumber == highlightIndex) ? "\nBatting" : "\nNot Out");
                            } else {
                                try {
                                    String[] details = row.split("/")[2].split("-");
                                    comments = details[1];
                                    overNo = details[0];
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    overNo = "";
                                }

                                // Field 7 selects the dismissal text, using field 8 as the bowler
                                // and field 9 as the fielder. Code 7, and any code without a
                                // branch, adds no status line, so the row shows no status.
                                String dismissalCode = hash[7].trim();

                                String wicketOver;
                                try {
                                    // Field 5 is a ball count converted to over notation. With
                                    // six-ball overs, 13 gives "2.1", and 12 gives "1.6" rather
                                    // than "2.0". With five-ball overs in format 4, 10 gives
                                    // "1.5". A non-number gives " ".
                                    int balls = Integer.parseInt(hash[5]);

                                    int oversMod = 6;

                                    if (matchFormat == 4) {
                                        oversMod = 5;
                                    }
                                    if (balls % oversMod == 0) {
                                        wicketOver = balls / oversMod - 1 + (matchFormat == 4 ? ".5" : ".6");
                                    } else {
                                        wicketOver = "" + (balls / oversMod) + '.' + (balls % oversMod);
                                    }
                                } catch (Exception ex) {
                                    wicketOver = " ";
                                }

                                // The wicket entry takes field 6 as its score and keeps the
                                // batsman id so the row can open that profile.
                                wickets.add(new WicketFall(playerName, "head", hash[6], wicketOver, hash[0]));

                                // Stored as dismissalBall: the bowler's last name, " to ", then
                                // the batsman's last name.
                                outComment = getPlayerLastName(hash, 8) + " to " + getLastWord(getApp().getPlayerName(hash[0]));
                                if (dismissalCode.equals("1")) {
                                    playerName = playerName + "\nb " + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("2")) {
                                    // The catcher is named only when the row has exactly ten
                                    // fields; otherwise only the bowler appears.
                                    if (hash.length == 10) {
                                        playerName = playerName + "\nc " + getPlayerLastName(hash, 9) + " b " + getPlayerLastName(hash, 8);
                                    } else {
                                        playerName = playerName + "\n b " + getPlayerLastName(hash, 8);
                                    }
                                } else if (dismissalCode.equals("3")) {
                                    playerName = playerName + "\nc&b " + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("4")) {
                                    // A second fielder is added after " / " when field 9 exists,
                                    // giving "(A / B)" or "(A)".
                                    String fielder = getPlayerLastName(hash, 9);

                                    String runner = (!fielder.isEmpty()) ? " / " + fielder : "";

                                    playerName += "\nRun Out (" + getPlayerLastName(hash, 8) + runner + ")";
                                } else if (dismissalCode.equals("5")) {
                                    playerName = playerName + "\nlbw b " + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("6")) {
                                    playerName = playerName + "\nhit wkt b " + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("7")) {
                                    playerName = playerName + "";
                                } else if (dismissalCode.equals("8")) {
                                    playerName = playerName + "\nst " + getPlayerLastName(hash, 9) + " b " + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("9")) {
                                    playerName = playerName + "\nMankaded b" + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("11")) {
                                    playerName = playerName + "\nRetired Hurt b" + getPlayerLastName(hash, 8);
                                } else if (dismissalCode.equals("12")) {
                                    playerName = playerName + "\nRetired Out b" + getPlayerLastName(hash, 8);
                                }
                            }

                            // Fields 1 to 4 hold runs, balls, fours and sixes, passed here in the
                            // constructor's order.
                            String balls = hash[2];
                            String four = hash[3];
                            String runs = hash[1];
                            String six = hash[4];
                            batsmen.add(new Batsman(playerName, balls, four, runs, six, pid, comments, overNo, outComment));
                        }
                    } catch (Exception ex) {
                        Log.error("scoreplayer", ex.getMessage() + "");
                    }
                }
                // A list holding only its label row is emptied, so the adapter leaves that section
                // out.
                if (wickets.size() == 1) {
                    wickets.clear();
                }
                if (batsmen.size() == 1) {
                    batsmen.clear();
                }
                if (bowlers.size() == 1) {
                    bowlers.clear();
                }
                // Updating the existing Innings object keeps its index and identity stable for the
                // adapters between polls.
                if (inningsList.size() > inningsCount && inningsList.get(inningsCount) != null) {
                    inningsList.get(inningsCount).wickets = wickets;
                    inningsList.get(inningsCount).batsmen = batsmen;
                    inningsList.get(inningsCount).bowlers = bowlers;
                    inningsList.get(inningsCount).teamName = teamName;
                    inningsList.get(inningsCount).extrasDetail = extraComments;
                    inningsList.get(inningsCount).extrasTotal = extraTotal;
                    inningsList.get(inningsCount).score = scoreSummary;
                    // The trailing ", " is removed. For example, "A, B, " trims to "A, B," and is
                    // then cut to the untrimmed length minus two, giving "A, B".
                    inningsList.get(inningsCount).yetToBat = yetToBat.length() > 2 ? yetToBat.toString().trim().substring(0, yetToBat.toString().length() - 2) : "";
                    inningsList.get(inningsCount).yetToBatIds = yetToBatPid;
                    inningsList.get(inningsCount).yetToBatStats = yetToBatStats;
                    inningsList.get(inningsCount).teamKey = teamKey;
                    inningsList.get(inningsCount).adModel = inlineAdModel;
                    Collections.sort(inningsList.get(inningsCount).wickets);
                } else {
                    Innings innings = new Innings();
                    innings.wickets = wickets;
                    innings.batsmen = batsmen;
                    innings.bowlers = bowlers;
                    innings.teamName = teamName;
                    innings.extrasTotal = extraTotal;
                    innings.extrasDetail = extraComments;
                    innings.score = scoreSummary;
                    innings.yetToBat = yetToBat.length() > 2 ? yetToBat.toString().trim().substring(0, yetToBat.toString().length() - 2) : "";
                    innings.yetToBatIds = yetToBatPid;
                    innings.yetToBatStats = yetToBatStats;
                    innings.teamKey = teamKey;
                    innings.adModel = inlineAdModel;
                    Collections.sort(innings.wickets);
                    inningsList.add(innings);
                }
                // Counts the innings built so far and serves as the next index into inningsList.
                // It is not advanced when an entry is dropped by the outer catch.
                inningsCount++;

            } catch (Exception ex) {
                Log.error("scoreError", ex.getMessage() + "");
            }
            parsedCount = inningsNumber;
        }

        if (inningsList.size() > activeInnings) {
            inningsList.get(activeInnings).active = true;
        }

        // Drops innings left over from an earlier, longer payload.
        if (inningsList.size() > inningsCount) {
            while (inningsCount < inningsList.size()) {
                inningsList.remove(inningsCount);
            }
        }


        // The tab strip is set up on the first build only. More than two innings get a horizontal
        // scrolling strip, and two or fewer a two-column grid.
        if(tabsRecyclerView.getAdapter() == null) {
            tabsRecyclerView.setLayoutManager(inningsList.size() > 2 ? new SpeedyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) : new GridLayoutManager(getHostContext(), 2));
            tabsRecyclerView.setAdapter(tabsAdapter);
            tabsRecyclerView.setHasFixedSize(false);
        }

        scorecardAdapter.setLoading(false);

        // When the count grows from two to more, the grid is replaced by the horizontal strip.
        // Reattaching the adapter rebinds the tabs with the wrap-width parameters.
        if (previousInningsCount == 2 && inningsList.size() > 2) {
            tabsRecyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            tabsRecyclerView.setAdapter(tabsAdapter);
            tabsRecyclerView.setHasFixedSize(false);
        }
        previousInningsCount = inningsList.size();

        tabsAdapter.notifyDataSetChanged();
        progressLayout.setVisibility(View.GONE);

        // Shows the newest innings tab until the tab list has seen its first scroll state change.
        if(!userScrolled) {
            tabsRecyclerView.scrollToPosition(inningsList.size() - 1);
        }
    }

    /**
     * Clearing requestInFlight lets fetchLiveScorecard start a new poller later.
     */
    private void cancelPolling(){
        requestInFlight = false;
        if(pollingClient != null) {
            pollingClient.stopPolling();
        }
    }


    /**
     * The ad view and loader are released here so no ad resources outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(adView != null) {
            StaticHelper.destroyAdView(adView);
            adView = null;
        }

        if(adLoader != null) {
            adLoader.release();
        }
        adLoader = null;
    }

    /**
     * Polling stops while paused and restarts in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelPolling();
    }

    /**
     * Live mode resumes polling; otherwise a fetch happens only when no payload is held. An ad
     * model still marked visible gets another load attempt.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (highlightMode.equals("1")) {
            fetchLiveScorecard();
        } else {
            refreshScorecard();
        }

        if(inlineAdModel.getVisible()){
            loadInlineAd();
        }
    }

    public native String a();

    /**
     * Shows one tab per innings, or two tabs when only one innings exists; the extra tab is
     * labelled with the other team. selectedIndex follows the newest innings until a tab is
     * tapped, and the scorecard adapter reads it to choose which innings to list.
     */
    private class TeamNamesTabsAdapter extends RecyclerView.Adapter<TeamNamesTabsAdapter.TeamTabHolder> {
        private boolean selectionMade = false;
        private int selectedIndex;

        public TeamNamesTabsAdapter() {
            if (!inningsList.isEmpty()) {
                selectedIndex = inningsList.size() - 1;
                return;
            }
            selectedIndex = 0;
        }

        private void scrollToSelected() {
            try {
                tabsRecyclerView.smoothScrollToPosition(selectedIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public void onBindViewHolder(TeamTabHolder holder, int position) {
            String teamKey = "";
            // For the placeholder second tab, the label is whichever team's name differs from the
            // first innings' team name. If a lookup throws, the label is "2nd Innings".
            if (inningsList.size() == 1 && position == 1) {
                String label;
                try {
                    String team1 = NewLiveMatchActivity.team1ShortName;
                    String team2 = NewLiveMatchActivity.team2ShortName;
                    if (team1 != null && team2 != null) {
                        if (getApp().getTeamName(team1).equals(inningsList.get(0).teamName)) {
                            teamKey = team2;
                        } else {
                            teamKey = team1;
                        }
                    }
                    label = getApp().getTeamName(teamKey);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    label = "2nd Innings";
                }
                holder.tabNameView.setText(label);
            } else {
                try {
                    int matchType = NewLiveMatchActivity.matchType;
                    // In match type 2 with more than two innings, tabs show the short name with
                    // the ordinal of 1 for the first two positions and of 2 after that. Types 0, 1
                    // and 3 show the short name plus " Super Over" from position 2 on. Other types
                    // use the team name alone.
                    if (matchType == 2) {
                        holder.tabNameView.setText((inningsList.size() > 2 ? getApp().getTeamShortName(inningsList.get(position).teamKey) : inningsList.get(position).teamName)
                                + (inningsList.size() > 2 ? " " + StaticHelper.getOrdinal(position > 1 ? 2 : 1) + " Innings" : ""));
                    } else if (matchType != 1 && matchType != 0 && matchType != 3) {
                        holder.tabNameView.setText(inningsList.get(position).teamName);
                    } else {
                        holder.tabNameView.setText((inningsList.size() > 2 && position >= 2 ? getApp().getTeamShortName(inningsList.get(position).teamKey) : inningsList.get(position).teamName)
                                + (inningsList.size() > 2 && position >= 2 ? " Super Over" : ""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.tabNameView.setText(inningsList.get(position).teamName);
                }
            }

            ViewGroup.MarginLayoutParams nameParams;
            ViewGroup.MarginLayoutParams containerParams;
            // With two or fewer tabs, each tab fills its grid cell; with more, tabs wrap their
            // text in the strip. Every tab gets a right margin from the scorecard_tab_margin
            // dimension.
            if (inningsList.size() <= 2) {
                nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int margin = getResources().getDimensionPixelSize(R.dimen.scorecard_tab_margin);
            nameParams.setMargins(0, 0, 0, 0);
            containerParams.setMargins(0, 0, margin, 0);
            holder.tabNameView.setLayoutParams(nameParams);
            holder.tabContainer.setLayoutParams(containerParams);

            TypedValue typedValue = new TypedValue();
            // The selected tab is tinted with its innings team's colour. On the placeholder tab
            // selectedIndex is past the list, so the key falls back to the other team computed
            // above, or else to the first innings' team. Unselected tabs use the link colour at
            // alpha 204 of 255, which is 80 percent opacity.
            if (position == selectedIndex) {
                getHostContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, typedValue, true);
                int textColor = typedValue.data;
                Drawable drawable = ContextCompat.getDrawable(getHostContext(), R.drawable.ic_scorecard_tab_selected);
                if (inningsList.size() <= selectedIndex) {
                    if (teamKey.isEmpty()) {
                        teamKey = inningsList.get(0).teamKey;
                    }
                } else {
                    teamKey = inningsList.get(selectedIndex).teamKey;
                }
                drawable.setTint(Color.parseColor(getApp().getTeamDownColour(teamKey)));
                holder.tabContainer.setBackground(drawable);
                holder.tabNameView.setTextColor(textColor);
            } else {
                getHostContext().getTheme().resolveAttribute(R.attr.liveLinkColour, typedValue, true);
                int textColor = ColorUtils.setAlphaComponent(typedValue.data, 204);
                holder.tabNameView.setTextColor(textColor);
                TypedArray typedArray = getHostContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.scorecardTabBackground});
                int attributeResourceId = typedArray.getResourceId(0, 0);
                holder.tabContainer.setBackground(ContextCompat.getDrawable(getHostContext(), attributeResourceId));
                typedArray.recycle();
            }
        }

        @Override
        public TeamTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeamTabHolder(LayoutInflater.from(getHostContext()).inflate(R.layout.scorecard_team_tab_item, parent, false));
        }

        /**
         * selectionMade stops getItemCount from moving the selection to the newest innings. Both
         * adapters refresh because the scorecard adapter reads the index in its getItemCount, and
         * the scroll is posted so it runs after layout.
         */
        public void selectTab(int index) {
            selectionMade = true;
            selectedIndex = index;
            notifyDataSetChanged();
            scorecardAdapter.notifyDataSetChanged();
            tabsRecyclerView.post(() -> scrollToSelected());
        }

        /**
         * Until a tab has been tapped, every count call moves selectedIndex to the newest innings,
         * so an innings that appears while polling becomes selected on its own. A single innings
         * reports two tabs.
         */
        @Override
        public int getItemCount() {
            if (!selectionMade) {
                if (!inningsList.isEmpty()) {
                    selectedIndex = inningsList.size() - 1;
                } else {
                    selectedIndex = 0;
                }
            }
            if (inningsList.size() == 1) {
                return 2;
            }
            return inningsList.size();
        }

        public class TeamTabHolder extends RecyclerView.ViewHolder {
            TextView tabNameView;
            LinearLayout tabContainer;

            public TeamTabHolder(View view) {
                super(view);
                tabNameView = view.findViewById(R.id.tab_name_view);
                tabContainer = view.findViewById(R.id.tab_container);
                tabNameView.setOnClickListener(v -> onTabClicked(v));
            }

            /**
             * NO_POSITION (-1) falls back to the first tab.
             */
            private void onTabClicked(View view) {
                int position;
                if (getAdapterPosition() == -1) {
                    position = 0;
                } else {
                    position = getAdapterPosition();
                }
                try {
                    tabsRecyclerView.smoothScrollToPosition(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                selectTab(position);
            }
        }
    }

    /**
     * Lays out the selected innings as one flat list of typed rows. Type codes are 11 loading, 7
     * not found, 8 label row, 1 batsman, 9 totals, 12 ad, 0 section heading, 5 bowler, 4 wicket
     * and 10 spacer. Every row position is computed from the sizes of the innings lists plus the
     * ad offset.
     */
    private class ScorecardRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean loading = true;
        private int currentInnings = 0;

        /**
         * Only a dismissed batsman with both a comment and a ball text can toggle. The zero-delay
         * post runs the toggle after the current click has been handled.
         */
        private void onBatsmanClick(Batsman batsman, PlayerHolder holder, Innings innings, int position, View view) {
            if (!(batsman.outStatus.equalsIgnoreCase("batting")) && (!batsman.outStatus.equalsIgnoreCase("Not Out"))) {
                if (batsman.dismissalComment.isEmpty() || batsman.dismissalBall.isEmpty()) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleExpand(batsman, holder, innings, position);
                    }
                }, 0);
            }
        }

        /**
         * Rotates the arrow, records the new state both in the row's Batsman and in
         * expandedPlayers, then animates the details. Keeping both copies means rebinding restores
         * the row, and a rebuild from a new payload keeps it open.
         */
        private void toggleExpand(Batsman batsman, PlayerHolder holder, Innings innings, int position) {

            if (!batsman.expanded) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.expandIcon, "rotation", 0, -180);
                animator.setDuration(400);
                animator.start();
                innings.batsmen.get(position).expanded = true;
                expandedPlayers.put(batsman.pid, true);
                expandView(holder.detailsContainer);
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.expandIcon, "rotation", -180, 0);
                animator.setDuration(400);

                animator.start();
                innings.batsmen.get(position).expanded = false;
                expandedPlayers.remove(batsman.pid);
                collapseView(holder.detailsContainer);
            }
        }

        /**
         * Rows before batsmen.size() are batsmen, opened with type "1" and their own team. Rows up
         * to the end of the bowler section are bowlers at index position minus (batsmen.size() +
         * offset + 2), opened with type "0" and an opposing team key. That key is taken from the
         * first innings with a different key, or else from team1 and team2 swapped. For example,
         * with 3 batting entries and an ad shown, position 7 is bowler index 1.
         */
        private void openPlayerProfile(int position, Innings innings, int inlineAdOffset, View view) {
            String teamKey, pid, pType;
            if (position < innings.batsmen.size()) {
                pid = innings.batsmen.get(position).pid;
                teamKey = innings.teamKey;
                pType = "1";
            } else if (position <= innings.batsmen.size() + inlineAdOffset + 2 + innings.bowlers.size()) {
                pid = innings.bowlers.get(position - (innings.batsmen.size() + inlineAdOffset + 2)).pid;
                teamKey = "";
                for (int i = 0; i < inningsList.size(); i++) {
                    if (!inningsList.get(i).teamKey.equals(innings.teamKey)) {
                        teamKey = inningsList.get(i).teamKey;
                        break;
                    }
                }
                if (teamKey.isEmpty()) {
                    teamKey = innings.teamKey.equals(NewLiveMatchActivity.team1ShortName) ? NewLiveMatchActivity.team2ShortName : NewLiveMatchActivity.team1ShortName;
                }
                pType = "0";
            } else {
                pid = "";
                teamKey = "";
                pType = "";
            }
            startActivity(new Intent(getActivity(), PlayerProfileActivity.class)
                    .putExtra("player_id", pid)
                    .putExtra("player_type", pType)
                    .putExtra("series_type", seriesType)
                    .putExtra("match_type", matchFormat + "")
                    .putExtra("team_fkey", teamKey));
        }

        /**
         * Let b, w and k be the sizes of batsmen, bowlers and wickets, each counting its label
         * row, and a the ad offset. Rows run: 0 label, 1..b-1 batsmen, b totals, ad, b+a+1
         * "Bowlers" heading, b+a+2 label, bowlers up to b+a+w+1, b+a+w+2 "Fall of wickets"
         * heading, then wickets, then a spacer. For example, b=3, a=1, w=3, k=2 gives batsmen 1-2,
         * ad 4, bowlers 7-8, wickets 10-11 and spacer 12.
         */
        public int getViewTypeAt(int position) {
            if (loading) {
                return 11;
            }
            if (inningsList.isEmpty()) {
                return 7;
            }

            if (currentInnings >= inningsList.size()) {
                return 7;
            }

            Innings innings = inningsList.get(currentInnings);

            int inlineAdOffset = innings.adModel.getVisible() ? 1 : 0;

            // A spacer ends the list after the wickets. It also takes the place of the bowler
            // heading when there are no bowlers, and of the fall-of-wickets heading when there are
            // no wickets.
            if (position == innings.batsmen.size() + 2 + innings.bowlers.size() + 1 + innings.wickets.size() + inlineAdOffset || (innings.bowlers.isEmpty() && position == innings.batsmen.size() + 1 + inlineAdOffset) || (innings.wickets.isEmpty() && position == (innings.batsmen.size() + 2 + innings.bowlers.size() + inlineAdOffset))) {
                return 10;
            } else if (position == innings.batsmen.size() + inlineAdOffset + 1 || position == innings.batsmen.size() + 1 + inlineAdOffset + 1 + innings.bowlers.size()) {
                return 0;
            } else if (position == innings.batsmen.size()) {
                return 9;
            } else if (inlineAdModel.getVisible() && position == innings.batsmen.size() + inlineAdOffset) {
                return 12;
            } else if (position == 0 || position == innings.batsmen.size() + 1 + inlineAdOffset + 1) {
                return 8;
            } else if (position >= 0 && position < innings.batsmen.size()) {
                return 1;
            } else if (position >= innings.batsmen.size() + 1 + inlineAdOffset && position < (innings.batsmen.size() + 1 + inlineAdOffset + 1 + innings.bowlers.size())) {
                return 5;
            } else if (position >= (innings.batsmen.size() + 1 + inlineAdOffset + 1 + innings.bowlers.size() + 1) && (position < innings.batsmen.size() + 1 + inlineAdOffset + 1 + innings.bowlers.size() + 1 + innings.wickets.size())) {
                return 4;
            } else {
                return 10;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getViewTypeAt(position);
        }

        /**
         * The total is b + a + 2 + w, plus k + 1 when there are wickets, plus 1 for the spacer;
         * the worked example gives 3+1+2+3+3+1 = 13. Loading, an empty list, or a selected tab
         * past the list give one state row. An innings whose batting list is empty gives no rows.
         */
        int getRowCount() {
            if (loading) {
                return 1;
            }
            if (inningsList.isEmpty()) {
                return 1;
            }

            if (currentInnings >= inningsList.size()) {
                return 1;
            }

            Innings innings = inningsList.get(currentInnings);

            if (innings != null && innings.batsmen == null) {
                return 0;
            }

            if (innings != null && innings.batsmen.size() <= 1) {
                return 0;
            }

            Log.debug("xxSizee",
                    "0 inning size =  " + innings.batsmen.size() +
                            " inline ad =  " + (innings.adModel.getVisible() ? 1 : 0) +
                            " pre yet=  " + 1 +
                            " yet =  " + 0 +
                            " pre bowling =  " + 1 +
                            " inning bowlers size = " + innings.bowlers.size() +
                            " inning wickets = " + (!innings.wickets.isEmpty() ? innings.wickets.size() : 0) +
                            " pre fall = " + 1 +
                            " last child = " + 1 +
                            " .. "
            );
            return innings.batsmen.size() +
                    (innings.adModel.getVisible() ? 1 : 0) +
                    2 +
                    innings.bowlers.size() +
                    (!innings.wickets.isEmpty() ? innings.wickets.size() + 1 : 0) +
                    1;
        }

        /**
         * The selected tab index is copied into currentInnings here. Binding and view types read
         * that copy, so they follow a tab change only after a notify.
         */
        @Override
        public int getItemCount() {
            this.currentInnings = tabsAdapter.getSelectedIndex();
            return getRowCount();
        }

        /**
         * Each change triggers a full refresh, so the loading row is swapped for the real rows at
         * once.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }

        /**
         * Uses the same position mapping as openPlayerProfile; it is attached to the name in
         * bowler rows.
         */
        private void openBowlerProfile(int position, Innings innings, int inlineAdOffset, View view) {
            String teamKey, pid, pType;
            if (position < innings.batsmen.size()) {
                pid = innings.batsmen.get(position).pid;
                teamKey = innings.teamKey;
                pType = "1";
            } else if (position <= innings.batsmen.size() + inlineAdOffset + 2 + innings.bowlers.size()) {
                pid = innings.bowlers.get(position - (innings.batsmen.size() + inlineAdOffset + 2)).pid;
                teamKey = "";
                for (int i = 0; i < inningsList.size(); i++) {
                    if (!inningsList.get(i).teamKey.equals(innings.teamKey)) {
                        teamKey = inningsList.get(i).teamKey;
                        break;
                    }
                }
                if (teamKey.isEmpty()) {
                    teamKey = innings.teamKey.equals(NewLiveMatchActivity.team1ShortName) ? NewLiveMatchActivity.team2ShortName : NewLiveMatchActivity.team1ShortName;
                }
                pType = "0";
            } else {
                pid = "";
                teamKey = "";
                pType = "";
            }
            startActivity(new Intent(getActivity(), PlayerProfileActivity.class)
                    .putExtra("player_id", pid)
                    .putExtra("player_type", pType)
                    .putExtra("series_type", seriesType)
                    .putExtra("match_type", matchFormat + "")
                    .putExtra("team_fkey", teamKey));
        }

        /**
         * Dispatches on the holder's class. The ad offset is recomputed from the current innings
         * so that every index matches getViewTypeAt.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder0, final int position) {

            int inlineAdOffset = !inningsList.isEmpty() && (inningsList.size() > currentInnings && inningsList.get(currentInnings).adModel.getVisible()) ? 1 : 0;
            if (holder0 instanceof NotFoundHolder) {
                NotFoundHolder holder = (NotFoundHolder) holder0;

                // When matchStatus is "0" or "1", the message and icon are tinted with a team
                // colour; otherwise "coming soon" is shown without the icon. The team key comes
                // from the batting team when there are no innings, then from the selected innings,
                // then from the other team or the first innings.
                if (NewLiveMatchActivity.matchStatus.equals("0") || NewLiveMatchActivity.matchStatus.equals("1")) {
                    String teamKey = "";
                    if (inningsList.size() == 1 && position == 1) {
                        try {
                            String team1 = NewLiveMatchActivity.team1ShortName;
                            String team2 = NewLiveMatchActivity.team2ShortName;

                            teamKey = "";

                            if (team1 != null && team2 != null) {
                                if (getApp().getTeamName(team1).equals(inningsList.get(0).teamName)) {
                                    teamKey = team2;
                                } else {
                                    teamKey = team1;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    if(currentInnings >= inningsList.size() && !inningsList.isEmpty()) {
                        holder.messageView.setText(getHostContext().getString(R.string.batting_not_available));
                    }else{
                        holder.messageView.setText(getHostContext().getString(R.string.score_not_available));
                    }
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.itemView.setBackground(ContextCompat.getDrawable(getHostContext(), R.drawable.half_top_bottom_corner_card_list_item_background));
                    holder.itemView.setBackground(ContextCompat.getDrawable(getHostContext(), R.drawable.half_top_bottom_corner_card_list_item_background));
                    holder.iconView.setVisibility(View.VISIBLE);
                    Drawable drawable = ContextCompat.getDrawable(getHostContext(), R.drawable.ic_cricket_score_board);
                    // Theme 0 blends the team colour 80 percent toward white; other themes use it
                    // unchanged.
                    drawable.setTint(
                            ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(inningsList.isEmpty() ? NewLiveMatchActivity.battingTeamKey : (inningsList.size() > tabsAdapter.getSelectedIndex() ? inningsList.get(tabsAdapter.getSelectedIndex()).teamKey : (!teamKey.isEmpty() ? teamKey : inningsList.get(0).teamKey)))), Color.parseColor("#ffffff"), (theme == 0 ? 0.8f : 0)));
                    holder.iconView.setImageDrawable(drawable);
                    holder.messageView.setTextColor(
                            ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(inningsList.isEmpty() ? NewLiveMatchActivity.battingTeamKey : (inningsList.size() > tabsAdapter.getSelectedIndex() ? inningsList.get(tabsAdapter.getSelectedIndex()).teamKey : (!teamKey.isEmpty() ? teamKey : inningsList.get(0).teamKey)))), Color.parseColor("#ffffff"), (theme == 0 ? 0.8f : 0)));
                } else {
                    holder.messageView.setText(getHostContext().getString(R.string.scorecard_coming_soon));
                    holder.iconView.setVisibility(View.GONE);
                }
            } else if (holder0 instanceof HeadingHolder) {
                HeadingHolder holder = (HeadingHolder) holder0;
                // The heading at b+a+1 is "Bowlers"; the only other heading row is "Fall of
                // wickets".
                if (position == inningsList.get(currentInnings).batsmen.size() + inlineAdOffset + 1) {
                    holder.titleView.setText(getHostContext().getString(R.string.bowlers));
                } else {
                    holder.titleView.setText(getHostContext().getString(R.string.fall_of_wickets));
                }
            } else if (holder0 instanceof PlayerHeaderHolder) {
                PlayerHeaderHolder holder = (PlayerHeaderHolder) holder0;
                Innings innings = inningsList.get(currentInnings);
                // Position 0 shows the batting label row. Position b+a+2 shows the bowler label
                // row in the batting header's columns: overs under runs, maidens under balls, runs
                // under fours, wickets under sixes, economy under strike rate.
                if (position < innings.batsmen.size()) {
                    Batsman batsman = innings.batsmen.get(position);
                    holder.nameHeaderView.setText(batsman.playerName);
                    holder.runsHeaderView.setText(batsman.runs);
                    holder.ballsHeaderView.setText(batsman.balls);
                    holder.foursHeaderView.setText(batsman.fours);
                    holder.sixesHeaderView.setText(batsman.sixes);
                    holder.strikeRateHeaderView.setText(batsman.strikeRate);
                } else if (position <= innings.batsmen.size() + inlineAdOffset + 2 + innings.bowlers.size()) {
                    Bowler bowler = innings.bowlers.get(position - (innings.batsmen.size() + inlineAdOffset + 2));

                    holder.nameHeaderView.setText(bowler.playerName);
                    holder.runsHeaderView.setText(bowler.overs);
                    holder.ballsHeaderView.setText(bowler.maidens);
                    holder.foursHeaderView.setText(bowler.runs);
                    holder.sixesHeaderView.setText(bowler.wickets);
                    holder.strikeRateHeaderView.setText(bowler.economy);
                }
            } else if (holder0 instanceof InlineBannerAdHolder) {
                ((InlineBannerAdHolder) holder0)
                        .bind(inningsList.get(currentInnings).adModel);
            } else if (holder0 instanceof PlayerHolder) {
                PlayerHolder holder = (PlayerHolder) holder0;
                Innings innings = inningsList.get(currentInnings);
                // The name opens the profile, while a tap elsewhere on the row, set below, toggles
                // the dismissal details.
                holder.nameView.setOnClickListener(v -> openPlayerProfile(position, innings, inlineAdOffset, v));
                if (position < innings.batsmen.size()) {
                    Batsman batsman = innings.batsmen.get(position);

                    // The stored flag restores arrow rotation and visibility directly, without
                    // animation, when a recycled holder is rebound.
                    if (batsman.expanded) {
                        holder.expandIcon.setRotation(180f);
                        holder.detailsContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.expandIcon.setRotation(0f);
                        holder.detailsContainer.setVisibility(View.GONE);
                    }


                    if (!batsman.dismissalComment.isEmpty() && !batsman.dismissalBall.isEmpty()) {
                        holder.expandIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expandIcon.setVisibility(View.GONE);
                    }


                    holder.nameView.setText(batsman.playerName);
                    holder.runsView.setText(batsman.runs);
                    holder.ballsView.setText(batsman.balls);
                    holder.foursView.setText(batsman.fours);
                    holder.sixesView.setText(batsman.sixes);
                    holder.strikeRateView.setText(batsman.strikeRate);

                    holder.dismissalBallView.setText(batsman.dismissalBall);
                    holder.commentView.setText(Html.fromHtml(batsman.dismissalComment));

                    try {
                        // The whole-number part plus one is passed to getOrdinal, so "14.3" gives
                        // the ordinal of 15. Text that is not a number shows "-".
                        holder.overView.setText(StaticHelper.getOrdinal((int) Float.parseFloat(batsman.dismissalOver) + 1) + " Over");
                    } catch (Exception ex) {
                        holder.overView.setText("-");
                    }

                    holder.dismissalOverView.setText(batsman.dismissalOver);
                    if (!batsman.outStatus.isEmpty()) {
                        // Team colour at alpha 20 of 255, about 8 percent. In theme 0 it is
                        // replaced by the liveSecondaryText colour.
                        int backgroundColor = ColorUtils.setAlphaComponent(Color.parseColor(getApp().getTeamColour(innings.teamKey)), 20);
                        if (theme == 0) {
                            TypedValue typedValue0 = new TypedValue();
                            getHostContext().getTheme().resolveAttribute(R.attr.liveSecondaryText, typedValue0, true);
                            int textColor = typedValue0.data;

                            backgroundColor = textColor;
                        }

                        TypedValue typedValue = new TypedValue();
                        getHostContext().getTheme().resolveAttribute(R.attr.onSurfaceText, typedValue, true);
                        int textColor = typedValue.data;

                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(batsman.outStatus);
                        // Batting and not-out rows get the highlight background, a fixed-height
                        // middle section, centred figures, and a name in the team colour blended
                        // 60 percent toward white in theme 0.
                        if (batsman.outStatus.equalsIgnoreCase("batting")) {
                            holder.container.setBackgroundColor(backgroundColor);
                            holder.expandIcon.setVisibility(View.GONE);
                            int height = getHostContext().getResources().getDimensionPixelSize(R.dimen.player_card_live_sub_text_height);
                            holder.middleContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                            holder.sixesView.setGravity(Gravity.CENTER);
                            holder.foursView.setGravity(Gravity.CENTER);
                            holder.runsView.setGravity(Gravity.CENTER);
                            holder.ballsView.setGravity(Gravity.CENTER);
                            holder.strikeRateView.setGravity(Gravity.CENTER);
                            if (inningsList.size() > currentInnings) {

                                holder.nameView.setTextColor(
                                        ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(inningsList.get(currentInnings).teamKey)), Color.parseColor("#ffffff"), (theme == 0 ? 0.6f : 0)));
                            } else
                                holder.nameView.setTextColor(textColor);
                        } else if (batsman.outStatus.equalsIgnoreCase("Not Out")) {
                            holder.container.setBackgroundColor(backgroundColor);
                            holder.expandIcon.setVisibility(View.GONE);
                            int height = getHostContext().getResources().getDimensionPixelSize(R.dimen.player_card_live_sub_text_height);
                            holder.middleContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                            holder.sixesView.setGravity(Gravity.CENTER);
                            holder.foursView.setGravity(Gravity.CENTER);
                            holder.runsView.setGravity(Gravity.CENTER);
                            holder.ballsView.setGravity(Gravity.CENTER);
                            holder.strikeRateView.setGravity(Gravity.CENTER);
                            if (inningsList.size() > currentInnings) {
                                holder.nameView.setTextColor(
                                        ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(inningsList.get(currentInnings).teamKey)), Color.parseColor("#ffffff"), (theme == 0 ? 0.6f : 0)));
                            } else {
                                holder.nameView.setTextColor(textColor);
                            }
                        } else {
                            // A dismissed batsman gets the plain surface colour, a wrap-height
                            // container and top-aligned figures beside the two-line name.
                            TypedValue colorResolver = new TypedValue();
                            getHostContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, colorResolver, true);

                            int color = colorResolver.data;

                            holder.container.setBackgroundColor(color);

                            holder.container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            holder.sixesView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.foursView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.runsView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.ballsView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.strikeRateView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                            holder.nameView.setTextColor(textColor);
                        }
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }

                    Drawable drawable = ContextCompat.getDrawable(getHostContext(), R.drawable.half_left_bottom_corner_card_list_item_background);

                    TypedValue typedValue = new TypedValue();
                    getHostContext().getTheme().resolveAttribute(R.attr.liveWicketColour, typedValue, true);

                    drawable.setTint(typedValue.data);

                    holder.expandRow.setBackground(drawable);

                    holder.itemView.setOnClickListener(v -> {
                                onBatsmanClick(batsman, holder, innings, position, v);
                            }
                    );
                } else if (position <= innings.batsmen.size() + inlineAdOffset + 2 + innings.bowlers.size()) {
                    Bowler bowler = innings.bowlers.get(position - (innings.batsmen.size() + 1 + inlineAdOffset + 1));

                    holder.nameView.setText(bowler.playerName);
                    holder.runsView.setText(bowler.overs);
                    holder.ballsView.setText(bowler.maidens);
                    holder.foursView.setText(bowler.runs);
                    holder.sixesView.setText(bowler.wickets);
                    holder.strikeRateView.setText(bowler.economy);
                    holder.statusView.setVisibility(View.GONE);
                    holder.expandIcon.setVisibility(View.GONE);

                    if ((position - (innings.batsmen.size() + 1 + inlineAdOffset + 1)) == 0) {
                        holder.container.setBackgroundColor(Color.WHITE);
                    }

                    holder.itemView.setOnClickListener(null);
                }
            } else if (holder0 instanceof BowlerHolder) {
                BowlerHolder holder = (BowlerHolder) holder0;
                Innings innings = inningsList.get(currentInnings);
                Bowler bowler = innings.bowlers.get(position - (innings.batsmen.size() + inlineAdOffset + 2));

                holder.nameView.setOnClickListener(v -> openBowlerProfile(position, innings, inlineAdOffset, v));

                holder.nameView.setText(bowler.playerName);
                holder.oversView.setText(bowler.overs);
                holder.maidensView.setText(bowler.maidens);
                holder.runsView.setText(bowler.runs);
                holder.wicketsView.setText(bowler.wickets);
                holder.economyView.setText(bowler.economy);

                // Marks the current bowler, taken from the LiveMatchFragment3 passed to
                // setLiveMatchFragment, with the same highlight as batting rows. Without that
                // fragment no bowler is marked.
                if (liveMatchFragment != null && bowler.pid.equals(liveMatchFragment.bowlerKey)) {

                    int backgroundColor = ColorUtils.setAlphaComponent(Color.parseColor(getApp().getTeamColour(innings.teamKey)), 20);
                    if (theme == 0) {
                        TypedValue typedValue0 = new TypedValue();
                        getHostContext().getTheme().resolveAttribute(R.attr.liveSecondaryText, typedValue0, true);
                        int textColor = typedValue0.data;

                        backgroundColor = textColor;
                    }

                    TypedValue typedValue = new TypedValue();
                    getHostContext().getTheme().resolveAttribute(R.attr.onSurfaceText, typedValue, true);
                    int textColor = typedValue.data;

                    holder.container.setBackgroundColor(backgroundColor);
                    holder.nameView.setTextColor(textColor);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    TypedValue colorResolver = new TypedValue();
                    getHostContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, colorResolver, true);

                    int backgroundColor = colorResolver.data;

                    holder.container.setBackgroundColor(backgroundColor);
                }
            } else if (holder0 instanceof TotalExtraYetHolder) {
                TotalExtraYetHolder holder = (TotalExtraYetHolder) holder0;
                Innings innings = inningsList.get(currentInnings);
                // An empty score summary hides the whole totals section.
                if (innings.score.isEmpty()) {
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(View.VISIBLE);
                    holder.extrasView.setText((innings.extrasTotal.isEmpty() ? "" : innings.extrasTotal));

                    String comment = innings.extrasDetail.trim();

                    try {
                        if (comment.length() > 1) {
                            // Components equal to zero are dropped. For example, " (b 1, lb 2, w
                            // 3, nb 0, p 0)" becomes "(b 1, lb 2, w 3)", and when all five are
                            // zero the breakdown is "".
                            String[] elements = comment.substring(1, comment.length() - 1).split(",");

                            StringBuilder builder = new StringBuilder();

                            for (String ex : elements) {
                                if (!(ex.trim().split("\\s+"))[1].equals("0")) {
                                    builder.append(ex);
                                    builder.append(",");
                                }
                            }

                            comment = builder.toString().trim();

                            StringBuilder extrasText = new StringBuilder(comment);
                            if (extrasText.length() > 0) {
                                extrasText = new StringBuilder(extrasText.substring(0, extrasText.length() - 1));
                                extrasText = new StringBuilder("(" + extrasText + ")");
                            }

                            holder.extrasBreakdownView.setText("" + (innings.extrasDetail.isEmpty() ? "" : "" + extrasText));
                        }
                    } catch (Exception ex) {
                    }

                    if (innings.score.isEmpty()) {
                        holder.totalView.setText("");
                    } else {
                        // "/" becomes "-", so "180/5" shows as "Total: 180-5", with the word Total
                        // normal and the text from index 6 on in bold.
                        String text = "Total: " + innings.score.replace("/", "-");
                        Spannable spannable = new SpannableStringBuilder(text);

                        StyleSpan normalSpan = new StyleSpan(Typeface.NORMAL);
                        StyleSpan boldStatus = new StyleSpan(Typeface.BOLD);

                        int start2 = 0;
                        int end2 = 5;


                        spannable.setSpan(normalSpan, start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


                        start2 = 6;
                        end2 = spannable.length();


                        spannable.setSpan(boldStatus, start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        holder.totalView.setText(spannable);
                    }
                }

                // The yet-to-bat strip shows when the list is not empty and the match is type 2,
                // there are at most two innings, or one of the first two tabs is selected.
                // Super-over tabs in other types hide it.
                if (!innings.yetToBat.isEmpty() && ((NewLiveMatchActivity.matchType == 2) || inningsList.size() <= 2 || currentInnings < 2)) {
                    holder.yetToBatContainer.setVisibility(View.VISIBLE);
                    holder.yetToBatAdapter.setInningsIndex(currentInnings);
                    holder.yetToBatAdapter.notifyDataSetChanged();
                } else {
                    holder.yetToBatContainer.setVisibility(View.GONE);
                }

                ArrayList<String> yetToBatPid = innings.yetToBatIds;

                String text = innings.yetToBat.trim();

                int start = 0;
                String[] split = text.split(", ");

                Spannable spannable = new SpannableString(text);

                for (int i = 0; i < split.length; i++) {

                    TypedValue typedValue = new TypedValue();
                    getHostContext().getTheme().resolveAttribute(R.attr.liveLinkColour, typedValue, true);

                    int colorId = typedValue.data;

                    int temp = i;
                    BaseClickableSpan span = new BaseClickableSpan(colorId) {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), PlayerProfileActivity.class)
                                    .putExtra("player_id", yetToBatPid.get(temp))
                                    .putExtra("player_type", "1")
                                    .putExtra("series_type", seriesType)
                                    .putExtra("team_fkey", innings.teamKey)
                                    .putExtra("match_type", matchFormat + ""));
                        }
                    };
                    spannable.setSpan(span, start, start + split[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start += split[i].length() + 2;
                }
            } else if (holder0 instanceof YetToBatHolder) {
                YetToBatHolder holder = (YetToBatHolder) holder0;
                Innings innings = inningsList.get(currentInnings);
                if (innings.yetToBat.isEmpty()) {
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(View.VISIBLE);
                }

                String text = innings.yetToBat;
                holder.strikeRateView.setText(text);
            } else if (holder0 instanceof WicketHolder) {
                WicketHolder holder = (WicketHolder) holder0;
                Innings innings = inningsList.get(currentInnings);

                // The wicket index is position − (b + a + w + 3), where 0 is the label row. In the
                // worked example, position 10 gives 10 − 10 = 0.
                int position2 = position - inlineAdOffset - 3 - innings.bowlers.size() - innings.batsmen.size();

                WicketFall wicketFall = innings.wickets.get(position2);
                holder.nameView.setText(wicketFall.playerName);
                holder.overView.setText(position2 + "-" + wicketFall.score);

                if (position2 == 0) {
                    holder.detailView.setText(matchFormat == 4 ? "Balls" : "Over");
                } else {
                    // In format 4 the over text is converted to balls and formatted back with
                    // five-ball overs.
                    holder.detailView.setText(matchFormat == 4 ? StaticHelper.formatOvers(StaticHelper.oversToBalls(wicketFall.over, true), true, "2") : wicketFall.over);
                }

                if (position2 != 0) {
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                    holder.nameView.setBackgroundResource(outValue.resourceId);
                }

                holder.dividerView.setVisibility(View.VISIBLE);

                // The click recomputes the same index. The label row opens nothing, and other rows
                // open the dismissed batsman's profile.
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position2 = position - inlineAdOffset - 3 - innings.bowlers.size() - innings.batsmen.size();

                        if (position2 != 0) {
                            Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);

                            intent.putExtra("player_id", innings.wickets.get(position2).pid)
                                    .putExtra("player_type", "1")
                                    .putExtra("series_type", seriesType)
                                    .putExtra("match_type", matchFormat + "")
                                    .putExtra("team_fkey", innings.teamKey);

                            startActivity(intent);
                        }
                    }
                });

                // For the label row, the "index-score" text set above would read "0--1", so it is
                // replaced by the label "Score".
                if (position2 == 0) {
                    holder.overView.setText(wicketFall.label);
                    holder.container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Typeface tf = ResourcesCompat.getFont(holder.itemView.getContext(), R.font.noto_sans_bold);

                    holder.nameView.setTypeface(tf);
                    holder.overView.setTypeface(tf);
                    holder.detailView.setTypeface(tf);

                    TypedArray typedArray = getHostContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.scorecardRowBackground});
                    int attributeResourceId = typedArray.getResourceId(0, 0);

                    holder.container.setBackground(ContextCompat.getDrawable(getHostContext(), attributeResourceId));

                    typedArray.recycle();


                    TypedValue typedValue = new TypedValue();
                    getHostContext().getTheme().resolveAttribute(R.attr.liveLinkColour, typedValue, true);

                    int textColor = typedValue.data;

                    holder.overView.setTextColor(textColor);
                } else {
                    Typeface tf = ResourcesCompat.getFont(holder.itemView.getContext(), R.font.noto_sans_regular);
                    Typeface tfBold = ResourcesCompat.getFont(holder.itemView.getContext(), R.font.noto_sans_semi_bold);

                    TypedValue typedValue = new TypedValue();
                    holder.nameView.setTypeface(tfBold);
                    holder.overView.setTypeface(tfBold);
                    holder.detailView.setTypeface(tf);
                    getHostContext().getTheme().resolveAttribute(R.attr.onSurfaceText, typedValue, true);

                    int textColor = typedValue.data;

                    holder.overView.setTextColor(textColor);
                    holder.container.setPadding(StaticHelper.dpToPx(8, getContext()), StaticHelper.dpToPx(8, getContext()), StaticHelper.dpToPx(8, getContext()), StaticHelper.dpToPx(8, getContext()));
                    // b+a+w+k+2 is the last wicket row, just before the spacer, and it gets the
                    // last-row background.
                    if (position == innings.batsmen.size() + inlineAdOffset + 2 + innings.bowlers.size() + 1 + innings.wickets.size() - 1) {
                        TypedArray typedArray = getHostContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.scorecardLastRowBackground});
                        int attributeResourceId = typedArray.getResourceId(0, 0);

                        holder.container.setBackground(ContextCompat.getDrawable(getHostContext(), attributeResourceId));

                        typedArray.recycle();
                    } else {
                        TypedValue colorResolver = new TypedValue();
                        getHostContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, colorResolver, true);

                        int backgroundColor = colorResolver.data;

                        holder.container.setBackgroundColor(backgroundColor);
                    }
                }


            }
        }

        /**
         * Maps type codes to holders. The ad row gets a full-width banner with vertical margins,
         * and an unmapped type falls back to a not-found holder with its own layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new HeadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_heading_layout, parent, false));
                case 1:
                    return new PlayerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_player_layout, parent, false));
                case 2:
                    return new TotalExtraHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_total_layout, parent, false));
                case 3:
                    return new YetToBatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_yet_to_bat_layout, parent, false));
                case 4:
                    return new WicketHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_wickets_layout, parent, false));
                case 5:
                    return new BowlerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_bowler_layout, parent, false));
                case 7:
                    return new NotFoundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_native_ad_small3, parent, false));
                case 8:
                    return new PlayerHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_player_header_layout, parent, false));
                case 9:
                    return new TotalExtraYetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_total_layout, parent, false));
                case 10:
                    return new LastChildHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_space_layout, parent, false));
                case 11:
                    return new LoadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_loading_layout, parent, false));
                case 12:
                    View adView = LayoutInflater.from(getHostContext()).inflate(R.layout.inline_ad_banner_layout, parent, false);

                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    params.setMargins(0, getHostContext().getResources().getDimensionPixelSize(R.dimen.margin_big_small), 0, getHostContext().getResources().getDimensionPixelSize(R.dimen.margin_big_small));

                    adView.setLayoutParams(params);

                    return new InlineBannerAdHolder(adView);
            }

            return new NotFoundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scorecard_item_not_found_layout, parent, false));
        }

        public class TotalExtraHolder extends RecyclerView.ViewHolder {

            View rootView;
            LinearLayout container;
            TextView extrasView, extrasBreakdownView, totalView;

            public TotalExtraHolder(View view) {
                super(view);
                this.rootView = view;
                this.container = view.findViewById(R.id.mainContainer);
                this.extrasView = view.findViewById(R.id.extrasView);
                this.extrasBreakdownView = view.findViewById(R.id.extrasBreakdownView);
                this.totalView = view.findViewById(R.id.totalView);
            }
        }

        /**
         * Each holder owns its own YetToBatAdapter in a horizontal list, and binding sets which
         * innings it shows.
         */
        public class TotalExtraYetHolder extends RecyclerView.ViewHolder {

            RelativeLayout yetToBatContainer;
            TextView yetToBatLabel;
            TextView yetToBatCountView;
            RecyclerView yetToBatRecycler;
            YetToBatAdapter yetToBatAdapter;

            View rootView;
            ConstraintLayout container;
            TextView extrasView, extrasBreakdownView, totalView;

            public TotalExtraYetHolder(View view) {
                super(view);
                this.rootView = view;
                this.container = view.findViewById(R.id.mainContainer);
                this.extrasView = view.findViewById(R.id.extrasView);
                this.extrasBreakdownView = view.findViewById(R.id.extrasBreakdownView);
                this.totalView = view.findViewById(R.id.totalView);
                this.yetToBatContainer = view.findViewById(R.id.yetToBatContainer);
                this.yetToBatLabel = view.findViewById(R.id.yetToBatAchorTextView);
                this.yetToBatCountView = view.findViewById(R.id.yetToBatCountTextView);

                yetToBatAdapter = new YetToBatAdapter();

                this.yetToBatRecycler = view.findViewById(R.id.yetToBatRecyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getHostContext(), LinearLayoutManager.HORIZONTAL, false);
                yetToBatRecycler.setLayoutManager(layoutManager);

                yetToBatRecycler.setAdapter(yetToBatAdapter);
            }
        }


        /**
         * Used for batting rows. The details container holds the dismissal ball, comment and over,
         * and the expand icon rotates while it opens and closes.
         */
        public class PlayerHolder extends RecyclerView.ViewHolder {

            View rowView;
            TextView nameView, statusView, runsView, ballsView, foursView, sixesView, strikeRateView, commentView;
            TextView dismissalOverView, overView, dismissalBallView;
            LinearLayout middleContainer;
            LinearLayout container;

            LinearLayout detailsContainer;
            AppCompatImageView expandIcon;
            RelativeLayout expandRow;

            public PlayerHolder(View view) {
                super(view);
                this.rowView = view;
                this.nameView = view.findViewById(R.id.nameView);
                this.statusView = view.findViewById(R.id.statusView);
                this.runsView = view.findViewById(R.id.runsView);
                this.ballsView = view.findViewById(R.id.ballsView);
                this.foursView = view.findViewById(R.id.foursView);
                this.sixesView = view.findViewById(R.id.sixesView);
                this.strikeRateView = view.findViewById(R.id.strikeRateView);
                this.container = view.findViewById(R.id.container);
                this.middleContainer = view.findViewById(R.id.middleContainer);
                this.detailsContainer = view.findViewById(R.id.detailsContainer);
                this.expandIcon = view.findViewById(R.id.expandIcon);

                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                this.expandRow = view.findViewById(R.id.expandRow);

                commentView = view.findViewById(R.id.commentView);
                // The field names cross the layout ids: dismissalOverView uses the overView id,
                // and overView uses the hiddenOverView id. Binding writes to these fields by field
                // name.
                dismissalOverView = view.findViewById(R.id.overView);
                overView = view.findViewById(R.id.hiddenOverView);
                dismissalBallView = view.findViewById(R.id.dismissalBallView);
            }
        }

        /**
         * Used for bowler rows. The divider and container are recoloured at bind time depending on
         * whether the row is the current bowler.
         */
        public class BowlerHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView nameView, oversView, maidensView, runsView, wicketsView, economyView;
            LinearLayout container;
            View dividerView;

            public BowlerHolder(View view) {
                super(view);
                this.rootView = view;
                this.nameView = view.findViewById(R.id.nameView);
                this.oversView = view.findViewById(R.id.overs_view);
                this.maidensView = view.findViewById(R.id.maidens_view);
                this.runsView = view.findViewById(R.id.runs_view);
                this.wicketsView = view.findViewById(R.id.wickets_view);
                this.economyView = view.findViewById(R.id.economy_view);
                this.container = view.findViewById(R.id.container);
                this.dividerView = view.findViewById(R.id.dataDivider);

                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        }

        /**
         * Used for fall-of-wickets rows, including the label row at wicket index 0.
         */
        public class WicketHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView nameView, overView, detailView;
            LinearLayout container;
            View dividerView;

            public WicketHolder(View view) {
                super(view);
                this.rootView = view;
                this.nameView = view.findViewById(R.id.name_view);
                this.overView = view.findViewById(R.id.over_view);
                this.detailView = view.findViewById(R.id.detailView);
                this.container = view.findViewById(R.id.scorecard_wickets_layout_container);
                this.dividerView = view.findViewById(R.id.dataDivider);
            }
        }

        public class LastChildHolder extends RecyclerView.ViewHolder {
            public LastChildHolder(View view) {
                super(view);
            }
        }

        public class LoadingHolder extends RecyclerView.ViewHolder {
            public LoadingHolder(View view) {
                super(view);
            }
        }

        public class GroupScoreHolder extends RecyclerView.ViewHolder {
            protected GroupScoreHolder() {
                super(null);
            }
        }

        public class BlankHolder extends RecyclerView.ViewHolder {
            protected BlankHolder() {
                super(null);
            }
        }

        public class AdHolder extends RecyclerView.ViewHolder {
            protected AdHolder() {
                super(null);
            }
        }

        public class NotFoundHolder extends RecyclerView.ViewHolder {

            TextView messageView;
            ImageView iconView;

            public NotFoundHolder(View view) {
                super(view);
                this.messageView = view.findViewById(R.id.textView);
                this.iconView = view.findViewById(R.id.iconView);
            }
        }

        public class PlayerHeaderHolder extends RecyclerView.ViewHolder {

            View rootView;
            LinearLayout container;
            TextView nameHeaderView, statusHeaderView, runsHeaderView, ballsHeaderView;
            TextView foursHeaderView, sixesHeaderView, strikeRateHeaderView;

            public PlayerHeaderHolder(View view) {
                super(view);
                this.rootView = view;
                this.nameHeaderView = view.findViewById(R.id.nameView);
                this.statusHeaderView = view.findViewById(R.id.statusView);
                this.runsHeaderView = view.findViewById(R.id.runsView);
                this.ballsHeaderView = view.findViewById(R.id.ballsView);
                this.foursHeaderView = view.findViewById(R.id.foursView);
                this.sixesHeaderView = view.findViewById(R.id.sixesView);
                this.strikeRateHeaderView = view.findViewById(R.id.strikeRateView);
                this.container = view.findViewById(R.id.container);
            }
        }

        public class HeadingHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView titleView;

            public HeadingHolder(View view) {
                super(view);
                this.rootView = view;
                this.titleView = view.findViewById(R.id.headingTextView);
            }
        }

        public class YetToBatHolder extends RecyclerView.ViewHolder {

            View rootView;
            LinearLayout container;
            TextView averageView, strikeRateView;

            public YetToBatHolder(View view) {
                super(view);
                this.rootView = view;
                this.container = view.findViewById(R.id.yetToBatContainer);
                this.averageView = view.findViewById(R.id.yetToBatAchorTextView);
                this.strikeRateView = view.findViewById(R.id.yetToBatCountTextView);
            }
        }
    }

    /**
     * Holds the average and strike rate for one yet-to-bat batsman, taken from part 1 of the row,
     * or "-" when it is missing. Its position matches the same batsman's entry in yetToBatIds.
     */
    public class YetToBat {
        String average;
        String strikeRate;

        public YetToBat(String player, String avg, String sr) {
            this.average = avg;
            this.strikeRate = sr;
        }
    }

    /**
     * Lists the yetToBatStats of the innings at inningsIndex, taking names from yetToBatIds at the
     * same position. buildInnings appends to both lists together, which keeps them aligned.
     */
    public class YetToBatAdapter extends RecyclerView.Adapter<YetToBatAdapter.YetToBatHolder> {

        int inningsIndex = 0;

        YetToBatAdapter() {
        }

        @Override
        public YetToBatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new YetToBatHolder(LayoutInflater.from(getHostContext()).inflate(R.layout.item_yet_to_bat, parent, false));
        }

        public void setInningsIndex(int inningsIndex) {
            this.inningsIndex = inningsIndex;
        }

        private void openPlayerProfile(ArrayList<String> yetToBatPid, int position, Innings innings, View v) {
            startActivity(new Intent(getActivity(), PlayerProfileActivity.class)
                    .putExtra("player_id", yetToBatPid.get(position))
                    .putExtra("player_type", "1")
                    .putExtra("series_type", seriesType)
                    .putExtra("match_type", matchFormat + "")
                    .putExtra("team_fkey", innings.teamKey));
        }

        @Override
        public void onBindViewHolder(YetToBatHolder holder, int position) {
            YetToBat yetToBat = inningsList.get(inningsIndex).yetToBatStats.get(position);
            final ArrayList<String> yetToBatPid = inningsList.get(inningsIndex).yetToBatIds;

            // The app name is shortened by capitalizeName. In theme 1 the name takes the team
            // colour; otherwise it uses onSurfaceText.
            String name = capitalizeName(getApp().getPlayerName(yetToBatPid.get(position)));
            Innings innings = inningsList.get(inningsIndex);
            holder.nameView.setText(name);
            holder.averageView.setText("Avg: " + yetToBat.average);
            holder.strikeRateView.setText("SR: " + yetToBat.strikeRate);

            if (theme == 1) {
                holder.nameView.setTextColor(Color.parseColor(getApp().getTeamDownColour(inningsList.get(inningsIndex).teamKey)));
            } else {
                TypedValue typedValue = new TypedValue();
                getHostContext().getTheme().resolveAttribute(R.attr.onSurfaceText, typedValue, true);
                int textColor = typedValue.data;

                holder.nameView.setTextColor(textColor);
            }

            holder.itemView.setOnClickListener(v -> openPlayerProfile(yetToBatPid, position, innings, v));
        }

        @Override
        public int getItemCount() {
            return inningsList.get(inningsIndex).yetToBatStats.size();
        }

        class YetToBatHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView averageView;
            TextView strikeRateView;

            YetToBatHolder(View v) {
                super(v);

                nameView = v.findViewById(R.id.yet_to_bat_name_view);
                averageView = v.findViewById(R.id.averageView);
                strikeRateView = v.findViewById(R.id.strike_rate_view);
            }
        }
    }

    /**
     * Data for one innings. Each non-empty batsmen, bowlers and wickets list starts with a label
     * row. adModel is the fragment's shared ad model, and active marks the innings found with
     * bowlers.
     */
    public class Innings {

        public InlineAdModel adModel;
        public ArrayList<String> yetToBatIds = new ArrayList<>();
        public String teamKey = "";
        public ArrayList<Batsman> batsmen = new ArrayList<>();
        public ArrayList<Bowler> bowlers = new ArrayList<>();
        public ArrayList<WicketFall> wickets = new ArrayList<>();
        public ArrayList<YetToBat> yetToBatStats = new ArrayList<>();
        public String teamName = "";
        public String extrasTotal = "";
        public String extrasDetail = "";
        public String score = "";
        public String yetToBat = "";
        public boolean active = false;

        public Innings() {
        }
    }

    /**
     * One fall-of-wickets row, or the label row when over is "Over".
     */
    private class WicketFall implements Comparable<WicketFall> {
        public String label;
        public String playerName;
        public String score;
        public String over;
        public String pid;

        public WicketFall(String playerName, String type, String score, String over,  String pid) {
            label = type;
            this.playerName = playerName;
            this.score = score;
            this.over = over;
            this.pid = pid;
        }

        @Override
        public int compareTo(final WicketFall other) {
            if (over.equals("Over") && !other.over.equals("Over")) {
                return -1;
            } else if (other.over.equals("Over") && !over.equals("Over")) {
                return 1;
            }

            try {
                return Float.parseFloat(over) >= Float.parseFloat(other.over) ? 1 : -1;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * One batting row, holding display strings plus the expanded state restored from
     * expandedPlayers.
     */
    private class Batsman {

        String outStatus = "";
        String playerName;
        String balls;
        String fours;
        String runs;
        String sixes;
        String strikeRate;
        String pid;
        String dismissalComment;
        String dismissalOver;
        String dismissalBall;
        boolean expanded = false;

        /**
         * The first line of player is the name and the second the status. For example,
         * "Name(c)\nBatting" gives name "Name(c)" and status "Batting". Strike rate is runs per
         * ball times 100, so 45 runs from 30 balls gives "150.00"; zero or non-numeric balls give
         * "-".
         */
        public Batsman(String player, String balls, String fours, String runs, String sixes, String pid, String comment, String over, String ball) {

            playerName = player;
            this.pid = pid;
            String[] split = player.split("\n");
            if (split.length > 1) {
                playerName = split[0];
                outStatus = split[1];
            }
            this.balls = balls;
            this.fours = fours;
            this.runs = runs;
            this.sixes = sixes;
            dismissalComment = comment;
            dismissalOver = over;
            dismissalBall = ball;


            try {
                if (Integer.parseInt(balls) == 0) {
                    throw new Exception();
                }
                strikeRate = String.format("%.2f", (Double.parseDouble(runs) / Integer.parseInt(balls)) * 100);
            } catch (Exception ex) {
                strikeRate = "-";
            }

            try {
                if (expandedPlayers != null) {
                    if (pid != null && expandedPlayers.containsKey(pid) && Boolean.TRUE.equals(expandedPlayers.get(pid))) {
                        expanded = true;
                    } else {
                        expanded = false;
                    }
                } else {
                    expanded = false;
                }
            } catch (Exception ex) {
                expanded = false;
                ex.printStackTrace();
            }
        }

        /**
         * Builds the label row. pid and the dismissal fields are never set, so this row is bound
         * only by the header holder at position 0.
         */
        public Batsman(String player, String balls, String fours, String runs, String sixes, String strikeRate, String pid) {

            playerName = player;
            this.balls = balls;
            this.fours = fours;
            this.runs = runs;
            this.sixes = sixes;
            this.strikeRate = strikeRate;
            try {
                if (Boolean.TRUE.equals(expandedPlayers.get(pid))) {
                    expanded = true;
                }
            } catch (Exception ex) {
                expanded = false;
                ex.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "Batsman{" +
                    "playerName='" + playerName + '\'' +
                    ", balls='" + balls + '\'' +
                    ", pid='" + pid + '\'' +
                    ", fours='" + fours + '\'' +
                    ", run='" + runs + '\'' +
                    ", sixes='" + sixes + '\'' +
                    ", strikeRate='" + strikeRate + '\'' +
                    ", outstatus='" + outStatus + '\'' +
                    ", dismissalComment='" + dismissalComment + '\'' +
                    ", dismissalOver='" + dismissalOver + '\'' +
                    ", dismissalBall='" + dismissalBall + '\'' +
                    ", expanded=" + expanded +
                    '}';
        }
    }

    /**
     * One bowling row, or the label row, kept as display strings.
     */
    private class Bowler {

        String playerName;
        String pid;
        String maidens;
        String overs;
        String runs;
        String wickets;
        String economy;

        /**
         * In format 4, overs is parsed as a ball count and economy is runs per five balls, so 30
         * runs in 20 balls gives 7.50. Otherwise "4.2" counts as 4 × 6 + 2 = 26 balls, and 30 runs
         * gives 30 × 6 / 26 = 6.92. A parse failure gives "-".
         */
        public Bowler(String player, String maidens, String overs, String runs, String wickets, String pid) {
            playerName = player;
            this.pid = pid;
            this.maidens = maidens;
            this.overs = overs;
            this.runs = runs;
            this.wickets = wickets;
            try {

                if (matchFormat == 4) {
                    int balls = Integer.parseInt(overs);

                    economy = String.format("%2.2f", Double.parseDouble(runs) * 5.0 / balls);
                } else {
                    double oversValue = Double.parseDouble(overs);

                    economy = String.format("%2.2f", Double.parseDouble(runs) * 6.0 / (int) ((int) oversValue * 6 + oversValue * 10.0 % 10.0));
                }
            } catch (Exception ex) {
                economy = "-";
            }
        }

        /**
         * Builds the label row with a ready-made economy text, so no parsing happens.
         */
        public Bowler(String player, String maidens, String overs, String runs, String wickets, String economy, String pid) {
            playerName = player;
            this.pid = pid;
            this.maidens = maidens;
            this.overs = overs;
            this.runs = runs;
            this.wickets = wickets;
            this.economy = economy;
        }
    }

}
