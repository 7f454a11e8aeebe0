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

import one.cricket.app.player.PlayerProfileActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class PlayerScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("player/info", "{\"rf\":[{\"vs\":\"t2\",\"r\":82,\"b\":53,\"w\":0,\"mt\":3,\"st\":\"1\"},{\"vs\":\"t2\",\"r\":5,\"b\":12,\"w\":0,\"mt\":3,\"st\":\"1\"}],"
                + "\"rk\":[{\"ft\":3,\"pos\":4,\"type\":1}],\"pf\":\"p1\",\"it\":\"\",\"ht\":\"1988-11-05\",\"th\":\"Batter\",\"wb\":\"\",\"bt\":\"Right-hand bat\","
                + "\"bo\":\"Right-arm medium\",\"d\":\"Delhi\",\"pob\":\"175 cm\",\"p\":\"t1\",\"ts\":\"Virat Kohli\",\"iu\":\"India\",\"rl\":1,\"stId\":\"1\"}");
        StandIn.put("player/stats", "{\"m\":113,\"br\":191,\"i\":11,\"hr\":8848,\"h\":30,\"f\":29,\"sr\":49.2,\"a\":55.6,\"fr\":991,\"s\":30,\"btd\":\"254\"}");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void profileShowsThePlayerHisFormAndStatsAndTheAboutPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerProfileActivity.class)
                .putExtra("player_id", "p1").putExtra("player_type", "1").putExtra("series_type", "1")
                .putExtra("match_type", "3").putExtra("team_fkey", "t1");
        Activity activity = Robolectric.buildActivity(PlayerProfileActivity.class, intent).setup().get();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "Virat Kohli", "82 (53)", "vs AUS", "8848"));

        // "continue reading" on the biography opens the about page with the text and the player
        Intent about = new Intent(RuntimeEnvironment.getApplication(), one.cricket.app.player.PlayerAboutHimActivity.class)
                .putExtra("text", "Right-hand bat Batter").putExtra("playerId", "p1")
                .putExtra("upColor", "#1E88E5").putExtra("downColor", "#0D47A1");
        Activity aboutHim = Robolectric.buildActivity(one.cricket.app.player.PlayerAboutHimActivity.class, about).setup().get();
        assertTrue(StandIn.dump(aboutHim.getWindow().getDecorView()), shows(aboutHim, "Right-hand bat Batter", "Virat", "Kohli"));
    }
}
