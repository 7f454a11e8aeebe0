package one.cricket.app.settings;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.aboutus.AboutUsContentActivity;
import one.cricket.app.favorites.FavoriteTeamActivity;
import one.cricket.stub.DataServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings as home's "more" tab shows it: each row starts what it names. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = one.cricket.app.StartApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsHomeFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DataServer server;

    @Before
    public void startDataStandIn() throws Exception {
        server = new DataServer(0, folder.newFolder("data"));
        System.setProperty("cricket.data.url", server.url());
    }

    @After
    public void stopDataStandIn() {
        server.stop();
        System.clearProperty("cricket.data.url");
    }

    private AppCompatActivity host;

    private SettingsHomeFragment open() {
        // the colours the favourite-team pick stores before settings can be reached
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setUpColor("#486680");
        app.setDownColor("#1F2A44");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        SettingsHomeFragment settings = new SettingsHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void rowsStartTheScreensTheyName() {
        SettingsHomeFragment settings = open();

        settings.getView().findViewById(R.id.ll_my_account_team).performClick();
        Intent teams = shadowOf(host).getNextStartedActivity();
        assertEquals(FavoriteTeamActivity.class.getName(), teams.getComponent().getClassName());
        assertEquals(1, teams.getIntExtra("from", 0));

        settings.getView().findViewById(R.id.ll_settings_privacyPolicy).performClick();
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutUsContentActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(1, privacy.getIntExtra("type", 0));

        settings.getView().findViewById(R.id.ll_settings_eula).performClick();
        assertEquals(4, shadowOf(host).getNextStartedActivity().getIntExtra("type", 0));
    }

    /** The theme sheet's Dark and Light tiles, confirmed, restart home into that theme. */
    @Test
    public void themeTilesRestartIntoTheThemeTheyName() {
        SettingsHomeFragment settings = open();
        int[][] picks = {{R.id.theme_dark, R.id.theme_dark_img, R.style.DarkTheme}, {R.id.theme_light, R.id.theme_light_img, R.style.LightTheme}};
        for (int[] pick : picks) {
            settings.getView().findViewById(R.id.settings_theme).performClick();
            android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.CompoundButton) sheet.findViewById(R.id.system_default_switch)).setChecked(false);
            sheet.findViewById(pick[0]).performClick();
            // the preview frames the tapped tile (the frame is the rectangle, the other tile's sun an oval)
            android.widget.ImageView tile = sheet.findViewById(pick[1]);
            assertEquals(android.graphics.drawable.GradientDrawable.RECTANGLE, ((android.graphics.drawable.GradientDrawable) tile.getDrawable()).getShape());
            sheet.findViewById(R.id.system_default_layout).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(true, shadowOf(host).getNextStartedActivity().getBooleanExtra("themeChanged", false));
            assertEquals(pick[2], Robolectric.buildActivity(one.cricket.app.home.HomeActivity.class).create().get().getThemeResId());
        }
    }
}
