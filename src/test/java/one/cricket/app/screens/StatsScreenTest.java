package one.cricket.app.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.R;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.stats.StatsActivity;

/** Series stats, opened from a top-player card of home's series tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class StatsScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("stats", "[{\"tf\":\"t1\",\"pf\":\"p1\",\"v\":\"1210\",\"bi\":\"9\"},{\"tf\":\"t2\",\"pf\":\"p2\",\"v\":\"980\",\"bi\":\"8\"}]");
        // home's series tab: the series, its matches and its top players
        String series = "[{\"sf\":\"1001\",\"id\":\"11\",\"format\":[\"3\"]}]";
        StandIn.put("home/global", series);
        StandIn.put("dynamic/series", series);
        StandIn.put("dynamic/matches", "{\"u\":[],\"f\":[]}");
        StandIn.put("dynamic/playerstats", "{\"mr\":{\"tf\":\"t1\",\"pf\":\"p1\",\"v\":\"1210\"},\"mw\":{\"tf\":\"t2\",\"pf\":\"p3\",\"v\":\"25\"},"
                + "\"ms\":{\"tf\":\"t1\",\"pf\":\"p1\",\"v\":\"12\"},\"hs\":{\"tf\":\"t2\",\"pf\":\"p2\",\"v\":\"164\"},\"bf\":{\"tf\":\"t2\",\"pf\":\"p3\",\"v\":\"6/28\"}}");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    /** Stats as home's series tab opens them: its "Most Runs" card. */
    private static Activity open() throws InterruptedException {
        HomeActivity home = StandIn.home(R.id.menu_dynamic_series);
        View[] card = new View[1];
        assertTrue(StandIn.dump(home.getWindow().getDecorView()), StandIn.waitFor(() -> (card[0] = card(home.getWindow().getDecorView())) != null));
        card[0].performClick();
        return StandIn.next(home, StatsActivity.class);
    }

    private static View card(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof one.cricket.app.dynamic.PlayerStatsAdapter) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                if (StandIn.texts(((RecyclerView) view).getChildAt(i)).contains("Most Runs")) return ((RecyclerView) view).getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void mostRunsListsThePlayersWithTheirRecords() throws Exception {
        Activity activity = open();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "1210", "980"));
    }

    @Test
    public void aFailedPageShowsTheErrorRow() throws Exception {
        StandIn.remove("stats");
        Activity activity = open();
        assertTrue(shows(activity, "SOMETHING WENT WRONG", "Something seems to be wrong. Please retry."));
    }
}
