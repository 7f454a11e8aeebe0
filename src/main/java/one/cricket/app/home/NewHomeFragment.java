/*
 * Hosts a four-page home screen: a ViewPager2 with Home, Live, Upcoming and Recent tabs, a themed
 * gradient header, and a banner that opens a games page in a Custom Tab. While the Live page is
 * selected and the fragment is visible, the fragment polls a matches endpoint. Each response goes
 * to onHomeResponse, which stores the JSON and collects team and series keys the application cache
 * cannot yet name. If nothing is missing, buildMatchLists runs at once; otherwise the download
 * callbacks run it after they finish. buildMatchLists turns each entry into a LiveMatchDetails,
 * groups the entries into matchesByDate through addMatchesByDate, and pushes the result to the
 * Live tab. matchesJson, the two pending-key sets and the two loading flags carry state between
 * these steps.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.Unit;

import one.cricket.app.APIPollingClient;
import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.dynamic.LiveMatchDetails;
import one.cricket.app.dynamic.TeamData;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the Live tab fragment through LiveMatchesInterface, so that tab can move
 * the pager.
 */
public class NewHomeFragment extends Fragment implements AllMatchesTabFragment.LiveMatchesInterface {

    ViewPager2 pager;
    private TabLayout tabLayout;
    private LinearLayout gamezopBanner;
    /**
     * Epoch milliseconds at which the games tab was launched. Zero means no visit is being timed,
     * and reportTimeSpent resets it to zero after logging.
     */
    private long gamezopStartTime=0;
    /**
     * Keeps startPolling from starting a second poll loop. stopPolling clears it.
     */
    private boolean pollingStarted;
    private MyApplication application;
    private Context context;
    /**
     * Value 1 gets the gradient header. onCreateView resolves it from preferences, or from night
     * mode, where night gives 0 and anything else gives 1.
     */
    private int theme = 1;
    private APIPollingClient pollingClient;
    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, before it reaches the started state that registerForActivityResult forbids.
     */
    private final ActivityResultLauncher<Intent> gamezopLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onGamezopResult
    );

    private HomePagerAdapter pagerAdapter;

    /**
     * Maps the value each match's getSummary() returns to that group's list of matches. Insertion
     * order is kept, so groups appear in the order they were added: not-started, then live, then
     * recent. Every build clears it first.
     */
    private final LinkedHashMap matchesByDate = new LinkedHashMap();

    /**
     * Holds the latest poll response. buildMatchLists reads it, possibly later, from a download
     * callback.
     */
    private JSONObject matchesJson;

    /**
     * Team keys whose cached name was "NA". A finished team download replaces the whole set with
     * the set it passes back.
     */
    private HashSet pendingTeamKeys = new HashSet();

    private HashSet pendingSeriesKeys = new HashSet();

    /**
     * buildMatchLists returns early while either flag is true, so the rebuild that takes effect is
     * the one started by the last download to finish.
     */
    private boolean loadingSeries = false;
    private boolean loadingTeams = false;

    /**
     * The request path is the string returned by a(), Base64-decoded as UTF-8 with its newlines
     * removed. It is appended to the versioned base URL when polling starts.
     */
    private final String endpoint = new String(StaticHelper.decodeBase64(a()), StandardCharsets.UTF_8).replaceAll("\n", "");

    public NewHomeFragment() {
    }
    private void onGamezopClick(View v){
        openGamezop();
    }


    /**
     * Creates the four tab fragments up front and returns those same instances from
     * createFragment. That lets the outer fragment call into them directly, for example to update
     * the Live list or to start and stop the Home tab's polling.
     */
    public class HomePagerAdapter extends FragmentStateAdapter {
        public AllMatchesTabFragment allMatchesTab = new AllMatchesTabFragment();
        public UpcomingMatchesTabFragment upcomingMatchesTab = new UpcomingMatchesTabFragment();
        public RecentMatchesTabFragment recentMatchesTab = new RecentMatchesTabFragment();
        public HomeFragment homeTab = new HomeFragment();
        boolean initialized = false;

        public HomePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        /**
         * Calls with from equal to 2 are ignored until another caller has set initialized; the
         * only caller here passes 3, which always applies. The tab label counts map keys, that is
         * date groups, not matches: two groups give "Live (2)". An empty map leaves the previous
         * label in place.
         */
        public void updateLiveTab(int from) {
            if (initialized || from != 2) {
                initialized = true;
                allMatchesTab.updateMatches(0,matchesByDate);
                if (!matchesByDate.isEmpty())
                    getTabLayout().getTabAt(1).setText("Live (" + matchesByDate.size() + ")");
            }
        }

        @Override
        public int getItemCount() {
            // Must agree with the positions handled in createFragment and configureTab.
            return 4;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position to status argument: 0 is Home with 4, 1 is Live with 1, 2 is Upcoming with
            // 0, and 3 is Recent with 2.
            Bundle bundle = new Bundle();
            if (position == 1) {
                bundle.putInt("status", 1);
                allMatchesTab.setArguments(bundle);
                return allMatchesTab;
            } else if (position == 2) {
                bundle.putInt("status", 0);
                upcomingMatchesTab.setArguments(bundle);
                return upcomingMatchesTab;
            } else if (position == 3) {
                bundle.putInt("status", 2);
                recentMatchesTab.setArguments(bundle);
                return recentMatchesTab;
            } else {
                bundle.putInt("status", 4);
                homeTab.setArguments(bundle);
                return homeTab;
            }

        }
    }

    static {
        // Runs when the class is initialized, before any instance exists, so the native a() is
        // available when the endpoint field initializer calls it.
        System.loadLibrary("native-lib");
    }

    /**
     * Returns Unit because the polling client takes it as a Kotlin function. This pass only finds
     * names missing from the cache; it builds nothing.
     */
    private Unit onHomeResponse(JSONObject response) {

        matchesJson = response;
        for (final Iterator<String> it = matchesJson.keys(); it.hasNext(); ) {
            String aMatchesKey = it.next();

            try {
                JSONObject matchJson = matchesJson.getJSONObject(aMatchesKey);

                String team1Key = matchJson.optString("b");
                String team1Name = getApp().getTeamName(team1Key);
                // The cache answers "NA" for a key it cannot name, so the key is queued for
                // download.
                if (team1Name.equals("NA")) pendingTeamKeys.add(team1Key);

                String team2Key = matchJson.optString("c");
                String team2Name = getApp().getTeamName(team2Key);
                if (team2Name.equals("NA")) pendingTeamKeys.add(team2Key);

                String seriesKey = matchJson.optString("q");
                // A series key starting with '^' names a cached series by the rest of the key. An
                // empty key makes charAt throw, and the catch below skips the rest of that entry;
                // any team keys already queued stay queued.
                if (seriesKey.charAt(0) == '^') {
                    String actualSeriesKey = seriesKey.substring(1);
                    String seriesName = getApp().getSeriesName(actualSeriesKey);
                    if (seriesName.equals("NA")) pendingSeriesKeys.add(actualSeriesKey);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // When nothing is missing, the lists are built now. Otherwise the downloads start, and
        // their success callbacks call buildMatchLists.
        if (pendingTeamKeys.isEmpty() && pendingSeriesKeys.isEmpty()) {
            buildMatchLists();
        } else {
            if (!pendingTeamKeys.isEmpty()) fetchPendingTeams();
            if (!pendingSeriesKeys.isEmpty()) fetchPendingSeries();
        }

        return Unit.INSTANCE;
    }
    private void applyGradientBackground(View view) {
        // The colors come from the application's up and down colors and run right to left with
        // square corners. Other themes keep the layout's own background.
        if(theme==1) {
            int[] colors = {Color.parseColor(getApp().getUpColor()), Color.parseColor(getApp().getDownColor())};
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            gradient.setCornerRadius(0f);
            View layout = view.findViewById(R.id.gradientTopLayout);
            layout.setBackground(gradient);
        }
    }

    private void startPolling(){
        // Starts polling only if it has not started yet and the host HomeActivity's current
        // fragment is this one. The cast to HomeActivity throws under any other activity. Errors
        // are swallowed by returning Unit.
        if(!pollingStarted && ((HomeActivity)requireActivity()).currentFragment instanceof NewHomeFragment) {
            pollingStarted=true;
            pollingClient.startPolling(getApp().getVersionedBaseUrl() + endpoint, 0, null, this::onHomeResponse, error -> Unit.INSTANCE);
        }
    }

    private void stopPolling(){
        // The flag is cleared even when no client exists, so a later startPolling can proceed.
        pollingStarted=false;
        if(pollingClient!=null) {
            pollingClient.stopPolling();
        }
    }
    /**
     * Logs seconds spent on the games page to Firebase Analytics with a coarse bucket. For
     * example, 7 gives "10 sec", 25 gives "30 sec", 45 gives "60 sec", and 150 gives "2 min"
     * through integer division. Negative times are dropped without logging.
     */
    private void reportTimeSpent(long time){
        if(time<0) return;
        String timeGroup="60 sec";
        if(time<10) timeGroup="10 sec";
        else if(time<30) timeGroup="30 sec";
        else if(time<60) timeGroup="60 sec";
        else timeGroup=time/60+" min";
        Bundle gb = new Bundle();
        gb.putLong("timeSpent", time);
        gb.putString("timeSpentGroup", timeGroup);
        FirebaseAnalytics.getInstance(getAppContext()).logEvent("gamezopGamesEvent", gb);
        // Resetting the start time stops a later result from being reported twice.
        gamezopStartTime=0;
        Log.error("gamezopGames time group", timeGroup);
    }
    /**
     * Any exception while building or launching the tab is only logged.
     */
    private void openGamezop() {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabColorSchemeParams.Builder paramsBuilder = new CustomTabColorSchemeParams.Builder();
            paramsBuilder.setToolbarColor(Color.parseColor("#4721D6"));
            builder.setDefaultColorSchemeParams(paramsBuilder.build());
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setData(Uri.parse("https://YOUR_PROPERTY_ID.play.gamezop.com/"));
            // Taken just before launch, so the result handler measures from this point.
            gamezopStartTime= new Date().getTime();
            gamezopLauncher.launch(customTabsIntent.intent);

        } catch (Exception e) {
            Log.error("gamezop games exception", ": " + e.getMessage());
        }
    }

    private void buildMatchLists() {


        // A download is still running, and its callback will call this method again.
        if (loadingTeams || loadingSeries) return;


        matchesByDate.clear();

        ArrayList<LiveMatchDetails> notStarted = new ArrayList<LiveMatchDetails>();
        ArrayList<LiveMatchDetails> now = new ArrayList<LiveMatchDetails>();
        ArrayList<LiveMatchDetails> recent = new ArrayList<LiveMatchDetails>();




        // Each key of the response is one match. Its fields have one- or two-letter names, and a
        // missing field leaves the matching variable as the empty string.
        Iterator<String> iterator = matchesJson.keys();

        while (iterator.hasNext()) {

            String matchKey = iterator.next();

            try {
                JSONObject m = matchesJson.getJSONObject(matchKey);
                String roomKey = "", team1Key = "", team2Key = "", firstInningsBatTeam = "", firstInningsBowlTeam = "",
                        rain_rule = "", team2ScoreWkts = "", team1Score = "", team2Score = "", smn = "",
                        totalOversPerSide = "", matchClosingTime = "", summary = "", seriesKey = "",
                        isTeam1ScoreFt = "", hasBall = "";

                if (m.has("a")) roomKey = m.optString("a");

                if (m.has("b")) team1Key = m.optString("b");

                if (m.has("c")) team2Key = m.optString("c");

                if (m.has("d")) firstInningsBatTeam = m.optString("d");

                if (m.has("e")) firstInningsBowlTeam = m.optString("e");

                if (m.has("f")) rain_rule = m.optString("f");

                if (m.has("g")) m.optString("g");

                if (m.has("h")) m.optString("h");

                if (m.has("i")) m.optString("i");

                if (m.has("j")) team2ScoreWkts = m.optString("j");

                if (m.has("k")) team1Score = m.optString("k");

                if (m.has("l")) team2Score = m.optString("l");

                if (m.has("m")) smn = m.optString("m");

                if (m.has("n")) totalOversPerSide = m.optString("n");

                if (m.has("o")) matchClosingTime = m.optString("o");

                if (m.has("p")) summary = m.optString("p");

                if (m.has("q")) seriesKey = m.optString("q");

                if (m.has("s")) isTeam1ScoreFt = m.optString("s");

                if (m.has("hb")) hasBall = m.optString("hb");

                TeamData oTeam1 = buildTeamData(team1Key);
                TeamData oTeam2 = buildTeamData(team2Key);
                int numberOfSets, set, subset = -1;

                try {

                    // Integer division by 12 plus one. For example, "20" gives 2, "50" gives 5 and
                    // "10" gives 1.
                    numberOfSets = (Integer.parseInt(totalOversPerSide) / 12) + 1;
                } catch (Exception e) {
                    // a match without a valid overs count is skipped
                    Log.error("invalid_type_in", ": " + matchKey);
                    e.printStackTrace();
                    continue;
                }


                try {
                    // Reads "set/subset" from field s. For example, "3/1" gives set 3 and subset
                    // 1. "3" gives set 3, while subset stays -1 because index 1 throws. Empty or
                    // non-numeric input gives set 0.
                    if (!isTeam1ScoreFt.isEmpty() && isTeam1ScoreFt.split("/").length > 0) {
                        set = Integer.parseInt(isTeam1ScoreFt.split("/")[0]);
                        try {
                            subset = Integer.parseInt(isTeam1ScoreFt.split("/")[1]);
                        } catch (Exception e) {
                            // no subset given, keep -1
                        }
                    } else {
                        set = 0;
                    }
                } catch (Exception e) {
                    set = 0;
                }


                String matchClosingTimeUTC = roomKey;
                // Subset 0, 1 or 2 replaces the room key with a fixed string. Any other subset,
                // including -1, keeps the room key.
                if (subset == 0) {
                    matchClosingTimeUTC = "$c";
                } else if (subset == 1) {
                    matchClosingTimeUTC = "$d";
                } else if (subset == 2) {
                    matchClosingTimeUTC = "$l";
                }

                String timestampUTC = StaticHelper.getMatchTimestamp(matchClosingTimeUTC, oTeam1.teamName, oTeam2.teamName);
                String matchClosingTime0 = null;

                // When the time parses, it is reformatted as local "yyyy-MM-dd HH:mm:ss".
                // Otherwise matchClosingTime0 stays null.
                if(StaticHelper.parseMatchTime(matchClosingTimeUTC) != null)
                    matchClosingTime0 = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(StaticHelper.parseMatchTime(matchClosingTimeUTC));

                String matchSummary = summary;
                // A missing summary falls back to a default chosen by the overs and by whether
                // field hb is "1".
                if (summary.isEmpty()) {
                    matchSummary = StaticHelper.getDefaultSummary(totalOversPerSide, hasBall.equals("1"));
                }

                String status;
                // An hb of "1" forces status "4" here and resolvedStatus "5" below, whatever the
                // overs say.
                if (hasBall.equals("1")) {
                    status = "4";
                } else {
                    status = StaticHelper.getStatusFromOvers(totalOversPerSide);
                }


                String mPower = StaticHelper.getPowerInfo(firstInningsBowlTeam, totalOversPerSide, summary);

                String resolvedStatus;
                if (hasBall.equals("1")) resolvedStatus = "5";
                else resolvedStatus = StaticHelper.normalizeStatus(StaticHelper.combineStatus(status, matchSummary));


                String win_toss, lose_toss, win_toss_bat_or_bowl, team1YetToBatName, team1NRRType, team2NRRType,
                        team1Rank0Val, team1Rank1Val, team2Rank0Val, team2Rank1Val, team2NRRVal;

                // For status other than "2", wins-toss values come from field j and loses-toss
                // values from field k.
                if (!status.trim().equals("2")) {
                    win_toss = ""+StaticHelper.formatOvers(StaticHelper.getOvers(team2ScoreWkts), hasBall.equals("1"));
                    lose_toss = ""+StaticHelper.formatOvers(StaticHelper.getOvers(team1Score), hasBall.equals("1"));
                    win_toss_bat_or_bowl = StaticHelper.getRuns(team2ScoreWkts);
                    team1YetToBatName = StaticHelper.getRuns(team1Score);
                    team1NRRType = ""+StaticHelper.getWickets(team2ScoreWkts);
                    team2NRRType = ""+StaticHelper.getWickets(team1Score);
                    // When field o is absent and field d is "2", the value becomes j's runs plus
                    // one. For example, runs "150" give "151".
                    if (matchClosingTime.isEmpty() && firstInningsBatTeam.equals("2")) {
                        matchClosingTime = "" + (Integer.parseInt(win_toss_bat_or_bowl) + 1);
                    }
                    team1Rank0Val = "";
                    team1Rank1Val = "";
                    team2Rank0Val = "";
                    team2Rank1Val = "";
                    team2NRRVal = "";
                } else {

                    // The batting-team number picks the score source. For example, 1 gives index 0
                    // and uses team2ScoreWkts, 2 uses team1Score, 3 or 4 use team2Score, and 5 or
                    // more use smn. A match whose firstInningsBatTeam doesn't parse as an int is
                    // skipped.
                    int adjusted_toss_index;
                    try {
                        adjusted_toss_index = Integer.parseInt(firstInningsBatTeam) - 1;
                    } catch (NumberFormatException e) {
                        Log.error("invalid_type_in", ": " + matchKey);
                        continue;
                    }

                    if (!team2ScoreWkts.isEmpty()) {
                        // The text is runs, then "-wickets" unless wickets are 10, then a suffix,
                        // a newline and the overs. For example, 150 runs for 6 wickets in 18.2
                        // overs gives "150-6", the suffix, "\n18.2". The same 150 runs with 10
                        // wickets drops the "-10". The smn version below has no suffix.
                        team1Rank0Val = new StringBuilder().append(StaticHelper.getRuns(team2ScoreWkts)).append((StaticHelper.getWickets(team2ScoreWkts) == 10 ? "" : "-" + StaticHelper.getWickets(team2ScoreWkts))).append(StaticHelper.getScoreSuffix(team2ScoreWkts)).append("\n").append(StaticHelper.getOvers(team2ScoreWkts)).toString();
                    } else {
                        team1Rank0Val = "";
                    }
                    if (!team1Score.isEmpty()) {
                        team1Rank1Val = new StringBuilder().append(StaticHelper.getRuns(team1Score)).append((StaticHelper.getWickets(team1Score) == 10 ? "" : "-" + StaticHelper.getWickets(team1Score))).append(StaticHelper.getScoreSuffix(team1Score)).append("\n").append(StaticHelper.getOvers(team1Score)).toString();
                    } else {
                        team1Rank1Val = "";
                    }
                    if (!team2Score.isEmpty()) {
                        team2Rank0Val = new StringBuilder().append(StaticHelper.getRuns(team2Score)).append((StaticHelper.getWickets(team2Score) == 10 ? "" : "-" + StaticHelper.getWickets(team2Score))).append(StaticHelper.getScoreSuffix(team2Score)).append("\n").append(StaticHelper.getOvers(team2Score)).toString();
                    } else {
                        team2Rank0Val = "";
                    }
                    if (!smn.isEmpty()) {
                        team2Rank1Val = new StringBuilder().append(StaticHelper.getRuns(smn)).append((StaticHelper.getWickets(smn) == 10 ? "" : "-" + StaticHelper.getWickets(smn))).append("\n").append(StaticHelper.getOvers(smn)).toString();
                    } else {
                        team2Rank1Val = "";
                    }

                    if (adjusted_toss_index > 3) {
                        win_toss_bat_or_bowl = StaticHelper.getRuns(smn);
                        team1NRRType = ""+StaticHelper.getWickets(smn);
                        win_toss = ""+StaticHelper.formatOvers(StaticHelper.getOvers(smn), hasBall.equals("1"));
                    } else if (adjusted_toss_index > 1) {
                        win_toss_bat_or_bowl = StaticHelper.getRuns(team2Score);
                        team1NRRType = ""+StaticHelper.getWickets(team2Score);
                        win_toss = ""+StaticHelper.formatOvers(StaticHelper.getOvers(team2Score), hasBall.equals("1"));
                    } else if (adjusted_toss_index > 0) {
                        win_toss_bat_or_bowl = StaticHelper.getRuns(team1Score);
                        team1NRRType = ""+StaticHelper.getWickets(team1Score);
                        win_toss = ""+StaticHelper.formatOvers(StaticHelper.getOvers(team1Score), hasBall.equals("1"));
                    } else {
                        win_toss_bat_or_bowl = StaticHelper.getRuns(team2ScoreWkts);
                        team1NRRType = ""+StaticHelper.getWickets(team2ScoreWkts);
                        win_toss = ""+StaticHelper.formatOvers(StaticHelper.getOvers(team2ScoreWkts), hasBall.equals("1"));
                    }
                    // The batting-team number minus one. For example, "3" gives "2"; the parse
                    // already succeeded above.
                    team2NRRVal = "" + (Integer.parseInt(firstInningsBatTeam) - 1);
                    team1YetToBatName = "";
                    lose_toss = "";
                    team2NRRType = "";
                }

                String otherTeamShortName;
                // For '^' keys, the raw key goes into otherTeamShortName and the display name
                // comes from the cache, which may still be "NA". Other keys are resolved from the
                // key and the two team names.
                if (!seriesKey.isEmpty() && seriesKey.charAt(0) == '^') {
                    otherTeamShortName = seriesKey.substring(1);
                    seriesKey = getApp().getSeriesName(otherTeamShortName);
                } else {
                    otherTeamShortName = "";
                    seriesKey = StaticHelper.resolveSeriesName(seriesKey, oTeam1.teamName, oTeam2.teamName);
                }

                String matchState = StaticHelper.getMatchState(totalOversPerSide);

                // Builds the text "Team1 vs Team2" from the two full names.
                String weekday = oTeam1.teamName +" vs "+ oTeam2.teamName;

                // Absolute value of field f, with blank treated as 0. For example, "-3" gives "3".
                String teamTotalMatches = ""+Math.abs((rain_rule.trim().isEmpty() ? 0 : Integer.parseInt(rain_rule)));

                // While any team or series name is still "NA", the match is left out of this build
                // and the pending keys are logged.
                if (!oTeam1.teamShortName.equals("NA") &&
                        !oTeam1.teamName.equals("NA") &&
                        !oTeam2.teamShortName.equals("NA") &&
                        !oTeam2.teamName.equals("NA") &&
                        !seriesKey.equals("NA")
                ) {

                    LiveMatchDetails oLiveMatchDetails = new LiveMatchDetails(matchKey, win_toss, lose_toss, timestampUTC, matchClosingTime0,
                            oTeam1.teamImageUrl, oTeam2.teamImageUrl, firstInningsBatTeam, mPower, win_toss_bat_or_bowl, team1YetToBatName, seriesKey, matchState,
                            oTeam1.teamShortName, oTeam2.teamShortName, oTeam1.teamName, oTeam2.teamName, weekday, status, "", team1NRRType, team2NRRType,
                            matchClosingTime, matchSummary, teamTotalMatches, team1Rank0Val, team1Rank1Val, team2Rank0Val, team2Rank1Val,
                            team2NRRVal, numberOfSets, set, false, team1Key, team2Key, resolvedStatus, otherTeamShortName);
                    // States other than "0", "1" and "2" are dropped.
                    switch (matchState) {
                        case "0":
                            notStarted.add(oLiveMatchDetails);
                            break;

                        case "1":
                            now.add(oLiveMatchDetails);
                            break;

                        case "2":
                            recent.add(oLiveMatchDetails);
                            break;
                    }

                } else {
                    Log.error("Something to download",  pendingTeamKeys + " : " + pendingSeriesKeys);
                }
            } catch (JSONException e) {
                // getJSONObject throws when a key's value is not an object, and that aborts the
                // whole build as an unchecked exception.
                throw new RuntimeException(e);
            }
        }

        // The call order fixes the group order in the LinkedHashMap. Passing 3 makes updateLiveTab
        // always apply.
        if(!notStarted.isEmpty()) addMatchesByDate(notStarted, 0);
        if(!now.isEmpty()) addMatchesByDate(now, 1);
        if(!recent.isEmpty()) addMatchesByDate(recent, 2);
        pagerAdapter.updateLiveTab(3);
    }

    private void onGamezopResult(ActivityResult result){
        // Only a cancelled result with a recorded start time counts. The elapsed time is truncated
        // to whole seconds, so 95,400 ms gives 95, reported as "1 min".
        if(result.getResultCode() == Activity.RESULT_CANCELED && gamezopStartTime!=0){
            long timeSpent = (new Date().getTime() - gamezopStartTime) / 1000;
            Log.error("gamezop games", "stopped & time spent : "+timeSpent);
            reportTimeSpent(timeSpent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }

    /**
     * The banner flag is read again, and polling resumes only when the Live page (index 1) is
     * current. The null check covers a call before the view exists.
     */
    private void refreshOnResume(){
        updateBannerVisibility();
        if(pager!= null && pager.getCurrentItem() == 1)
            startPolling();
    }

    private void updateBannerVisibility(){
        if(getApp().isGamezopBannerVisible())
            gamezopBanner.setVisibility(View.VISIBLE);
        else
            gamezopBanner.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    /**
     * Cached on first use. requireActivity throws if the fragment is not attached.
     */
    private MyApplication getApp() {
        if (application == null)
            application = (MyApplication) requireActivity().getApplication();
        return application;
    }

    /**
     * Caches the first non-null context. Before attach this returns null, which the download
     * callbacks check before showing a toast.
     */
    private Context getAppContext() {
        if (context == null) context = getContext();
        return context;
    }

    private TabLayout getTabLayout(){
        return tabLayout;
    }

    /**
     * Labels follow the same positions as createFragment. Default covers position 3.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText("Home");
                break;
            case 1:
                tab.setText(getString(R.string.live));
                break;
            case 2:
                tab.setText(getString(R.string.upcoming));
                break;
            default:
                tab.setText("Recent");
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_new_home, container, false);

        // Starts from the stored theme, with -1 when none is stored. An auto setting of 0 replaces
        // it with the system theme and stores that value. A remaining -1 falls back to the
        // night-mode flag.
        theme = getApp().getExtrasPrefs().getInt("currentTheme", -1);
        if (getApp().getExtrasPrefs().getInt("themeSetting", 0) == 0 /*AUTO*/) {
            theme = StaticHelper.getSystemTheme(getAppContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme", theme).apply();
        }
        if (theme == -1) {
            int nightModeFlags = getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK;
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                theme = 0;
            } else {
                theme = 1;
            }
        }
        // Must come after theme resolution, since the gradient depends on theme.
        applyGradientBackground(view);
        // Uses the stored polling interval, with 5000 when the preference is unset.
        pollingClient = new APIPollingClient(getApp(), getApp().getExtrasPrefs().getLong("polling_home_matches", 5000));

        pager = view.findViewById(R.id.pager);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), getLifecycle());
        pager.setAdapter(pagerAdapter);

        tabLayout = view.findViewById(R.id.tab_layout);

        // With four pages, a limit of 3 keeps every tab fragment alive while any page is shown.
        pager.setOffscreenPageLimit(3);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // only the live tab polls for updates
                if(position != 1){
                    stopPolling();

                }else{
                    startPolling();
                }
            }
        });


        // attach needs the pager to have its adapter already, which is set above.
        new TabLayoutMediator(tabLayout, pager,
                this::configureTab
        ).attach();
        gamezopBanner = view.findViewById(R.id.gamezop_banner);
        gamezopBanner.setOnClickListener(this::onGamezopClick);
        updateBannerVisibility();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            if(pagerAdapter.homeTab.isAdded())
                pagerAdapter.homeTab.stopPolling();
            stopPolling();
        } else {
            if(pagerAdapter.homeTab.isAdded())
                pagerAdapter.homeTab.startPollingIfVisible();
            startPolling();
        }
    }

    @Override
    public void onLiveMatchCountChanged(int count) {
        // Uses the value passed in directly as the page index.
        pager.setCurrentItem(count);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns while a series download is running. On success the returned set becomes the pending
     * set and a rebuild is attempted. On error only a toast appears, and the lists stay as last
     * built.
     */
    public void fetchPendingSeries() {
        if (loadingSeries)
            return;

        loadingSeries = true;


        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(HashSet passback) {

                loadingSeries = false;

                pendingSeriesKeys = passback;
                buildMatchLists();

            }

            @Override
            public void onError(Exception error) {

                loadingSeries = false;

                if (getAppContext() != null)
                    Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();

            }
        };

        getApp().downloadSeries(pendingSeriesKeys, false, callback);
    }

    /**
     * Looks up the full name, short name and image URL from the application cache. A missing name
     * comes back as "NA", which the filter in buildMatchLists depends on.
     */
    public TeamData buildTeamData(String teamKey) {


        String teamName = getApp().getTeamName(teamKey);
        String teamShortName = getApp().getTeamShortName(teamKey);
        String flag = getApp().getTeamImageUrl(teamKey);

        TeamData oTeamData = new TeamData(teamName, teamShortName, flag);

        return oTeamData;
    }

    /**
     * Same flow as fetchPendingSeries, with the teams flag and the team key set.
     */
    public void fetchPendingTeams(){
        loadingTeams = true;


        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(HashSet passback) {

                loadingTeams = false;

                pendingTeamKeys = passback;
                buildMatchLists();

            }

            @Override
            public void onError(Exception error) {

                loadingTeams = false;

                if (getAppContext() != null)
                    Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        };

        getApp().downloadTeams(pendingTeamKeys, callback);
    }



    /**
     * Sorts the list by LiveMatchDetails' natural order, then files each match under its summary
     * value.
     */
    private void addMatchesByDate(ArrayList<LiveMatchDetails> list, int type) {
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            try {
                LiveMatchDetails oMatch = (LiveMatchDetails) list.get(i);
                String date = oMatch.getSummary();
                String date2 = oMatch.getTeamOneScore();
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                DateFormat targetFormat = new SimpleDateFormat("E, dd MMMM");
                Calendar cal = Calendar.getInstance();
                try {
                    if (type == 0) {
                        // The date text comes from getTeamOneScore. It is parsed only for
                        // not-started matches, and a parse failure is caught below.
                        Date d = originalFormat.parse(date2);
                        cal.setTime(d);
                        // the labels are formatted but the map stays keyed by the match's own date key
                        if (StaticHelper.isToday(cal)) {
                            new SimpleDateFormat("dd MMMM").format(cal.getTime());
                        } else if (StaticHelper.isTomorrow(d)) {
                            new SimpleDateFormat("dd MMMM").format(cal.getTime());
                        } else {
                            targetFormat.format(d);
                        }
                    }

                } catch (Exception e) {
                    // unparsable dates are ignored
                }

                if (matchesByDate.get(date) == null) {
                    ArrayList<LiveMatchDetails> _list = new ArrayList<LiveMatchDetails>();
                    _list.add(oMatch);
                    matchesByDate.put(date, _list);
                } else {
                    ArrayList<LiveMatchDetails> _list = (ArrayList<LiveMatchDetails>) matchesByDate.get(date);
                    // If the group already holds the same match key, the match replaces the old
                    // entry in place; the break leaves j below the size, so nothing is appended.
                    // Otherwise the match is appended and the group is re-sorted.
                    int j = 0;
                    for (j = 0; j < _list.size(); j++) {
                        if (((LiveMatchDetails) _list.get(j)).getMatchKey().equals(oMatch.getMatchKey())) {
                            _list.set(j, oMatch);
                            break;
                        }
                    }
                    if (j == _list.size()) {
                        _list.add(oMatch);
                        Collections.sort(_list);
                    }
                    matchesByDate.put(date, _list);
                }

            } catch (Exception e) {
                // A failing match is logged and skipped; the other matches in the list are still
                // filed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolved from the library loaded in the static block. Its result is Base64-decoded into
     * endpoint as each instance is built.
     */
    public native String a();
}
