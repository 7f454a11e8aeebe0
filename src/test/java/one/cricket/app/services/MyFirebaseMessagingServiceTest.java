package one.cricket.app.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.cricket.app.home.HomeActivity;
import one.cricket.app.live.NewLiveMatchActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFirebaseMessagingServiceTest {

    private static List<Notification> receive(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void liveMatchMessageBecomesANotificationWhoseTapOpensTheMatch() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "IND vs AUS");
        data.put("body", "Wicket! 120-4");
        data.put("activity_to_open", "LiveMatchActivity");
        data.put("match_key", "m42");
        data.put("match_type", "1");
        data.put("team1_name", "IND");
        data.put("team2_name", "AUS");

        List<Notification> posted = receive(data);

        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NewLiveMatchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m42", tap.getStringExtra("key"));
        assertEquals("IND", tap.getStringExtra("team1_short"));
    }

    @Test
    public void messageWithoutATargetOpensHome() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Series starts today");
        data.put("body", "Tap to see the fixtures");

        List<Notification> posted = receive(data);

        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }
}
