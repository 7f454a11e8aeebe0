/*
 * Shows one cricket series at a time: live match cards from a realtime database listener, plus a
 * single recycler list of news, an inline ad, upcoming and finished matches, series or player
 * stats and points tables. A series is picked from a bottom sheet built from a downloaded series
 * list. Picking one runs onSeriesChanged, which clears every list, starts several HTTP requests in
 * parallel and attaches a new database listener. Each response first collects team, series, format
 * or player keys that the application cache reports as "NA", downloads those through the
 * application, and then builds its model list. Every builder ends in rebuildMainList, which
 * reassembles mainModels in a fixed order from whatever lists are filled so far; responses for a
 * series no longer selected are dropped by comparing ids.
 */
package one.cricket.app.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.target.CustomTarget;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kotlin.Unit;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.databinding.DialogDynamicSeriesListBinding;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.messaging.MatchesNotificationManager;
import one.cricket.app.messaging.util.MatchNotificationUtil;
import one.cricket.app.news.NewsData;
import one.cricket.app.news.NewsUpdatedData;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.MySingleton;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.WrapContentHeightViewPager;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSeriesNewFragment extends Fragment {

    static {
        // The library is loaded when the class initialises, which happens before any instance
        // field initialiser below calls one of the native methods.
        System.loadLibrary("native-lib");
    }

    /**
     * Static and public, so the value is shared by every instance and readable from other classes;
     * showSeriesSheet sets it to true only when the sheet opens with its first-time container
     * visible.
     */
    public static boolean isSeriesSheetShowing = false;
    /**
     * Shared by all instances; rebuildMainList overwrites both whenever finished matches exist,
     * and buildSeriesStats passes leadTeamCode into the series stats row it creates.
     */
    public static String leadTeamCode = "";
    public static String leadTeamName = "";
    /**
     * Each string is built once per instance from a native method's result, passed through
     * StaticHelper.decode, read as UTF-8 and stripped of line breaks; request paths are appended
     * to the application's global base URL, and firebaseBasePath prefixes the database reference
     * path.
     */
    private final String dynamicSeriesUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private final String matchesUrl = new String(StaticHelper.decode(b()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private final String playerStatsUrl = new String(StaticHelper.decode(c()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private final String pointsTableUrl = new String(StaticHelper.decode(d()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private final String firebaseBasePath = new String(StaticHelper.decode(g()), StandardCharsets.UTF_8).replaceAll("\n", "");
    // State machine
    private static final int STATE_SHIMMER = 0;
    private static final int STATE_SERIES_LIST = 1;
    private static final int STATE_MATCHES = 2;
    private static final int STATE_CONTENT = 3;
    private static final int STATE_LOADING = 4;
    /**
     * STATE_SWITCHING only swaps the shimmer adapter into the main list and leaves every view's
     * visibility as it was; STATE_SERIES_LIST changes nothing at all.
     */
    private static final int STATE_SWITCHING = 5;
    /**
     * The list the main adapter shows; rebuildMainList clears and refills it on every call, while
     * the other model lists hold the parts it is built from.
     */
    private final ArrayList<DynamicModel> mainModels;
    private MyApplication application;
    /**
     * Starts with three empty placeholder rows from onCreateView; buildSeriesDialogList clears and
     * refills the same list object, which the sheet adapter also holds.
     */
    public ArrayList<DynamicSeriesModel> seriesModels;
    DynamicBottomSeriesAdapter seriesSheetAdapter;
    /**
     * Holds section headers plus upcoming and finished rows for display; matchModels keeps only
     * the finished rows, and its first item feeds leadTeamCode.
     */
    private final ArrayList<DynamicModel> nextMatchModels;
    private final ArrayList<DynamicModel> matchModels;
    private final ArrayList<PlayerStats> playerStatModels;
    /**
     * Copy of playerStatModels taken after every stored format has been parsed; rebuildMainList
     * reads only this copy.
     */
    private final ArrayList<PlayerStats> topPlayerStats = new ArrayList<>();
    private final ArrayList<DynamicModel> pointsModels;       // Points table rows
    private final ArrayList<DynamicModel> seriesStatModels;
    private DynamicAdapter mainAdapter;
    private final ArrayList<LiveMatchDetails> liveMatchDetails = new ArrayList<>();
    // Team and series keys missing locally, downloaded before building the lists
    private HashSet<String> missingTeamKeys = new HashSet<>();
    private HashSet<String> missingMatchTeamKeys = new HashSet<>();
    private HashSet<String> missingPointsTeamKeys = new HashSet<>();
    private HashSet<String> missingSeriesKeys = new HashSet<>();
    private HashSet<String> missingFormatKeys = new HashSet<>();
    private HashSet<String> missingPlayerKeys = new HashSet<>();
    /**
     * Pending sets are worked through by continuePendingFetches; in this class only the download
     * callbacks assign them.
     */
    private HashSet<String> pendingSeriesKeys = new HashSet<>();
    private HashSet<String> pendingFormatKeys = new HashSet<>();
    private HashSet<String> pendingPlayerKeys = new HashSet<>();
    private HashSet<String> pendingVenueKeys = new HashSet<>();
    /**
     * One busy flag per caller of fetchTeamData, indexed by its from argument minus one (1 live
     * cards, 2 match list, 3 pending, 4 points table); a second call from the same caller while
     * one runs returns at once without queuing.
     */
    private final boolean[] teamFetchInFlight = {false, false, false, false};
    /**
     * Same scheme for fetchSeriesAttributes, with from values 1 to 3 (live cards, series sheet
     * formats, pending fetches).
     */
    private final boolean[] seriesFetchInFlight = {false, false, false};
    private boolean venueRequested = false;
    /**
     * A single busy flag for fetchPlayerMetadata, shared by both of its callers.
     */
    private boolean volleyInFlight = false;
    /**
     * Latest points response for the selected series; parsePointsTeams, buildPointsTables,
     * addGroupPoints and buildSeriesStats all read it, so none may run before fetchPointsTable has
     * stored a response.
     */
    private JSONArray pointsJson;
    // Live match cards
    private LiveCardPagerAdapter cardPagerAdapter;
    private WrapContentHeightViewPager cardPager;
    private TabLayout cardTabs;
    /**
     * Copied from the chosen DynamicSeriesModel in selectSeries; the HTTP requests send
     * selectedSeriesId, while the database path, news, match rows and reminders use
     * selectedSeriesKey.
     */
    public String selectedSeriesKey = "";
    public String selectedSeriesId = "";
    public String selectedSeriesName = "Series";
    public String selectedSeriesLabel = "";
    /**
     * Format ids of the chosen series; onSeriesChanged sends one player stats request per entry.
     */
    public Set<String> selectedFormats;
    /**
     * Written by the Firebase listener and walked by its first pass; an iterator can only be
     * walked once.
     */
    private Iterator<DataSnapshot> snapshotIterator;
    /**
     * The children of the latest snapshot; buildLiveMatches takes a new iterator from it each time.
     */
    private Iterable<DataSnapshot> snapshotChildren;
    private final ArrayList<NewsUpdatedData> newsModels = new ArrayList<>();
    /**
     * True when the selected label contains "tour"; it routes the points response to
     * buildSeriesStats instead of buildPointsTables and changes how player stats rows are grouped.
     */
    private boolean isTournament = false;
    /**
     * Set by rebuildMainList once finished matches exist; series stats rows are only placed into
     * the list while it is true.
     */
    private boolean seriesStatsReady = false;
    /**
     * Created lazily by initDateFormats and reused for every upcoming match.
     */
    private SimpleDateFormat originalDf;
    private SimpleDateFormat targetDf;
    private SimpleDateFormat timeFormat;
    private Calendar matchDate;
    /**
     * Starts as an empty array so the first comparison in onSeriesListResponse has something to
     * compare with.
     */
    private JSONArray seriesJson = new JSONArray();
    private JSONObject matchesJson;
    /**
     * Both come from the application's up and down colours; accentColor also tints the selected
     * page indicator.
     */
    private String accentColor;
    private String primaryColor;
    /**
     * Keeps the spotlight from being scheduled twice; reset when the spotlight ends or when its
     * target was not yet laid out.
     */
    private boolean tutorialShown = false;
    private RecyclerView mainRecycler, shimmerRecycler;
    private ShimmerMainDataAdapter shimmerAdapter;

    private DatabaseReference matchesRef;
    private ValueEventListener matchesListener;

    /**
     * inlineAdModel is wrapped once in adModel, so rebuildMainList inserts the same object each
     * time and onAdFailed can remove it by identity.
     */
    private InlineAdModel inlineAdModel;
    private DynamicModel adModel;
    private View inlineAdView;
    private InlineNativeAdLoader inlineAdLoader;
    private final String newsPath = new String(StaticHelper.decode(h()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private TextView seriesNameView;
    private TextView seriesFormatView;
    /**
     * onSeriesChanged reloads only when selectedSeriesId differs from this value.
     */
    private String lastSeriesId = "";
    /**
     * Zero until initDateFormats first runs; after that it is fixed for the fragment's lifetime.
     */
    private int currentYear = 0;
    /**
     * adLoading is true while a request runs, adPending once a view has arrived, adFailed blocks
     * new requests and is set on both outcomes, and adShown records whether the last rebuild
     * placed the ad row.
     */
    private boolean adLoading = false;
    private boolean adPending = false;
    private boolean adFailed = false;
    private boolean adShown = false;
    private AppCompatImageView notifyToggle;
    private Context appContext;
    private RelativeLayout matchesLayout;
    private View rootView;
    /**
     * Stays -1 until the first selection; selectSeries treats a repeat of the same index as a
     * request to re-attach the listener only.
     */
    int selectedSeriesIndex = -1;
    /**
     * Keeps addValueEventListener from being called twice for the same listener.
     */
    private boolean listenerAttached = false;
    private BottomSheetDialog seriesSheet;
    private DialogDynamicSeriesListBinding seriesSheetBinding;
    private TypedValue themeValue;
    /**
     * Read from the "currentTheme" preference; 0 skips the header gradient and brightens the
     * selected indicator dot.
     */
    private int themeMode = 1;
    /**
     * Player stats responses keyed by format id; created in onSeriesChanged only when the series
     * has formats, and the stats methods read it without a null check.
     */
    private HashMap<String, JSONObject> statsJsonByFormat;
    RelativeLayout emptyStateLayout;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation fadeAnim;

    /**
     * The final lists are created here so they already exist when onCreateView hands them to
     * adapters.
     */
    public DynamicSeriesNewFragment() {

        mainModels = new ArrayList<>();
        seriesModels = new ArrayList<>();
        nextMatchModels = new ArrayList<>();
        matchModels = new ArrayList<>();
        playerStatModels = new ArrayList<>();
        pointsModels = new ArrayList<>();
        seriesStatModels = new ArrayList<>();
    }

    public native String a();

    public native String b();

    public native String c();

    public native String d();

    public native String g();

    public native String h();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dynamic_new, container, false);
        // Read before any adapter is built, because the sheet and main adapters take it as a
        // constructor argument.
        themeMode = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        themeValue = new TypedValue();
        // The ad model starts with no view and not loaded; adModel wraps it as the row
        // rebuildMainList may insert.
        inlineAdModel = new InlineAdModel(null, false, false);
        adModel = new DynamicModel(inlineAdModel, true);
        emptyStateLayout = rootView.findViewById(R.id.empty_state_layout);
        matchesLayout = rootView.findViewById(R.id.match_layout_view);
        mainRecycler = rootView.findViewById(R.id.main_data);
        shimmerRecycler = rootView.findViewById(R.id.shimmer_data);
        notifyToggle = rootView.findViewById(R.id.notify_toggle);

        // Placeholder rows until the series list arrives
        seriesModels.clear();
        seriesModels.add(new DynamicSeriesModel());
        seriesModels.add(new DynamicSeriesModel());
        seriesModels.add(new DynamicSeriesModel());

        // Shared series BottomSheetDialog
        seriesSheet = new BottomSheetDialog(requireActivity(), R.style.BottomSheetDialogTheme);
        seriesSheetBinding = DialogDynamicSeriesListBinding.inflate(getLayoutInflater());

        // Receives this fragment and the shared seriesModels list by reference;
        // buildSeriesDialogList later also assigns the adapter's items field.
        seriesSheetAdapter = new DynamicBottomSeriesAdapter(getFragmentContext(), getApp(), this, seriesModels, getApp().getUpColor(), getApp().getDownColor(),
                seriesSheet, themeMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getFragmentContext(), LinearLayoutManager.VERTICAL, false);
        seriesSheetBinding.seriesList.setLayoutManager(layoutManager);
        seriesSheetBinding.seriesList.setAdapter(seriesSheetAdapter);

        seriesSheet.setContentView(seriesSheetBinding.getRoot());


        // Volley posts responses to the main thread, so the series list response is handled only
        // after onCreateView returns and the views below are assigned.
        refreshNetworkState();

        seriesNameView = rootView.findViewById(R.id.series_name);
        seriesFormatView = rootView.findViewById(R.id.series_format);
        // Tapping the name or the format opens the sheet without its first-time container.
        seriesNameView.setOnClickListener(view -> showSeriesSheet(false));
        seriesFormatView.setOnClickListener(view -> showSeriesSheet(false));


        //Live card view
        cardPager = rootView.findViewById(R.id.viewPager);
        cardTabs = rootView.findViewById(R.id.card_tabs);
        // refreshNotifyIcon is handed to the cards so they can ask the fragment to redraw the bell
        // for the selected series.
        cardPagerAdapter = new LiveCardPagerAdapter(getFragmentContext(), liveMatchDetails, this,
                this::refreshNotifyIcon);
        cardPager.setAdapter(cardPagerAdapter);
        cardPager.canScrollHorizontally(1);

        // Keeps up to three pages on each side of the current card in memory.
        cardPager.setOffscreenPageLimit(3);


        // The tabs follow the pager's pages.
        cardTabs.setupWithViewPager(cardPager);
        rootView.findViewById(R.id.nextPage).setOnClickListener(this::onNextPage);
        rootView.findViewById(R.id.prevPage).setOnClickListener(this::onPreviousPage);
        rootView.findViewById(R.id.retryButton).setOnClickListener(this::onRetryClick);
        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots, then dims the previous arrow on the first page and the next
                // arrow on the last; with a single card both are dimmed.
                updateIndicators(position);
                if (position == 0) rootView.findViewById(R.id.prevPage).setAlpha(0.2f);
                else rootView.findViewById(R.id.prevPage).setAlpha(1f);
                if (position == cardPagerAdapter.getCount() - 1)
                    rootView.findViewById(R.id.nextPage).setAlpha(0.2f);
                else rootView.findViewById(R.id.nextPage).setAlpha(1f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        primaryColor = getApp().getUpColor();
        accentColor = getApp().getDownColor();
        // The header gradient is painted before any data arrives.
        applyHeaderGradient(primaryColor, accentColor);
        // Created here but not attached; mainRecycler shows the shimmer adapter until
        // rebuildMainList reaches STATE_CONTENT and swaps this one in.
        mainAdapter = new DynamicAdapter(getActivity(), getFragmentContext(), getApp(), this, mainModels, primaryColor, accentColor, themeMode);

        mainRecycler.setLayoutManager(new LinearLayoutManager(getFragmentContext()));
        HomeMatchShimmerAdapter liveMatchShimmerAdapter = new HomeMatchShimmerAdapter(1);
        shimmerRecycler.setLayoutManager(new LinearLayoutManager(getFragmentContext()));
        shimmerRecycler.setAdapter(liveMatchShimmerAdapter);
        ArrayList<DynamicModel> shimmerList = new ArrayList<>();
        // Shimmer placeholders: two header-style rows followed by five list rows.
        shimmerList.add(new DynamicModel(3, ""));
        shimmerList.add(new DynamicModel(0, ""));
        for (int i = 0; i < 5; i++) {
            shimmerList.add(new DynamicModel(""));
        }
        shimmerAdapter = new ShimmerMainDataAdapter(shimmerList, getActivity());
        // Besides the shimmer, this sets the bell's click listener, and no other case of showState
        // sets it.
        showState(STATE_SHIMMER);

        //Animations
        slideInAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_up);
        slideOutAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_down);
        fadeAnim = AnimationUtils.loadAnimation(appContext, R.anim.dropdown_anim);
        return rootView;
    }

    /**
     * With a connection it requests the series list and shows the content view; without one it
     * shows only the offline view and makes no request. The retry button calls this again.
     */
    private void refreshNetworkState() {
        if (StaticHelper.isInternetAvailable(getActivity())) {
            fetchSeriesList();
            rootView.findViewById(R.id.internet_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_internet_view).setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.internet_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_internet_view).setVisibility(View.VISIBLE);
    }


    /**
     * Skipped for themeMode 0; otherwise paints the live card header with a gradient from
     * bottom-right to top-left. Color.parseColor throws on a malformed colour string, and nothing
     * here catches it.
     */
    public void applyHeaderGradient(String colorUp, String colorDown) {
        if (themeMode == 0) {
            return;
        }
        int[] colors = {
                Color.parseColor(colorUp),
                Color.parseColor(colorDown)
        };

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BR_TL, colors);
        gradient.setCornerRadius(0f);

        View header = rootView.findViewById(R.id.live_card);
        header.setBackground(gradient);
    }


    // ===== Utility Methods =====
    private void onNextPage(View v) {
        changePage(1);
    }

    private void onPreviousPage(View v) {
        changePage(-1);
    }

    /**
     * Offline, it shows the offline view and keeps the old selection. Re-selecting the current
     * index only re-attaches the database listener, which is how onResume restores it through
     * buildSeriesDialogList. Any other index copies the row into the selection fields, saves it,
     * marks it seen, resets every ad flag and frees the old ad view, then calls onSeriesChanged.
     */
    public void selectSeries(int position) {
        if (!StaticHelper.isInternetAvailable(getActivity())) {
            rootView.findViewById(R.id.internet_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_internet_view).setVisibility(View.VISIBLE);
            return;
        }
        if (selectedSeriesIndex == position) {
            attachMatchesListener();
            return;
        }
        selectedSeriesIndex = position;


        selectedSeriesKey = seriesModels.get(position).seriesId;
        selectedSeriesId = seriesModels.get(position).label;
        selectedSeriesName = seriesModels.get(position).title;
        selectedSeriesLabel = seriesModels.get(position).subtitle;
        selectedFormats = seriesModels.get(position).tags;
        seriesNameView.setText(selectedSeriesLabel);
        // Tournament mode comes from the label text alone: any label containing "tour" turns it
        // on.
        isTournament = selectedSeriesLabel.contains("tour");
        seriesFormatView.setText(selectedSeriesName);

        saveSelectedSeries(selectedSeriesId, selectedSeriesKey);
        markSeriesSeen(selectedSeriesId);
        // The flags are reset before onSeriesChanged because it calls loadInlineAd, which returns
        // early while any of them blocks.
        adShown = false;
        adFailed = false;
        adPending = false;
        adLoading = false;
        inlineAdModel.setVisible(true);
        inlineAdModel.setView(null);
        inlineAdModel.setLoaded(false);
        if (inlineAdView != null) {
            StaticHelper.destroyAdView(inlineAdView);
            inlineAdView = null;
        }
        onSeriesChanged();
        Log.debug("xxInlineAd", "reset ad variables");
        seriesSheetAdapter.selectItem(position);

    }


    /**
     * newsModels is cleared when the request is queued; parseNews refills it, and
     * continuePendingFetches then rebuilds the list. The URL is the base URL, the decoded news
     * path, "s_" and the series key, and a failure is only logged. This request uses a different
     * Volley queue from the other requests.
     */
    public void fetchNews(final String id) {
        newsModels.clear();
        final String requestUrl = getApp().getBaseUrl() + newsPath + "s_" + id;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
                requestUrl, null, this::parseNews, error -> Log.info("NewsUpdatedFragment", "Failed in News")) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getApp().buildShortToken());
                return headers;
            }
        };
        OneCricketVolley.Companion.getInstance(getFragmentContext()).getRequestQueue().add(jsonObjReq);
    }

    private void onRetryClick(View v) {
        refreshNetworkState();
    }

    /**
     * Caches the result of getContext on first use; a null result is not cached, so the next call
     * tries again.
     */
    private Context getFragmentContext() {
        if (appContext == null) {
            appContext = getContext();
        }
        return appContext;
    }

    /**
     * Toggles the reminder for selectedSeriesKey; the callback passes its string result on to
     * updateNotifyIcon.
     */
    private void onNotifyClick(View v) {
        MatchNotificationUtil.INSTANCE.toggleSeriesReminder(
                application,
                rootView,
                selectedSeriesKey,
                this::onNotifyToggled
        );
    }

    /**
     * Returns null to satisfy the Kotlin callback's Unit return type; the argument is used as the
     * key for the subscription check.
     */
    private Unit onNotifyToggled(String isAdded) {
        updateNotifyIcon(isAdded);
        return null;
    }


    /**
     * Void admits only null; this shape matches the callback type that LiveCardPagerAdapter takes.
     */
    private Void refreshNotifyIcon() {
        updateNotifyIcon(selectedSeriesKey);
        return null;
    }


    /**
     * Each case touches only the views it names, so visibility set by an earlier state can carry
     * over.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_SHIMMER:
                shimmerRecycler.setVisibility(View.VISIBLE);
                mainRecycler.setAdapter(shimmerAdapter);
                matchesLayout.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.GONE);
                notifyToggle.setOnClickListener(this::onNotifyClick);
                break;

            case STATE_SERIES_LIST:
                break;

            case STATE_LOADING:
                shimmerRecycler.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                matchesLayout.setVisibility(View.GONE);
                break;
            case STATE_SWITCHING:
                mainRecycler.setAdapter(shimmerAdapter);
                break;

            case STATE_MATCHES:
                shimmerRecycler.setVisibility(View.GONE);
                // With no live cards the empty-state view is shown, and the first header of the
                // list is adjusted around the news rows.
                if (liveMatchDetails.isEmpty()) {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    matchesLayout.setVisibility(View.GONE);

                    // Empty state: news first
                    if (!mainModels.isEmpty() && mainModels.get(0).type == 0) {
                        if (mainModels.get(0).title.equals("Latest News")) {
                            mainModels.remove(0);
                        } else if (!mainModels.get(0).title.trim().isEmpty()) {
                            mainModels.add(0, new DynamicModel(0, ""));
                        }
                        mainAdapter.notifyDataSetChanged();
                    } else {
                        // When the first row is not a header, a "Latest News" header is inserted
                        // unless the list is empty or already starts with one.
                        if (!mainModels.isEmpty() && !mainModels.get(0).title.equals("Latest News")) {
                            mainModels.add(0, new DynamicModel(0, "Latest News"));
                            mainAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    emptyStateLayout.setVisibility(View.GONE);
                    matchesLayout.setVisibility(View.VISIBLE);
                    if (cardPager.getCurrentItem() == 0) {
                        updateIndicators(0);
                    } else {
                        updateIndicators(cardPager.getCurrentItem());
                    }

                    // A single card hides the arrows and dots together.
                    if (liveMatchDetails.size() == 1) {
                        rootView.findViewById(R.id.card_navigation).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.card_navigation).setVisibility(View.VISIBLE);
                    }
                    // Live state: ensure Latest News label is added once
                    if (!mainModels.isEmpty() && !mainModels.get(0).title.equals("Latest News") && !newsModels.isEmpty()) {
                        mainModels.add(0, new DynamicModel(0, "Latest News"));
                        mainAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case STATE_CONTENT:
                updateNotifyVisibility(); // handles notifyToggle visibility
                // The shimmer adapter is swapped out only once, so later rebuilds do not rebind
                // the recycler.
                if (mainRecycler.getAdapter() != mainAdapter) {
                    mainRecycler.setAdapter(mainAdapter);
                }
                break;
        }
    }


    /**
     * An empty key, a null key or the literal text "null" hides the bell; any other key shows it
     * with its current subscription state.
     */
    private void updateNotifyVisibility() {
        if (selectedSeriesKey != null && !selectedSeriesKey.isEmpty() && !selectedSeriesKey.equals("null")) {
            notifyToggle.setVisibility(View.VISIBLE);
            updateNotifyIcon(selectedSeriesKey);
        } else {
            notifyToggle.setVisibility(View.GONE);
        }
    }

    /**
     * isFirstTime shows the sheet's container, and the static flag records it. A failure from
     * show() is printed, and the status and navigation bars are made transparent afterwards either
     * way.
     */
    public void showSeriesSheet(boolean isFirstTime) {
        if (isFirstTime) {
            seriesSheetBinding.container.setVisibility(View.VISIBLE);
        } else {
            seriesSheetBinding.container.setVisibility(View.GONE);
        }
        isSeriesSheetShowing = isFirstTime;
        try {

            seriesSheet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        seriesSheet.getWindow().setStatusBarColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent));
        seriesSheet.getWindow().setNavigationBarColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent));
    }


    /**
     * Runs only when the fragment is visible, the tutorial preference is still false and no
     * spotlight is already scheduled; showSpotlight runs 500 ms later and measures the format
     * view's position.
     */
    public void showTutorialIfNeeded() {
        final TextView v = seriesFormatView;

        SharedPreferences pref = getApp().getTutorialPrefs();
        boolean isTutorialDone = pref.getBoolean("dynamic_series_on_board_tutorial", false);

        if (isVisible() && !isTutorialDone && !tutorialShown) {
            tutorialShown = true;

            new Handler().postDelayed(() -> {
                showSpotlight(v, pref);
            }, 500);
        }
    }

    /**
     * A zero x or y window position counts as not laid out yet; the flag is cleared so a later
     * call can try again.
     */
    private void showSpotlight(TextView v, SharedPreferences pref) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        if (location[0] == 0 || location[1] == 0) {
            tutorialShown = false;
            return;
        }
        View overlayView = LayoutInflater.from(getFragmentContext())
                .inflate(R.layout.dynamic_series_maps_overlay, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The conversion is applied twice: with a density of 2, 10 dp becomes 20 px, plus 25 gives
        // 45, which is converted again to 90 px.
        int marginStart = StaticHelper.dpToPx(StaticHelper.dpToPx(10, appContext) + 25, appContext);
        // Places the overlay 5 dp below the top edge of the format view.
        int marginTop = location[1] + StaticHelper.dpToPx(5, appContext);

        layoutParams.setMargins(marginStart, marginTop, 0, 0);
        overlayView.setLayoutParams(layoutParams);

        // Tapping the overlay hides it and opens the series sheet in normal mode.
        overlayView.setOnClickListener(view -> {
            view.setVisibility(View.GONE);
            showSeriesSheet(false);
        });

        CustomTarget target = new CustomTarget.Builder(getActivity())
                .setOverlay(overlayView)
                .setOnTargetStateChangedListener(new OnTargetStateChangedListener<CustomTarget>() {
                    @Override
                    public void onStarted(CustomTarget target) {
                    }

                    @Override
                    public void onEnded(CustomTarget target) {
                    }
                })
                .build();

        Spotlight.with(getActivity())
                .setOverlayColor(android.R.color.transparent)
                .setDuration(50L)
                .setTargets(target)
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onEnded() {
                        // The tutorial is marked done only when the spotlight ends, and the
                        // scheduling flag is cleared at the same time.
                        pref.edit().putBoolean("dynamic_series_on_board_tutorial", true).apply();
                        tutorialShown = false;
                    }
                })
                .start();
    }

    /**
     * GET to the global base URL plus the decoded series path, with a short auth token; errors are
     * ignored, leaving any list already loaded from preferences in place.
     */
    private void fetchSeriesList() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Method.GET, getApp().getGlobalBaseUrl() + dynamicSeriesUrl, null,
                this::onSeriesListResponse,
                error -> {
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getApp().buildShortToken());
                return headers;
            }
        };
        MySingleton.getInstance(getFragmentContext()).addToRequestQueue(jsonArrayRequest);
    }

    private void onSeriesListResponse(JSONArray response) {
        try {
            // Compares the text of the stored and new arrays; an identical response returns early,
            // so the selection and lists are not rebuilt when onResume already loaded the same
            // list from preferences.
            if (("" + seriesJson).trim().equals("" + response)) {
                return;
            }
        } catch (Exception e) {
        }
        seriesJson = (response);
        fetchSeriesFormats();
    }   //on receiving series list

    /**
     * Restores the array saved by buildSeriesDialogList; when the saved text does not parse, the
     * exception is printed and seriesJson keeps its current value before fetchSeriesFormats runs.
     */
    private void loadSeriesFromPrefs() {
        String savedSeriesJson = getApp().getExtrasPrefs().getString("dynamic_series", "");
        try {
            seriesJson = new JSONArray(savedSeriesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fetchSeriesFormats();
    }

    /**
     * An empty array stops here, so the sheet keeps its placeholders. Each entry's "sf" key whose
     * short name the cache reports as "NA" is collected; with none missing the sheet list is built
     * at once, otherwise the keys are downloaded first with from = 2.
     */
    private void fetchSeriesFormats() {
        if (seriesJson == null || seriesJson.length() == 0) return;
        missingFormatKeys.clear();
        for (int i = 0; i < seriesJson.length(); i++) {
            try {
                JSONObject series = seriesJson.getJSONObject(i);
                String formatId = series.getString("sf");
                if (formatId != null && !formatId.isEmpty()) {
                    if (getApp().getSeriesShortName(formatId).equals("NA"))
                        missingFormatKeys.add(formatId);
                }
            } catch (Exception e) {

            }
        }
        if (missingFormatKeys.isEmpty()) buildSeriesDialogList();
        else fetchSeriesAttributes(2, missingFormatKeys);
    }

    /**
     * from picks the busy slot and the follow-up: 1 rebuilds the live cards, 2 builds the series
     * sheet, 3 continues pending fetches, and 2 and 3 ask the download for format data. The flag
     * is cleared on success and on error, and a call made while busy is dropped, not queued.
     */
    private void fetchSeriesAttributes(final int from, final HashSet<String> seriesIds) {
        if (seriesFetchInFlight[from - 1]) return;
        seriesFetchInFlight[from - 1] = true;
        final boolean isFormatFetch = from == 2 || from == 3;
        getApp().downloadSeries(
                seriesIds,
                isFormatFetch,
                new VolleyCallback() {
                    @Override
                    public void onSuccess(HashSet<String> result) {
                        Log.error("dynamic getseries map", "success : " + from + " : " + result.size());
                        seriesFetchInFlight[from - 1] = false;
                        if (from == 2) {
                            missingFormatKeys = result;
                            buildSeriesDialogList();
                        } else if (from == 3) {
                            pendingFormatKeys = result;
                            continuePendingFetches();
                        } else {
                            try {
                                missingSeriesKeys = result;
                                buildLiveMatches();
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        seriesFetchInFlight[from - 1] = false;
                    }
                }
        );
    }

    /**
     * Bundles the cached full name, short name and image URL of one team key; an unknown key
     * yields whatever the cache returns, such as "NA", which buildLiveMatches checks.
     */
    private TeamData buildTeamData(String teamKey) {
        return new TeamData(getApp().getTeamName(teamKey), getApp().getTeamShortName(teamKey),
                getApp().getTeamImageUrl(teamKey));
    }

    /**
     * from picks the busy slot and what is rebuilt: 1 live cards, 2 match list, 3 pending fetches,
     * 4 series stats or points tables by isTournament. A non-empty returned set stops with a toast
     * and nothing rebuilt; errors clear the flag and show the same toast.
     */
    private void fetchTeamData(final int from, final HashSet<String> teamIds) {
        if (teamFetchInFlight[from - 1]) return;
        teamFetchInFlight[from - 1] = true;
        getApp().downloadTeams(teamIds, new VolleyCallback() {
                    @Override
                    public void onSuccess(HashSet<String> result) {
                        teamFetchInFlight[from - 1] = false;
                        if (!result.isEmpty()) {
                            Toast.makeText(getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (from == 1) {
                            missingTeamKeys = result;
                            try {
                                buildLiveMatches();
                            } catch (Exception e) {
                            }
                        } else if (from == 2) {
                            missingMatchTeamKeys = result;
                            buildMatchesList();
                        } else if (from == 3) {
                            pendingSeriesKeys = result;
                            continuePendingFetches();
                        } else {
                            missingPointsTeamKeys = result;
                            if (isTournament) {
                                buildSeriesStats();
                            } else {
                                buildPointsTables();
                            }
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        teamFetchInFlight[from - 1] = false;
                        Toast.makeText(getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Each group of the points response uses only its first two team rows: the first gives "P",
     * "total" and team one's wins, the second gives team two's wins. Wins 3 and 1 with P "4" and
     * total "5" give "<short name> lead by 2 matches."; with P equal to total they give a "won ...
     * series." message. Groups with P "0" are left out, and unparseable wins skip the group.
     */
    private void buildSeriesStats() {
        seriesStatModels.clear();
        seriesStatModels.add(new DynamicModel(0, "Series Stats"));
        ArrayList<SeriesStatModel> models = new ArrayList<>();
        for (int i = 0; i < pointsJson.length(); i++) {
            try {
                String seriesname = "";
                String team1 = "", team2 = "", team1wins = "", team2wins = "", matches = "", matchesTotal = "", message = "";
                seriesname = pointsJson.getJSONObject(i).getString("g_name");
                for (int j = 0; j < pointsJson.getJSONObject(i).getJSONArray("pt_info").length(); j++) {
                    try {
                        JSONObject points = pointsJson.getJSONObject(i).getJSONArray("pt_info").getJSONObject(j);
                        String team_f = points.getString("team_fkey");
                        String temp_matches = points.getString("P");
                        String temp_wins = points.getString("W");
                        String temp_matches_total = points.getString("total");
                        if (j == 0) {
                            team1 = team_f;
                            matches = temp_matches;
                            team1wins = temp_wins;
                            matchesTotal = temp_matches_total;

                        } else if (j == 1) {
                            team2 = team_f;
                            team2wins = temp_wins;
                        }

                    } catch (Exception e) {
                        Log.error("points Exception", ": " + e.getMessage());
                    }
                }
                int team1ws = 0;
                int team2ws = 0;
                team2ws = Integer.parseInt(team2wins);
                team1ws = Integer.parseInt(team1wins);
                if (!matchesTotal.equals(matches)) {
                    if (team1ws > team2ws) {
                        int go = team1ws - team2ws;
                        if (go == 1) {
                            message = getApp().getTeamShortName(team1) + " lead by " + (go) + " match.";
                        } else {
                            message = getApp().getTeamShortName(team1) + " lead by " + (go) + " matches.";
                        }
                    } else if (team1ws < team2ws) {
                        int go = team2ws - team1ws;
                        if (go == 1) {
                            message = getApp().getTeamShortName(team2) + " lead by " + (go) + " match.";
                        } else {
                            message = getApp().getTeamShortName(team2) + " lead by " + (go) + " matches.";
                        }
                    } else {
                        message = seriesname + " Series Level";
                    }
                } else {
                    if (team1ws > team2ws) {
                        message = getApp().getTeamShortName(team1) + " won " + seriesname + " series.";
                    } else if (team1ws < team2ws) {
                        message = getApp().getTeamShortName(team2) + " won " + seriesname + " series.";
                    } else {
                        message = seriesname + " series is tied";
                    }
                }
                if (!matches.equals("0"))
                    models.add(new SeriesStatModel(team2, team1, team2wins, team1wins, matches, matchesTotal, message, seriesname));
            } catch (Exception ex) {
            }
        }

        // The stats row is added only when at least one group qualified; the title alone stays
        // below the size rebuildMainList requires.
        if (!models.isEmpty()) {
            seriesStatModels.add(new DynamicModel(10, models, isTournament, leadTeamCode));
        }
        rebuildMainList();
    }

    /**
     * Five categories per format, each read from its own key in that format's JSON; the unit text
     * is shown beside the value, and best figures has none.
     */
    private void loadPlayerStats(String formatID) {
        try {
            addPlayerStats(formatID, "mr", "Most Runs", "Runs");
            addPlayerStats(formatID, "mw", "Most Wickets", "Wickets");
            addPlayerStats(formatID, "ms", "Most Sixes", "Sixes");
            addPlayerStats(formatID, "hs", "Highest Score", "Runs");
            addPlayerStats(formatID, "bf", "Best Figures", "");
        } catch (Exception e) {
            Log.error("dynamic setPlayerStats2", "error " + e.getMessage());
        }
    }

    /**
     * Reads team "tf", value "v" and player "pf" for one category. A player whose cached name is
     * "NA" is skipped, and a missing format or category throws and is logged, which also skips the
     * row.
     */
    private void addPlayerStats(String formatID, String type, String title, String unit) {
        String teamId = "";
        String value;
        String playerId;
        String playerName;
        PlayerStats playerStat;
        try {
            JSONObject statJson = statsJsonByFormat.get(formatID).getJSONObject(type);
            teamId = statJson.getString("tf");
            value = statJson.getString("v");
            playerId = statJson.getString("pf");
            playerName = getApp().getPlayerName(playerId);
            if (!playerName.equals("NA"))
                playerStat = new PlayerStats(formatID, title, playerName, getApp().getPlayerImageUrl(playerId, false), value, unit,
                        getApp().getTeamName(teamId), getApp().getTeamImageUrl(teamId),
                        getApp().getTeamColour(teamId), getApp().getTeamDownColour(teamId),
                        getApp().getTeamUpColor(teamId));
            else return;
            playerStatModels.add(playerStat);
        } catch (Exception e) {
            Log.error("dynamic setPlayerStats2", "error " + e.getMessage());
        }
    }

    /**
     * Rebuilds playerStatModels from every stored format in the map's iteration order, then copies
     * it into topPlayerStats before the list is rebuilt.
     */
    private void buildPlayerStats() {
        Set<String> formatIDs = statsJsonByFormat.keySet();
        playerStatModels.clear();
        for (String formatID : formatIDs) {
            loadPlayerStats(formatID);
        }
        topPlayerStats.clear();
        topPlayerStats.addAll(playerStatModels);
        rebuildMainList();
    }

    /**
     * Collects the player keys of all five categories, across every stored format, that the cache
     * does not yet know; absent categories count as empty. With nothing missing the rows are built
     * at once; otherwise the players are downloaded with from = 1, which builds the rows on
     * success.
     */
    private void parsePlayerStatsJson() {
        for (String formatID : statsJsonByFormat.keySet()) {
            try {
                JSONObject stats = statsJsonByFormat.get(formatID);
                String pid_mr = stats.has("mr") ? stats.getJSONObject("mr").getString("pf") : "";
                if (!pid_mr.isEmpty() && getApp().getPlayerName(pid_mr).equals("NA"))
                    missingPlayerKeys.add(pid_mr);
                String pid_mw = stats.has("mw") ? stats.getJSONObject("mw").getString("pf") : "";
                if (!pid_mw.isEmpty() && getApp().getPlayerName(pid_mw).equals("NA"))
                    missingPlayerKeys.add(pid_mw);
                String pid_ms = stats.has("ms") ? stats.getJSONObject("ms").getString("pf") : "";
                if (!pid_ms.isEmpty() && getApp().getPlayerName(pid_ms).equals("NA"))
                    missingPlayerKeys.add(pid_ms);
                String pid_hs = stats.has("hs") ? stats.getJSONObject("hs").getString("pf") : "";
                if (!pid_hs.isEmpty() && getApp().getPlayerName(pid_hs).equals("NA"))
                    missingPlayerKeys.add(pid_hs);
                String pid_bf = stats.has("bf") ? stats.getJSONObject("bf").getString("pf") : "";
                if (!pid_bf.isEmpty() && getApp().getPlayerName(pid_bf).equals("NA"))
                    missingPlayerKeys.add(pid_bf);
            } catch (Exception e) {
                Log.error("dynamic setPlayerStats1", "error " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (missingPlayerKeys.isEmpty()) {
            buildPlayerStats();
        } else {
            fetchPlayerMetadata(1, missingPlayerKeys);
        }
    }

    /**
     * Only one download runs at a time across both callers, and a call made while busy returns
     * without queuing. from 1 builds the player rows, or shows a toast when the returned set is
     * non-empty; from 2 stores the set as pending and continues.
     */
    private void fetchPlayerMetadata(final int from, final HashSet<String> playerIds) {
        if (volleyInFlight) return;
        volleyInFlight = true;
        getApp().downloadPlayers(playerIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet<String> result) {
                volleyInFlight = false;
                if (from == 1) {
                    missingPlayerKeys = result;
                    if (!result.isEmpty()) {
                        Toast.makeText(getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    buildPlayerStats();
                } else {
                    pendingPlayerKeys = result;
                    continuePendingFetches();
                }
            }

            @Override
            public void onError(Exception e) {
                volleyInFlight = false;
                Toast.makeText(getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * POSTs the series id and one format id. The map is cleared when the request is queued, so in
     * onSeriesChanged's loop every clear happens before any response. A response is kept only
     * while its series is still selected and it has at least one key, and each kept response
     * re-parses every format stored so far.
     */
    private void fetchPlayerStats(final String matchTypeID, final String formatID) {
        if (formatID.isEmpty()) return;
        statsJsonByFormat.clear();

        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Method.POST, getApp().getGlobalBaseUrl() + playerStatsUrl, null,
                response -> {
                    if (matchTypeID.equals(selectedSeriesId) && response != null && response.keys().hasNext()) {
                        statsJsonByFormat.put(formatID, response);
                        parsePlayerStatsJson();
                    }
                },
                error -> Log.error("dynamicStatsError", "" + error.getMessage())
        ) {
            @Override
            public byte[] getBody() {
                JSONObject map = new JSONObject();
                try {
                    map.put("id", matchTypeID);
                    map.put("format_type_id", formatID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getApp().buildShortToken());
                return headers;
            }
        };
        MySingleton.getInstance(getFragmentContext()).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Both table lists are cleared when the request is queued. The response is dropped if another
     * series was selected meanwhile; otherwise it is stored for parsePointsTeams. Errors are
     * ignored.
     */
    private void fetchPointsTable(final String matchTypeID) {
        pointsModels.clear();
        seriesStatModels.clear();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Method.POST, getApp().getGlobalBaseUrl() + pointsTableUrl, null,
                response -> {
                    if (!matchTypeID.equals(selectedSeriesId)) return;
                    pointsJson = response;
                    parsePointsTeams();
                },
                error -> {
                }
        ) {

            @Override
            public byte[] getBody() {
                JSONObject map = new JSONObject();
                try {
                    map.put("id", matchTypeID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getApp().buildShortToken());
                return headers;
            }
        };
        MySingleton.getInstance(getFragmentContext()).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Gathers uncached team keys from every group's "pt_info", printing and skipping a malformed
     * group. With none missing it builds series stats for tournaments or points tables otherwise;
     * else it downloads them with from = 4, whose callback makes the same choice.
     */
    private void parsePointsTeams() {
        missingPointsTeamKeys.clear();
        for (int i = 0; i < pointsJson.length(); i++) {
            try {
                JSONArray points_info = pointsJson.getJSONObject(i).getJSONArray("pt_info");
                for (int j = 0; j < points_info.length(); j++) {
                    String teamId = points_info.getJSONObject(j).getString("team_fkey");
                    if (getApp().getTeamName(teamId).equals("NA"))
                        missingPointsTeamKeys.add(teamId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (missingPointsTeamKeys.isEmpty()) {
            if (isTournament) buildSeriesStats();
            else buildPointsTables();
        } else {
            fetchTeamData(4, missingPointsTeamKeys);
        }
    }

    /**
     * Out-of-range indexes are ignored. A column-header row with fixed labels goes in first,
     * followed by the group's team rows.
     */
    public void addGroupPoints(int index) {
        if (pointsJson.length() <= index) return;
        JSONArray data;
        try {
            pointsModels.add(new DynamicModel(1, "", "Team", "", "P", "W", "L", "NRR", "9999", null));
            data = pointsJson.getJSONObject(index).getJSONArray("pt_info");
            addPointsRows(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each team row's type is its position plus 2, so the first team gets 2 and the third gets 4.
     * A "PCT" field selects the percentage row and sets the adapter flag; because the flag is set
     * per row, the last row parsed decides it. Missing fields become empty text, and the list is
     * rebuilt after each group.
     */
    private void addPointsRows(JSONArray array) {
        for (int j = 0; j < array.length(); j++) {
            try {
                JSONObject points_data = array.getJSONObject(j);
                String teamKey = points_data.has("team_fkey") ? points_data.getString("team_fkey") : "";
                String teamNameTemp = getApp().getTeamShortName(points_data.getString("team_fkey"));
                String teamImageTemp = getApp().getTeamImageUrl(points_data.getString("team_fkey"));
                String posTemp = points_data.has("P") ? points_data.getString("P") : "";
                String wonTemp = points_data.has("W") ? points_data.getString("W") : "";
                String lossTemp = points_data.has("L") ? points_data.getString("L") : "";
                String ptsTemp = points_data.has("Pts") ? points_data.getString("Pts") : "";
                String nrrTemp = points_data.has("NRR") ? points_data.getString("NRR") : "";
                String wtcPtPct = points_data.has("PCT") ? points_data.getString("PCT") : null;
                JSONArray jsonArray = points_data.has("rf") ? points_data.getJSONArray("rf") : new JSONArray();
                if (wtcPtPct != null) {
                    pointsModels.add(new DynamicModel(j + 2, teamKey, teamNameTemp, teamImageTemp, posTemp, wonTemp, lossTemp, nrrTemp, ptsTemp, jsonArray, wtcPtPct));
                    mainAdapter.setIsWtc(true);
                } else {
                    pointsModels.add(new DynamicModel(j + 2, teamKey, teamNameTemp, teamImageTemp, posTemp, wonTemp, lossTemp, nrrTemp, ptsTemp, jsonArray));
                    mainAdapter.setIsWtc(false);
                }
            } catch (Exception e) {
                Log.error("points Exception", ": " + e.getMessage());
            }
        }
        rebuildMainList();
    }

    /**
     * A single group gets only the column header and its rows; with several groups each gets a
     * name row, typed by its index plus 1, before its table. A malformed group is skipped by the
     * catch.
     */
    private void buildPointsTables() {
        pointsModels.clear();
        pointsModels.add(new DynamicModel(0, "Points Table"));
        if (pointsJson.length() == 1) addGroupPoints(0);
        else {
            for (int i = 0; i < pointsJson.length(); i++) {
                try {
                    String groupName = pointsJson.getJSONObject(i).getString("g_name");
                    pointsModels.add(new DynamicModel(i + 1, groupName));
                    addGroupPoints(i);
                } catch (Exception e) {
                }
            }
        }
        rebuildMainList();
    }


    /**
     * Saves the raw array for the next onResume, then adds one sheet row per entry whose short
     * name, or failing that full name, is neither empty nor "NA". Dropped entries do not count, so
     * savedIndex is a position among kept rows only. A series missing from "seen_series" is
     * flagged new. The sheet opens in first-time mode only while the first-time preference is
     * empty.
     */
    private void buildSeriesDialogList() {

        seriesModels.clear();

        getApp().getExtrasPrefs().edit()
                .putString("dynamic_series", seriesJson.toString())
                .apply();

        Set<String> seenSeriesKeys = getApp().getExtrasPrefs().getStringSet("seen_series", null);
        int selectedIndex = 0;
        int savedIndex = -1;
        for (int i = 0; i < seriesJson.length(); i++) {
            try {
                JSONObject seriesObject = seriesJson.getJSONObject(i);
                String sfKey = seriesObject.getString("sf");
                String seriesKey = seriesObject.getString("id");
                JSONArray formatArray = seriesObject.getJSONArray("format");
                Set<String> formatIDs = new HashSet<>();
                for (int j = 0; j < formatArray.length(); j++) {
                    formatIDs.add(formatArray.getString(j));
                }
                String savedKey = getApp().getExtrasPrefs().getString("selected_series_id", "");
                boolean isNew = (seenSeriesKeys == null || !seenSeriesKeys.contains(seriesKey));
                String series_format = getApp().getSeriesShortName(sfKey);
                String series_name = getApp().getSeriesName(sfKey);
                if (series_format.isEmpty() || series_format.equals("NA"))
                    series_format = getApp().getSeriesName(sfKey);
                if (!series_format.isEmpty() && !series_format.equals("NA")) {
                    boolean isSelected;
                    if (savedKey != null && savedKey.equals(seriesKey)) {
                        savedIndex = seriesModels.size();
                        isSelected = true;
                    } else {
                        isSelected = false;
                    }
                    seriesModels.add(new DynamicSeriesModel(sfKey, series_name, series_format, seriesKey, formatIDs, isSelected, isNew));
                }
            } catch (Exception e) {
            }
        }

        if (savedIndex == -1) {
            if (seriesModels.size() > 1) {
                seriesModels.get(1).setSelected(true);
            } else if (!seriesModels.isEmpty()) {
                seriesModels.get(0).setSelected(true);
            }
        } else {
            selectedIndex = savedIndex;
        }

        showState(STATE_SERIES_LIST);
        seriesSheetAdapter.items = seriesModels;
        selectSeries(selectedIndex);

        seriesSheetAdapter.notifyDataSetChanged();
        if (getApp().getExtrasPrefs().getString("selected_series_id_first_time", "").isEmpty()) {
            getApp().getExtrasPrefs().edit().putString("selected_series_id_first_time", "dialog").apply();
            Log.debug("hdhhhggggg", "ppop1111");
            showSeriesSheet(true);
        }


    }

    /**
     * venueRequested makes repeated calls return while a download is outstanding; only the success
     * callback clears it. On success the returned set becomes the pending venue set and pending
     * fetches continue, with a toast when venues remain.
     */
    private void fetchVenueInfo() {
        Log.error("InfoVenue1", "Entered");
        if (venueRequested) return;
        getApp().downloadVenues(pendingVenueKeys, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet<String> result) {
                Log.error("InfoVenue1Success", "" + result.size());
                venueRequested = false;
                pendingVenueKeys = result;
                try {
                    continuePendingFetches();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!result.isEmpty())
                    Toast.makeText(getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.error("InfoVenue1Failed", " " + e.getMessage());
                if (!pendingVenueKeys.isEmpty())
                    Toast.makeText(getFragmentContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        venueRequested = true;
    }

    /**
     * Each formatter and the calendar is created once; currentYear is taken from the device clock
     * on the first call and kept.
     */
    private void initDateFormats() {
        if (originalDf == null) {
            // The quoted 'Z' is matched as a literal, so the parser's zone is set to UTC.
            originalDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            originalDf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        if (targetDf == null) {
            targetDf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
        }
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        }
        if (matchDate == null) {
            matchDate = new GregorianCalendar();
        }
        if (currentYear == 0) {
            Date today = new Date();
            matchDate.setTime(today);
            currentYear = matchDate.get(Calendar.YEAR);
        }
    }

    /**
     * Maps each article onto NewsData: "excerpt" to id, the joined "content" strings to subtitle,
     * "header" to title, "assigned_to_name" to description, "closed_on" to timestamp,
     * "cover_image_url" to image, "id" to source and "newsUrl" to link. Absent fields stay unset,
     * except subtitle, which becomes empty. A JSON error keeps the articles parsed so far but
     * skips the follow-up.
     */
    private void parseNews(JSONObject response) {
        NewsData newsData;
        NewsUpdatedData updatedData;
        try {
            JSONArray newsArr = response.getJSONArray("articles");
            for (int i = 0; i < newsArr.length(); i++) {
                JSONObject object = newsArr.getJSONObject(i);
                newsData = new NewsData();
                updatedData = new NewsUpdatedData();
                if (object.has("excerpt")) {
                    newsData.setId("" + object.get("excerpt"));
                }
                if (object.has("content")) {
                    JSONArray jsonArray = object.getJSONArray("content");
                    StringBuffer contentStr = new StringBuffer("");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String str = jsonArray.getString(j);
                        contentStr.append(str);
                    }
                    newsData.setSubtitle(contentStr + "");
                } else {
                    newsData.setSubtitle("");
                }
                if (object.has("header")) {
                    newsData.setTitle("" + object.get("header"));
                }
                if (object.has("assigned_to_name")) {
                    newsData.setDescription("" + object.get("assigned_to_name"));
                }
                if (object.has("closed_on")) {
                    newsData.setTimestamp(object.getLong("closed_on"));
                }
                if (object.has("cover_image_url")) {
                    newsData.setImageUrl("" + object.get("cover_image_url"));
                }
                if (object.has("id")) {
                    newsData.setSource("" + object.get("id"));
                }
                if (object.has("newsUrl")) {
                    newsData.setLink("" + object.get("newsUrl"));
                }
                updatedData.setNews(newsData);
                updatedData.setPosition(1);
                newsModels.add(updatedData);
            }
            // With no pending downloads and news present, this rebuilds the list, which is how
            // news reaches the screen.
            continuePendingFetches();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new listener object is created on every call; detachMatchesListener must run first,
     * because it removes whichever listener this field holds.
     */
    private void setListener() {

        matchesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                // The first pass collects team keys "b" and "c", and series codes "q" starting
                // with '^', whose cached name is "NA"; a child lacking one of these throws and is
                // skipped.
                snapshotIterator = snapshot.getChildren().iterator();

                while (snapshotIterator.hasNext()) {
                    try {
                        DataSnapshot liveMatch = snapshotIterator.next();

                        String team1Key = liveMatch.child("b").getValue().toString();
                        if (getApp().getTeamName(team1Key).equals("NA")) {
                            missingTeamKeys.add(team1Key);
                        }
                        String team2Key = liveMatch.child("c").getValue().toString();
                        if (getApp().getTeamName(team2Key).equals("NA")) {
                            missingTeamKeys.add(team2Key);
                        }

                        String seriesKey = liveMatch.child("q").getValue().toString();
                        // Only codes prefixed with '^' are looked up in the series cache, with the
                        // prefix stripped, so "^X" looks up "X".
                        if (seriesKey.charAt(0) == '^') {
                            String seriesCode = seriesKey.substring(1);
                            if (getApp().getSeriesName(seriesCode).equals("NA")) {
                                missingSeriesKeys.add(seriesCode);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Fresh iterator for building the cards
                snapshotIterator = snapshot.getChildren().iterator();
                snapshotChildren = snapshot.getChildren();


                // Team and series downloads may both start; each callback calls buildLiveMatches,
                // which skips any card whose names are still unknown.
                if (!missingTeamKeys.isEmpty() || !missingSeriesKeys.isEmpty()) {

                    if (!missingTeamKeys.isEmpty()) {
                        fetchTeamData(1, missingTeamKeys);
                    }
                    if (!missingSeriesKeys.isEmpty()) {
                        fetchSeriesAttributes(1, missingSeriesKeys);
                    }
                } else {
                    try {
                        buildLiveMatches();
                    } catch (Exception ignored) {
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.error("dynamic error", "" + databaseError.getMessage());
            }
        };
    }

    /**
     * Rebuilds the visible list from scratch in a fixed order: news, ad, matches, series stats,
     * player stats, points table. It runs again as each response lands, so each section is derived
     * only from its own list.
     */
    private void rebuildMainList() {
        mainModels.clear();

        // Latest News sequence
        if (!newsModels.isEmpty()) {
            // Add "Latest News" once if live matches exist
            if (!liveMatchDetails.isEmpty()) {
                mainModels.add(new DynamicModel(0, "Latest News"));
            }
            mainModels.add(new DynamicModel(7, newsModels));
        }

        if (mainModels.isEmpty() && liveMatchDetails.isEmpty() && !newsModels.isEmpty()) {
            mainModels.add(new DynamicModel(0, ""));
        }

        // Ad row
        if ((!liveMatchDetails.isEmpty() || !newsModels.isEmpty()) && (!adFailed || inlineAdView != null)) {
            mainModels.add(adModel);
            adShown = true;
        } else {
            adShown = false;
        }

        // Next matches
        if (!nextMatchModels.isEmpty()) {
            mainModels.addAll(nextMatchModels);
        }

        // Series stats
        if (seriesStatsReady && seriesStatModels.size() > 1) {
            mainModels.addAll(seriesStatModels);
        }

        // Player stats
        if (isTournament) {
            if (!topPlayerStats.isEmpty()) {
                // Tournaments get every top stat in a single row with no headers.
                mainModels.add(new DynamicModel(topPlayerStats, isTournament));
            }
        } else {
            if (!topPlayerStats.isEmpty()) {
                mainModels.add(new DynamicModel(0, "Players on Top"));
                if (!topPlayerStats.isEmpty()) {
                    ArrayList<PlayerStats> subList = new ArrayList<>();
                    int count = 0;
                    // Every fifth stat closes a block, and each block gets a numbered format
                    // header unless there are exactly five stats. With ten stats, headers 1 and 2
                    // each precede five stats.
                    for (int i = 0; i < topPlayerStats.size(); i++) {
                        subList.add(topPlayerStats.get(i));
                        // one block of five stats per format
                        if (subList.size() % 5 == 0) {
                            count++;
                            if (topPlayerStats.size() != 5) {
                                mainModels.add(new DynamicModel(count, StaticHelper.getFormatName(topPlayerStats.get(i).seriesFid)));
                            }
                            mainModels.add(new DynamicModel(subList));
                            subList.clear();
                        }
                    }
                }
            }
        }

        // Points table: header plus at least one group row
        if (pointsModels.size() > 1 && pointsModels.size() != 2) {
            mainModels.addAll(pointsModels);
        }

        // Set leadTeamCode from the first finished match
        if (!matchModels.isEmpty()) {
            seriesStatsReady = true;
            String tossInto = matchModels.get(0).tossInfo;
            leadTeamCode = StaticHelper.getFormatName(tossInto);
            leadTeamName = StaticHelper.getFormatName(tossInto);
        }

        // The content state swaps the main adapter in on the first rebuild and refreshes the
        // bell's visibility.
        showState(STATE_CONTENT);
        mainAdapter.notifyDataSetChanged();
    }

    // Alarm icon
    private void updateNotifyIcon(String seriesKey) {
        // The bell's icon follows the subscription state for the given key; the card pager is then
        // refreshed.
        if (MatchesNotificationManager.INSTANCE.isSubscribed(application, seriesKey)) {
            notifyToggle.setImageResource(R.drawable.ic_bell_on);
        } else {
            notifyToggle.setImageResource(R.drawable.ic_bell_off);
        }
        cardPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Recreates one dot per live card on every call and tints each with the theme's subTextColor.
     * The selected dot is then tinted with the accent colour, mixed 60 percent toward white when
     * themeMode is 0 and unmixed otherwise.
     */
    private void updateIndicators(int position) {
        int size = liveMatchDetails.size();
        ImageView[] dots = new ImageView[size];
        ((LinearLayout) rootView.findViewById(R.id.item_indicator)).removeAllViews();

        for (int i = 0; i < size; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setPadding(0, 0, 10, 0);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getFragmentContext(), R.drawable.item_indicator));

            appContext.getTheme().resolveAttribute(R.attr.subTextColor, themeValue, true);
            int color = themeValue.data;

            dots[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((LinearLayout) rootView.findViewById(R.id.item_indicator)).addView(dots[i]);
        }
        if (size > 0) {
            dots[position].setColorFilter(ColorUtils.blendARGB(Color.parseColor(accentColor),
                    Color.parseColor("#ffffff"), themeMode == 0 ? 0.6f : 0.0f
            ), PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Moves one page with animation; ViewPager clamps targets outside its range, and any exception
     * is swallowed.
     */
    private void changePage(int direction) {
        try {
            if (direction == -1) {
                cardPager.setCurrentItem(cardPager.getCurrentItem() - 1, true);
                return;
            }
            cardPager.setCurrentItem(cardPager.getCurrentItem() + 1, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds "u" matches under a "Next Matches" header and "f" matches under "Finished Matches",
     * one row per match whose two teams have cached short names. A trailer row carries each
     * section's first format. Upcoming index i gets type 2i+1 and finished index j gets 2j+2, so
     * the second rows are 3 and 4. Finished rows go into both lists.
     */
    private void buildMatchesList() {
        String firstFormat;
        String finishedFirstFormat;
        String ft;
        String matchId, matchFormat, team1Name, team2Name, mn, timer, r, dt;
        JSONArray jsonArray;
        JSONArray finishedJsonArray;
        try {
            jsonArray = matchesJson.getJSONArray("u");
            nextMatchModels.clear();
            matchModels.clear();
            if (jsonArray.length() > 0) {
                nextMatchModels.add(new DynamicModel(0, "Next Matches"));
            }
            firstFormat = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                ft = "0";
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (i == 0) {
                        firstFormat = object.has("mf") ? object.getString("mf") : "";
                    }
                    if (object.has("ft"))
                        ft = StaticHelper.formatTime(object.getString("ft"));
                    String team1Key = object.getString("t1f");
                    String team2Key = object.getString("t2f");
                    team1Name = getApp().getTeamShortName(team1Key);
                    team2Name = getApp().getTeamShortName(team2Key);

                    matchId = object.has("id") ? object.getString("id") : "";
                    matchFormat = object.has("mf") ? object.getString("mf") : "";
                    mn = object.has("mn") ? object.getString("mn") : "";
                    timer = object.has("ft") ? object.getString("ft") : "";

                    if (!team1Name.equals("NA") && !team2Name.equals("NA")) {
                        // Upcoming rows show the formatted start date, while finished rows below
                        // show the formatted result "r" instead.
                        dt = object.getString("dt");
                        r = formatMatchDate(object.getString("dt"));

                        nextMatchModels.add(new DynamicModel(ft, i * 2 + 1, matchFormat, matchId, team1Name, team2Name,
                                getApp().getTeamImageUrl(team1Key),
                                getApp().getTeamImageUrl(team2Key), r,
                                team1Key, team2Key, timer, dt, isTournament, mn, selectedSeriesKey));
                    }

                } catch (Exception e) {
                    Log.error("dynamic SetMatchesList2", "Error : " + e.getMessage());
                }
            }
            if (jsonArray.length() > 0) {
                nextMatchModels.add(new DynamicModel(firstFormat));
            }
            // A response without "f" throws here and the method stops without rebuilding, so the
            // upcoming rows already built are not shown.
            finishedJsonArray = matchesJson.getJSONArray("f");
            if (finishedJsonArray.length() > 0) {
                nextMatchModels.add(new DynamicModel(0, "Finished Matches"));
            }
            finishedFirstFormat = "";
            for (int j = 0; j < finishedJsonArray.length(); j++) {
                try {
                    JSONObject object = finishedJsonArray.getJSONObject(j);
                    if (j == 0) {
                        finishedFirstFormat = object.has("mf") ? object.getString("mf") : "";
                    }

                    String team1Key = object.getString("t1f");
                    String team2Key = object.getString("t2f");
                    team1Name = getApp().getTeamShortName(team1Key);
                    team2Name = getApp().getTeamShortName(team2Key);

                    matchId = object.has("id") ? object.getString("id") : "";
                    matchFormat = object.has("mf") ? object.getString("mf") : "";
                    timer = object.has("ft") ? object.getString("ft") : "";
                    ft = object.has("ft") ? StaticHelper.formatTime(timer) : "0";
                    mn = object.has("mn") ? object.getString("mn") : "";

                    r = object.has("r") ? StaticHelper.formatResult(object.getString("r")) : "";

                    if (!team1Name.equals("NA") && !team2Name.equals("NA")) {
                        nextMatchModels.add(new DynamicModel(ft, j * 2 + 2,
                                matchFormat, matchId, team1Name, team2Name,
                                getApp().getTeamImageUrl(team1Key),
                                getApp().getTeamImageUrl(team2Key), r,
                                team1Key, team2Key,
                                timer, "", isTournament, mn, selectedSeriesKey));
                        matchModels.add(new DynamicModel(ft, j * 2 + 2,
                                matchFormat, matchId, team1Name, team2Name,
                                getApp().getTeamImageUrl(team1Key),
                                getApp().getTeamImageUrl(team2Key), r,
                                team1Key, team2Key,
                                timer, "", isTournament, mn, selectedSeriesKey));
                    }
                } catch (Exception e) {
                    Log.error("dynamic SetMatchesList2", "Error : " + e.getMessage());
                }
            }


            if (finishedJsonArray.length() > 0) {
                nextMatchModels.add(new DynamicModel(finishedFirstFormat));
            }
            rebuildMainList();
        } catch (JSONException e) {
            Log.error("dynamic SetMatchesList1", "Error : " + e.getMessage());
        }
    }

    // Builds and sorts the live match cards
    private void buildLiveMatches() {
        // Returns before the first snapshot arrives; otherwise every card is rebuilt from scratch.
        if (snapshotChildren == null) return;
        liveMatchDetails.clear();
        Iterator<DataSnapshot> iterator = snapshotChildren.iterator();

        while (iterator.hasNext()) {
            DataSnapshot liveMatch = iterator.next();

            String matchKey = liveMatch.getKey();
            // Absent children become empty strings.
            String statusCode = liveMatch.hasChild("a") ? liveMatch.child("a").getValue().toString() : "";
            String team1Key = liveMatch.hasChild("b") ? liveMatch.child("b").getValue().toString() : "";
            String team2Key = liveMatch.hasChild("c") ? liveMatch.child("c").getValue().toString() : "";
            String cardFlag = liveMatch.hasChild("cc") ? liveMatch.child("cc").getValue().toString() : "";
            String inningsNumber = liveMatch.hasChild("d") ? liveMatch.child("d").getValue().toString() : "";
            String matchInfo = liveMatch.hasChild("e") ? liveMatch.child("e").getValue().toString() : "";
            String rateText = liveMatch.hasChild("f") ? liveMatch.child("f").getValue().toString() : "";
            String score1 = liveMatch.hasChild("j") ? liveMatch.child("j").getValue().toString() : "";
            String score2 = liveMatch.hasChild("k") ? liveMatch.child("k").getValue().toString() : "";
            String score3 = liveMatch.hasChild("l") ? liveMatch.child("l").getValue().toString() : "";
            String score4 = liveMatch.hasChild("m") ? liveMatch.child("m").getValue().toString() : "";
            String matchTypeCode = liveMatch.hasChild("n") ? liveMatch.child("n").getValue().toString() : "";
            String target = liveMatch.hasChild("o") ? liveMatch.child("o").getValue().toString() : "";
            String formatText = liveMatch.hasChild("p") ? liveMatch.child("p").getValue().toString() : "";
            String seriesCode = liveMatch.hasChild("q") ? liveMatch.child("q").getValue().toString() : "";
            String inningsInfo = liveMatch.hasChild("s") ? liveMatch.child("s").getValue().toString() : "";
            String hundredFlag = liveMatch.hasChild("hb") ? liveMatch.child("hb").getValue().toString() : "";

            TeamData t1 = buildTeamData(team1Key);
            TeamData t2 = buildTeamData(team2Key);
            int totalOvers;
            int chType;
            try {
                // A non-numeric "n" skips the card. With "30", integer division gives 30 / 12 = 2,
                // plus 1 makes 3.
                totalOvers = Integer.parseInt(matchTypeCode) / 12 + 1;
                chType = -1;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // "s" holds "innings/choice"
            int currentInnings = 0;
            try {
                // "2/1" gives current innings 2 and chType 1; "2" alone leaves chType at -1.
                if (!inningsInfo.isEmpty() && inningsInfo.split("/").length > 0) {
                    currentInnings = Integer.parseInt(inningsInfo.split("/")[0]);
                    try {
                        chType = Integer.parseInt(inningsInfo.split("/")[1]);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            String team1 = t1.teamShortName;
            String team2 = t2.teamShortName;
            String name1 = t1.teamName;
            String name2 = t2.teamName;
            String logo1 = t1.teamImageUrl;
            String logo2 = t2.teamImageUrl;
            // chType 0, 1 and 2 replace the status code with "$c", "$d" and "$l" before the status
            // text and date are looked up; other values keep the "a" value.
            if (chType == 0)
                statusCode = "$c";
            else if (chType == 1) {
                statusCode = "$d";
            } else if (chType == 2) {
                statusCode = "$l";
            }
            String status = StaticHelper.getMatchStatus(statusCode, name1, name2);
            String statusTime;
            if (StaticHelper.getStatusDate(statusCode) != null) {
                statusTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(StaticHelper.getStatusDate(statusCode));
            } else {
                statusTime = null;
            }

            String formatLabel = formatText.isEmpty()
                    ? StaticHelper.getMatchStatus(matchTypeCode, hundredFlag.equals("1")) : formatText;
            // hundredFlag "1" forces match type "4" and format type "5", whatever "n" holds.
            String matchType = hundredFlag.equals("1") ? "4" : StaticHelper.getMatchType(matchTypeCode);
            String formatTypeId = hundredFlag.equals("1") ? "5"
                    : StaticHelper.getFormatTypeId(StaticHelper.getFormatKey(matchType, formatLabel));
            String matchDescription = StaticHelper.getMatchDescription(matchInfo, matchTypeCode, formatText);

            String team1Overs;
            String team2Overs;
            String team1Runs;
            String team2Runs;
            String team1Wickets;
            String team2Wickets;
            String innings1Score;
            String innings2Score;
            String innings3Score;
            String innings4Score;
            String inningsIndex;
            // For every type except "2", both teams' runs, wickets and overs come from "j" and
            // "k".
            if (!matchType.equals("2")) {
                team1Overs = "" + StaticHelper.formatOvers(StaticHelper.getOvers(score1), matchType.equals("4"));
                team2Overs = "" + StaticHelper.formatOvers(StaticHelper.getOvers(score2), matchType.equals("4"));
                team1Runs = StaticHelper.getRuns(score1);
                team2Runs = StaticHelper.getRuns(score2);
                team1Wickets = "" + StaticHelper.getWickets(score1);
                team2Wickets = "" + StaticHelper.getWickets(score2);
                // In innings "2" with no target and team one on "180", the target becomes "181";
                // non-numeric runs throw and abort the whole rebuild.
                if (target.isEmpty() && inningsNumber.equals("2")) {
                    target = "" + (Integer.parseInt(team1Runs) + 1);
                }
                innings1Score = "";
                innings2Score = "";
                innings4Score = "";
                inningsIndex = "";
                innings3Score = "";
            } else {
                // Multi-innings match: show the batting innings' score
                int inningsOffset = Integer.parseInt(inningsNumber) - 1;
                if (!score1.isEmpty()) {
                    // Ten wickets omit the count, giving "250" instead of "250-10"; the fourth
                    // innings gets no declared suffix.
                    innings1Score = StaticHelper.getRuns(score1) + (StaticHelper.getWickets(score1) == 10 ? "" : "-" + StaticHelper.getWickets(score1))
                            + StaticHelper.getDeclaredSuffix(score1) + "\n" + StaticHelper.getOvers(score1);
                } else {
                    innings1Score = "";
                }
                if (!score2.isEmpty()) {
                    innings2Score = StaticHelper.getRuns(score2) + (StaticHelper.getWickets(score2) == 10 ? "" : "-" + StaticHelper.getWickets(score2))
                            + StaticHelper.getDeclaredSuffix(score2) + "\n" + StaticHelper.getOvers(score2);
                } else {
                    innings2Score = "";
                }
                if (!score3.isEmpty()) {
                    innings3Score = StaticHelper.getRuns(score3) + (StaticHelper.getWickets(score3) == 10 ? "" : "-" + StaticHelper.getWickets(score3))
                            + StaticHelper.getDeclaredSuffix(score3) + "\n" + StaticHelper.getOvers(score3);
                } else {
                    innings3Score = "";
                }
                if (!score4.isEmpty()) {
                    innings4Score = StaticHelper.getRuns(score4) + (StaticHelper.getWickets(score4) == 10 ? "" : "-" + StaticHelper.getWickets(score4))
                            + "\n" + StaticHelper.getOvers(score4);
                } else {
                    innings4Score = "";
                }
                if (inningsOffset > 2) {
                    team1Runs = StaticHelper.getRuns(score4);
                    team1Wickets = "" + StaticHelper.getWickets(score4);
                    team1Overs = "" + StaticHelper.formatOvers(StaticHelper.getOvers(score4), matchType.equals("4"));
                } else if (inningsOffset > 1) {
                    team1Runs = StaticHelper.getRuns(score3);
                    team1Wickets = "" + StaticHelper.getWickets(score3);
                    team1Overs = "" + StaticHelper.formatOvers(StaticHelper.getOvers(score3), matchType.equals("4"));
                } else if (inningsOffset > 0) {
                    team1Runs = StaticHelper.getRuns(score2);
                    team1Wickets = "" + StaticHelper.getWickets(score2);
                    team1Overs = "" + StaticHelper.formatOvers(StaticHelper.getOvers(score2), matchType.equals("4"));
                } else {
                    team1Runs = StaticHelper.getRuns(score1);
                    team1Wickets = "" + StaticHelper.getWickets(score1);
                    team1Overs = "" + StaticHelper.formatOvers(StaticHelper.getOvers(score1), matchType.equals("4"));
                }
                // The zero-based innings number as text; team two's fields stay empty for this
                // layout.
                inningsIndex = "" + (Integer.parseInt(inningsNumber) - 1);
                team2Wickets = "";
                team2Runs = "";
                team2Overs = "";
            }

            String seriesName;
            String seriesKey;
            // A '^' code is a cached series key, shown by its short name when known and by its
            // full name otherwise. Any other code becomes a title through StaticHelper, with no
            // key. An empty code throws at charAt and aborts the rebuild.
            if (seriesCode.charAt(0) == '^') {
                seriesKey = seriesCode.substring(1);
                seriesName = getApp().getSeriesName(seriesKey);
                if (!getApp().getSeriesShortName(seriesKey).equals("NA"))
                    seriesName = getApp().getSeriesShortName(seriesKey);
            } else {
                seriesName = StaticHelper.getSeriesTitle(seriesCode, name1, name2);
                seriesKey = "";
            }

            String matchTypeName = StaticHelper.getMatchTypeName(matchTypeCode);
            String matchTitle = t1.teamName + " vs " + t2.teamName;
            // The absolute value of "f": empty gives "0" and "-4" gives "4".
            String rate = "" + Math.abs(rateText.trim().isEmpty() ? 0 : Integer.parseInt(rateText));

            // Cards are only created when both teams and the series have cached names; the rest
            // are logged and wait for a download callback to run this method again.
            if (!t1.teamShortName.equals("NA") && !t1.teamName.equals("NA") &&
                    !t2.teamShortName.equals("NA") && !t2.teamName.equals("NA") &&
                    !seriesName.equals("NA")) {
                LiveMatchDetails nd = new LiveMatchDetails(matchKey, team1Overs, team2Overs, status, statusTime,
                        logo1, logo2, inningsNumber, matchDescription, team1Runs, team2Runs, seriesName, matchTypeName,
                        team1, team2, name1, name2, matchTitle, matchType, "", team1Wickets, team2Wickets, target,
                        formatLabel, rate, innings1Score, innings2Score, innings3Score, innings4Score, inningsIndex,
                        totalOvers, currentInnings, cardFlag.equals("1"), team1Key, team2Key, formatTypeId, seriesKey);
                liveMatchDetails.add(nd);
            } else {
                Log.error("Something to download", missingTeamKeys + " : " + missingSeriesKeys);
            }
        }

        // Sorted by the natural order of LiveMatchDetails, then the same list is handed to the
        // pager adapter.
        Collections.sort(liveMatchDetails);
        cardPagerAdapter.matches = liveMatchDetails;
        cardPagerAdapter.notifyDataSetChanged();

        // The matches state also shows or hides the cards and rearranges the news header.
        showState(STATE_MATCHES);
    }

    /**
     * Attaches only while HomeActivity reports this fragment as current, and only once. A missing
     * reference or listener leaves the flag false, so a later call can try again. requireActivity
     * throws when the fragment is detached.
     */
    private void attachMatchesListener() {
        if (!listenerAttached && ((HomeActivity) requireActivity()).currentFragment instanceof DynamicSeriesNewFragment) {
            if (matchesRef != null && matchesListener != null) {
                listenerAttached = true;
                matchesRef.addValueEventListener(matchesListener);
            }
        }
    }

    /**
     * The flag is cleared even when nothing was removed, so a later attach is never blocked by it.
     */
    private void detachMatchesListener() {
        if (matchesRef != null && matchesListener != null)
            matchesRef.removeEventListener(matchesListener);
        listenerAttached = false;
    }

    /**
     * With all four pending sets empty it rebuilds only if news has arrived; otherwise it starts a
     * download for each non-empty set, and those callbacks return here.
     */
    private void continuePendingFetches() {
        if (pendingSeriesKeys.isEmpty() && pendingFormatKeys.isEmpty() && pendingPlayerKeys.isEmpty() && pendingVenueKeys.isEmpty()) {
            if (!newsModels.isEmpty())
                rebuildMainList();
        } else {
            if (!pendingSeriesKeys.isEmpty()) fetchTeamData(3, pendingSeriesKeys);
            if (!pendingFormatKeys.isEmpty()) fetchSeriesAttributes(3, pendingSeriesKeys);
            if (!pendingPlayerKeys.isEmpty()) fetchPlayerMetadata(2, pendingPlayerKeys);
            if (!pendingVenueKeys.isEmpty()) fetchVenueInfo();
        }
    }


    /**
     * Runs only when the series id changed. The old listener is detached before the lists are
     * cleared and the reference replaced; then every request goes out and a new listener attaches.
     * statsJsonByFormat is created just before the player stats requests that need it. An ad is
     * requested here only while resumed, and onResume covers the other case.
     */
    private void onSeriesChanged() {
        if (!lastSeriesId.equals(selectedSeriesId)) {
            lastSeriesId = selectedSeriesId;
            detachMatchesListener();
            clearAllLists();

            matchesRef = FirebaseDatabase.getInstance().getReference(firebaseBasePath + selectedSeriesKey);
            try {
                ((HomeActivity) getActivity()).setSeriesTitle(selectedSeriesName);
            } catch (Exception ignored) {
            }

            showState(STATE_SWITCHING);
            fetchNews(selectedSeriesKey);
            fetchMatchList(selectedSeriesId);
            fetchPointsTable(selectedSeriesId);
            if (selectedFormats != null && !selectedFormats.isEmpty()) {
                statsJsonByFormat = new HashMap<>();
                for (String formatID : selectedFormats) {
                    fetchPlayerStats(selectedSeriesId, formatID);
                }
            }
            listenForMatches();

            if (!adFailed) {
                inlineAdModel.setVisible(true);
                if (isResumed()) {
                    loadInlineAd();
                }
            }

        }
    }

    /**
     * Returns while a view is held, waiting, loading or failed. The loader is created once and
     * reused. A ready view is dropped if the fragment is gone; otherwise, on the UI thread, it is
     * stored and either refreshes the ad row or triggers a rebuild that adds it. A failure removes
     * the row and frees any held view.
     */
    private void loadInlineAd() {
        if (inlineAdView != null || adPending || adLoading || adFailed) return;
        adLoading = true;
        Log.debug("xxInlineAd", "1 called");

        if (inlineAdLoader == null) {
            inlineAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View view) {
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(view);
                        inlineAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd", "ad loaded");
                    adLoading = false;
                    // no further ad requests for this series
                    adFailed = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inlineAdView = view;
                                adPending = true;
                                inlineAdModel.setView(inlineAdView);
                                inlineAdModel.setLoaded(true);
                                if (adShown) mainAdapter.notifyDataSetChanged();
                                else rebuildMainList();
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String err) {
                    adLoading = false;
                    adFailed = true;
                    Log.debug("xxInlineAd", "ad failed .. " + err);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adPending = false;
                                inlineAdModel.setView(null);
                                inlineAdModel.setLoaded(false);
                                inlineAdModel.setVisible(false);
                                if (adShown && mainAdapter != null) {
                                    mainModels.remove(adModel);
                                    adShown = false;
                                    mainAdapter.notifyDataSetChanged();
                                }
                                if (inlineAdView != null) {
                                    StaticHelper.destroyAdView(inlineAdView);
                                    inlineAdView = null;
                                }
                            }
                        });
                    }
                }
            });
        }
        // A request is made only when no view is held and the loader reports that it is not
        // enabled.
        if (inlineAdView == null && !adPending && !inlineAdLoader.isEnabled())
            inlineAdLoader.loadAd(getFragmentContext(), AdUnits.adUnitPath5,
                    "HomeSeriesTab", getApp().buildAnalyticsParams(4), 1);
    }

    /**
     * POSTs the series id as "id". A response for a series no longer selected is dropped;
     * otherwise it is stored and parsed. Both match lists are cleared when the request is queued.
     */
    private void fetchMatchList(final String id) {
        nextMatchModels.clear();
        matchModels.clear();
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Method.POST, getApp().getGlobalBaseUrl() + matchesUrl, null,
                response -> {
                    if (!id.equals(selectedSeriesId)) return;
                    matchesJson = response;
                    parseMatchesJson();
                },
                error -> {
                    Log.error("dynamicMatchError", "" + error.getMessage());
                }
        ) {
            @Override
            public byte[] getBody() {
                JSONObject map = new JSONObject();
                try {
                    map.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getApp().buildShortToken());
                return headers;
            }
        };
        MySingleton.getInstance(getFragmentContext()).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Parses the UTC timestamp, then formats the date and an upper-cased 12-hour time in the
     * device zone. Today becomes "Starting in" and tomorrow "Tomorrow". The result is the date
     * text, a dash, then the time. Input that does not parse is returned unchanged.
     */
    private String formatMatchDate(String inputDate) {
        try {
            initDateFormats();
            Date d = originalDf.parse(inputDate);
            String dateText = targetDf.format(d);
            String timeText = timeFormat.format(d).toUpperCase();
            if (StaticHelper.isToday(d)) {
                dateText = "Starting in";
            } else if (StaticHelper.isTomorrow(d)) {
                dateText = "Tomorrow";
            }
            matchDate.setTime(d);
            int year = matchDate.get(Calendar.YEAR);
            // the year is dropped for dates in the current year
            inputDate = (year == currentYear ? dateText.replace("" + year, "").trim() : dateText) + "-" + timeText;
        } catch (Exception e) {
        }
        return inputDate;
    }

    /**
     * Checks both teams of every upcoming and finished match against the short-name cache. With
     * none missing the list is built; otherwise the teams are downloaded with from = 2 first. A
     * response lacking "u" or "f" stops here with only a log.
     */
    private void parseMatchesJson() {
        try {
            missingMatchTeamKeys.clear();
            JSONArray uMatches = matchesJson.getJSONArray("u");
            for (int i = 0; i < uMatches.length(); i++) {
                try {
                    JSONObject m_dict = uMatches.getJSONObject(i);
                    String team1shortName = m_dict.getString("t1f");
                    if (getApp().getTeamShortName(team1shortName).equals("NA"))
                        missingMatchTeamKeys.add(team1shortName);
                    String team2shortName = m_dict.getString("t2f");
                    if (getApp().getTeamShortName(team2shortName).equals("NA"))
                        missingMatchTeamKeys.add(team2shortName);
                } catch (Exception e) {
                    Log.error("dynamicLoadMatchesList2", "Error : " + e.getMessage());
                }
            }

            JSONArray fMatches = matchesJson.getJSONArray("f");
            for (int i = 0; i < fMatches.length(); i++) {
                try {
                    JSONObject m_dict = fMatches.getJSONObject(i);
                    String team1shortName = m_dict.getString("t1f");
                    if (getApp().getTeamShortName(team1shortName).equals("NA"))
                        missingMatchTeamKeys.add(team1shortName);
                    String team2shortName = m_dict.getString("t2f");
                    if (getApp().getTeamShortName(team2shortName).equals("NA"))
                        missingMatchTeamKeys.add(team2shortName);
                } catch (Exception e) {
                    Log.error("dynamicLoadMatchesList3", "Error : " + e.getMessage());
                }
            }

            if (missingMatchTeamKeys.isEmpty()) {
                buildMatchesList();
            } else {
                fetchTeamData(2, missingMatchTeamKeys);
            }
        } catch (JSONException e) {
            Log.error("dynamicLoadMatchesList1", "JSONException : " + e.getMessage());
        }
    }

    /**
     * An empty id saves nothing. buildSeriesDialogList reads the id back to restore the selection,
     * and the key is stored beside it.
     */
    private void saveSelectedSeries(String seriesId, String seriesKey) {
        if (seriesId.isEmpty()) return;
        getApp().getExtrasPrefs().edit()
                .putString("selected_series_id", seriesId)
                .apply();

        getApp().getExtrasPrefs().edit()
                .putString("selected_series_key", seriesKey)
                .apply();
    }

    /**
     * Shows the loading state, removes the old listener before setListener replaces the field,
     * clears the previous series' missing keys, then attaches.
     */
    private void listenForMatches() {
        showState(STATE_LOADING);
        detachMatchesListener();
        missingTeamKeys.clear();
        missingSeriesKeys.clear();
        setListener();
        attachMatchesListener();
    }

    /**
     * Empties every model list and rebuilds, leaving an empty content list; pointsJson,
     * matchesJson and liveMatchDetails are not touched here.
     */
    private void clearAllLists() {
        pointsModels.clear();
        seriesStatModels.clear();
        nextMatchModels.clear();
        matchModels.clear();
        newsModels.clear();
        topPlayerStats.clear();
        playerStatModels.clear();
        mainModels.clear();
        rebuildMainList();
    }

    /**
     * Adds the id to "seen_series", which buildSeriesDialogList uses to flag rows as new; it
     * writes only when the id is absent.
     */
    private void markSeriesSeen(String seriesId) {
        if (seriesId.isEmpty()) return;
        SharedPreferences pref = getApp().getExtrasPrefs();
        Set<String> stored = pref.getStringSet("seen_series", new HashSet<>());
        // copy: the set returned by SharedPreferences must not be modified
        Set<String> seen = stored == null ? null : new HashSet<>(stored);

        if (seen == null || !seen.contains(seriesId)) {
            if (seen == null) seen = new HashSet<>();
            seen.add(seriesId);
            pref.edit().putStringSet("seen_series", seen).apply();
        }
    }

    /**
     * Frees the held ad view and releases the loader; loadInlineAd creates a new loader if one is
     * needed later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inlineAdView != null) {
            StaticHelper.destroyAdView(inlineAdView);
            inlineAdView = null;
        }
        if (inlineAdLoader != null) inlineAdLoader.release();
        inlineAdLoader = null;
    }

    /**
     * Hiding stops the listener and the card refresh; showing restarts both, though attaching
     * still requires HomeActivity's current fragment to be this one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {

            detachMatchesListener();
            if (cardPagerAdapter != null) cardPagerAdapter.stopRefresh();
        } else {

            attachMatchesListener();
            if (cardPagerAdapter != null) cardPagerAdapter.startRefresh();

        }

    }

    /**
     * The listener is detached and card refresh stopped; onResume brings the listener back through
     * the series reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        detachMatchesListener();
        if (cardPagerAdapter != null) cardPagerAdapter.stopRefresh();
    }

    /**
     * Re-reads the saved series list, which reaches selectSeries once formats are known; an
     * unchanged selection only re-attaches the listener. Card refresh then restarts, and an ad is
     * requested while the model is still visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSeriesFromPrefs();
        if (cardPagerAdapter != null) cardPagerAdapter.startRefresh();

        if (inlineAdModel.getVisible()) loadInlineAd();
    }

    /**
     * Cached on first use; that first call needs an attached activity.
     */
    private MyApplication getApp() {
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        return application;
    }
}
