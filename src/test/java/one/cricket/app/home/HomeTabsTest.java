package one.cricket.app.home;

import static one.cricket.app.DataStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import one.cricket.app.DataStandIn;
import one.cricket.app.R;
import one.cricket.app.StartApplication;
import one.cricket.app.live.NewLiveMatchActivity;

/**
 * Home's tabs: the live tab lists the data stand-in's matches, opens one, and shows its empty states;
 * the feed tab's live cards.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = StartApplication.class, qualifiers = "h1600dp")
public class HomeTabsTest {
    /** The home feed as the stand-in serves it: a live T20 (code 12) and an upcoming one (code 0). */
    static final String FEED = "{\"m1\":{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"2\",\"e\":\"1st T20\",\"j\":\"180/6 (120)\","
            + "\"k\":\"95/2 (66)\",\"n\":\"12\",\"q\":\"^1001\"},"
            + "\"m2\":{\"a\":\"&2030-01-10 09:30:00\",\"b\":\"t2\",\"c\":\"t1\",\"e\":\"2nd T20\",\"n\":\"0\",\"q\":\"^1001\"}}";
    static final String TEAMS = "[{\"f_key\":\"t1\",\"n\":\"India\",\"sn\":\"IND\",\"cc\":\"#1E88E5\",\"uc\":\"#1E88E5\",\"dc\":\"#0D47A1\"},"
            + "{\"f_key\":\"t2\",\"n\":\"Australia\",\"sn\":\"AUS\",\"cc\":\"#FBC02D\",\"uc\":\"#FBC02D\",\"dc\":\"#F57F17\"}]";
    static final String SERIES = "[{\"f_key\":\"1001\",\"n\":\"Border Gavaskar Trophy\",\"sn\":\"BGT\",\"tour\":1}]";

    @Rule
    public DataStandIn data = new DataStandIn();

    @Before
    public void putDocuments() throws Exception {
        data.put("teams.json", TEAMS);
        data.put("series.json", SERIES);
    }

    /** Opens home and turns its pager to the live tab (page 1). */
    private static RecyclerView openLiveTab(HomeActivity home) throws InterruptedException {
        ViewPager2 pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        waitFor(() -> home.findViewById(R.id.matches_recycler) != null);
        return home.findViewById(R.id.matches_recycler);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static View cardOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildViewHolder(child) instanceof one.cricket.app.dynamic.MatchCardHolder && texts(child).contains(text)) return child;
        }
        return null;
    }

    @Test
    public void liveTabListsTheStandInsMatchesAndATapOpensTheLiveMatch() throws Exception {
        data.put("api/home/feed.json", FEED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(home.getString(R.string.live), tabs.getTabAt(1).getText().toString());
        RecyclerView list = openLiveTab(home);
        assertNotNull(list);
        assertTrue(waitFor(() -> cardOf(list, "IND") != null && cardOf(list, "Australia") != null));

        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Border Gavaskar Trophy"));
        // the live card: both sides' scores and overs
        View live = cardOf(list, "IND");
        List<String> liveTexts = texts(live);
        assertTrue(liveTexts.toString(), liveTexts.contains("AUS"));
        assertTrue(liveTexts.toString(), liveTexts.contains("180-6"));
        assertTrue(liveTexts.toString(), liveTexts.contains("95-2*"));
        assertTrue(liveTexts.toString(), liveTexts.contains("AUS needs 86 runs in 54 balls to win"));
        assertTrue(liveTexts.toString(), liveTexts.contains(home.getString(R.string.live)));
        // drawn in the theme's card colour, not left transparent
        assertEquals(0xFF, android.graphics.Color.alpha(((TextView) live.findViewById(R.id.status)).getCurrentTextColor()));
        // the upcoming card shows the full names
        assertTrue(texts(cardOf(list, "Australia")).contains("India"));

        live.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewLiveMatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", next.getStringExtra("key"));
        assertEquals("t1", next.getStringExtra("t1f"));
        assertEquals("t2", next.getStringExtra("t2f"));
        assertEquals("1", next.getStringExtra("status"));
        assertEquals("Border Gavaskar Trophy", next.getStringExtra("seriesName"));
        assertEquals("1001", next.getStringExtra("sf"));
        // the live match screen opens with that intent
        Robolectric.buildActivity(NewLiveMatchActivity.class, next).setup();
    }

    @Test
    public void liveTabShowsAPolledMatchWithoutASeriesKey() throws Exception {
        data.put("api/home/feed.json", FEED.replace("\"n\":\"12\",\"q\":\"^1001\"", "\"n\":\"12\""));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = openLiveTab(home);
        assertTrue(waitFor(() -> cardOf(list, "180-6") != null));
    }

    @Test
    public void liveTabShowsAFirstInningsAsSideOnesScoreAlone() throws Exception {
        // India batting first, 95 for 2 after 11 overs: no chase yet
        data.put("api/home/feed.json", "{\"m1\":{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"1\",\"e\":\"1st T20\",\"j\":\"95/2 (66)\","
                + "\"n\":\"12\",\"q\":\"^1001\"}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = openLiveTab(home);
        assertTrue(waitFor(() -> cardOf(list, "IND") != null));
        List<String> liveTexts = texts(cardOf(list, "IND"));
        assertTrue(liveTexts.toString(), liveTexts.containsAll(java.util.Arrays.asList("95-2*", "11.0", home.getString(R.string.bowl))));
    }

    @Test
    public void feedTabsLiveCardsShowTheStandInsMatchesAndATapOpensTheLiveMatch() throws Exception {
        data.put("api/home/live.json", FEED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        assertTrue(waitFor(() -> cardOf(cards, "180-6") != null));
        List<String> liveTexts = texts(cardOf(cards, "180-6"));
        assertTrue(liveTexts.toString(), liveTexts.containsAll(java.util.Arrays.asList("IND", "AUS", "95-2*", "Border Gavaskar Trophy")));

        cardOf(cards, "180-6").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewLiveMatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", next.getStringExtra("key"));
    }

    @Test
    public void liveTabShowsTheOfflineNoticeWaitsOnAFailedFeedAndShowsItsEmptyRowForNoMatches() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView list = openLiveTab(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relative_no_matches).getVisibility());

        // no feed document: the request fails and the placeholders stay
        waitFor(() -> list.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(null, cardOf(list, "IND"));

        // an empty feed: one row that points to the upcoming tab
        data.put("api/home/feed.json", "{}");
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewById(R.id.btnAction) != null));
        assertTrue(texts(list).contains(home.getString(R.string.home_tabs_no_live_matches)));
        list.findViewById(R.id.btnAction).performClick();
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.pager)).getCurrentItem());
    }
}
