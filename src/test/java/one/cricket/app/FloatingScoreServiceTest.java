package one.cricket.app;

import static one.cricket.app.DataStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;
import java.util.List;

import one.cricket.app.utils.VolleyCallback;

/** The floating score, started as the live match screen's pin starts it, shows the polled score. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = StartApplication.class)
public class FloatingScoreServiceTest {
    @Rule
    public DataStandIn data = new DataStandIn();

    @Before
    public void putDocuments() throws Exception {
        data.put("teams.json", "[{\"f_key\":\"t1\",\"n\":\"India\",\"sn\":\"IND\",\"cc\":\"#1E88E5\",\"uc\":\"#1E88E5\",\"dc\":\"#0D47A1\"},"
                + "{\"f_key\":\"t2\",\"n\":\"Australia\",\"sn\":\"AUS\",\"cc\":\"#FBC02D\",\"uc\":\"#FBC02D\",\"dc\":\"#F57F17\"}]");
        // the live T20 (code 12) the overlay polls: India batting, 150 for 3 after 18.2 overs
        data.put("api2/live/m1.json", "{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"1\",\"j\":\"150/3 (18.2)\",\"n\":\"12\"}");
    }

    private static TextView shown(Context context, int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View window : windows) {
            View view = window.findViewById(id);
            if (view != null) return (TextView) view;
        }
        return null;
    }

    /** Names the two teams, then pins the overlay on match m1 and waits for its first score. */
    private static ServiceController<FloatingScoreService> pin(MyApplication app) throws Exception {
        HashSet<String> teams = new HashSet<>();
        teams.add("t1");
        teams.add("t2");
        boolean[] named = {false};
        app.downloadTeams(teams, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet passback) {
                named[0] = true;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        assertTrue(waitFor(() -> named[0]));
        Intent pin = new Intent(app, FloatingScoreService.class).putExtra("key", "m1").putExtra("title", "IND vs AUS")
                .putExtra("seriesName", "Border Gavaskar Trophy").putExtra("matchDay", "1st Test").putExtra("isNewAvailable", true);
        ServiceController<FloatingScoreService> controller = Robolectric.buildService(FloatingScoreService.class, pin).create().startCommand(0, 1);
        assertTrue(waitFor(() -> shown(controller.get(), R.id.old_temp_live_score_view) != null
                && shown(controller.get(), R.id.old_temp_live_score_view).getText().length() > 0));
        return controller;
    }

    @Test
    public void overlayShowsTheThirdInningsOfATestMatch() throws Exception {
        // a live Test (code 14) in its third innings: India 120 for 3 after 40 overs, 300 and 250 before
        data.put("api2/live/m1.json", "{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"3\",\"j\":\"300/10 (100)\",\"k\":\"250/10 (90)\","
                + "\"l\":\"120/3 (40)\",\"n\":\"14\"}");
        ServiceController<FloatingScoreService> controller = pin((MyApplication) RuntimeEnvironment.getApplication());
        FloatingScoreService service = controller.get();
        assertEquals("120-3", shown(service, R.id.old_temp_live_score_view).getText().toString());
        assertEquals("40", shown(service, R.id.old_time_view).getText().toString());
        controller.destroy();
    }

    @Test
    public void overlayShowsAChaseWithItsOversAndWhatIsNeeded() throws Exception {
        // Australia chasing India's 180: 95 for 2 after 11 overs
        data.put("api2/live/m1.json", "{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"2\",\"j\":\"180/6 (20)\",\"k\":\"95/2 (11)\",\"n\":\"12\"}");
        ServiceController<FloatingScoreService> controller = pin((MyApplication) RuntimeEnvironment.getApplication());
        FloatingScoreService service = controller.get();
        assertEquals("95-2", shown(service, R.id.old_temp_live_score_view).getText().toString());
        assertEquals("11.0", shown(service, R.id.old_time_view).getText().toString());
        assertEquals("Need 86 in 54 balls", shown(service, R.id.old_match_status).getText().toString());
        controller.destroy();
    }

    @Test
    public void overlayCountsFiveBallOversInTheHundred() throws Exception {
        // The Hundred (hb 1): India 98 for 2 after 19 sets of five and 3 balls
        data.put("api2/live/m1.json", "{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"1\",\"j\":\"98/2 (19.3)\",\"n\":\"12\",\"hb\":\"1\"}");
        ServiceController<FloatingScoreService> controller = pin((MyApplication) RuntimeEnvironment.getApplication());
        FloatingScoreService service = controller.get();
        assertEquals("98-2", shown(service, R.id.old_temp_live_score_view).getText().toString());
        assertEquals("19.3", shown(service, R.id.old_time_view).getText().toString());
        controller.destroy();
    }

    @Test
    public void overlayShowsTheLiveScoreFromTheStandIn() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ServiceController<FloatingScoreService> controller = pin(app);
        FloatingScoreService service = controller.get();

        assertEquals("150-3", shown(service, R.id.old_temp_live_score_view).getText().toString());
        assertEquals("18.2", shown(service, R.id.old_time_view).getText().toString());
        assertEquals("India vs Australia", shown(service, R.id.title_view).getText().toString());

        // a tap on the card opens the match as a T20 (game type 0)
        service.openLiveMatch();
        Intent open = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("one.cricket.app.live.NewLiveMatchActivity", open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("type", -1));
        controller.destroy();
    }
}
