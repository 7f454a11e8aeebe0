package one.cricket.app.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.R;
import one.cricket.app.player.PlayerAboutHimActivity;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.series.SeriesActivity;

/** A player's profile as a series squad row opens it, and his about page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class PlayerScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("player/info", "{\"rf\":[{\"vs\":\"t2\",\"r\":82,\"b\":53,\"w\":0,\"mt\":3,\"st\":\"1\"},{\"vs\":\"t2\",\"r\":5,\"b\":12,\"w\":0,\"mt\":3,\"st\":\"1\"}],"
                + "\"rk\":[{\"ft\":3,\"pos\":4,\"type\":1}],\"pf\":\"p1\",\"it\":\"\",\"ht\":\"1988-11-05\",\"th\":\"Batter\",\"wb\":\"\",\"bt\":\"Right-hand bat\","
                + "\"bo\":\"Right-arm medium\",\"d\":\"Delhi\",\"pob\":\"175 cm\",\"p\":\"t1\",\"ts\":\"Virat Kohli\",\"iu\":\"India\",\"rl\":1,\"stId\":\"1\"}");
        StandIn.put("series/squads", "[{\"tf\":\"t1\",\"st\":0,\"ft\":3,\"pf\":[\"p1\",\"p3\"],\"c\":[\"p1\"],\"vc\":[],\"iw\":[],\"f\":[]}]");
        StandIn.put("player/stats", "{\"m\":113,\"br\":191,\"i\":11,\"hr\":8848,\"h\":30,\"f\":29,\"sr\":49.2,\"a\":55.6,\"fr\":991,\"s\":30,\"btd\":\"254\"}");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static List<TextView> textViews(View view) {
        List<TextView> out = new java.util.ArrayList<>();
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void aSquadRowOpensTheProfileWithFormAndStatsAndTheAboutPageShowsTheBiography() throws Exception {
        // the series as the fixtures tab's series list opens it, on its squads page
        Intent seriesIntent = new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class)
                .putExtra("id", "1001").putExtra("name", "Border Gavaskar Trophy");
        Activity series = Robolectric.buildActivity(SeriesActivity.class, seriesIntent).setup().get();
        ((ViewPager2) series.findViewById(R.id.pager)).setCurrentItem(2, false);
        assertTrue(StandIn.dump(series.getWindow().getDecorView()), shows(series, "India"));
        android.widget.ExpandableListView squads = series.findViewById(R.id.expandableListView2);
        squads.performItemClick(squads.getChildAt(0), 0, squads.getItemIdAtPosition(0));
        assertTrue(StandIn.dump(squads), shows(series, "Virat Kohli(c) ", "Pat Cummins"));
        for (TextView name : textViews(squads)) {
            if (name.getText().toString().equals("Virat Kohli(c) ")) name.performClick();
        }

        Activity activity = StandIn.next(series, PlayerProfileActivity.class);
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "Virat Kohli", "82 (53)", "vs AUS", "8848"));

        // "continue reading" on a biography longer than seven lines opens the about page with the text and the
        // player (the span is built only once the text has wrapped, which Robolectric's text layout does not do)
        Intent about = new Intent(RuntimeEnvironment.getApplication(), PlayerAboutHimActivity.class)
                .putExtra("text", "Right-hand bat Batter").putExtra("playerId", "p1")
                .putExtra("upColor", "#1E88E5").putExtra("downColor", "#0D47A1");
        Activity aboutHim = Robolectric.buildActivity(PlayerAboutHimActivity.class, about).setup().get();
        assertTrue(StandIn.dump(aboutHim.getWindow().getDecorView()), shows(aboutHim, "Right-hand bat Batter", "Virat", "Kohli"));
    }
}
