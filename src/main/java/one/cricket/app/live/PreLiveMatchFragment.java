/*
 * Shows the pre-match info screen for one match. Preview JSON arrives through onPreviewLoaded and
 * is split from its compact delimited fields into team names, flags, date, venue, squads, recent
 * form, weather, a stats summary and a news teaser. Names for series, teams, players, umpires and
 * venues come from MyApplication lookups. Any key that looks up as "NA" is queued and downloaded
 * by the matching load method, and each success callback runs renderInfo again, so rendering must
 * cope with repeats. Separately, three POST requests fetch previous encounters and the batting and
 * bowling players-to-watch stats, filling lists that the RecyclerView adapters share by reference.
 */
package one.cricket.app.live;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import one.cricket.app.FloatingScoreService;
import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.PopupPermissionActivity;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.news.NewsData;
import one.cricket.app.news.NewsUpdatedData;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreLiveMatchFragment extends BaseFragment {
    static {
        // Loads the native library behind c, d and e when the class is first loaded, before any
        // constructor can call them.
        System.loadLibrary("native-lib");
    }

    /**
     * Inflated layout. Nearly every view lookup, including those in late network callbacks, goes
     * through it, so callbacks depend on onCreateView having run.
     */
    private View rootView;
    /**
     * Hidden until refreshPendingDetails finds no detail downloads pending; onNewsLoaded sets its
     * text and shortens it with applyReadMore.
     */
    TextView newsText;
    /**
     * Keys whose MyApplication lookup returned "NA", filled by parseAndQueueDownloads and replaced
     * by whatever set the matching download callback returns.
     */
    private HashSet seriesIds;
    private HashSet teamKeys;
    private HashSet playerKeys;
    private HashSet venueKeys;
    private HashSet umpireKeys;
    /**
     * Request paths set once in the constructor. firestorePath names the Firestore collection read
     * by fetchNews, getPath the encounters endpoint and postPath the players-to-watch endpoint.
     */
    private final String firestorePath;
    private final String getPath;
    private final String postPath;
    private CollectionReference collection;
    /**
     * In-flight markers: the matching load method returns early while its flag is true, so a
     * second call cannot start an overlapping download of the same set.
     */
    private boolean seriesLoading = false;
    private boolean teamsLoading = false;
    private boolean playersLoading = false;
    private boolean venuesLoading = false;
    private boolean umpiresLoading = false;
    /**
     * Both collapsible sections start expanded; the toggle methods flip these and choose the arrow
     * rotation from the old value.
     */
    private boolean detailsExpanded = true;
    private boolean encountersExpanded = true;
    private MyApplication app;
    /**
     * PlayerModel lists for each side, rebuilt by renderInfo; their keys become the squad arrays
     * sent in both players-to-watch requests.
     */
    private ArrayList team1Players;
    private ArrayList team2Players;
    private Context context;
    /**
     * Id sets for a second, detail-level round of downloads driven by refreshPendingDetails; each
     * is replaced by the set its download callback returns.
     */
    private HashSet teamDetailIds = new HashSet();
    private HashSet seriesDetailIds = new HashSet();
    private HashSet playerDetailIds = new HashSet();
    private HashSet venueDetailIds = new HashSet<>();
    private boolean teamDetailLoading = false;
    private boolean seriesDetailLoading = false;
    private boolean venueDetailLoading = false;
    private boolean playerDetailLoading = false;
    /**
     * Copied from NewLiveMatchActivity in onCreateView and compared with the app's live match data
     * to decide whether this match is pinned.
     */
    private String matchKey;
    /**
     * Final lists shared by reference with the adapters, so they are cleared and refilled in place
     * and then notified.
     */
    private final List encounters = new ArrayList<>();
    private final List battingPlayers = new ArrayList<>();
    private final List bowlingPlayers = new ArrayList<>();
    /**
     * Weather block from the preview's "wU" object, or null when the preview has none;
     * parseAndQueueDownloads hides the weather row on null.
     */
    JSONObject weatherData = new JSONObject();
    private TextView emptyText;
    private ShimmerFrameLayout shimmerLayout;
    private ConstraintLayout contentLayout;
    private PlayerToWatchAdapter battingAdapter;
    private PlayerToWatchAdapter bowlingAdapter;
    private PreviousEncounterAdapter encounterAdapter;
    private RelativeLayout errorLayout;
    /**
     * Upper-cased match title, sent to the floating score service when the match is pinned.
     */
    private String title= "";
    /**
     * Series type from the preview's "st" field; empty until parseMatchInfo runs, then pushed into
     * both players-to-watch adapters by renderInfo.
     */
    private String seriesType = "";
    /**
     * Form letters per side, one entry per result, expanded from the "tf" field by renderInfo.
     */
    private List teamOneForm;
    private List teamTwoForm;
    private TeamFormAdapter teamOneFormAdapter;
    private TeamFormAdapter teamTwoFormAdapter;
    private boolean weatherLoaded = false;
    private boolean encountersLoaded = false;

    /**
     * Host activity cast in attachListener; a host that lacks the interface makes fragment
     * creation throw.
     */
    private LiveMatchFragment3.LiveScreenScrollListener scrollListener;

    public PreLiveMatchFragment() {
        // Each native result is passed through StaticHelper.decode, read as UTF-8 and stripped of
        // line breaks, so stray newlines never reach the collection name or request URLs.
        firestorePath = new String(StaticHelper.decode(c()), StandardCharsets.UTF_8).replaceAll("\n", "");
        getPath = new String(StaticHelper.decode(d()), StandardCharsets.UTF_8).replaceAll("\n", "");
        postPath = new String(StaticHelper.decode(e()), StandardCharsets.UTF_8).replaceAll("\n", "");
    }

    public void attachListener(Activity activity) {
        // If the Context object (Activity which is hosting this fragment) doesn't implement the
        // listener interface, throw an exception.
        try {
            // Casting null succeeds in Java, so a fragment not yet attached ends up with a null
            // listener instead of an exception.
            scrollListener = (LiveMatchFragment3.LiveScreenScrollListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement NewsVideosScrollListener");
        }
    }

    @Override
    public void reloadContent() {

    }

    /**
     * Spreads spacing evenly across columns. With includeEdge, three columns and spacing 30, the
     * columns get left/right 30/10, 20/20 and 10/30, so each inner gap totals 30 and the outer
     * edges get the full 30.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The column comes from the adapter position in a grid filled row by row: position 7
            // with three columns is column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // In edge mode only the first row gets top spacing, while every row gets bottom
                // spacing, so rows are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same three columns with spacing 30 get 0/20, 10/10 and 20/0:
                // inner gaps still total 30 and the outer edges get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, spacing is placed above every row but the first, so the grid has
                // no outer top margin.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching here, before any view exists, makes a host without the listener interface fail
        // at creation rather than at first use.
        attachListener(getActivity());
    }

    /**
     * Online with firstTime false, the shimmer is shown; with true it is left as it is.
     * onCreateView passes false, while onResume and the overlay tap pass true. Offline, the
     * shimmer is hidden and the error layout shown.
     */
    private void updateConnectionState(Boolean firstTime) {
        if (StaticHelper.isNetworkAvailable(getActivity()))  {
            if (!firstTime)
                rootView.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.error("FRAG", "onCreateView: MATCHINFOFRAG");
        rootView = inflater.inflate(R.layout.fragment_main_prelive_info, container, false);
        newsText = rootView.findViewById(R.id.newsText);

        team1Players = new ArrayList();
        team2Players = new ArrayList();

        errorLayout = rootView.findViewById(R.id.errorLayout);

        // Firestore collection used only by fetchNews to find the news document named by the
        // preview.
        collection = FirebaseFirestore.getInstance().collection(firestorePath);
        // These static fields of NewLiveMatchActivity must be set before this view is created;
        // matchTitle is dereferenced at once.
        matchKey = NewLiveMatchActivity.matchKey;

        title = NewLiveMatchActivity.matchTitle.toUpperCase();

        // With no match key there is nothing to pin, so the activity's pin button is hidden.
        if (matchKey.isEmpty()) {
            NewLiveMatchActivity.pinFab.setVisibility(View.INVISIBLE);
        }

        FirebaseCrashlytics.getInstance().log("Opened PreLiveMatchFragment: Match key = " + matchKey);

        seriesIds = new HashSet();
        teamKeys = new HashSet();
        playerKeys = new HashSet();
        venueKeys = new HashSet();
        umpireKeys = new HashSet();
        // Before any data arrives, show the shimmer if online or the error layout if offline.
        updateConnectionState(false);

        rootView.findViewById(R.id.overlay_layout).setOnClickListener(v -> onOverlayClicked(v));

        shimmerLayout = rootView.findViewById(R.id.progressLayout);
        contentLayout = rootView.findViewById(R.id.fi_content);
        emptyText = rootView.findViewById(R.id.emptyText);

        // Start in the loading state: renderInfo later swaps the shimmer for the content, and
        // showErrorState swaps it for the empty text.
        shimmerLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        RecyclerView batting_rv = rootView.findViewById(R.id.batting_rv);
        // seriesType is still empty at this point; renderInfo hands the real value to both
        // adapters with setSeriesType before stats arrive.
        battingAdapter = new PlayerToWatchAdapter(getActivity(), battingPlayers, seriesType, NewLiveMatchActivity.matchType);
        RecyclerView.LayoutManager battingManager = new LinearLayoutManager(getSafeContext(), LinearLayoutManager.HORIZONTAL, false);
        batting_rv.setLayoutManager(battingManager);
        batting_rv.setAdapter(battingAdapter);

        RecyclerView bowling_rv = rootView.findViewById(R.id.bowling_rv);
        bowlingAdapter = new PlayerToWatchAdapter(getActivity(), bowlingPlayers, seriesType, NewLiveMatchActivity.matchType);
        RecyclerView.LayoutManager bowlingManager = new LinearLayoutManager(getSafeContext(), LinearLayoutManager.HORIZONTAL, false);
        bowling_rv.setLayoutManager(bowlingManager);
        bowling_rv.setAdapter(bowlingAdapter);

        // Sent before encounterAdapter is assigned below. Volley delivers the response on a later
        // main-thread turn, by which time the adapter exists, so the adapter must stay assigned
        // within this method.
        fetchEncounters(NewLiveMatchActivity.team1ShortName, NewLiveMatchActivity.team2ShortName, NewLiveMatchActivity.formatTypeId);

        RecyclerView team1_form_rv = rootView.findViewById(R.id.team_one_form);
        RecyclerView team2_form_rv = rootView.findViewById(R.id.team_two_form);

        teamOneForm = new ArrayList();
        // The adapter keeps the same list object that renderInfo clears and refills, so only a
        // notify is needed after each rebuild.
        teamOneFormAdapter = new TeamFormAdapter(teamOneForm);
        RecyclerView.LayoutManager team1_form_manager = new LinearLayoutManager(getSafeContext(), LinearLayoutManager.HORIZONTAL, false);
        team1_form_rv.setLayoutManager(team1_form_manager);
        team1_form_rv.setAdapter(teamOneFormAdapter);

        teamTwoForm = new ArrayList();
        teamTwoFormAdapter = new TeamFormAdapter(teamTwoForm);
        RecyclerView.LayoutManager team2_form_manager = new LinearLayoutManager(getSafeContext(), LinearLayoutManager.HORIZONTAL, false);
        team2_form_rv.setLayoutManager(team2_form_manager);
        team2_form_rv.setAdapter(teamTwoFormAdapter);

        RecyclerView recentMatches_rv = rootView.findViewById(R.id.recent_matches_rv);
        // This adapter reads the fragment's encounters field directly instead of taking a list
        // argument.
        encounterAdapter = new PreviousEncounterAdapter();
        RecyclerView.LayoutManager encounterManager = new LinearLayoutManager(getSafeContext(), LinearLayoutManager.VERTICAL, false);
        recentMatches_rv.setLayoutManager(encounterManager);
        recentMatches_rv.setAdapter(encounterAdapter);

        // Syncs the pin button with whichever match the app is already showing in its floating
        // score.
        refreshBellState();

        // The pin button belongs to the activity, so this fragment's handler replaces any listener
        // set on it before.
        NewLiveMatchActivity.pinFab.setOnClickListener(v -> {
                onPinClicked(v);
        });

        // Header taps toggle the host details and the head-to-head sections through deferred
        // toggles.
        rootView.findViewById(R.id.ll_details).setOnClickListener(v -> onDetailsClicked(v));

        rootView.findViewById(R.id.headToHead).setOnClickListener(v -> onEncountersClicked(v));

        return rootView;
    }

    private void onEncountersClicked(View v) {
        // Posting with zero delay runs the toggle on the next main-loop turn instead of inside the
        // click dispatch.
        new Handler().postDelayed(() -> toggleEncounters(), 0);
    }

    /**
     * The arrow turns a half circle per tap, ending at 360 when expanded and 180 when collapsed.
     * The flag flips before the height animation starts, so a quick second tap reverses direction.
     */
    private void toggleEncounters() {
        if (!encountersExpanded) {
            ObjectAnimator.ofFloat(rootView.findViewById(R.id.iv_encounters), "rotation", 180f, 360f).setDuration(400).start();
            encountersExpanded = true;
            expandView(rootView.findViewById(R.id.recent_matches_rv));
        } else {
            ObjectAnimator.ofFloat(rootView.findViewById(R.id.iv_encounters), "rotation", 0f, 180f).setDuration(400).start();
            encountersExpanded = false;
            collapseView(rootView.findViewById(R.id.recent_matches_rv));
        }
    }

    /**
     * Entry point for preview data from outside. It is ignored once the fragment is detached,
     * because rendering touches both fragment views and activity views.
     */
    public void onPreviewLoaded(JSONObject preview) {
        if (isAdded() && getActivity() != null) {
            errorLayout.setVisibility(View.GONE);
            parseMatchInfo(preview);
        }
    }

    /**
     * Hides the shimmer, content and error layout so only the empty text remains, unlike the
     * offline state, which shows errorLayout.
     */
    public void showErrorState() {
        if (isAdded()) {
            shimmerLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pin button is active only while the app's live match data equals this match key; any
     * exception during the check leaves the button as it was.
     */
    public void refreshBellState() {
        try {
            NewLiveMatchActivity.pinFab.setActivated(matchKey.equals(getApp().getLiveMatchData()));
        } catch (Exception ignored) {}
    }

    private void onPinClicked(View v) {
        // Without overlay permission the tap only opens the permission screen, and pinning needs a
        // later tap once permission is granted.
        if (!Settings.canDrawOverlays(getSafeContext())) {
            startActivity(new Intent(getSafeContext(), PopupPermissionActivity.class));
        } else {
            // Pinning the match that is already pinned clears the app state and starts the service
            // with a "stop" extra. Any other match replaces it and starts the service with its
            // key, title, series name and match day.
            if (matchKey.equals(getApp().getLiveMatchData())) {
                getApp().setLiveMatchData(null);
                getSafeContext().startService(new Intent(getSafeContext(), FloatingScoreService.class).putExtra("stop", "true"));
            } else {
                getApp().setLiveMatchData(matchKey);
                getSafeContext().startService(new Intent(getSafeContext(), FloatingScoreService.class).putExtra("key", matchKey).putExtra("title", title).putExtra("seriesName", NewLiveMatchActivity.seriesName).putExtra("matchDay", NewLiveMatchActivity.matchDay).putExtra("isNewAvailable", true));
            }

            // Re-reads the app state so the button reflects the toggle that just happened.
            refreshBellState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks connectivity on return; passing true keeps the shimmer as it is when online.
        updateConnectionState(true);
    }

    private class TeamFormViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        TeamFormViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.outcome);
        }
    }

    /**
     * Tints each form chip by result: "L" in either case is red, every other letter green.
     */
    private class TeamFormAdapter extends RecyclerView.Adapter<TeamFormViewHolder> {
        List items;

        TeamFormAdapter(List items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull TeamFormViewHolder holder, int i) {
            // Entries are the one-letter strings renderInfo expands from the "tf" field.
            String item = items.get(i).toString();
            holder.label.setText(item);
            if (item.equalsIgnoreCase("L")) {
                holder.label.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#c15454")));
            } else {
                holder.label.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#617b4e")));
            }
        }

        @NonNull
        @Override
        public TeamFormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View typeView = LayoutInflater.from(getSafeContext())
                    .inflate(R.layout.item_team_form, parent, false);
            return new TeamFormViewHolder(typeView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Assumes the host is NewLiveMatchActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private NewLiveMatchActivity getLiveActivity() {
        if (getActivity() != null) {
            return (NewLiveMatchActivity) getActivity();
        }
        return null;
    }

    /**
     * Runs once directly when nothing was missing, or once per finished name download, so every
     * step rebuilds from info instead of appending to earlier results. Each section has its own
     * try block, so a malformed field skips only that section's update.
     */
    private void renderInfo(JSONObject info) {
        if (getActivity() != null && isAdded()) {
            // The team header views live in the activity, not in rootView, which is why the live
            // activity is needed here.
            AppCompatActivity activity = getLiveActivity();
            shimmerLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            try {
                battingAdapter.setSeriesType(seriesType);
                bowlingAdapter.setSeriesType(seriesType);
                // The "t" field holds two team keys joined by "-"; flags and full names go to the
                // activity header, short names to this layout.
                String[] teams = info.getString("t").split("-");
                ((SimpleDraweeView) activity.findViewById(R.id.teamOneFlag)).setImageURI(getApp().getTeamImageUrl(teams[0]));
                ((SimpleDraweeView) activity.findViewById(R.id.teamTwoFlag)).setImageURI(getApp().getTeamImageUrl(teams[1]));
                ((TextView) activity.findViewById(R.id.teamOneName)).setText(getApp().getTeamName(teams[0]));
                ((TextView) activity.findViewById(R.id.teamTwoName)).setText(getApp().getTeamName(teams[1]));
                ((TextView) rootView.findViewById(R.id.team_one_short)).setText(getApp().getTeamShortName(teams[0]));
                ((TextView) rootView.findViewById(R.id.team_two_short)).setText(getApp().getTeamShortName(teams[1]));
            } catch (Exception e) {
                Log.error("infoTossError", " " + e.getMessage());
            }

            try {
                // The "hth" field holds "key:count" pairs joined by "-". For example "a:5-b:3"
                // shows each side's short name and the count "5 - 3"; a malformed value skips this
                // block silently.
                String[] hth = info.getString("hth").split("-");
                String team1 = hth[0].split(":")[0];
                ((TextView) rootView.findViewById(R.id.hth_team_one)).setText(getApp().getTeamShortName(team1));
                String team2 = hth[1].split(":")[0];
                ((TextView) rootView.findViewById(R.id.hth_team_two)).setText(getApp().getTeamShortName(team2));
                String count = hth[0].split(":")[1] + " - " + hth[1].split(":")[1];
                ((TextView) rootView.findViewById(R.id.hth_count)).setText(count);
            } catch (Exception ignored) {}

            try {
                String dt = info.getString("dt");
                // Expects a timestamp with milliseconds and a literal Z, such as T10:30:00.000Z
                // after the day; other shapes throw, which also skips the venue lines below.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(dt);
                if (date != null) {
                    if (StaticHelper.isToday(date)) {
                        ((TextView) rootView.findViewById(R.id.match_date)).setText("Today at  ");
                    } else if (StaticHelper.isTomorrow(date)) {
                        ((TextView) rootView.findViewById(R.id.match_date)).setText("Tomorrow at ");
                    } else {
                        // Days other than today and tomorrow show a two-digit day and a short
                        // month name before "at".
                        String day = new SimpleDateFormat("dd MMM").format(date);
                        ((TextView) rootView.findViewById(R.id.match_date)).setText(day + " at ");
                    }
                }
                ((TextView) rootView.findViewById(R.id.venue)).setText(getApp().getVenueName(info.getString("v")));
                ((TextView) rootView.findViewById(R.id.match_venue)).setText(getApp().getVenueName(info.getString("v")));
            } catch (Exception e) {
                Log.error("infoDateError", " " + e.getMessage());
                e.printStackTrace();
            }

            // Records whether any playing-eleven name resolved; the bench block below reads it to
            // decide whether to list bench players.
            boolean playingElevenAdded = false;
            try {
                // The "tp" field holds each side's list split by "/", and each list holds entries
                // joined by "-". Only the text before the first dot is the player key, so
                // "p1.x-p2.y" gives keys p1 and p2.
                String[] playing = info.getString("tp").split("/");
                String[] roles = info.getString("x").split("/");
                String captain1;
                String keeper1;
                String captain2;
                String keeper2;
                // The "x" field must have exactly four "/" parts, captain and keeper for side one
                // and then side two; any other count tags no roles.
                if (roles.length == 4) {
                    captain1 = roles[0];
                    keeper1 = roles[1];
                    captain2 = roles[2];
                    keeper2 = roles[3];
                } else {
                    captain1 = "";
                    keeper1 = "";
                    captain2 = "";
                    keeper2 = "";
                }
                // Clearing first keeps repeated renderInfo calls from doubling the squads.
                team1Players.clear();
                team2Players.clear();
                for (String player : playing[0].split("-")) {
                    String key = player.split("\\.")[0];
                    // Keys the app still names "NA" are left out; once the player download
                    // completes, the next renderInfo call includes them.
                    if (!key.isEmpty() && !getApp().getPlayerName(key).equals("NA")) {
                        playingElevenAdded = true;
                        String role;
                        if (captain1.equals(key)) {
                            role = " (c)";
                        } else if (keeper1.equals(key)) {
                            role = " (wk)";
                        } else {
                            role = "";
                        }
                        team1Players.add(new PlayerModel(getApp().getPlayerImageUrl(key, false), getApp().getPlayerName(key) + role, key));
                    }
                }
                for (String player : playing[1].split("-")) {
                    String key = player.split("\\.")[0];
                    if (!key.isEmpty() && !getApp().getPlayerName(key).equals("NA")) {
                        playingElevenAdded = true;
                        // Side two uses the same role rule: captain takes precedence over keeper
                        // when one key holds both.
                        String role = captain2.equals(key) ? " (c)" : keeper2.equals(key) ? " (wk)" : "";
                        team2Players.add(new PlayerModel(getApp().getPlayerImageUrl(key, false), getApp().getPlayerName(key) + role, key));
                    }
                }
            } catch (Exception e) {
                Log.error("infoplayersError", " : " + e.getMessage());
            }

            // Bench players are listed only when no playing eleven was found
            try {
                info.getString("t").split("-");
                String[] bench = info.getString("tb").split("/");
                for (String player : bench[0].split("-")) {
                    String key = player.split("\\.")[0];
                    if (!key.isEmpty() && !getApp().getPlayerName(key).equals("NA")) {
                        if (!playingElevenAdded) {
                            team1Players.add(new PlayerModel(getApp().getPlayerImageUrl(key, false), getApp().getPlayerName(key), key));
                        } else {
                            getApp().getPlayerName(key);
                        }
                    }
                }
                for (String player : bench[1].split("-")) {
                    String key = player.split("\\.")[0];
                    if (!key.isEmpty() && !getApp().getPlayerName(key).equals("NA")) {
                        if (!playingElevenAdded) {
                            team2Players.add(new PlayerModel(getApp().getPlayerImageUrl(key, false), getApp().getPlayerName(key), key));
                        } else {
                            getApp().getPlayerName(key);
                        }
                    }
                }
            } catch (Exception e) {
                Log.error("infoBenchError", " " + e.getMessage());
            }

            // Collects the shown player keys per side; these arrays become the t1p and t2p bodies
            // of both players-to-watch requests, which are sent again on every renderInfo call.
            JSONArray team1Keys = new JSONArray();
            for (int i = 0; i < team1Players.size(); i++) {
                team1Keys.put(((PlayerModel) team1Players.get(i)).key);
            }
            JSONArray team2Keys = new JSONArray();
            for (int i = 0; i < team2Players.size(); i++) {
                team2Keys.put(((PlayerModel) team2Players.get(i)).key);
            }
            // The type argument is 1 for batting and 2 for bowling, and each response goes to its
            // own handler.
            postBattingPlayers(NewLiveMatchActivity.team1ShortName, NewLiveMatchActivity.team2ShortName, NewLiveMatchActivity.formatTypeId, 1, team1Keys, team2Keys);
            postBowlingPlayers(NewLiveMatchActivity.team1ShortName, NewLiveMatchActivity.team2ShortName, NewLiveMatchActivity.formatTypeId, 2, team1Keys, team2Keys);

            // Each form entry is a result letter followed by a one digit count
            try {
                String[] forms = info.getString("tf").split("-");
                teamOneForm.clear();
                teamTwoForm.clear();
                // Walks letter-count pairs two characters at a time, so "W2L1" adds W, W, L. A
                // value of odd length reads past the end and throws, which the catch below logs.
                for (int i = 0; i < forms[0].length(); i += 2) {
                    String result = "" + forms[0].charAt(i);
                    for (int count = Integer.parseInt(String.valueOf(forms[0].charAt(i + 1))); count != 0; count--) {
                        teamOneForm.add(result);
                    }
                }
                for (int i = 0; i < forms[1].length(); i += 2) {
                    String result = "" + forms[1].charAt(i);
                    int count = Integer.parseInt(String.valueOf(forms[1].charAt(i + 1)));
                    if (count == 0) {
                        count = 10;
                    }
                    for (; count != 0; count--) {
                        teamTwoForm.add(result);
                    }
                }
            } catch (Exception e) {
                Log.error("infoTeamFormError", ": " + e.getMessage());
            }
            // Notified outside the try, so the chips refresh even when form parsing stopped
            // partway.
            teamOneFormAdapter.notifyDataSetChanged();
            teamTwoFormAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the preview's fields into a flat info object, using "" for anything absent. Side
     * effects come first: "p" starts a news fetch, "st" sets the series type here and on
     * NewLiveMatchActivity, and "vsp" and "wU" are kept for the summary and weather.
     */
    private void parseMatchInfo(JSONObject jsonObject) {
        String date = "";
        String hth = "";
        String m = "";
        String s = "";
        String t = "";
        String tb = "";
        String tf = "";
        String tp = "";
        String u = "";
        String v = "";
        String x = "";
        String y = "";
        String st = "";
        JSONObject vsp = new JSONObject();
        try {
            String p = "" ;
            if(jsonObject.has("p")){
                p  = jsonObject.get("p").toString();
            }

            // Only a non-empty "p" is treated as a news document id.
            if (!p.equalsIgnoreCase("")){
                fetchNews(p);
            }

            date = "" ;
            if(jsonObject.has("dt")){
                date  = jsonObject.get("dt").toString();
            }
            hth = "" ;
            if(jsonObject.has("hth")){
                hth  = jsonObject.get("hth").toString();
            }
            m = "" ;
            if (jsonObject.has("m")){
                m  = jsonObject.get("m").toString();
            }
            // A match number given as "number/format" is formatted with its second part: "5/2"
            // calls formatMatchNumber with "5" and "2". A value without exactly one slash is kept
            // as it came.
            String[] split = m.split("/");
            if (split.length == 2) {
                // the first part stays if formatting fails
                m = split[0];
                m = StaticHelper.formatMatchNumber(m, split[1], "1000");
            }

            s = "" ;
            if (jsonObject.has("s")){
                s  = jsonObject.get("s").toString();
            }
            t = "" ;
            if (jsonObject.has("t")){
                t  = jsonObject.get("t").toString();
            }
            tb = "" ;
            if (jsonObject.has("tb")){
                tb  = jsonObject.get("tb").toString();
            }
            tf = "" ;
            if (jsonObject.has("tf")){
                tf  = jsonObject.get("tf").toString();
            }
            tp = "" ;
            if (jsonObject.has("tp")){
                tp  = jsonObject.get("tp").toString();
            }
            u = "" ;
            if (jsonObject.has("u")){
                u  = jsonObject.get("u").toString();
            }
            v = "" ;
            if (jsonObject.has("v")){
                v  = jsonObject.get("v").toString();
            }
            x = "" ;
            if (jsonObject.has("x")){
                x  = jsonObject.get("x").toString();
            }
            y = "" ;
            if (jsonObject.has("y")){
                y  = jsonObject.get("y").toString();
            }
            st = "" ;
            if (jsonObject.has("st")){
                st  = jsonObject.get("st").toString();
            }
            // Stored both here and on the activity's static field, so other screens of the same
            // match read the same series type.
            seriesType = st;
            NewLiveMatchActivity.seriesType = st;
            // getJSONObject throws if these keys hold something other than an object, which jumps
            // to the empty catch; an error at vsp leaves weatherData unchanged.
            vsp = jsonObject.has("vsp") ? jsonObject.getJSONObject("vsp") : null;

            weatherData = jsonObject.has("wU") ? jsonObject.getJSONObject("wU") : null;
        } catch (Exception ignored) {
        }

        // Carries only the twelve keys read by renderInfo and parseAndQueueDownloads; "st", "p",
        // "vsp" and "wU" were already consumed above.
        JSONObject info = new JSONObject();
        try {
            info.put("dt", date);
            info.put("hth", hth);
            info.put("m", m);
            info.put("s", s);
            info.put("t", t);
            info.put("tb", tb);
            info.put("tf", tf);
            info.put("tp", tp);
            info.put("u", u);
            info.put("v", v);
            info.put("x", x);
            info.put("y", y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The summary needs no name lookups, so it is drawn before any downloads are queued.
        if (vsp != null)
            renderSummary(vsp);
        parseAndQueueDownloads(info);
    }

    /**
     * Collects every key whose cached name is "NA", fills the weather row, then either renders at
     * once or starts one loader per non-empty set, each of which calls renderInfo again on
     * success.
     */
    private void parseAndQueueDownloads(JSONObject info) {
        try {
            String series1 = info.getString("s");
            if (!series1.isEmpty()) {
                if (getApp().getSeriesName(series1).equals("NA"))
                    seriesIds.add(series1);
            }
        } catch (Exception ignored){}

        try {
            // Both team keys from "t" are checked, and empty pieces from a missing value are
            // skipped.
            String[] teams1 = info.getString("t").split("-");
            for (String team : teams1) {
                if (!team.isEmpty()) {
                    if (getApp().getTeamName(team).equals("NA"))
                        teamKeys.add(team);
                }
            }
        } catch (Exception ignored){}

        // Head-to-head entries are "key:count", so only the part before the colon is a team key.
        try {
            String[] teams2 = info.getString("hth").split("-");
            for (String arr : teams2) {
                String team = arr.split(":")[0];
                if (!team.isEmpty()) {
                    if (getApp().getTeamName(team).equals("NA"))
                        teamKeys.add(team);
                }
            }
        } catch (Exception ignored){}

        // Bench ("tb") and playing ("tp") lists share one format and feed one player set; a player
        // listed in both is stored once by the HashSet.
        try {
            String[] playingSquad = info.getString("tb").split("/");

            for (String squad : playingSquad) {
                String[] players = squad.split("-");

                for (String player : players) {
                    player = player.split("\\.")[0];
                    if (!player.isEmpty()) {
                        if (getApp().getPlayerName(player).equals("NA"))
                            playerKeys.add(player);
                    }
                }
            }
        } catch (Exception ignored) {}

        try {
            String[] playingSquad = info.getString("tp").split("/");

            for (String squad : playingSquad) {
                String[] players = squad.split("-");

                for (String player : players) {
                    player = player.split("\\.")[0];
                    if (!player.isEmpty()) {
                        if (getApp().getPlayerName(player).equals("NA"))
                            playerKeys.add(player);
                    }
                }
            }
        } catch (Exception ignored){}

        // Umpire keys are split on "^" when the field contains one, otherwise on "/".
        try {
            String[] umpires;
            if (info.getString("u").contains("^"))
                umpires = info.getString("u").split("\\^");
            else
                umpires = info.getString("u").split("/");
            for (String umpire : umpires) {
                if (!umpire.isEmpty()) {
                    if (getApp().getUmpireName(umpire).equals("NA"))
                        umpireKeys.add(umpire);
                }
            }
        } catch (Exception ignored){}

        try {
            String venue = info.getString("v");
            if (!venue.isEmpty()) {
                if (getApp().getVenueName(venue).equals("NA"))
                    venueKeys.add(venue);
            }
        } catch (Exception ignored){}

        // weatherData is null when the preview had no "wU"; in that case the row and both dividers
        // are hidden.
        if (weatherData != null) {
            rootView.findViewById(R.id.weatherInfo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            try {
                // Each empty reading hides its label and value. getString throws on a missing key,
                // which skips the rest of this block, including the icon.
                if (weatherData.getString("mxT").isEmpty()) {
                    rootView.findViewById(R.id.temp_info).setVisibility(View.GONE);
                    rootView.findViewById(R.id.temp).setVisibility(View.GONE);
                } else {
                    TextView temp = rootView.findViewById(R.id.temp);
                    // The letter C in the temperature text is replaced by the degree Celsius sign.
                    temp.setText(weatherData.getString("mxT").replace("C","℃"));
                }
                if (weatherData.getString("hum").isEmpty()) {
                    rootView.findViewById(R.id.hum_info).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hum).setVisibility(View.GONE);
                } else {
                    TextView hum = rootView.findViewById(R.id.hum);
                    hum.setText(weatherData.getString("hum") + "% (Humidity)");
                }
                if (weatherData.getString("wS").isEmpty()) {
                    rootView.findViewById(R.id.wind_info).setVisibility(View.GONE);
                    rootView.findViewById(R.id.wind).setVisibility(View.GONE);
                } else {
                    TextView hum = rootView.findViewById(R.id.wind);
                    hum.setText(weatherData.getString("wS"));
                }
                TextView wIc = rootView.findViewById(R.id.cloud);
                wIc.setText(weatherData.getString("wC"));
                // The "wIc" code picks a bundled drawable for the grouped codes checked in order.
                // Any other code loads a remote image whose file name is built from the code.
                String wc = weatherData.getString("wIc");
                if (wc.equals("1") || wc.equals("2")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.few_clouds));
                } else if (wc.equals("3") || wc.equals("4") || wc.equals("5") || wc.equals("6") || wc.equals("21")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.partly_cloudy));
                } else if (wc.equals("7") || wc.equals("8") || wc.equals("19") || wc.equals("20") || wc.equals("38")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.cloudy));
                } else if (wc.equals("12") || wc.equals("13") || wc.equals("39") || wc.equals("40") || wc.equals("25")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.showers));
                } else if (wc.equals("14")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.scattered_showers));
                } else if (wc.equals("15") || wc.equals("16") || wc.equals("17") || wc.equals("41") || wc.equals("42")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.thunderstorms));
                } else if (wc.equals("18")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.rain));
                } else if (wc.equals("19") || wc.equals("22") || wc.equals("23") || wc.equals("24")) {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageDrawable(ContextCompat.getDrawable(getSafeContext(), R.drawable.snow));
                } else {
                    SimpleDraweeView world = rootView.findViewById(R.id.weather_icon);
                    world.setImageURI("https://developer.accuweather.com/sites/default/files/" + wc + "-s.png");
                }
            } catch (JSONException ignored) {}
        } else {
            rootView.findViewById(R.id.weatherInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider2).setVisibility(View.GONE);
        }

        // With nothing missing, render immediately; otherwise rendering happens in the loader
        // callbacks, up to once per loader that was started.
        if (seriesIds.isEmpty() && teamKeys.isEmpty() && playerKeys.isEmpty() && umpireKeys.isEmpty() && venueKeys.isEmpty()) {
            Log.error("Info", "Nothing to download");
            renderInfo(info);
        } else {
            if (!seriesIds.isEmpty())
                loadSeries(info);
            if (!teamKeys.isEmpty())
                loadTeams(info);
            if (!playerKeys.isEmpty())
                loadPlayers(info);
            if (!umpireKeys.isEmpty())
                loadUmpires(info);
            if (!venueKeys.isEmpty())
                loadVenues(info);
        }
    }

    /**
     * Detail-level venue download for venueDetailIds. The returned set replaces the pending ids
     * and refreshPendingDetails runs again, so the round repeats while any detail set stays
     * non-empty.
     */
    private void loadVenueDetails() {
        Log.error("InfoVenue1", "Entered");
        if (venueDetailLoading)
            return;
        getApp().downloadVenues(venueDetailIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                Log.error("InfoVenue1Success", "" + strings.size());
                venueDetailLoading = false;
                venueDetailIds = strings;
                try {
                    refreshPendingDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-empty returned set is treated as ids that could not be resolved and is
                // reported with a toast.
                if (!strings.isEmpty()) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the pending ids are kept, and a toast appears only if some remain.
                Log.error("InfoVenue1Failed", " " + e.getMessage());
                if (!venueDetailIds.isEmpty())
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        venuesLoading = true;
    }

    /**
     * Player variant of the detail round: a non-empty result shows a toast and stops instead of
     * calling refreshPendingDetails again.
     */
    private void loadPlayerDetails() {
        if (playerDetailLoading) {
            return;
        }
        playersLoading = true;
        getApp().downloadPlayers(playerDetailIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                playerDetailLoading = false;
                playerDetailIds = strings;
                if (!strings.isEmpty()) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshPendingDetails();
            }

            @Override
            public void onFailure(Exception e) {
                playerDetailLoading = false;
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Downloads names for the missing venues. The returned set becomes venueKeys, and renderInfo
     * redraws with whatever names are now cached.
     */
    private void loadVenues(JSONObject info) {
        Log.error("InfoVenue1", "Entered");
        if (venuesLoading)
            return;
        getApp().downloadVenues(venueKeys, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                Log.error("InfoVenue1Success", "" + strings.size());
                venuesLoading = false;
                venueKeys = strings;
                try {
                    // Wrapped so a rendering error cannot stop the toast check below.
                    renderInfo(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!strings.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("InfoVenue1Failed", " " + e.getMessage());
                if (!venueKeys.isEmpty())
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // Marks the download as in flight; the success callback clears it.
        venuesLoading = true;
    }

    /**
     * Same pattern for umpires: the returned set replaces umpireKeys, renderInfo redraws, and a
     * non-empty remainder shows a toast.
     */
    private void loadUmpires(JSONObject info){
        Log.error("InfoUmpires1", "Entered");
        if (umpiresLoading)
            return;
        getApp().downloadUmpires(umpireKeys, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                Log.error("InfoUmpires1Success", "" + strings.size());
                umpiresLoading = false;
                umpireKeys = strings;
                try {
                    renderInfo(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!strings.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("InfoUmpires1Failed", " " + e.getMessage());
                if (!umpireKeys.isEmpty())
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        umpiresLoading = true;
    }

    /**
     * Public, unlike the other loaders. The success callback replaces teamKeys with the returned
     * set and redraws, and a non-empty remainder shows a toast.
     */
    public void loadTeams(JSONObject info) {
        Log.error("InfoTeams1", "Entered");
        if (teamsLoading)
            return;
        getApp().downloadTeams(teamKeys, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                teamKeys = strings;
                renderInfo(info);
                if (!teamKeys.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("TeamsFailed", " " + e.getMessage());
                if (!teamKeys.isEmpty())
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        teamsLoading = true;
    }

    /**
     * Caches the first non-null context so adapters and requests still have one if the fragment
     * later detaches; before attach it returns null and tries again on the next call.
     */
    private Context getSafeContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    /**
     * A non-empty result shows a toast and returns before teamDetailIds is updated, so the pending
     * set stays as it was.
     */
    private void loadTeamDetails() {
        if (teamDetailLoading) {
            return;
        }
        getApp().downloadTeams(teamDetailIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                if (!strings.isEmpty()) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                teamDetailLoading = false;
                teamDetailIds = strings;
                refreshPendingDetails();
            }

            @Override
            public void onFailure(Exception e) {
                teamDetailLoading = false;
            }
        });
    }

    /**
     * Drives the detail round: when all four detail sets are empty the news text is shown,
     * otherwise each non-empty set gets its loader, whose success path comes back here.
     */
    private void refreshPendingDetails() {
        if (teamDetailIds.isEmpty() && seriesDetailIds.isEmpty() && playerDetailIds.isEmpty() && venueDetailIds.isEmpty()) {
            newsText.setVisibility(View.VISIBLE);
            return;
        }
        if (!teamDetailIds.isEmpty())
            loadTeamDetails();
        if (!seriesDetailIds.isEmpty())
            loadSeriesDetails();
        if (!playerDetailIds.isEmpty())
            loadPlayerDetails();
        if (!venueDetailIds.isEmpty())
            loadVenueDetails();
    }

    /**
     * Passes false to downloadSeries where loadSeriesDetails passes true. Success replaces
     * seriesIds and redraws. Failure toasts unconditionally, while the other loaders check the
     * pending set first.
     */
    private void loadSeries(JSONObject info) {
        Log.error("InfoSeries1", "Entered");
        if (seriesLoading)
            return;
        Log.error("InfoSeries1", " Loading " + seriesIds);
        getApp().downloadSeries(seriesIds, false, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                Log.error("InfoSeries1Success", "" + strings.size());
                seriesLoading = false;
                seriesIds = strings;
                renderInfo(info);
                if (!strings.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("InfoSeries1Failed", " " + e.getMessage());
                Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        seriesLoading = true;
    }

    /**
     * Detail series download; unlike the other detail loaders, its success calls
     * refreshPendingDetails whatever set comes back.
     */
    private void loadSeriesDetails() {
        if (seriesDetailLoading) {
            return;
        }
        getApp().downloadSeries(seriesDetailIds, true, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                seriesDetailLoading = false;
                seriesDetailIds = strings;
                refreshPendingDetails();
            }

            @Override
            public void onFailure(Exception e) {
                seriesDetailLoading = false;
            }
        });
    }

    /**
     * Downloads the missing player names; renderInfo then adds players whose names no longer look
     * up as "NA".
     */
    private void loadPlayers(JSONObject info) {
        Log.error("InfoPLayers1", "Entered");
        if (playersLoading)
            return;
        getApp().downloadPlayers(playerKeys, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet strings) {
                Log.error("InfoPLayers1Success", "" + strings.size());
                playersLoading = false;
                playerKeys = strings;
                try {
                    renderInfo(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!strings.isEmpty()) {
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("InfoPlayers1Failed", " " + e.getMessage());
                if (!playerKeys.isEmpty())
                    Toast.makeText(getSafeContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        playersLoading = true;
    }

    /**
     * Rebuilds the encounter list from the response. An entry missing any required key (t1f, t2f,
     * sfkey, date, match_number, result, winner, score2, overs1, overs2) is dropped on its own,
     * while fields checked with has default to empty.
     */
    private void parseEncounters(JSONArray encountersResponse) {
        encounters.clear();
        for (int i = 0; i < encountersResponse.length(); i++) {
            try {
                PreviousEncounterData encounterData = new PreviousEncounterData();
                JSONObject encounterObject = encountersResponse.getJSONObject(i);
                String t1 = encounterObject.getString("t1f");
                String t2 = encounterObject.getString("t2f");
                String sk = encounterObject.getString("sfkey");
                String d = encounterObject.getString("date");
                String mn = encounterObject.getString("match_number");
                String mt = encounterObject.has("match_type") ? encounterObject.getString("match_type") : "";
                String mf = encounterObject.has("mfkey") ? encounterObject.getString("mfkey") : "";
                // The raw result text is passed through formatResult before it is stored for
                // display.
                String s = StaticHelper.formatResult(encounterObject.getString("result"));
                String w = encounterObject.getString("winner");
                String sc1 = encounterObject.has("score1") ? encounterObject.getString("score1") : "";
                String sc2 = encounterObject.getString("score2");
                String ov1 = encounterObject.getString("overs1");
                String ov2 = encounterObject.getString("overs2");
                String inn1_score = encounterObject.has("score3") ? encounterObject.getString("score3") : "";
                String inn2_score = encounterObject.has("score4") ? encounterObject.getString("score4") : "";
                String inn1_ov = encounterObject.has("over3") ? encounterObject.getString("over3") : "";
                String inn2_ov = encounterObject.has("overs4") ? encounterObject.getString("overs4") : "";

                encounterData.setTeam1Id(t1);
                encounterData.setTeam2Id(t2);
                encounterData.setSeriesId(sk);
                encounterData.setDate(d);
                encounterData.setMatchNumber(mn);
                encounterData.setMatchType(mt);
                encounterData.setMatchId(mf);
                encounterData.setResult(s);
                encounterData.setWinnerName(w);
                encounterData.setTeam1Score(sc1);
                encounterData.setTeam2Score(sc2);
                encounterData.setOvers1(ov1);
                encounterData.setOvers2(ov2);
                encounterData.setScore3(inn1_score);
                encounterData.setScore4(inn2_score);
                encounterData.setOvers3(inn1_ov);
                encounterData.setOvers4(inn2_ov);
                encounters.add(encounterData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no encounters, the head-to-head header and its divider are hidden.
        if (encounters.isEmpty()) {
            rootView.findViewById(R.id.headToHead).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider1).setVisibility(View.GONE);
        }
        encounterAdapter.notifyDataSetChanged();
    }

    private class PreviousEncounterViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView team1Name;
        TextView team2Name;
        TextView team1Score;
        TextView team2Score;
        LinearLayout team1Container;
        LinearLayout team2Container;
        TextView team1Runs;
        TextView team2Runs;
        TextView team1Overs;
        TextView team2Overs;
        TextView matchNumber;
        TextView matchSeries;
        TextView matchType;
        TextView winnerText;
        View team1Flag;
        View team2Flag;
        AppCompatImageView team1Badge;
        AppCompatImageView team2Badge;
        LinearLayout resultContainer;
        TextView resultText;

        public PreviousEncounterViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.encounterNumber);
            dateView = itemView.findViewById(R.id.encounterDate);
            team1Name = itemView.findViewById(R.id.team1);
            team2Name = itemView.findViewById(R.id.team2);
            team1Score = itemView.findViewById(R.id.team1_flag);
            team2Score = itemView.findViewById(R.id.team2_flag);
            team1Container = itemView.findViewById(R.id.team1_runs_layout);
            team2Container = itemView.findViewById(R.id.team2_runs_layout);
            team1Runs = itemView.findViewById(R.id.team1_runs);
            team2Runs = itemView.findViewById(R.id.team2_overs);
            team1Overs = itemView.findViewById(R.id.team1_overs);
            team2Overs = itemView.findViewById(R.id.team2_runs);
            matchNumber = itemView.findViewById(R.id.matchNumber);
            matchSeries = itemView.findViewById(R.id.matchSeries);
            matchType = itemView.findViewById(R.id.matchType);
            winnerText = itemView.findViewById(R.id.winner);
            team1Flag = itemView.findViewById(R.id.flag1);
            team2Flag = itemView.findViewById(R.id.flag2);
            team1Badge = itemView.findViewById(R.id.team1_win_badge);
            team2Badge = itemView.findViewById(R.id.team2_win_badge);
            resultContainer = itemView.findViewById(R.id.result_container);
            resultText = itemView.findViewById(R.id.result);
        }
    }

    /**
     * Reads the fragment's encounters list directly, so parseEncounters only needs to refill it
     * and notify.
     */
    private class PreviousEncounterAdapter extends RecyclerView.Adapter<PreviousEncounterViewHolder> {

        @NonNull @Override
        public PreviousEncounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            View typeView = LayoutInflater.from(getSafeContext())
                    .inflate(R.layout.item_prev_matches, parent, false);
            return new PreviousEncounterViewHolder(typeView);
        }

        @Override
        public int getItemCount() {
            return encounters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PreviousEncounterViewHolder holder, int i) {
            PreviousEncounterData data = (PreviousEncounterData) encounters.get(i);
            // Series name is looked up in the app cache by the entry's series id.
            String series = getApp().getSeriesName(data.getSeriesId());
            String date = data.getDate();
            // Dates arrive month first with slashes. A one-digit month gets a leading zero to fit
            // MM/dd/yyyy, and the result is shown as a two-digit day and short month name. A parse
            // failure leaves the recycled row's earlier date text.
            if (date.split("/")[0].length() == 1)
                date = "0" + date;
            DateFormat inSDF = new SimpleDateFormat("MM/dd/yyyy");
            DateFormat outSDF = new SimpleDateFormat("dd MMM");
            try {
                date = outSDF.format(inSDF.parse(date));
                holder.dateView.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Score text uses the primary colour blended 60% toward white in theme 0 and left
            // unblended in any other theme.
            holder.team1Score.setTextColor(ColorUtils.blendARGB(Color.parseColor(NewLiveMatchActivity.primaryColor), Color.parseColor("#ffffff"), NewLiveMatchActivity.currentTheme == 0 ? 0.6f : 0.0f));
            holder.team2Score.setTextColor(ColorUtils.blendARGB(Color.parseColor(NewLiveMatchActivity.primaryColor), Color.parseColor("#ffffff"), NewLiveMatchActivity.currentTheme == 0 ? 0.6f : 0.0f));
            // The badge marks team one only when the winner equals its id; any other winner value,
            // including empty, marks team two.
            if (data.getWinnerName().equals(data.getTeam1Id())) {
                holder.team1Badge.setVisibility(View.VISIBLE);
                holder.team2Badge.setVisibility(View.GONE);
            } else {
                holder.team1Badge.setVisibility(View.GONE);
                holder.team2Badge.setVisibility(View.VISIBLE);
            }
            // The title joins the series name with the match number formatted using
            // NewLiveMatchActivity.formatTypeId and the same "1000" argument parseMatchInfo
            // passes.
            holder.titleView.setText(series + ". " + StaticHelper.formatMatchNumber(data.getMatchNumber(), String.valueOf(NewLiveMatchActivity.formatTypeId),"1000"));
            // Three tap targets open the same match details on different pages: 0 from the team
            // one score view, 1 from the whole row, 2 from the team two score view.
            holder.team1Score.setOnClickListener(v -> openOverview(data, v));
            holder.itemView.setOnClickListener(v -> openScorecard(data, v));
            holder.team2Score.setOnClickListener(v -> openHighlights(data, v));

            // Second-innings rows are shown only when a third score exists; otherwise each side
            // shows a single score line.
            if (data.getScore3().isEmpty()) {
                holder.team1Container.setVisibility(View.GONE);
                holder.team2Container.setVisibility(View.GONE);
            } else {
                holder.team1Container.setVisibility(View.VISIBLE);
                holder.team2Container.setVisibility(View.VISIBLE);
            }
            holder.team1Flag.setBackgroundColor(Color.parseColor(getApp().getTeamUpColor(data.getTeam1Id())));
            holder.team2Flag.setBackgroundColor(Color.parseColor(getApp().getTeamUpColor(data.getTeam2Id())));
            holder.team1Name.setText(getApp().getTeamShortName(data.getTeam1Id()));
            holder.team2Name.setText(getApp().getTeamShortName(data.getTeam2Id()));
            // Scores show a dash in place of a slash, so "180/4" appears as "180-4". Values are
            // bound to views by holder field name as assigned in the holder's constructor.
            holder.matchNumber.setText(data.getTeam1Score() != null ? data.getTeam1Score().replace("/","-") : "");
            holder.matchSeries.setText(data.getTeam2Score() != null ? data.getTeam2Score().replace("/","-") : "");
            holder.team1Runs.setText(data.getScore3() != null ? data.getScore3().replace("/","-") : "");
            holder.team2Runs.setText(data.getScore4() != null ? data.getScore4().replace("/","-") : "");
            holder.matchType.setText(data.getOvers1());
            holder.winnerText.setText(data.getOvers2());
            holder.team1Overs.setText(data.getOvers3());
            holder.team2Overs.setText(data.getOvers4());
            holder.resultText.setText(data.getResult());
        }

        private void openOverview(PreviousEncounterData data, @NonNull View v) {
            StaticHelper.openMatchDetails(getApp(), requireActivity(), data, 0);
        }

        private void openScorecard(PreviousEncounterData data, @NonNull View v) {
            StaticHelper.openMatchDetails(getApp(), requireActivity(), data, 1);
        }

        private void openHighlights(PreviousEncounterData data, @NonNull View v) {
            StaticHelper.openMatchDetails(getApp(), requireActivity(), data, 2);
        }
    }

    /**
     * Row data for a squad list; key is the raw player key sent in the players-to-watch requests.
     */
    private class PlayerModel {
        String imageUrl;
        String label;
        String key;

        PlayerModel(String imageUrl, String name, String key) {
            this.imageUrl = imageUrl;
            this.label = name;
            this.key = key;
        }
    }

    /**
     * Caches the application on first use; that first call needs an attached activity, because
     * getActivity is dereferenced.
     */
    MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        return app;
    }

    /**
     * Copies each returned document's fields into NewsData through the setters chosen here, wraps
     * it in NewsUpdatedData at position 1, and shows the news section with the "content" text cut
     * to seven lines. The query matches on document id, so at most one document arrives.
     */
    private void onNewsLoaded(QuerySnapshot snapshots) {
        for (QueryDocumentSnapshot document : snapshots) {
            Map m = document.getData();
            NewsData newsData = new NewsData();
            NewsUpdatedData newsUpdatedData = new NewsUpdatedData();

            if (m.containsKey("username")) {
                newsData.setDescription(m.get("username") + "");
            }

            if (m.containsKey("content")) {
                newsData.setId(m.get("content") + "");
            }
            if (m.containsKey("nContent")) {
                newsData.setSummary(m.get("nContent") + "");
            } else {
                newsData.setSummary("");
            }

            if (m.containsKey("header")) {
                newsData.setTitle(m.get("header") + "");
            }
            if (m.containsKey("subheading")) {
                newsData.setSlug(m.get("subheading") + "");
            }
            if (m.containsKey("tag_type")) {
                newsData.setSection(m.get("tag_type") + "");
            }
            // timestamp is stored through setType and passed to applyNewsType; timestamp2 must be
            // a Long or the cast throws.
            if (m.containsKey("timestamp")) {
                newsData.setType(m.get("timestamp") + "");
                StaticHelper.applyNewsType(1, newsData.getType(), newsUpdatedData);
            }
            if (m.containsKey("timestamp2")) {
                newsData.setTimestamp((Long) m.get("timestamp2"));
            }
            if (m.containsKey("url")) {
                newsData.setImageUrl(m.get("url") + "");
            }
            if (m.containsKey("newsUrl")) {
                newsData.setLink(m.get("newsUrl") + "");
            }
            newsUpdatedData.setNews(newsData);
            newsUpdatedData.setPosition(1);
            rootView.findViewById(R.id.newsLabel).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.newsContainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.match_venue).setVisibility(View.VISIBLE);
            newsText.setText(newsUpdatedData.getNews().getId());
            // Integer.toHexString of an opaque ARGB colour gives eight hex digits: 0xFF336699
            // becomes "#ff336699", which Color.parseColor accepts as AARRGGBB.
            applyReadMore(newsText,7, "... Read More","#" + Integer.toHexString(ColorUtils.blendARGB(Color.parseColor(NewLiveMatchActivity.primaryColor), Color.parseColor("#ffffff"), NewLiveMatchActivity.currentTheme == 0 ? 0.6f : 0.0f)), newsUpdatedData);
            // Once news is shown, the detail round runs; with every detail set empty, it only
            // makes newsText visible.
            refreshPendingDetails();
        }
    }

    /**
     * Queries the collection for the document whose id equals p; a failure is dropped without any
     * feedback.
     */
    private void fetchNews(String p) {
        collection.whereEqualTo(FieldPath.documentId(), p).get().addOnSuccessListener(queryDocumentSnapshots -> {
            onNewsLoaded(queryDocumentSnapshots);
        }).addOnFailureListener(e -> {
        });
    }

    /**
     * Error path for the batting request only: it hides the players-to-watch section if no batters
     * were loaded.
     */
    private void onEncountersError(VolleyError volleyError) {
        if (battingPlayers.isEmpty())
            rootView.findViewById(R.id.teams).setVisibility(View.GONE);
        volleyError.printStackTrace();
    }

    /**
     * The response maps each team short name to an array of objects keyed by player id, each
     * holding that player's stat entries. Only ids in the squad array sent with the request are
     * kept, in response order and then squad order. Team one entries must carry an integer
     * "dismissed"; team two treats it as optional. Any JSONException ends parsing there and skips
     * both the hide step and the notify.
     */
    private void onBattingLoaded(String t1, String t2, JSONArray t1Array, JSONArray t2Array, JSONObject response) {
        battingPlayers.clear();
        try {
            // getJSONArray throws if either team key is absent, so the response must contain both
            // sides to show anything.
            JSONArray t1Batting = response.getJSONArray(t1);
            JSONArray t2Batting = response.getJSONArray(t2);
            for (int a = 0; a < t1Batting.length(); a++) {
                JSONObject playerObject = t1Batting.getJSONObject(a);
                for (int b = 0; b < t1Array.length(); b++){
                    if (playerObject.has(t1Array.get(b).toString())) {
                        PlayersToWatchData playersToWatchData = new PlayersToWatchData();
                        playersToWatchData.setPlayerId(t1Array.get(b).toString());
                        JSONArray jsonArray = playerObject.getJSONArray(t1Array.get(b).toString());
                        List playersToWatchInsideData = new ArrayList();
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject object = jsonArray.getJSONObject(s);
                            String seriesTypeId = object.getString("series_type_id");
                            String tfKey = object.getString("tfkey");
                            int runs = object.getInt("runs");
                            int balls = object.getInt("balls");
                            String vsTeam = object.getString("vs_team");
                            int format = object.getInt("format");
                            int dismissed = object.getInt("dismissed");

                            PlayersToWatchInsideData playersToWatchInsideData1 = new PlayersToWatchInsideData();
                            playersToWatchInsideData1.setSeriesTypeId(seriesTypeId);
                            playersToWatchInsideData1.setTfKey(tfKey);
                            playersToWatchInsideData1.setRuns(String.valueOf(runs));
                            playersToWatchInsideData1.setBalls(String.valueOf(balls));
                            playersToWatchInsideData1.setVsTeam(vsTeam);
                            playersToWatchInsideData1.setFormat(String.valueOf(format));
                            playersToWatchInsideData1.setDismissed(String.valueOf(dismissed));
                            playersToWatchInsideData.add(playersToWatchInsideData1);
                        }
                        playersToWatchData.setStats(playersToWatchInsideData);
                        playersToWatchData.setPlayerType("1");
                        playersToWatchData.setTeamKey(t1);
                        battingPlayers.add(playersToWatchData);
                    }
                }
            }

            for (int a = 0; a < t2Batting.length(); a++) {
                JSONObject playerObject = t2Batting.getJSONObject(a);
                for (int i = 0; i < t2Array.length(); i++){
                    if (playerObject.has(t2Array.get(i).toString())) {
                        PlayersToWatchData playersToWatchData = new PlayersToWatchData();
                        playersToWatchData.setPlayerId(t2Array.get(i).toString());
                        JSONArray jsonArray = playerObject.getJSONArray(t2Array.get(i).toString());
                        List playersToWatchInsideData = new ArrayList();
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject object = jsonArray.getJSONObject(s);
                            String seriesTypeId = object.getString("series_type_id");
                            String tfKey = object.getString("tfkey");
                            int runs = object.getInt("runs");
                            int balls = object.getInt("balls");
                            String vsTeam = object.getString("vs_team");
                            int format = object.getInt("format");
                            String dismissed = "";
                            if (object.has("dismissed")) {
                                dismissed = object.getString("dismissed");
                            }

                            PlayersToWatchInsideData playersToWatchInsideData1 = new PlayersToWatchInsideData();
                            playersToWatchInsideData1.setSeriesTypeId(seriesTypeId);
                            playersToWatchInsideData1.setTfKey(tfKey);
                            playersToWatchInsideData1.setRuns(String.valueOf(runs));
                            playersToWatchInsideData1.setBalls(String.valueOf(balls));
                            playersToWatchInsideData1.setVsTeam(vsTeam);
                            playersToWatchInsideData1.setFormat(String.valueOf(format));
                            playersToWatchInsideData1.setDismissed(dismissed);
                            playersToWatchInsideData.add(playersToWatchInsideData1);
                        }
                        playersToWatchData.setStats(playersToWatchInsideData);
                        playersToWatchData.setPlayerType("1");
                        playersToWatchData.setTeamKey(t2);
                        battingPlayers.add(playersToWatchData);
                    }
                }
            }
            // The section is shared with bowling, so an empty list after a full parse of either
            // kind hides it.
            if (battingPlayers.isEmpty()) {
                rootView.findViewById(R.id.teams).setVisibility(View.GONE);
            }
            battingAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as onBattingLoaded, but each entry reads "wicket" and "runs" and players are
     * tagged with type "0". Team one entries ignore "dismissed"; team two entries copy it when
     * present.
     */
    private void onBowlingLoaded(String t1, String t2, JSONArray t1Array, JSONArray t2Array, JSONObject response) {
        bowlingPlayers.clear();
        try {
            JSONArray t1Batting = response.getJSONArray(t1);
            JSONArray t2Batting = response.getJSONArray(t2);
            for (int a = 0; a < t1Batting.length(); a++) {
                JSONObject playerObject = t1Batting.getJSONObject(a);
                for (int i = 0; i < t1Array.length(); i++){
                    if (playerObject.has(t1Array.get(i).toString())) {
                        PlayersToWatchData playersToWatchData = new PlayersToWatchData();
                        playersToWatchData.setPlayerId(t1Array.get(i).toString());
                        JSONArray jsonArray = playerObject.getJSONArray(t1Array.get(i).toString());
                        List playersToWatchInsideData = new ArrayList();
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject object = jsonArray.getJSONObject(s);
                            String seriesTypeId = object.getString("series_type_id");
                            String tfKey = object.getString("tfkey");
                            int wickets = object.getInt("wicket");
                            int runs = object.getInt("runs");
                            String vsTeam = object.getString("vs_team");
                            int format = object.getInt("format");

                            PlayersToWatchInsideData playersToWatchInsideData1 = new PlayersToWatchInsideData();
                            playersToWatchInsideData1.setSeriesTypeId(seriesTypeId);
                            playersToWatchInsideData1.setTfKey(tfKey);
                            playersToWatchInsideData1.setWickets(String.valueOf(wickets));
                            playersToWatchInsideData1.setRuns(String.valueOf(runs));
                            playersToWatchInsideData1.setVsTeam(vsTeam);
                            playersToWatchInsideData1.setFormat(String.valueOf(format));
                            playersToWatchInsideData.add(playersToWatchInsideData1);
                        }
                        playersToWatchData.setStats(playersToWatchInsideData);
                        playersToWatchData.setPlayerType("0");
                        playersToWatchData.setTeamKey(t1);
                        bowlingPlayers.add(playersToWatchData);
                    }
                }
            }

            for (int a = 0; a < t2Batting.length(); a++) {
                JSONObject playerObject = t2Batting.getJSONObject(a);
                for (int i = 0; i < t2Array.length(); i++){
                    if (playerObject.has(t2Array.get(i).toString())) {
                        PlayersToWatchData playersToWatchData = new PlayersToWatchData();
                        playersToWatchData.setPlayerId(t2Array.get(i).toString());
                        JSONArray jsonArray = playerObject.getJSONArray(t2Array.get(i).toString());
                        List playersToWatchInsideData = new ArrayList();
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject object = jsonArray.getJSONObject(s);
                            String seriesTypeId = object.getString("series_type_id");
                            String tfKey = object.getString("tfkey");
                            int wickets = object.getInt("wicket");
                            int runs = object.getInt("runs");
                            String vsTeam = object.getString("vs_team");
                            int format = object.getInt("format");
                            String dismissed = "";
                            if (object.has("dismissed")) {
                                dismissed = object.getString("dismissed");
                            }

                            PlayersToWatchInsideData playersToWatchInsideData1 = new PlayersToWatchInsideData();
                            playersToWatchInsideData1.setSeriesTypeId(seriesTypeId);
                            playersToWatchInsideData1.setTfKey(tfKey);
                            playersToWatchInsideData1.setWickets(String.valueOf(wickets));
                            playersToWatchInsideData1.setRuns(String.valueOf(runs));
                            playersToWatchInsideData1.setVsTeam(vsTeam);
                            playersToWatchInsideData1.setFormat(String.valueOf(format));
                            playersToWatchInsideData1.setDismissed(dismissed);
                            playersToWatchInsideData.add(playersToWatchInsideData1);
                        }
                        playersToWatchData.setStats(playersToWatchInsideData);
                        playersToWatchData.setPlayerType("0");
                        playersToWatchData.setTeamKey(t2);
                        bowlingPlayers.add(playersToWatchData);
                    }
                }
            }
            if (bowlingPlayers.isEmpty()) {
                rootView.findViewById(R.id.teams).setVisibility(View.GONE);
            }
            bowlingAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Unlike the batting handler, a parse failure here still hides the section if nothing
            // was added.
            if (bowlingPlayers.isEmpty()) {
                rootView.findViewById(R.id.teams).setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    private void fetchEncounters(String t1, String t2, int formatType) {
        // Method 1 is Volley's POST. The JSON body sends both team short names and the format id,
        // and each request builds a fresh short token for its Authorization header. Only the
        // success path touches the UI.
        JsonArrayRequest request = new JsonArrayRequest(1, getApp().getGlobalBaseUrl() + getPath, null, response -> {
            parseEncounters(response);
        }, e -> {
            e.printStackTrace();
        }) {
            @Override
            public byte[] getBody() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("t1f", t1);
                    obj.put("t2f", t2);
                    obj.put("format_type_id", formatType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return obj.toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public Map getHeaders() {
                MyApplication application = getApp();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", application.buildShortToken());
                return headers;
            }
        };
        OneCricketVolley.Companion.getInstance(getSafeContext()).getRequestQueue().add(request);
    }

    /**
     * POSTs the squads for the batting view; type, t1p and t2p set this body apart from the
     * encounters body. The same arrays are captured for onBattingLoaded, which filters the
     * response by them.
     */
    private void postBattingPlayers(String t1, String t2, int formatType, int type, JSONArray t1Array, JSONArray t2Array) {
        JsonObjectRequest request = new JsonObjectRequest(1, getApp().getGlobalBaseUrl() + postPath, null, response -> {
            onBattingLoaded(t1, t2, t1Array, t2Array, response);
        }, e -> {
            onEncountersError(e);
        }) {
            @Override
            public byte[] getBody() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("t1f", t1);
                    obj.put("t2f", t2);
                    obj.put("format_type_id", formatType);
                    obj.put("type", type);
                    obj.put("t1p", t1Array);
                    obj.put("t2p", t2Array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return obj.toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public Map getHeaders() {
                MyApplication application = getApp();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", application.buildShortToken());
                return headers;
            }
        };
        OneCricketVolley.Companion.getInstance(getSafeContext()).getRequestQueue().add(request);
    }

    /**
     * Same request as postBattingPlayers with its own success handler; a failure only prints a
     * stack trace and leaves the section as it is.
     */
    private void postBowlingPlayers(String t1, String t2, int formatType, int type, JSONArray t1Array, JSONArray t2Array) {
        JsonObjectRequest request = new JsonObjectRequest(1, getApp().getGlobalBaseUrl() + postPath, null, response -> {
            onBowlingLoaded(t1, t2, t1Array, t2Array, response);
        }, e -> {
            e.printStackTrace();
        }) {
            @Override
            public byte[] getBody() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("t1f", t1);
                    obj.put("t2f", t2);
                    obj.put("format_type_id", formatType);
                    obj.put("type", type);
                    obj.put("t1p", t1Array);
                    obj.put("t2p", t2Array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return obj.toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public Map getHeaders() {
                MyApplication application = getApp();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", application.buildShortToken());
                return headers;
            }
        };
        OneCricketVolley.Companion.getInstance(getSafeContext()).getRequestQueue().add(request);
    }

    /**
     * Tapping the overlay re-checks connectivity; no data is requested again from here.
     */
    private void onOverlayClicked(View v) {
        updateConnectionState(true);
    }

    /**
     * Fills the summary cards from the "vsp" object; each field has its own try, so a bad value
     * leaves only its own view unchanged.
     */
    private void renderSummary(JSONObject data) {
        try {
           ((TextView) rootView.findViewById(R.id.a1)).setText(data.getString("a1"));
           ((TextView) rootView.findViewById(R.id.a2)).setText(data.getString("a2"));
        } catch (Exception e) {
            
        }
        try  {
            String hitter_info = data.getString("h");
            // Splits at the first "by" onto two lines: "72 runs by X" becomes "72 runs" and then
            // "by X". Text without "by" gives indexOf -1, substring throws, and the view keeps its
            // earlier text.
            hitter_info = hitter_info.substring(0, hitter_info.indexOf("by")).trim() + "\n" + hitter_info.substring(hitter_info.indexOf("by")).trim();
           ((TextView) rootView.findViewById(R.id.hitter)).setText(hitter_info);
        } catch (Exception e) {
        
        }
        try  {
            String low_info = data.getString("l");
            low_info = low_info.substring(0, low_info.indexOf("by")).trim() + "\n" + low_info.substring(low_info.indexOf("by")).trim();
           ((TextView) rootView.findViewById(R.id.cluster)).setText(low_info);
        } catch (Exception e) {
        
        }
        try {
            String ht = data.getString("hc");
            ht = ht.substring(0, ht.indexOf("by")).trim() + "\n" + ht.substring(ht.indexOf("by")).trim();
           ((TextView) rootView.findViewById(R.id.ht)).setText(ht);
        } catch (Exception e) {
        
        }
        try {
            String lw = data.getString("ld");
            lw = lw.substring(0, lw.indexOf("by")).trim() + "\n" + lw.substring(lw.indexOf("by")).trim();
           ((TextView) rootView.findViewById(R.id.lw)).setText(lw);
        } catch (Exception e) {
        
        }
    }

    private void onDetailsClicked(View v) {
        new Handler().postDelayed(() -> toggleDetails(), 0);
    }

    /**
     * Same rotate-and-resize pattern as toggleEncounters, applied to the host info block.
     */
    private void toggleDetails() {
        if (!detailsExpanded) {
            ObjectAnimator.ofFloat(rootView.findViewById(R.id.iv_details), "rotation", 180f, 360f).setDuration(400).start();
            detailsExpanded = true;
            expandView(rootView.findViewById(R.id.ll_host_info));
        } else {
            ObjectAnimator.ofFloat(rootView.findViewById(R.id.iv_details), "rotation", 0f, 180f).setDuration(400).start();
            detailsExpanded = false;
            collapseView(rootView.findViewById(R.id.ll_host_info));
        }
    }

    /**
     * Shrinks the view from its measured height to nothing, then sets GONE on the final frame so
     * it stops taking layout space.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        final Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                } else{
                    // Height falls linearly with time: a 300 px view at the halfway point is 150
                    // px tall.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        // A 300 px view at density 3 animates for 100 ms under the duration rule above.
        view.startAnimation(a);
    }

    /**
     * Grows the view from a 1 px height to its measured content height. The final frame sets
     * WRAP_CONTENT, so later content changes can still resize the view.
     */
    private void expandView(final View view) {
        // Measure the view to get its full height for the expand animation
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames use fixed pixel heights; only the last frame returns to
                // WRAP_CONTENT.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Implemented in the native library loaded by the static block; the constructor passes each
     * result through StaticHelper.decode.
     */
    public native String c();

    public native String d();

    public native String e();

    public void applyReadMore(final TextView textView, int len, String readMore, String colors, NewsUpdatedData newsUpdatedData) {
        final int charactersAfterMaxLen = len;
        // The tag keeps the first full text and is not overwritten by the shortened text on later
        // calls.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        // The full text is captured now, before the listener shortens the view's text.
        String text = textView.getText().toString();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself on its first call, so the cut happens once per
                // applyReadMore call.
                obs.removeGlobalOnLayoutListener(this);
                if (textView.getLineCount() > charactersAfterMaxLen) {

                    // getLineEnd takes a zero-based line index, so len - 1 is the last line
                    // allowed.
                    int lineEndIndex = textView.getLayout().getLineEnd(charactersAfterMaxLen - 1);
                    String newtext = textView.getText().subSequence(0, lineEndIndex - readMore.length() + 1) + readMore;
                    textView.setText(newtext);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // LinkMovementMethod is set first so the span receives taps; the shortened
                    // text goes through Html.fromHtml before the span is added.
                    textView.setText(buildReadMoreText(Html.fromHtml(textView.getText().toString()), readMore, text, colors, newsUpdatedData), TextView.BufferType.SPANNABLE);

                } else {

                    // Short texts are reset to their laid-out extent; a null layout throws
                    // NullPointerException, which is swallowed.
                    try {
                        int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                        String newtext = textView.getText().subSequence(0, lineEndIndex) + "";
                        textView.setText(newtext);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Clickable span drawn in the given colour with optional underline. colors must be a string
     * Color.parseColor accepts, and a tap does nothing unless a subclass overrides onClick.
     */
    public class MySpannable extends ClickableSpan {

        private boolean isUnderline = false;
        private String colors = "";

        public MySpannable(boolean isUnderline, String colors) {
            this.isUnderline = isUnderline;
            this.colors = colors;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(isUnderline);
            ds.setColor(Color.parseColor(colors));
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Spans the first occurrence of moreString. A tap opens the article in an in-app web view at a
     * fixed site address plus the news link path, then reports the tap through onLinkOpened. Text
     * without moreString is returned with no span.
     */
    public SpannableStringBuilder buildReadMoreText(Spanned text, String moreString, String text1, String colors, NewsUpdatedData newsUpdatedData) {

        String str = text.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        if (str.contains(moreString)) {
            ssb.setSpan(new MySpannable(false, colors) {
                @Override
                public void onClick(View widget) {

                    String url = "https://cricket.example" + newsUpdatedData.getNews().getLink();
                    StaticHelper.openWebView(getChildFragmentManager(), url);

                    // Called after the web view is opened, with the tapped widget and the current
                    // activity.
                    StaticHelper.onLinkOpened(widget, getActivity());
                }
            }, str.indexOf(moreString), str.indexOf(moreString) + moreString.length(), 0);
        }

        return ssb;
    }
}
