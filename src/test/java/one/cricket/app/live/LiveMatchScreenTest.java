package one.cricket.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import one.cricket.app.DataStandIn;
import one.cricket.app.R;

/** The live match screen as home opens it, fed by the data stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = one.cricket.app.StartApplication.class)
public class LiveMatchScreenTest {
    private static final String PLAYERS = "[{\"f_key\":\"p1\",\"n\":\"Rohit Sharma\"},{\"f_key\":\"p2\",\"n\":\"Shubman Gill\"},"
            + "{\"f_key\":\"p3\",\"n\":\"Virat Kohli\"},{\"f_key\":\"p4\",\"n\":\"Pat Cummins\"},{\"f_key\":\"p5\",\"n\":\"Mitchell Starc\"},{\"f_key\":\"p6\",\"n\":\"Ravindra Jadeja\"}]";
    /** Two innings: India's with batters to come, Australia's all out. */
    private static final String SCORECARD = "[{\"c\":\"t1\",\"d\":\"145/3(18\",\"e\":\"1.2.3.0.0\",\"x\":\"p1/p3\","
            + "\"b\":[\"p1.45.30.5.2\",\"p2.20.15.2.0\",\"p3.70.40.8.3.100.120.2.p4.p5/40-120/17-Driven to cover\",\"p6/38-95\"],"
            + "\"a\":[\"p4.40.24.0.1\",\"p5.32.24.0.1\"]},"
            + "{\"c\":\"t2\",\"d\":\"98/10(15\",\"e\":\"0.1.2.0.0\",\"b\":[\"p4.50.40.4.1\",\"p5.48.50.3.0\"],\"a\":[\"p1.30.24.0.2\"]}]";

    @Rule
    public DataStandIn data = new DataStandIn();

    @Before
    public void putDocuments() throws Exception {
        data.put("teams.json", "[{\"f_key\":\"t1\",\"n\":\"India\",\"sn\":\"IND\",\"cc\":\"#1E88E5\",\"uc\":\"#1565C0\",\"dc\":\"#0D47A1\"},"
                + "{\"f_key\":\"t2\",\"n\":\"Australia\",\"sn\":\"AUS\",\"cc\":\"#FBC02D\",\"uc\":\"#F9A825\",\"dc\":\"#F57F17\"}]");
        data.put("players.json", PLAYERS);
    }

    /** Home's live tab lists the stand-in's live match; a tap on its card starts the match screen. */
    private ActivityController<NewLiveMatchActivity> openFromHomeLiveCard() throws Exception {
        data.put("series.json", "[{\"f_key\":\"s1\",\"n\":\"Test Series\",\"sn\":\"TS\",\"tour\":1}]");
        data.put("api/home/feed.json", "{\"m1\":{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"2\",\"e\":\"1st Test\",\"j\":\"145/3 (110)\",\"n\":\"12\",\"q\":\"^s1\"}}");
        one.cricket.app.home.HomeActivity home = Robolectric.buildActivity(one.cricket.app.home.HomeActivity.class).setup().get();
        ((androidx.viewpager2.widget.ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        View[] card = new View[1];
        waitFor(() -> (card[0] = liveCard(home.findViewById(R.id.matches_recycler))) != null);
        card[0].performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewLiveMatchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewLiveMatchActivity.class, next).setup();
    }

    private static View liveCard(RecyclerView list) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildViewHolder(child) instanceof one.cricket.app.dynamic.MatchCardHolder && shows(child, "IND")) return child;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static TextView clickableText(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.hasOnClickListeners() && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = clickableText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView && view.isShown()) b.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) b.append(texts(group.getChildAt(i)));
        }
        return b.toString();
    }

    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void opensWithScoreCommentaryAndScorecardWhoseBatterOpensHisProfile() throws Exception {
        data.put("api/live/score.json", "{\"a\":\"t1.t2\",\"b\":\"p4\",\"i\":\"12/0.1\",\"j\":\"145/3 (18.2)\",\"k\":\"\","
                + "\"p\":\"p1*.p2\",\"q\":\"\",\"w\":\"\",\"x\":\"p1.45.30\",\"y\":\"p2.20.15\",\"z\":\"\",\"mm\":\"\",\"B\":\"4\",\"st\":\"1\"}");
        data.put("content/live/match.json", "[{\"id\":1700000003000,\"type\":\"b\",\"b\":\"4\",\"o\":\"18.2\",\"c1\":\"Cummins to Sharma, FOUR\",\"c2\":\"Driven through the covers\"},"
                + "{\"id\":1700000002000,\"type\":\"b\",\"b\":\"1\",\"o\":\"18.1\",\"c1\":\"Cummins to Gill, 1 run\",\"c2\":\"Pushed to long-on\"},"
                + "{\"id\":1700000001000,\"type\":\"o\",\"bowler\":\"p5\",\"bd\":\"4-0-32-1\",\"o\":\"18\",\"rb\":\"1.4.0.6.1.W\",\"runs\":\"12\",\"p1\":\"p1\",\"s1\":\"41(27)\",\"p2\":\"p2\",\"s2\":\"19(14)\"}]");
        data.put("api/scorecard.json", SCORECARD);

        ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
        NewLiveMatchActivity activity = controller.get();

        RecyclerView[] commentary = new RecyclerView[1];
        waitFor(() -> count(commentary[0] = activity.findViewById(R.id.commentary_recycler)) >= 2);
        assertTrue("commentary rows: " + count(commentary[0]), count(commentary[0]) >= 2);
        View header = activity.findViewById(R.id.header_layout);
        waitFor(() -> shows(header, "145"));
        assertTrue("the header shows the batting side's runs: " + texts(activity.getWindow().getDecorView()), shows(header, "145"));

        // The scorecard tab loads its innings when it is shown.
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        RecyclerView[] scorecard = new RecyclerView[1];
        waitFor(() -> count(scorecard[0] = activity.findViewById(R.id.scoreCardRecyclerView)) >= 2);
        assertTrue("scorecard rows: " + count(scorecard[0]), count(scorecard[0]) >= 2);
        // the tab of the side with batters to come shows its total, its yet-to-bat players and headings that name their tables
        View tabs = activity.findViewById(R.id.tabsRecyclerView);
        clickableText(tabs, "India").performClick();
        waitFor(() -> texts(scorecard[0]).contains("Total: 145-3") && texts(scorecard[0]).contains("Jadeja"));
        assertTrue(texts(scorecard[0]), texts(scorecard[0]).contains("Total: 145-3") && texts(scorecard[0]).contains("Jadeja"));
        assertTrue(texts(scorecard[0]), texts(scorecard[0]).contains("[Bowlers][Bowler]") && texts(scorecard[0]).contains("[Fall of wickets][Batsman]"));

        // a batter's name on the scorecard opens his profile
        TextView[] batter = new TextView[1];
        waitFor(() -> (batter[0] = clickableText(scorecard[0], "Sharma")) != null);
        assertTrue(texts(scorecard[0]), batter[0] != null);
        batter[0].performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(one.cricket.app.player.PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("p1", profile.getStringExtra("player_id"));
        assertEquals("t1", profile.getStringExtra("team_fkey"));

        // the all-out side's tab shows its own total and no yet-to-bat players
        clickableText(tabs, "Australia").performClick();
        waitFor(() -> texts(scorecard[0]).contains("Total: 98]"));
        assertTrue(texts(scorecard[0]), texts(scorecard[0]).contains("Total: 98]") && !texts(scorecard[0]).contains("Jadeja"));
        controller.pause().stop().destroy();
    }

    @Test
    public void emptyScorecardAndFailedCommentaryEndTheirLoading() throws Exception {
        data.put("api/live/score.json", "{}");
        data.put("api/scorecard.json", "[]");
        // no commentary document: the feed request fails

        ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
        NewLiveMatchActivity activity = controller.get();
        waitFor(() -> false);
        RecyclerView commentary = activity.findViewById(R.id.commentary_recycler);
        assertEquals(0, count(commentary));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> false);
        RecyclerView scorecard = activity.findViewById(R.id.scoreCardRecyclerView);
        assertTrue("an empty scorecard lists no innings rows", count(scorecard) <= 1);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_progress).getVisibility());

        // retry asks for the scorecard again
        data.put("api/scorecard.json", SCORECARD);
        retry(scorecard);
        waitFor(() -> count(scorecard) >= 2);
        assertTrue("scorecard rows after retry: " + count(scorecard), count(scorecard) >= 2);
        controller.pause().stop().destroy();
    }

    /** The scorecard tab's retry button. */
    private static void retry(RecyclerView scorecard) {
        ((View) scorecard.getParent()).findViewById(R.id.retryButton).performClick();
    }

    /** The scorecard tab, shown, and its list once its first load has ended (its spinner hidden). */
    private RecyclerView openScorecard(NewLiveMatchActivity activity) throws Exception {
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        RecyclerView[] scorecard = new RecyclerView[1];
        waitFor(() -> (scorecard[0] = activity.findViewById(R.id.scoreCardRecyclerView)) != null
                && ((View) scorecard[0].getParent()).findViewById(R.id.activity_main_progress).getVisibility() == View.GONE);
        return scorecard[0];
    }

    @Test
    public void aFailedScorecardEndsItsLoadingAndRetryLoadsIt() throws Exception {
        data.put("api/live/score.json", "{}");
        // no scorecard document: the scorecard request fails

        ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
        RecyclerView scorecard = openScorecard(controller.get());
        View progress = ((View) scorecard.getParent()).findViewById(R.id.activity_main_progress);
        assertEquals("the spinner ends when the request fails", View.GONE, progress.getVisibility());
        assertTrue("a failed scorecard lists no innings rows", count(scorecard) <= 1);

        data.put("api/scorecard.json", SCORECARD);
        retry(scorecard);
        waitFor(() -> texts(scorecard).contains("Cummins"));
        assertTrue(texts(scorecard), texts(scorecard).contains("Cummins"));
        assertEquals(View.GONE, progress.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPlayerNameDownloadThatFailedIsAskedForAgainOnRetry() throws Exception {
        data.put("api/live/score.json", "{}");
        data.put("api/scorecard.json", SCORECARD);
        // no player names: their download fails
        data.remove("players.json");

        ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
        RecyclerView scorecard = openScorecard(controller.get());
        assertTrue("no innings without the names: " + texts(scorecard), !texts(scorecard).contains("Cummins"));

        data.put("players.json", PLAYERS);
        retry(scorecard);
        waitFor(() -> texts(scorecard).contains("Cummins"));
        assertTrue(texts(scorecard), texts(scorecard).contains("Cummins"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aTeamNameDownloadThatFailedIsAskedForAgainOnRetry() throws Exception {
        data.put("api/live/score.json", "{}");
        // a side the names list lacks, whose own document is not there yet: its download fails
        data.put("api/scorecard.json", "[{\"c\":\"t3\",\"d\":\"98/10(15\",\"e\":\"0.1.2.0.0\",\"b\":[\"p4.50.40.4.1\",\"p5.48.50.3.0\"],\"a\":[\"p1.30.24.0.2\"]}]");

        ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
        RecyclerView scorecard = openScorecard(controller.get());
        View tabs = controller.get().findViewById(R.id.tabsRecyclerView);
        assertTrue("no innings without the side's name: " + texts(scorecard), !texts(scorecard).contains("Cummins"));

        data.put("teamsLocal/t3/en.json", "{\"n\":\"England\",\"sn\":\"ENG\",\"cc\":\"#C62828\",\"uc\":\"#B71C1C\",\"dc\":\"#7F0000\"}");
        retry(scorecard);
        waitFor(() -> shows(tabs, "England") && texts(scorecard).contains("Cummins"));
        assertTrue(texts(tabs) + texts(scorecard), shows(tabs, "England") && texts(scorecard).contains("Cummins"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aTeamNameDownloadThatFailedOnTheLiveTabIsAskedForAgainOnTheNextPoll() throws Exception {
        // a side the names list lacks, whose own document is not there yet: its download fails
        data.put("api/live/score.json", "{\"a\":\"t1.t3\",\"b\":\"p4\",\"i\":\"12/0.1\",\"j\":\"212/5 (40.1)\",\"k\":\"\","
                + "\"p\":\"p1*.p2\",\"q\":\"\",\"w\":\"\",\"x\":\"p1.45.30\",\"y\":\"p2.20.15\",\"z\":\"\",\"mm\":\"\",\"B\":\"4\",\"st\":\"1\"}");
        data.put("api/scorecard.json", "[]");

        ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
        View header = controller.get().findViewById(R.id.header_layout);
        waitFor(() -> false);
        assertTrue("no innings header without the side's name: " + texts(header), !shows(header, "212"));

        // the name is there by a later poll, which asks for it again
        data.put("teamsLocal/t3/en.json", "{\"n\":\"England\",\"sn\":\"ENG\",\"cc\":\"#C62828\",\"uc\":\"#B71C1C\",\"dc\":\"#7F0000\"}");
        waitFor(() -> shows(header, "212"));
        assertTrue(texts(header), shows(header, "212"));
        controller.pause().stop().destroy();
    }

    /** Whether the house ad server was asked for the ad unit. */
    private static boolean askedFor(com.dordelor.stub.AdServer ads, String adUnit) {
        for (org.json.JSONObject request : ads.requests()) {
            org.json.JSONArray units = request.optJSONArray("adArray");
            for (int i = 0; units != null && i < units.length(); i++) {
                if (adUnit.equals(units.optJSONObject(i).optString("id"))) return true;
            }
        }
        return false;
    }

    @Test
    public void returningToTheScreenLoadsTheNextInterstitial() throws Exception {
        data.put("api/live/score.json", "{}");
        data.put("api/scorecard.json", "[]");
        // no house ad server as the screen opens: the interstitial it asks for then fails
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("dordelor.ads.url", "http://127.0.0.1:" + closedPort + "/");
        com.dordelor.stub.AdServer ads = new com.dordelor.stub.AdServer(0);
        try {
            ActivityController<NewLiveMatchActivity> controller = openFromHomeLiveCard();
            waitFor(() -> false);

            // the user leaves the screen and comes back: the screen asks for its next interstitial as
            // it resumes (the clock stands, so the live tab's own check, 3 s later, does not run)
            controller.pause().stop();
            System.setProperty("dordelor.ads.url", ads.url());
            controller.restart().resume();
            long end = System.currentTimeMillis() + 6000;
            while (System.currentTimeMillis() < end && !askedFor(ads, one.cricket.app.utils.ads.AdUnits.interstitialLiveAdUnit)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue("house ad requests: " + ads.requests(), askedFor(ads, one.cricket.app.utils.ads.AdUnits.interstitialLiveAdUnit));
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("dordelor.ads.url");
            ads.stop();
        }
    }
}
