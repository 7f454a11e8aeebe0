package one.cricket.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.R;
import one.cricket.app.dynamic.DynamicSeriesNewFragment;
import one.cricket.app.home.HomeActivity;

/** Home as the app opens it: the feed tab, the upcoming and recent tabs, and the series tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class HomeScreenTest {
    private static final String SERIES = "[{\"sf\":\"1001\",\"id\":\"s1\",\"format\":[\"3\"]},{\"sf\":\"1002\",\"id\":\"s2\",\"format\":[\"1\"]}]";
    private static final String RECENT = "[{\"t1f\":\"t1\",\"t2f\":\"t2\",\"sfkey\":\"1001\",\"vf\":\"v1\",\"date\":\"12/26/2024\",\"match_number\":\"4\",\"id\":\"1\",\"mfkey\":\"m1\",\"winner\":\"t1\",\"result\":\"India won by 20 runs\",\"ft\":\"1\",\"score1\":\"250/6\",\"score2\":\"230/9\",\"overs1\":\"50\",\"overs2\":\"50\",\"bf\":\"t1\"},"
            + "{\"t1f\":\"t2\",\"t2f\":\"t1\",\"sfkey\":\"1002\",\"vf\":\"v1\",\"date\":\"12/27/2024\",\"match_number\":\"7\",\"id\":\"2\",\"mfkey\":\"m2\",\"winner\":\"t2\",\"result\":\"Australia won by 5 wickets\",\"ft\":\"1\",\"score1\":\"160/5\",\"score2\":\"158/8\",\"overs1\":\"19.2\",\"overs2\":\"20\",\"bf\":\"t1\"}]";
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        long now = System.currentTimeMillis();
        StandIn.put("news/home/news", "{\"topics\":[{\"id\":\"n1\",\"linkMatch\":\"0\",\"title\":\"Boxing Day Test\",\"articles\":["
                + "{\"id\":\"a1\",\"excerpt\":\"Kohli fifty lifts India\",\"closed_on\":\"" + (now - 3600000) + "\",\"newsUrl\":\"https://news.local/a1\",\"assigned_to_name\":\"Desk\"},"
                + "{\"id\":\"a2\",\"excerpt\":\"Cummins strikes twice\",\"closed_on\":\"" + (now - 7200000) + "\",\"newsUrl\":\"https://news.local/a2\"}]},"
                + "{\"id\":\"n2\",\"linkMatch\":\"1\",\"title\":\"Big Bash\",\"match_data\":{\"mf\":\"m9\",\"sf\":\"1002\",\"mn\":\"7\",\"ft\":\"1\",\"s\":\"2\","
                + "\"t1f\":\"t2\",\"t2f\":\"t1\",\"s1\":\"160\",\"w1\":\"5\",\"b1\":\"116\",\"s2\":\"158\",\"w2\":\"8\",\"b2\":\"120\"},\"articles\":[{\"id\":\"a3\",\"excerpt\":\"Heat win at the Gabba\",\"closed_on\":\"" + now + "\",\"newsUrl\":\"https://news.local/a3\"}]}]}");
        StandIn.put("home/global", SERIES);
        StandIn.put("dynamic/series", SERIES);
        StandIn.put("dynamic/matches", "{\"u\":[{\"id\":\"5\",\"t1f\":\"t1\",\"t2f\":\"t2\",\"mf\":\"m5\",\"mn\":\"5\",\"ft\":\"3\",\"dt\":\"2030-01-03T04:30:00.000Z\"}],"
                + "\"f\":[{\"id\":\"4\",\"t1f\":\"t2\",\"t2f\":\"t1\",\"mf\":\"m4\",\"mn\":\"4\",\"ft\":\"3\",\"r\":\"Australia won by 5 wickets\",\"dt\":\"2024-12-26T04:30:00.000Z\"},"
                + "{\"id\":\"3\",\"t1f\":\"t1\",\"t2f\":\"t2\",\"mf\":\"m3\",\"mn\":\"3\",\"ft\":\"3\",\"r\":\"India won by 20 runs\",\"dt\":\"2024-12-14T04:30:00.000Z\"}]}");
        StandIn.put("matches/recent", RECENT);
        StandIn.put("matches/upcoming", "[{\"dt\":\"2030/01/03\",\"m\":[{\"id\":\"3\",\"s\":\"0\",\"sf\":\"1001\",\"t1f\":\"t1\",\"t2f\":\"t2\",\"vf\":\"v1\",\"mf\":\"m3\",\"ft\":\"3\",\"mn\":\"5\",\"t\":\"1893628800000\"},"
                + "{\"id\":\"4\",\"s\":\"0\",\"sf\":\"1002\",\"t1f\":\"t2\",\"t2f\":\"t1\",\"vf\":\"v1\",\"mf\":\"m4\",\"ft\":\"1\",\"mn\":\"8\",\"t\":\"1893650400000\"}]}]");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private ActivityController<HomeActivity> open() {
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        home = app.get();
        return app;
    }

    private View root() {
        return home.getWindow().getDecorView();
    }

    private boolean shows(String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(root()).containsAll(List.of(texts)));
    }

    private View page(int position) {
        ViewPager2 pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedShowsNewsAndKeyTournamentsAndTheirTapsOpenTheArticleAndTheSeriesTab() throws Exception {
        open();
        assertTrue(StandIn.dump(root()), shows("Boxing Day Test", "Kohli fifty lifts India", "Cummins strikes twice", "Big Bash", "Heat win at the Gabba",
                " Border Gavaskar Trophy", " Big Bash League"));
        // the topic linked to a match shows its strip: both sides, scores and overs
        assertTrue(StandIn.dump(root()), shows("AUS", "160-5", "19.2", "IND", "158-8", "20.0", "Big Bash League 7th Match ODI"));

        // the lead article opens in the app's web sheet
        StandIn.withId(root(), R.id.firstArticleLayout).get(0).performClick();
        StandIn.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("web_sheet") != null);
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("web_sheet");
        assertEquals("https://news.local/a1", sheet.getArguments().getString("one_cricket_url"));
        ((androidx.fragment.app.DialogFragment) sheet).dismiss();

        // a key tournament opens the series tab on that series
        ViewGroup tournaments = (ViewGroup) StandIn.withId(root(), R.id.keyTournamentsList).get(0);
        tournaments.getChildAt(1).findViewById(R.id.container).performClick();
        assertTrue(StandIn.waitFor(() -> home.currentFragment instanceof DynamicSeriesNewFragment
                && "s2".equals(((DynamicSeriesNewFragment) home.currentFragment).selectedSeriesId)));
        assertTrue(StandIn.dump(root()), shows("BBL", "Big Bash League"));
    }

    @Test
    public void upcomingAndRecentTabsListTheirMatchesAndAFailedLoadOffersRetry() throws Exception {
        StandIn.remove("matches/recent");
        open();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(page(2)).containsAll(List.of("5th Match TEST", "8th Match ODI", "India", "Australia"))));

        View recent = page(3);
        assertTrue(StandIn.dump(recent), StandIn.waitFor(() -> StandIn.texts(recent).contains("SOMETHING WENT WRONG")));
        StandIn.put("matches/recent", RECENT);
        recent.findViewById(R.id.btnRetry).performClick();
        assertTrue(StandIn.dump(recent), StandIn.waitFor(() -> StandIn.texts(recent).containsAll(List.of("250-6", "230-9", "IND Won", "by 20 runs", "160-5", "158-8", "AUS Won", "by 5 wickets", "4th Match, ODI"))));
        assertEquals(View.GONE, recent.findViewById(R.id.emptyStateLayout).getVisibility());
    }

    @Test
    public void seriesTabListsTheSeriesMatches() throws Exception {
        // a series that the name list lacks, whose own name document answers null, stands before Big Bash: the sheet leaves it out
        String series = SERIES.replace("},{", "},{\"sf\":\"1003\",\"id\":\"s3\",\"format\":[\"3\"]},{");
        StandIn.put("home/global", series);
        StandIn.put("dynamic/series", series);
        StandIn.put("seriesLocal/1003/sn", "null");
        StandIn.put("seriesLocal/1003/en", "null");
        StandIn.put("news/series/s_1002", "{\"articles\":[{\"id\":\"a9\",\"header\":\"Heat hold on in Brisbane\",\"closed_on\":1735000000000,\"newsUrl\":\"/a9\"}]}");
        ActivityController<HomeActivity> app = open();
        home.findViewById(R.id.menu_dynamic_series).performClick();
        assertTrue(StandIn.dump(root()), shows("BGT", "Border Gavaskar Trophy", "Next Matches", "Finished Matches",
                "Australia won by 5 wickets", "India won by 20 runs"));

        // the series name opens the sheet with every series; a pick turns the tab to it
        StandIn.withId(root(), R.id.series_name).get(0).performClick();
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rvData);
        assertTrue(StandIn.dump(sheet), StandIn.waitFor(() -> StandIn.texts(sheet).containsAll(List.of(" Border Gavaskar Trophy", " Big Bash League"))));
        ViewGroup rows = (ViewGroup) sheet;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (StandIn.texts(rows.getChildAt(i)).contains(" Big Bash League")) rows.getChildAt(i).findViewById(R.id.item_container).performClick();
        }
        assertTrue(StandIn.waitFor(() -> "s2".equals(((DynamicSeriesNewFragment) home.currentFragment).selectedSeriesId)));
        // its news holds one article
        assertTrue(StandIn.dump(root()), shows("Big Bash League", "Heat hold on in Brisbane"));

        // the pick stays after leaving and coming back, and after a new start, where the bottom bar names it
        app.pause().stop().restart().start().resume();
        assertTrue(StandIn.dump(root()), shows("Big Bash League", "Heat hold on in Brisbane"));
        assertEquals("s2", ((DynamicSeriesNewFragment) home.currentFragment).selectedSeriesId);
        app.pause().stop().destroy();
        open();
        assertEquals("BBL", HomeActivity.bottomNavigation.getMenu().findItem(R.id.menu_dynamic_series).getTitle().toString());
        home.findViewById(R.id.menu_dynamic_series).performClick();
        assertTrue(StandIn.dump(root()), shows("Big Bash League", "Heat hold on in Brisbane"));
        assertEquals("s2", ((DynamicSeriesNewFragment) home.currentFragment).selectedSeriesId);
    }
}
