package one.cricket.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import one.cricket.app.fixtures.FixturesHomeFragment;
import one.cricket.app.fixtures.TeamMatchesActivity;
import one.cricket.app.series.SeriesActivity;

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

    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme_Light);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FixturesHomeFragment()).commitNow();
        return activity;
    }

    @Test
    public void fixturesByDateSeriesAndTeamOpenTheSeriesAndTheTeamsMatches() throws Exception {
        StandIn.put("fixtures", "{\"2024-12-26\":[" + MATCH_1 + "],\"2025-01-03\":[" + MATCH_2 + "]}");
        AppCompatActivity activity = host();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "India", "Australia", "11:30 PM"));

        StandIn.put("fixtures", "{\"December 2024\":[{\"sf\":\"1001\",\"i\":\"1001\",\"tp\":\"5\"},{\"sf\":\"1002\",\"i\":\"1002\",\"tp\":\"3\"}]}");
        activity.findViewById(R.id.series_tab).performClick();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "Border Gavaskar Trophy", "Big Bash League"));
        RecyclerView seriesList = activity.findViewById(R.id.news_recycler);
        for (int i = 0; i < seriesList.getChildCount(); i++) {
            if (StandIn.texts(seriesList.getChildAt(i)).contains("Border Gavaskar Trophy")) seriesList.getChildAt(i).performClick();
        }
        Intent series = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("1001", series.getStringExtra("id"));

        StandIn.put("fixtures", "{\"0\":\"t1\",\"1\":\"t2\"}");
        activity.findViewById(R.id.teams_tab).performClick();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "India", "Australia"));
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamMatchesActivity.class.getName(), started.getComponent().getClassName());

        StandIn.put("fixtures/team", "{\"1001\":[" + MATCH_1 + "," + MATCH_2 + "]}");
        Activity team = Robolectric.buildActivity(TeamMatchesActivity.class, started).setup().get();
        assertTrue(StandIn.dump(team.getWindow().getDecorView()), shows(team, "4th Test", "5th Test"));
    }
}
