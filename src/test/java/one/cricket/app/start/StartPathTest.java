package one.cricket.app.start;

import static one.cricket.app.DataStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import one.cricket.app.DataStandIn;
import one.cricket.app.R;
import one.cricket.app.StartApplication;
import one.cricket.app.favorites.FavoriteTeamActivity;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.splash.SplashScreenActivity;

/** The start path: splash, then favourite teams from the data stand-in, proceeding to home. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = StartApplication.class)
public class StartPathTest {
    @Rule
    public DataStandIn data = new DataStandIn();

    @Test
    public void splashShowsItsLayoutThenOpensFavouriteTeams() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View content = splash.findViewById(android.R.id.content);
        assertTrue("the splash layout is inflated", ((android.view.ViewGroup) content).getChildCount() > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FavoriteTeamActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void favouriteTeamsListTheStandInsTeamsAndProceedToHomeOnceOneIsPicked() throws Exception {
        data.put("favorites/teams.json", "[{\"team_name\":\"India\",\"theme_color_code\":\"#1E88E5\",\"up_color\":\"#1E88E5\",\"down_color\":\"#0D47A1\",\"f_key\":\"t1\"},"
                + "{\"team_name\":\"Australia\",\"theme_color_code\":\"#FBC02D\",\"up_color\":\"#FBC02D\",\"down_color\":\"#F57F17\",\"f_key\":\"t2\"}]");
        FavoriteTeamActivity teams = Robolectric.buildActivity(FavoriteTeamActivity.class).setup().get();
        RecyclerView list = teams.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        // proceeding without a pick stays here
        teams.findViewById(R.id.status_bar_container).performClick();
        assertEquals(null, shadowOf(teams).getNextStartedActivity());

        list.getChildAt(1).performClick();
        teams.findViewById(R.id.status_bar_container).performClick();
        Intent next = shadowOf(teams).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
