package one.cricket.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;

import one.cricket.app.DataStandIn;
import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StartApplication;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.messaging.util.TopicSharedPreferences;
import one.cricket.app.messaging.worker.TopicSubscriberWorker;

/** The bell of an upcoming match on home's live tab sets and clears that match's reminder topic. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = StartApplication.class, qualifiers = "h1600dp")
public class MatchNotificationTest {
    @Rule
    public DataStandIn standIn = new DataStandIn();

    @Before
    public void putDocuments() throws Exception {
        standIn.put("teams.json", "[{\"f_key\":\"t1\",\"n\":\"India\",\"sn\":\"IND\",\"cc\":\"#1E88E5\",\"uc\":\"#1E88E5\",\"dc\":\"#0D47A1\"},"
                + "{\"f_key\":\"t2\",\"n\":\"Australia\",\"sn\":\"AUS\",\"cc\":\"#FBC02D\",\"uc\":\"#FBC02D\",\"dc\":\"#F57F17\"}]");
        standIn.put("series.json", "[{\"f_key\":\"1001\",\"n\":\"Border Gavaskar Trophy\",\"sn\":\"BGT\",\"tour\":1}]");
        // one upcoming T20 (code 0) of series 1001
        standIn.put("api/home/feed.json", "{\"m2\":{\"a\":\"&2030-01-10 09:30:00\",\"b\":\"t2\",\"c\":\"t1\",\"e\":\"2nd T20\",\"n\":\"0\",\"q\":\"^1001\"}}");
    }

    private static View bell(RecyclerView list) {
        return list == null ? null : list.findViewById(R.id.notifyButton);
    }

    private static String entry(MyApplication app) {
        return app.getMatchNotificationsPrefs().getString("m_m2_1001", "");
    }

    /** The queue's run is enqueued; returns the service the system starts for its job. */
    private static String jobService(MyApplication app) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("TopicSubscriberWork").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(work.size() - 1).getState());
        List<JobInfo> pending = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        ComponentName service = pending.get(pending.size() - 1).getService();
        return app.getPackageManager().getServiceInfo(service, 0).name;
    }

    @Test
    public void bellTapQueuesTheMatchReminderTopicAndASecondTapItsRemoval() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MyApplication app = (MyApplication) home.getApplication();
        ((ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(DataStandIn.waitFor(() -> bell(list[0] = home.findViewById(R.id.matches_recycler)) != null
                && bell(list[0]).getVisibility() == View.VISIBLE));

        bell(list[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry(app), entry(app).startsWith("1_"));
        assertEquals(R.drawable.ic_notifications_active_black_24dp,
                shadowOf(((ImageView) bell(list[0])).getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(new TopicSubscriberWorker.Topic("m_m2_remind", TopicSubscriberWorker.Priority.HIGH, TopicSubscriberWorker.Action.SUBSCRIBE),
                new TopicSubscriberWorker.Topic("m_m2_mute", TopicSubscriberWorker.Priority.HIGH, TopicSubscriberWorker.Action.UNSUBSCRIBE)),
                TopicSharedPreferences.INSTANCE.loadTopics(app));
        // the system runs the queue through WorkManager's job service, which the app declares
        assertEquals(SystemJobService.class.getName(), jobService(app));

        bell(list[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry(app), entry(app).startsWith("0_"));
        assertEquals(R.drawable.ic_notifications_none_black_24dp,
                shadowOf(((ImageView) bell(list[0])).getDrawable()).getCreatedFromResId());
        List<TopicSubscriberWorker.Topic> queued = TopicSharedPreferences.INSTANCE.loadTopics(app);
        assertEquals(new TopicSubscriberWorker.Topic("m_m2_remind", TopicSubscriberWorker.Priority.HIGH, TopicSubscriberWorker.Action.UNSUBSCRIBE),
                queued.get(queued.size() - 1));
        assertEquals(SystemJobService.class.getName(), jobService(app));
    }

    @Test
    public void aMatchMutedInItsSubscribedSeriesHasNoReminderSet() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getMatchNotificationsPrefs().edit().putString("sm_1001", "1_1893456000000_true")
                .putString("m_m2_1001", "-1_1893456000000").commit();
        assertFalse(MatchesNotificationManager.INSTANCE.isNotificationSet(app, "m2", "1001"));
    }
}
