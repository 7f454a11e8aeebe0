package one.cricket.app.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.stats.StatsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class StatsScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("stats", "[{\"tf\":\"t1\",\"pf\":\"p1\",\"v\":\"1210\",\"bi\":\"9\"},{\"tf\":\"t2\",\"pf\":\"p2\",\"v\":\"980\",\"bi\":\"8\"}]");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void mostRunsListsThePlayersWithTheirRecords() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class)
                .putExtra("seriesId", "1001").putExtra("seriesFid", "3").putExtra("recordType", 0);
        Activity activity = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "1210", "980"));
    }

    @Test
    public void aFailedPageShowsTheErrorRow() throws Exception {
        StandIn.remove("stats");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class)
                .putExtra("seriesId", "1001").putExtra("seriesFid", "3").putExtra("recordType", 0);
        Activity activity = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        assertTrue(shows(activity, "SOMETHING WENT WRONG", "Something seems to be wrong. Please retry."));
    }
}
