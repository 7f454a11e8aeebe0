package one.cricket.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import one.cricket.app.R;
import one.cricket.app.StartApplication;
import one.cricket.stub.DataServer;

/**
 * The README's start (not part of the test run): boots the manifest's launcher with MyApplication
 * and the data stand-in (sample documents in a fresh folder), walks splash, favourite teams (picks
 * the first team) and home, and prints each screen's view tree: home as it opens, then with its live tab.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = StartApplication.class, qualifiers = "h1600dp")
public class StartWalk {

    @Test
    public void start() throws Exception {
        File data = Files.createTempDirectory("start-data").toFile();
        File teams = new File(data, "favorites/teams.json");
        teams.getParentFile().mkdirs();
        Files.write(teams.toPath(), ("[{\"team_name\":\"India\",\"theme_color_code\":\"#1E88E5\",\"up_color\":\"#1E88E5\",\"down_color\":\"#0D47A1\",\"f_key\":\"t1\"},"
                + "{\"team_name\":\"Australia\",\"theme_color_code\":\"#FBC02D\",\"up_color\":\"#FBC02D\",\"down_color\":\"#F57F17\",\"f_key\":\"t2\"},"
                + "{\"team_name\":\"England\",\"theme_color_code\":\"#C62828\",\"up_color\":\"#C62828\",\"down_color\":\"#8E0000\",\"f_key\":\"t3\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // names of teams and series, the home feed (a live and an upcoming match), home's live cards
        // and its key tournaments
        put(data, "teams.json", "[{\"f_key\":\"t1\",\"n\":\"India\",\"sn\":\"IND\",\"cc\":\"#1E88E5\",\"uc\":\"#1E88E5\",\"dc\":\"#0D47A1\"},"
                + "{\"f_key\":\"t2\",\"n\":\"Australia\",\"sn\":\"AUS\",\"cc\":\"#FBC02D\",\"uc\":\"#FBC02D\",\"dc\":\"#F57F17\"}]");
        put(data, "series.json", "[{\"f_key\":\"1001\",\"n\":\"Border Gavaskar Trophy\",\"sn\":\"BGT\",\"tour\":1}]");
        String feed = "{\"m1\":{\"a\":\"\",\"b\":\"t1\",\"c\":\"t2\",\"d\":\"2\",\"e\":\"1st T20\",\"j\":\"180/6 (120)\","
                + "\"k\":\"95/2 (66)\",\"n\":\"12\",\"q\":\"^1001\"},"
                + "\"m2\":{\"a\":\"&2030-01-10 09:30:00\",\"b\":\"t2\",\"c\":\"t1\",\"e\":\"2nd T20\",\"n\":\"0\",\"q\":\"^1001\"}}";
        put(data, "api/home/feed.json", feed);
        put(data, "api/home/live.json", feed);
        put(data, "home/global.json", "[{\"sf\":\"1001\",\"id\":\"s1\",\"format\":[\"2\"]}]");
        // home's news, and the upcoming and recent tabs
        put(data, "news/home/news.json", "{\"topics\":[{\"id\":\"n1\",\"linkMatch\":\"0\",\"title\":\"Border Gavaskar Trophy\",\"articles\":["
                + "{\"id\":\"a1\",\"excerpt\":\"India set Australia 181\",\"closed_on\":\"" + System.currentTimeMillis() + "\",\"newsUrl\":\"https://news.local/a1\"}]}]}");
        put(data, "matches/upcoming.json", "[{\"dt\":\"2030/01/10\",\"m\":[{\"id\":\"2\",\"s\":\"0\",\"sf\":\"1001\",\"t1f\":\"t2\",\"t2f\":\"t1\",\"mf\":\"m2\",\"ft\":\"2\",\"mn\":\"2\",\"t\":\"1894267800000\"}]}]");
        put(data, "matches/recent.json", "[{\"t1f\":\"t1\",\"t2f\":\"t2\",\"sfkey\":\"1001\",\"date\":\"12/26/2024\",\"match_number\":\"4\",\"id\":\"1\",\"mfkey\":\"m0\","
                + "\"winner\":\"t1\",\"result\":\"India won by 20 runs\",\"ft\":\"2\",\"score1\":\"170/6\",\"score2\":\"150/9\",\"overs1\":\"20\",\"overs2\":\"20\",\"bf\":\"t1\"}]");
        DataServer server = new DataServer(0, data);
        System.setProperty("cricket.data.url", server.url());
        try {
            System.out.println("=== ad networks registered at the start: " + tech.jalvalor.core_sdk.core.SdkCore.INSTANCE.getSspMap().keySet());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher()).asSubclass(Activity.class)).setup().get();
            print(activity);
            idle(1500);
            Intent next = shadowOf(activity).getNextStartedActivity();

            Activity teamsScreen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            RecyclerView list = teamsScreen.findViewById(R.id.recycler_view);
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end && list.getChildCount() == 0) idle(100);
            print(teamsScreen);
            list.getChildAt(0).performClick();
            teamsScreen.findViewById(R.id.status_bar_container).performClick();
            next = shadowOf(teamsScreen).getNextStartedActivity();

            Activity home = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(1000);
            print(home);

            // the live tab (page 1 of home's pager) lists the feed's matches
            ((ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(1, false);
            end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end && !hasMatchCard(home.findViewById(R.id.matches_recycler))) idle(100);
            print(home);
        } finally {
            server.stop();
        }
    }

    private static void put(File data, String path, String json) throws java.io.IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean hasMatchCard(RecyclerView list) {
        if (list == null) return false;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof one.cricket.app.dynamic.MatchCardHolder) return true;
        }
        return false;
    }

    private static String launcher() {
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("one.cricket.app");
        return pm.queryIntentActivities(main, 0).get(0).activityInfo.name;
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    /** The id's resource name; ids made at run time (ViewPager2's own list) have none. */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return Integer.toHexString(view.getId());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
