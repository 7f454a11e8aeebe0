package one.cricket.app.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import one.cricket.app.R;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.series.SeriesActivity;

/** A series as the fixtures tab's series list opens it: its matches, points table and squads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class SeriesScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("series/matches", "{\"2024-12-26\":[{\"t1f\":\"t1\",\"t2f\":\"t2\",\"sf\":\"1001\",\"vf\":\"v1\",\"mf\":\"m1\",\"id\":\"1\",\"t\":\"1735255800000\",\"s\":\"0\",\"r\":\"4th Test\",\"ft\":\"3\",\"mn\":\"4\",\"cc\":\"0\",\"sed\":\"\",\"nf\":\"\"}],"
                + "\"2025-01-03\":[{\"t1f\":\"t2\",\"t2f\":\"t1\",\"sf\":\"1001\",\"vf\":\"v1\",\"mf\":\"m2\",\"id\":\"2\",\"t\":\"1735947000000\",\"s\":\"0\",\"r\":\"5th Test\",\"ft\":\"3\",\"mn\":\"5\",\"cc\":\"0\",\"sed\":\"\",\"nf\":\"\"}]}");
        StandIn.put("series/pointstable", "[{\"g_name\":\"na\",\"pt_info\":[{\"team_fkey\":\"t1\",\"P\":\"4\",\"W\":\"3\",\"L\":\"1\",\"Pts\":\"36\",\"NRR\":\"0.5\",\"qualified\":1},"
                + "{\"team_fkey\":\"t2\",\"P\":\"4\",\"W\":\"1\",\"L\":\"3\",\"Pts\":\"12\",\"NRR\":\"-0.5\",\"qualified\":0}]}]");
        StandIn.put("series/squads", "[{\"tf\":\"t1\",\"st\":0,\"ft\":3,\"pf\":[\"p1\",\"p3\"],\"c\":[\"p1\"],\"vc\":[],\"iw\":[],\"f\":[]},"
                + "{\"tf\":\"t2\",\"st\":0,\"ft\":3,\"pf\":[\"p2\"],\"c\":[],\"vc\":[],\"iw\":[],\"f\":[]}]");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void seriesOpensFromTheFixturesSeriesListWithItsMatchesPointsTableAndSquads() throws Exception {
        StandIn.put("fixtures", "{\"December 2024\":[{\"sf\":\"1001\",\"i\":\"1001\",\"tp\":\"5\"},{\"sf\":\"1002\",\"i\":\"1002\",\"tp\":\"3\"}]}");
        HomeActivity home = StandIn.home(R.id.menu_fixtures);
        View fixtures = home.getSupportFragmentManager().findFragmentByTag("4").getView();
        fixtures.findViewById(R.id.series_tab).performClick();
        assertTrue(StandIn.dump(fixtures), StandIn.waitFor(() -> StandIn.texts(fixtures).containsAll(List.of("Border Gavaskar Trophy", "Big Bash League"))));
        RecyclerView seriesList = fixtures.findViewById(R.id.news_recycler);
        for (int i = 0; i < seriesList.getChildCount(); i++) {
            if (StandIn.texts(seriesList.getChildAt(i)).contains("Border Gavaskar Trophy")) seriesList.getChildAt(i).performClick();
        }

        Activity activity = StandIn.next(home, SeriesActivity.class);
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "4th Test", "5th Test"));
        ViewPager2 pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "36", "12"));
        pager.setCurrentItem(2, false);
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "India", "Australia"));
    }
}
