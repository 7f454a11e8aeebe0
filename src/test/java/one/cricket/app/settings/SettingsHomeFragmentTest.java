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

    @Test
    public void rowsStartTheScreensTheyName() {
        // the colours the favourite-team pick stores before settings can be reached
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setUpColor("#486680");
        app.setDownColor("#1F2A44");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        SettingsHomeFragment settings = new SettingsHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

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
}
