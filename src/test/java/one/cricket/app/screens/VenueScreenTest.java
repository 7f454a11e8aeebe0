package one.cricket.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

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
import one.cricket.app.venue.VenueActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = one.cricket.app.StartApplication.class, qualifiers = "w400dp-h3000dp")
public class VenueScreenTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.put("url", "{\"rm\":[{\"t1f\":\"t1\",\"t2f\":\"t2\",\"r\":\"India won\",\"mt\":\"t20\",\"fti\":\"180\"},{\"t1f\":\"t2\",\"t2f\":\"t1\",\"r\":\"Australia won\",\"mt\":\"t20\",\"fti\":\"165\"}],"
                + "\"n\":\"Melbourne Cricket Ground\",\"te\":\"Boxing Day Test\",\"c\":\"Melbourne\",\"s\":\"Australia\",\"c1\":\"100000\",\"d\":\"1853\",\"d1\":\"2024\","
                + "\"c2\":12,\"i\":\"v1\",\"c3\":40,\"b\":7,\"b1\":5,\"a\":160,\"a1\":150,\"h\":\"Victoria\",\"l\":\"BBL\",\"d2\":\"The largest ground in Australia.\"}");
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static boolean shows(Activity activity, String... texts) throws InterruptedException {
        return StandIn.waitFor(() -> StandIn.texts(activity.getWindow().getDecorView()).containsAll(List.of(texts)));
    }

    @Test
    public void venueShowsItsDetails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class);
        Activity activity = Robolectric.buildActivity(VenueActivity.class, intent).setup().get();
        assertTrue(StandIn.dump(activity.getWindow().getDecorView()), shows(activity, "Melbourne Cricket Ground", "Melbourne"));
    }

    @Test
    public void venueInflatesInTheChosenDarkTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("extras", Context.MODE_PRIVATE).edit().putInt("themeSetting", 1).putInt("currentTheme", 1).commit();
        Activity activity = Robolectric.buildActivity(VenueActivity.class, new Intent(app, VenueActivity.class)).setup().get();
        int dark = new TextView(new ContextThemeWrapper(app, R.style.DarkAppTheme_NoActionBar)).getCurrentTextColor();
        assertNotEquals(new TextView(new ContextThemeWrapper(app, R.style.LightAppTheme_NoActionBar)).getCurrentTextColor(), dark);
        assertEquals(dark, ((TextView) activity.findViewById(R.id.venueTitle)).getCurrentTextColor());
    }
}
