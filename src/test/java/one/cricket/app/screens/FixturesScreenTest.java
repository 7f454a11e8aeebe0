package one.cricket.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.R;
import one.cricket.app.fixtures.TeamMatchesActivity;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.live.NewLiveMatchActivity;

/** Home's fixtures tab: matches by date (a match opens the match screen), and by team (a team opens its matches). */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class FixturesScreenTest {
    private static final String MATCH_1 = "{\"t1f\":\"t1\",\"t2f\":\"t2\",\"sf\":\"1001\",\"vf\":\"v1\",\"mf\":\"m1\",\"id\":\"1\",\"dt\":\"2024-12-26\","
            + "\"t\":\"1735255800000\",\"s\":\"0\",\"r\":\"4th Test\",\"result\":\"\",\"ft\":\"3\",\"mn\":\"4\",\"cc\":\"0\",\"sed\":\"\",\"nf\":\"\"}";
    private static final String MATCH_2 = "{\"t1f\":\"t2\",\"t2f\":\"t1\",\"sf\":\"1001\",\"vf\":\"v1\",\"mf\":\"m2\",\"id\":\"2\",\"dt\":\"2025-01-03\","
            + "\"t\":\"1735947000000\",\"s\":\"0\",\"r\":\"5th Test\",\"result\":\"\",\"ft\":\"3\",\"mn\":\"5\",\"cc\":\"0\",\"sed\":\"\",\"nf\":\"\"}";

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void fixturesTabListsMatchesByDateThatOpenTheMatchAndATeamOpensItsMatches() throws Exception {
        StandIn.put("fixtures", "{\"2024-12-26\":[" + MATCH_1 + "],\"2025-01-03\":[" + MATCH_2 + "]}");
        HomeActivity home = StandIn.home(R.id.menu_fixtures);
        View fixtures = home.getSupportFragmentManager().findFragmentByTag("4").getView();
        assertTrue(StandIn.dump(fixtures), StandIn.waitFor(() -> StandIn.texts(fixtures).containsAll(List.of("India", "Australia", "11:30 PM"))));
        // a match opens the match screen
        RecyclerView dates = fixtures.findViewById(R.id.news_recycler);
        for (int i = 0; i < dates.getChildCount(); i++) {
            if (StandIn.texts(dates.getChildAt(i)).contains("11:30 PM")) {
                dates.getChildAt(i).performClick();
                break;
            }
        }
        Intent match = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(NewLiveMatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("m1", match.getStringExtra("key"));
        assertEquals("t1", match.getStringExtra("t1f"));
        assertEquals(2, match.getIntExtra("type", -1));
        assertEquals(3, match.getIntExtra("format_type_id", -1));

        StandIn.put("fixtures", "{\"0\":\"t1\",\"1\":\"t2\"}");
        fixtures.findViewById(R.id.teams_tab).performClick();
        assertTrue(StandIn.dump(fixtures), StandIn.waitFor(() -> StandIn.texts(fixtures).containsAll(List.of("India", "Australia"))));
        RecyclerView list = fixtures.findViewById(R.id.news_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        StandIn.put("fixtures/team", "{\"1001\":[" + MATCH_1 + "," + MATCH_2 + "]}");
        Activity team = StandIn.next(home, TeamMatchesActivity.class);
        assertTrue(StandIn.dump(team.getWindow().getDecorView()), shows(team, "4th Test", "5th Test"));
    }
}
