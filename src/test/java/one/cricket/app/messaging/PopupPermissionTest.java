package one.cricket.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import one.cricket.app.DataStandIn;
import one.cricket.app.PopupPermissionActivity;
import one.cricket.app.R;
import one.cricket.app.StartApplication;
import one.cricket.app.live.NewLiveMatchActivity;

/** The live screen's pin without the overlay permission opens the permission prompt, which sends the user to the setting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = StartApplication.class)
public class PopupPermissionTest {
    @Rule
    public DataStandIn standIn = new DataStandIn();

    @Before
    public void putScore() throws Exception {
        standIn.put("api/live/score.json", "{}");
    }

    @Test
    public void pinWithoutOverlayPermissionOpensThePromptWhichAsksForTheSettingAndClosesOnceGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Intent live = new Intent(RuntimeEnvironment.getApplication(), NewLiveMatchActivity.class)
                .putExtra("key", "m1").putExtra("id", "m1").putExtra("type", 0).putExtra("format_type_id", 2)
                .putExtra("team1", "IND").putExtra("team2", "AUS").putExtra("t1f", "t1").putExtra("t2f", "t2")
                .putExtra("status", "1").putExtra("matchDay", "").putExtra("time", "")
                .putExtra("seriesName", "Test Series").putExtra("sf", "s1");
        NewLiveMatchActivity screen = Robolectric.buildActivity(NewLiveMatchActivity.class, live).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.pin).performClick();
        Intent prompt = shadowOf(screen).getNextStartedActivity();
        assertEquals(PopupPermissionActivity.class.getName(), prompt.getComponent().getClassName());

        ActivityController<PopupPermissionActivity> controller = Robolectric.buildActivity(PopupPermissionActivity.class, prompt).setup();
        PopupPermissionActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.continue_textview).performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        assertEquals("package:" + activity.getPackageName(), setting.getDataString());

        // back from the setting with the permission granted
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notNowClosesThePrompt() {
        PopupPermissionActivity activity = Robolectric.buildActivity(PopupPermissionActivity.class).setup().get();
        View notNow = activity.findViewById(R.id.not_now);
        notNow.performClick();
        assertTrue(activity.isFinishing());
    }
}
