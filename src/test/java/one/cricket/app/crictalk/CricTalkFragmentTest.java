package one.cricket.app.crictalk;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import one.cricket.app.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CricTalkFragmentTest {

    private static Map<String, Object> poll(String caption, String status, long time, String votesA, String votesB) {
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("a", "Bat first");
        options.put("b", "Bowl first");
        Map<String, Object> votes = new HashMap<>();
        votes.put("a", votesA);
        votes.put("b", votesB);
        Map<String, Object> doc = new HashMap<>();
        doc.put("type", "poll");
        doc.put("status", status);
        doc.put("caption", caption);
        doc.put("time", time);
        doc.put("upvotes", "0");
        doc.put("downvotes", "0");
        doc.put("options", options);
        doc.put("votes", votes);
        return doc;
    }

    private static RecyclerView optionsOf(RecyclerView list) {
        RecyclerView options = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.poll_options_list);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, 2000);
        return options;
    }

    private static RecyclerView showPolls(String matchId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        // the voter record is this device's
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        CricTalkFragment fragment = new CricTalkFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("match_id", matchId);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void approvedPollsShowNewestFirstWithTheUsersVote() {
        CollectionReference posts = FirebaseFirestore.getInstance().collection("matches").document("m1").collection("posts");
        posts.document("p1").set(poll("Older poll", "approved", 100L, "3", "1"));
        posts.document("p2").set(poll("Newer poll", "approved", 200L, "1", "1"));
        posts.document("p3").set(poll("Held poll", "pending", 300L, "0", "0"));
        Map<String, Object> myVote = new HashMap<>();
        myVote.put("option", "a");
        posts.document("p1").collection("voters").document("a1").set(myVote);

        RecyclerView list = showPolls("m1");

        assertEquals(2, list.getAdapter().getItemCount());
        View newer = list.getLayoutManager().findViewByPosition(0);
        View older = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Newer poll", ((TextView) newer.findViewById(R.id.poll_question)).getText().toString());
        // the user voted on the older poll: its options show their share of the 4 votes
        RecyclerView olderOptions = older.findViewById(R.id.poll_options_list);
        olderOptions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        olderOptions.layout(0, 0, 1080, 2000);
        View first = olderOptions.getLayoutManager().findViewByPosition(0);
        assertEquals("75%", ((TextView) first.findViewById(R.id.percent_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.percent_text).getVisibility());
        assertEquals(false, first.findViewById(R.id.option_button).isEnabled());
    }

    @Test
    public void votingOnAnOpenPollStoresTheNewCounts() {
        CollectionReference posts = FirebaseFirestore.getInstance().collection("matches").document("m2").collection("posts");
        posts.document("q1").set(poll("Toss call", "approved", 100L, "2", "2"));

        RecyclerView list = showPolls("m2");
        RecyclerView options = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.poll_options_list);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, 2000);
        options.getLayoutManager().findViewByPosition(1).findViewById(R.id.option_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DocumentSnapshot stored = posts.document("q1").get().getResult();
        Map<?, ?> votes = (Map<?, ?>) stored.get("votes");
        assertEquals("2", votes.get("a"));
        assertEquals("3", votes.get("b"));
    }

    @Test
    public void aFirstVoteKeepsOthersVotesAndStaysVotedWhenTheListRebinds() {
        CollectionReference posts = FirebaseFirestore.getInstance().collection("matches").document("m3").collection("posts");
        posts.document("r1").set(poll("Toss call", "approved", 100L, "2", "2"));
        RecyclerView list = showPolls("m3");
        // another user votes "a" after the list was loaded
        posts.document("r1").set(poll("Toss call", "approved", 100L, "3", "2"));

        optionsOf(list).getLayoutManager().findViewByPosition(1).findViewById(R.id.option_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> votes = (Map<?, ?>) posts.document("r1").get().getResult().get("votes");
        assertEquals("3", votes.get("a"));
        assertEquals("3", votes.get("b"));
        assertEquals("b", posts.document("r1").collection("voters").document("a1").get().getResult().getString("option"));
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(false, optionsOf(list).getLayoutManager().findViewByPosition(0).findViewById(R.id.option_button).isEnabled());
    }
}
