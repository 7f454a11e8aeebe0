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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import one.cricket.app.R;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.news.NewsDetailsActivity;
import one.cricket.app.news.NewsUpdatedData;

/** Home's news tab and the article details screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class NewsScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("news/feed", "{\"articles\":[{\"id\":\"src1\",\"excerpt\":\"a1\",\"content\":[\"India level the series.\"],\"header\":\"India win at Perth\","
                + "\"assigned_to_name\":\"Desk\",\"closed_on\":1735255800000,\"cover_image_url\":\"\",\"newsUrl\":\"/news/a1\"},"
                + "{\"id\":\"src1\",\"excerpt\":\"a2\",\"content\":[\"Australia name their squad.\"],\"header\":\"Squad named for Boxing Day\","
                + "\"assigned_to_name\":\"Desk\",\"closed_on\":1735255700000,\"cover_image_url\":\"\",\"newsUrl\":\"/news/a2\"}]}");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void newsTabListsTheArticlesATapOpensOneAndTheDetailsScreenSharesIt() throws Exception {
        HomeActivity home = StandIn.home(R.id.menu_news);
        View news = home.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertTrue(StandIn.dump(news), StandIn.waitFor(() -> StandIn.texts(news).containsAll(List.of("India win at Perth", "Squad named for Boxing Day"))));

        // an article opens in the app's web sheet
        RecyclerView list = news.findViewById(R.id.rv_news);
        NewsUpdatedData article = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.texts(list.getChildAt(i)).contains("India win at Perth")) {
                list.getChildAt(i).findViewById(R.id.card).performClick();
                article = (NewsUpdatedData) ((List) readItems(list)).get(list.getChildAdapterPosition(list.getChildAt(i)));
            }
        }
        StandIn.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("web_sheet") != null);
        assertEquals("/news/a1", home.getSupportFragmentManager().findFragmentByTag("web_sheet").getArguments().getString("one_cricket_url"));

        // the details screen, which no screen of the app starts, opens with the article as the "news" extra
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("news", article);
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
        details.findViewById(R.id.fab).performClick();
        Intent shared = Shadows.shadowOf(details).getNextStartedActivity();
        Intent text = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("India win at Perth\nhttps://app.example/news/a1", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Object readItems(RecyclerView list) throws Exception {
        java.lang.reflect.Field field = list.getAdapter().getClass().getDeclaredField("items");
        field.setAccessible(true);
        return field.get(list.getAdapter());
    }
}
