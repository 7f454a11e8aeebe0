package one.cricket.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.R;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.rankings.ICCRankingsActivity;

/** Team and player rankings, opened from home's "more" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class RankingsScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("rankings/teams", "[{\"tf\":\"t1\",\"r\":\"121\"},{\"tf\":\"t2\",\"r\":\"118\"}]");
        StandIn.put("rankings/players", "[{\"pf\":\"p1\",\"tf\":\"t1\",\"pos\":\"1\",\"r\":\"890\",\"pr\":\"2\"},"
                + "{\"pf\":\"p2\",\"tf\":\"t2\",\"pos\":\"2\",\"r\":\"870\",\"pr\":\"1\"}]");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** Rankings as home's "more" tab opens them: its men's rankings row. */
    private static ICCRankingsActivity open() {
        HomeActivity home = StandIn.home(R.id.menu_more);
        home.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.ll_settings_top_odi).performClick();
        return StandIn.next(home, ICCRankingsActivity.class);
    }

    @Test
    public void teamsThenBattersShowTheRankedRows() throws Exception {
        ICCRankingsActivity activity = open();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).contains("India")));
        List<String> teams = StandIn.texts(activity.getWindow().getDecorView());
        assertTrue(teams.toString(), teams.contains("Australia"));

        ((ViewPager) activity.findViewById(R.id.ranking_view_pager)).setCurrentItem(1, false);
        assertTrue(StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).contains("Virat Kohli")));
        assertTrue(StandIn.texts(activity.getWindow().getDecorView()).contains("Steve Smith"));
        for (View row : StandIn.withId(activity.getWindow().getDecorView(), R.id.playerRow)) {
            View item = (View) row.getParent();
            if (row.isShown() && StandIn.texts(item).contains("Virat Kohli")) row.performClick();
        }
        Intent profile = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("p1", profile.getStringExtra("player_id"));
        assertEquals("t1", profile.getStringExtra("team_fkey"));
    }

    @Test
    public void aFailedPageShowsTheErrorRowAndRetryAsksForItAgain() throws Exception {
        StandIn.remove("rankings/teams");
        ICCRankingsActivity activity = open();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).contains("SOMETHING WENT WRONG")));

        StandIn.put("rankings/teams", "[{\"tf\":\"t1\",\"r\":\"121\"},{\"tf\":\"t2\",\"r\":\"118\"}]");
        ViewPager pager = activity.findViewById(R.id.ranking_view_pager);
        android.view.View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (StandIn.texts(pager.getChildAt(i)).contains("SOMETHING WENT WRONG")) page = pager.getChildAt(i);
        }
        page.findViewById(R.id.retry_btn).performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(java.util.List.of("India", "Australia"))));
    }

    @Test
    public void returningToTheScreenAddsNoTeamRowsTheUserDidNotAskFor() throws Exception {
        HomeActivity home = StandIn.home(R.id.menu_more);
        home.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.ll_settings_top_odi).performClick();
        ActivityController<ICCRankingsActivity> screen = Robolectric.buildActivity(ICCRankingsActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
        androidx.recyclerview.widget.RecyclerView teams = screen.get().findViewById(R.id.recylerview);
        assertTrue(StandIn.waitFor(() -> StandIn.texts(teams).contains("Australia")));
        int rows = teams.getAdapter().getItemCount();

        // the user opens another screen and comes back
        screen.pause().stop().restart().resume();
        StandIn.waitFor(() -> teams.getAdapter().getItemCount() != rows);
        assertEquals(StandIn.texts(teams).toString(), rows, teams.getAdapter().getItemCount());
    }
}
