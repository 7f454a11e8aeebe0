/*
 * Drives the home tab. It shows a paged news feed in homeRecycler with two inline native ads
 * spliced in, a live-match header fed by repeated polling, and a key-tournament strip built from a
 * series list. Each response is parsed into model objects. A team, series, player or venue name
 * that MyApplication reports as "NA" is first queued in a pending set and downloaded, and the
 * download callback re-runs the builder that queued it. Lifecycle callbacks start and stop the
 * polling and the live-card refresh timer. Boolean flags keep each download group and each ad
 * request from running twice at once.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import one.cricket.app.APIPollingClient;
import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.dynamic.DynamicSeriesModel;
import one.cricket.app.dynamic.HomeMatchShimmerAdapter;
import one.cricket.app.dynamic.LiveMatchDetails;
import one.cricket.app.dynamic.TeamData;
import one.cricket.app.messaging.MatchesNotificationManager;
import one.cricket.app.messaging.model.MatchNotificationData;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.MySingleton;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives on the fragment instance. Volley delivers its responses on the main thread, so
 * the request callbacks below touch views and lists directly.
 */
public class HomeFragment extends Fragment {
    /**
     * Static, so the value from the last scroll of any instance stays readable from other classes.
     * onScrolled rewrites it on every scroll event.
     */
    public static int firstVisiblePosition;
    /**
     * Rebuilt on every matches poll by buildLiveMatches. The same list object is handed to
     * HomeAdapter and assigned to its liveCardAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final ArrayList liveMatches = new ArrayList();
    private final List unusedList = new ArrayList();
    HomeAdapter homeAdapter;
    /**
     * Filled by buildDynamicSeries. The same list is given to keyTournamentAdapter, which is
     * notified after each entry is added.
     */
    public ArrayList dynamicSeries = new ArrayList<>();
    /**
     * Static reference to the feed list. It is assigned in onCreateView and shown by
     * updateVisibility.
     */
    public static RecyclerView homeRecycler;
    private KeyTournamentAdapter keyTournamentAdapter;
    RecyclerView shimmerRecycler;
    /**
     * Feed rows in display order: one HomeNewsData per news topic, the two ad wrappers at indexes
     * 1 and 4 when inserted, and a closing card with position 3 that finishNewsLoading adds once.
     */
    ArrayList homeItems = new ArrayList<>();
    private ProgressBar loadingBar;
    private Fragment selfFragment;
    private Context context;
    private MyApplication myApplication;
    /**
     * Guards the closing card so it is appended once, even though finishNewsLoading runs after
     * every page and after every download callback.
     */
    private Boolean endCardAdded = false;
    /**
     * Decoded once at construction, with newline characters stripped so the text can be used
     * inside a URL. fetchMatchList appends it to the global base URL.
     */
    private final String globalPath = new String(StaticHelper.decode(b()), StandardCharsets.UTF_8).replaceAll("\n", "");
    /**
     * Decoded the same way. startPollingIfVisible appends it to the versioned base URL for match
     * polling.
     */
    private final String versionedPath = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    /**
     * Scroll metrics refreshed in onScrolled and compared in the load-more test. HomeAdapter
     * receives visibleChildCount's int value only once, at construction.
     */
    private int visibleChildCount;
    private int itemCount;
    private RequestQueue requestQueue;
    /**
     * Set when a drag starts and cleared when a page load is triggered, so one drag gesture
     * triggers at most one load.
     */
    private boolean userScrolled;
    /**
     * True while a news page or its name downloads are in flight. It is cleared by
     * finishNewsLoading, onNewsError, a parse failure or a failed news-team download.
     */
    private boolean isLoading;
    /**
     * Set by onNewsError. Once it is true, the scroll listener stops requesting further pages.
     */
    private boolean loadFailed;
    /**
     * Format string for news page paths. fetchNews passes pageNumber and then pageSize to
     * String.format.
     */
    private final String pageUrlFormat = new String(StaticHelper.decode(c()), StandardCharsets.UTF_8).replaceAll("\n", "");
    /**
     * The next page to request. fetchNews post-increments it, so pages are requested in order 1,
     * 2, 3, and a failed page is not requested again.
     */
    private int pageNumber = 1;
    private int pageSize = 5;
    private HomeMatchShimmerAdapter shimmerAdapter;
    /**
     * Team keys from the matches poll whose names resolve to "NA". The set is replaced by the one
     * the download returns, so keys that are still unresolved stay queued.
     */
    private HashSet pendingTeamKeys = new HashSet<>();
    /**
     * Series keys from the matches poll, with the leading ^ removed, that still lack names.
     */
    private HashSet pendingSeriesNames = new HashSet<>();
    /**
     * Series keys from the series list that have no resolved name. processDynamicSeries clears and
     * refills it on each pass.
     */
    private HashSet dynamicSeriesKeys = new HashSet<>();
    /**
     * Team and series keys from news match cards. finishNewsLoading will not publish the page
     * while either set is non-empty.
     */
    private HashSet pendingNewsTeams = new HashSet<>();
    private HashSet pendingNewsSeries = new HashSet<>();
    /**
     * The player and venue sets also hold finishNewsLoading back while non-empty. Each is replaced
     * by the set its download returns.
     */
    private HashSet pendingPlayers = new HashSet<>();
    private HashSet pendingVenues = new HashSet<>();
    /**
     * Created in onCreateView with the interval from the extras prefs key polling_home_matches,
     * default 5_000. It is started and stopped around visibility changes.
     */
    private APIPollingClient pollingClient;
    /**
     * The last polled matches map, kept so buildLiveMatches can run again after a team or series
     * download finishes.
     */
    private JSONObject matchesJson;
    /**
     * loadTeamGroup indexes this by group - 1. A true entry makes a second call for that group
     * return at once.
     */
    private final boolean[] teamsLoadingFlags = new boolean[]{false, false, false}; // [0]=live, [1]=news
    /**
     * loadSeriesGroup uses groups 1, 2 and 3 for these slots in the same way.
     */
    private final boolean[] seriesLoadingFlags = new boolean[]{false, false, false}; // [0]=live, [1]=dynamic series, [2]=news
    /**
     * Colours read from MyApplication in onCreateView and passed to the adapters.
     */
    private String upColor;
    private String downColor;
    /**
     * venuesLoading and playersLoading keep loadVenues and loadPlayers from starting overlapping
     * downloads.
     */
    private boolean venuesLoading = false;
    private boolean playersLoading = false;
    private boolean unusedFlag = true;
    /**
     * The last series list received or read from prefs. Each new response is compared with it so
     * an unchanged list is not processed again.
     */
    private JSONArray seriesArray = new JSONArray();
    /**
     * Id of the last topic added. It survives across pages, so a topic with the same id as the one
     * before it is dropped, even when that one came at the end of the previous page.
     */
    private String lastTopicId;
    private int unusedIndex = 0;
    /**
     * Visibility states for updateVisibility. Only fourState and twoState change anything there.
     */
    private final int zeroState = 0;
    private final int oneState = 1;
    private final int twoState = 2;
    private final int threeState = 3;
    private final int fourState = 4;
    private final int fiveState = 5;
    int unusedCount = 0;
    /**
     * State of the first inline ad: its view once loaded, the model wrapped by firstAdNews for the
     * adapter, and flags that stop repeat requests.
     */
    private View firstAdView;
    private InlineAdModel firstAdModel;
    private HomeNewsData firstAdNews;
    private boolean firstAdLoading;
    private boolean firstAdShown;
    private boolean firstAdFailed;
    private InlineNativeAdLoader firstAdLoader;

    /**
     * The same state, kept for the second inline ad.
     */
    private View secondAdView;
    private InlineAdModel secondAdModel;
    private HomeNewsData secondAdNews;
    private boolean secondAdLoading;
    private boolean secondAdShown;
    private boolean secondAdFailed;
    private InlineNativeAdLoader secondAdLoader;
    /**
     * Set in onStop and cleared in onResume.
     */
    private boolean stopped;
    /**
     * Whether each ad wrapper is currently in homeItems. insertAdsIntoList and the failure
     * callbacks keep these flags in step with the list.
     */
    private boolean secondAdInList;
    private boolean firstAdInList;
    /**
     * Prevents startPollingIfVisible from starting a second poll while one runs. stopPolling
     * clears it.
     */
    private boolean pollingStarted;

    static {
        System.loadLibrary("native-lib");
    }

    // Encoded request paths supplied by the native library
    public native String a();

    public native String b();

    public native String c();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Casts the host activity's Application once and caches it. getActivity() must be non-null on
     * the first call.
     */
    private MyApplication getMyApplication() {
        if (myApplication == null) {
            myApplication = (MyApplication) getActivity().getApplication();
        }
        return myApplication;
    }

    /**
     * Caches the first context getContext() returns. Later calls return that cached value even
     * after the fragment detaches.
     */
    private Context getHostContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        selfFragment = this;
        shimmerRecycler = view.findViewById(R.id.referShimmerRecycler);
        loadingBar = view.findViewById(R.id.bottomLoader);
        // The shimmer list acts as a placeholder until matches or news arrive.
        shimmerAdapter = new HomeMatchShimmerAdapter(1);
        shimmerRecycler.setLayoutManager(new LinearLayoutManager(getHostContext()));
        shimmerRecycler.setAdapter(shimmerAdapter);
        upColor = getMyApplication().getUpColor();
        downColor = getMyApplication().getDownColor();
        // News pages go through this OneCricketVolley queue, while fetchMatchList uses
        // MySingleton's queue.
        requestQueue = OneCricketVolley.Companion.getInstance(getHostContext()).getRequestQueue();
        // fourState shows the shimmer before any data is loaded.
        updateVisibility(fourState);
        pollingClient = new APIPollingClient(getMyApplication(), getMyApplication().getExtrasPrefs().getLong("polling_home_matches", 5_000));

        // Both ad models start invisible and unloaded. parseNewsResponse marks them visible once a
        // page has enough topics.
        firstAdModel = new InlineAdModel(null, false, false);
        secondAdModel = new InlineAdModel(null, false, false);

        firstAdNews = new HomeNewsData(firstAdModel);
        secondAdNews = new HomeNewsData(secondAdModel);
        // keyTournamentAdapter must exist before HomeAdapter, which receives it as a constructor
        // argument.
        keyTournamentAdapter = new KeyTournamentAdapter(dynamicSeries, getActivity(), upColor, downColor, getMyApplication());
        // The series list request starts before the feed is set up. Its response fills
        // dynamicSeries through keyTournamentAdapter's list.
        fetchMatchList();
        view.findViewById(R.id.retryNews).setOnClickListener(v -> onRetryClick(view, v));

        homeRecycler = view.findViewById(R.id.homeRecycler);
        homeAdapter = new HomeAdapter(getHostContext(), homeItems, keyTournamentAdapter, getMyApplication(), downColor, getActivity(), liveMatches, visibleChildCount);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostContext());
        homeRecycler.setLayoutManager(linearLayoutManager);
        homeRecycler.setAdapter(homeAdapter);
        // With a connection the first page is requested. Without one, updateEmptyState shows the
        // offline demo card.
        if (StaticHelper.isInternetAvailable(getActivity())) {
            fetchNews(requestQueue);
        } else {
            updateEmptyState(view);
        }
        homeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag arms the load-more check. Programmatic scrolls and flings that
                // continue without a new drag do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The metrics are read on every scroll event, so the load-more test below always
                // uses current counts.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    visibleChildCount = layoutManager.getChildCount();
                    itemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                }
                // More is loaded only when the last item is at least partly visible, the list
                // moved down, and a drag started since the last load. For example, 10 items with
                // first visible 6 and 4 children gives 10 < 11, so a page is requested.
                if (userScrolled && itemCount < (firstVisiblePosition + visibleChildCount) + 1 && dy > 0) {
                    userScrolled = false;
                    if (!loadFailed && !isLoading) {
                        if (StaticHelper.isInternetAvailable(getActivity())) {
                            isLoading = true;
                            // The bottom loader appears only when rows already exist. On an empty
                            // list the shimmer covers the loading.
                            if (!homeItems.isEmpty())
                                loadingBar.setVisibility(View.VISIBLE);
                            fetchNews(requestQueue);
                        } else {
                            // Offline at the end of the list, this refreshes the empty state
                            // instead of requesting.
                            updateEmptyState(view);
                        }
                    }

                }
            }
        });
        return view;
    }

    /**
     * Requests the series list once per view creation. Errors are ignored, so the strip keeps
     * whatever loadDynamicSeries read from prefs.
     */
    private void fetchMatchList() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, getMyApplication().getGlobalBaseUrl() + globalPath,
                null,
                this::onMatchListResponse,
                error -> {
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The request carries MyApplication's short token in the authorization header.
                // fetchNews builds the same headers.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("authorization", getMyApplication().buildShortToken());
                return params;
            }
        };
        MySingleton.getInstance(getHostContext()).addToRequestQueue(jsonArrayRequest);
    }

    public void fetchNews(RequestQueue requestQueue) {
        // Post-increment: the first call formats page 1 with size 5 and leaves pageNumber at 2.
        String format = String.format(pageUrlFormat, pageNumber++, pageSize);
        // Success goes to parseNewsResponse and failure goes to onNewsError.
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, getMyApplication().getNewsBaseUrl() + format,
                null,
                this::parseNewsResponse,
                this::onNewsError
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("authorization", getMyApplication().buildShortToken());

                return params;
            }
        };
        requestQueue.add(jsonArrayRequest);
    }

    private void parseNewsResponse(JSONObject response) {
        JSONObject obj;
        try {
            // A response without a topics array throws JSONException. The catch then clears the
            // loader and isLoading without adding rows or ads.
            JSONArray jsonArray = response.getJSONArray("topics");

            // The first ad needs at least one topic and the second needs at least three. For
            // example, a page of 2 topics enables only the first ad. A model whose ad failed is
            // not made visible again.
            if (!(jsonArray.length() <= 0) && !firstAdFailed) {
                firstAdModel.setVisible(true);
                // Ads load only while the fragment is resumed. onResume requests any model already
                // marked visible.
                if (isResumed()) {
                    loadFirstInlineAd();
                }
            }
            if (!(jsonArray.length() <= 2) && !secondAdFailed) {
                secondAdModel.setVisible(true);
                if (isResumed()) {
                    loadSecondInlineAd();
                }
            }
            for (int i = 0; i < jsonArray.length(); i++) {

                obj = jsonArray.getJSONObject(i);

                String status = "";

                // The topic id, converted to text, is the key for dropping repeats. It is also
                // stored in homeNewsData.status.
                if (obj.has("id")) {
                    status += obj.get("id");
                }
                if (StaticHelper.isEmptyOrNull(lastTopicId) || !lastTopicId.equals(status)) {
                    lastTopicId = status;
                    HomeNewsData homeNewsData = new HomeNewsData();
                    // linkMatch defaults to "0", so only topics whose linkMatch reads "1" get a
                    // match card.
                    homeNewsData.type = obj.has("linkMatch") ? "" + obj.get("linkMatch") : "0";

                    homeNewsData.venue = obj.has("priority") ? "" + obj.get("priority") : "";
                    homeNewsData.headline = obj.has("published_on") ? "" + obj.get("published_on") : "";
                    homeNewsData.date = obj.has("title") ? "" + obj.get("title") : "";
                    homeNewsData.seriesName = obj.has("matchId") ? "" + obj.get("matchId") : "";
                    homeNewsData.status = status;
                    if (homeNewsData.type.equals("1")) {
                        // match_data is skipped when absent or when it is the string "null". A
                        // JSON null fails getJSONObject and is caught below, which leaves the
                        // topic without match data.
                        if (obj.has("match_data") && obj.get("match_data") != null && !obj.get("match_data").equals("null")) {
                            try {

                                JSONObject map = obj.getJSONObject("match_data");
                                NewsMatchData newsMatchData = new NewsMatchData();
                                // Each short key fills one NewsMatchData field. A missing key
                                // leaves that field as an empty string.
                                newsMatchData.team1Balls = map.has("b1") ? "" + map.get("b1") : "";
                                newsMatchData.team2Balls = map.has("b2") ? "" + map.get("b2") : "";
                                newsMatchData.formatTypeId = map.has("ft") ? "" + map.get("ft") : "";
                                newsMatchData.matchNumber = map.has("mn") ? "" + map.get("mn") : "";
                                // The result text r passes through StaticHelper.formatResult
                                // before it is stored.
                                newsMatchData.statusText = map.has("r") ? StaticHelper.formatResult("" + map.get("r")) : "";
                                newsMatchData.status = map.has("s") ? "" + map.get("s") : "";
                                newsMatchData.team1Runs = map.has("s1") ? "" + map.get("s1") : "";
                                newsMatchData.team2Runs = map.has("s2") ? "" + map.get("s2") : "";
                                newsMatchData.seriesKey = map.has("sf") ? "" + map.get("sf") : "";
                                newsMatchData.team1Key = map.has("t1f") ? "" + map.get("t1f") : "";
                                newsMatchData.team2Key = map.has("t2f") ? "" + map.get("t2f") : "";
                                newsMatchData.team1Wickets = map.has("w1") ? "" + map.get("w1") : "";
                                newsMatchData.team2Wickets = map.has("w2") ? "" + map.get("w2") : "";
                                newsMatchData.startTime = map.has("dt") ? "" + map.get("dt") : "";
                                newsMatchData.key = map.has("mf") ? "" + map.get("mf") : "";
                                newsMatchData.winnerKey = map.has("w") ? "" + map.get("w") : "";

                                // Teams and the series whose name is still unresolved ("NA") are queued.
                                // finishNewsLoading downloads them before it publishes the page.
                                if (!newsMatchData.team1Key.isEmpty() && getMyApplication().getTeamName(newsMatchData.team1Key).equals("NA")) {
                                    pendingNewsTeams.add(newsMatchData.team1Key);
                                }
                                if (!newsMatchData.team2Key.isEmpty() && getMyApplication().getTeamName(newsMatchData.team2Key).equals("NA")) {
                                    pendingNewsTeams.add(newsMatchData.team2Key);
                                }
                                if (!newsMatchData.seriesKey.isEmpty() && getMyApplication().getSeriesName(newsMatchData.seriesKey).equals("NA")) {
                                    pendingNewsSeries.add(newsMatchData.seriesKey);
                                }
                                homeNewsData.setMatchData(newsMatchData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A topic without articles still produces a row, with an empty item list.
                    JSONArray articlesJson;
                    if (obj.has("articles")) {
                        articlesJson = obj.getJSONArray("articles");

                    } else {
                        articlesJson = new JSONArray();
                    }

                    ArrayList<NewsArticleData> newsArticleDataList = new ArrayList<>();
                    for (int j = 0; j < articlesJson.length(); j++) {
                        JSONObject articleObj = articlesJson.getJSONObject(j);
                        NewsArticleData articleData = new NewsArticleData();

                        // Article fields are set only when their key exists. Any other field keeps
                        // the default from NewsArticleData.
                        if (articleObj.has("excerpt")) {
                            articleData.setTitle("" + articleObj.get("excerpt"));
                        }
                        if (articleObj.has("header")) {
                            articleData.setSubtitle("" + articleObj.get("header"));
                        }
                        if (articleObj.has("assigned_to_name")) {
                            articleData.setSource("" + articleObj.get("assigned_to_name"));
                        }
                        if (articleObj.has("closed_on")) {
                            articleData.setCategory(articleObj.getString("closed_on"));
                        }
                        if (articleObj.has("fileurl")) {
                            articleData.setImageUrl("" + articleObj.get("fileurl"));
                        }
                        if (articleObj.has("id")) {
                            articleData.setLinkUrl("" + articleObj.get("id"));
                        }
                        if (articleObj.has("newsUrl")) {
                            articleData.setPublishedDate("" + articleObj.get("newsUrl"));
                        }
                        newsArticleDataList.add(articleData);
                    }

                    homeNewsData.setItems(newsArticleDataList);
                    // Position 1 marks a news topic row. The closing card uses 3.
                    homeNewsData.setPosition(1);
                    homeItems.add(homeNewsData);

                }
            }
            // Ads are spliced in only after the whole page is appended. finishNewsLoading then
            // either publishes the page or waits for name downloads.
            insertAdsIntoList();
            finishNewsLoading();

        } catch (JSONException e) {
            loadingBar.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    private void onNewsError(VolleyError error) {
        // loadFailed is never cleared here, so after one failed page, scrolling no longer requests
        // more.
        loadFailed = true;
        loadingBar.setVisibility(View.GONE);
        isLoading = false;
    }

    private void onMatchListResponse(JSONArray response) {
        try {
            // The new response is compared as text with the held array. When the network list
            // matches the cached one loaded in onResume, it returns early, and prefs,
            // notifications and the strip are not redone.
            if (("" + seriesArray).trim().equals("" + response)) {

                return;
            }
        } catch (Exception e) {
        }
        seriesArray = response;
        processDynamicSeries();

    }

    /**
     * Poll callback. It stores the map and queues unresolved team and series keys. It then either
     * builds the live matches now or starts downloads whose callbacks rebuild them. It returns
     * Unit because the poll client takes a Kotlin function.
     */
    private Unit onMatchesMapResponse(JSONObject matchesJson) {
        this.matchesJson = matchesJson;
        Iterator<String> keys = matchesJson.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                JSONObject obj = matchesJson.getJSONObject(key);

                // In each entry, b and c hold the team keys and q holds the series key.
                String team1Name = obj.optString("b");
                if (getMyApplication().getTeamName(team1Name).equals("NA")) {
                    pendingTeamKeys.add(team1Name);
                }
                String team2Name = obj.optString("c");
                if (getMyApplication().getTeamName(team2Name).equals("NA")) {
                    pendingTeamKeys.add(team2Name);
                }

                String seriesKey = obj.optString("q");
                // Only a q value starting with ^ names a series directly. An empty q throws here
                // after both team checks have run; the catch skips the rest of that entry, and the
                // remaining entries are still processed.
                if (seriesKey.charAt(0) == '^') {
                    String actualSeriesName = seriesKey.substring(1);
                    if (getMyApplication().getSeriesName(actualSeriesName).equals("NA")) {
                        pendingSeriesNames.add(actualSeriesName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The pending sets outlive a single poll. A name that the download cannot resolve keeps
        // later polls on the download path as well.
        if (pendingTeamKeys.isEmpty() && pendingSeriesNames.isEmpty())
            try {
                buildLiveMatches();
            } catch (Exception e) {
            }
        else {
            if (!pendingTeamKeys.isEmpty()) {
                loadTeamGroup(1, pendingTeamKeys);
            }
            if (!pendingSeriesNames.isEmpty()) {
                loadSeriesGroup(1, pendingSeriesNames);
            }

        }

        return Unit.INSTANCE;
    }

    /**
     * fourState shows the shimmer. twoState acts only once live matches exist. With news rows too,
     * the shimmer is hidden and the feed is shown. With no news rows, the feed is shown and the
     * shimmer is switched to hidden mode. Any other state or combination changes nothing.
     */
    private void updateVisibility(int i) {
        if (i == fourState) {
            shimmerRecycler.setVisibility(View.VISIBLE);
        } else if (i == twoState) {
            if (!homeItems.isEmpty() && !liveMatches.isEmpty()) {
                shimmerRecycler.setVisibility(View.GONE);
                homeRecycler.setVisibility(View.VISIBLE);
            } else if (homeItems.isEmpty() && !liveMatches.isEmpty()) {
                homeRecycler.setVisibility(View.VISIBLE);
                shimmerAdapter.setMode(HomeMatchShimmerAdapter.hiddenMode);
            }
        }
    }

    /**
     * Rebuilds liveMatches from the last polled map. An entry is skipped when its n value is not
     * an integer, or when any team or series name still reads "NA". The remaining entries are
     * sorted and pushed into the live card adapter.
     */
    private void buildLiveMatches() throws JSONException {
        Log.error("refresh", "match " + pendingTeamKeys + " : " + pendingSeriesNames);
        // Nothing is built before the first poll. Download callbacks and updateEmptyState can call
        // this earlier than that.
        if (matchesJson == null) return;
        liveMatches.clear();
        Iterator<String> k = matchesJson.keys();
        while (k.hasNext()) {
            String key = k.next();
            JSONObject obj = matchesJson.getJSONObject(key);

            // The one-letter JSON keys map to locals. A missing key yields an empty string.
            String formatOrStartTime = obj.has("a") ? obj.optString("a") : "";
            String team1Key = obj.has("b") ? obj.optString("b") : "";
            String team2Key = obj.has("c") ? obj.optString("c") : "";
            String countryCode = obj.has("cc") ? obj.optString("cc") : "";
            String inningsCount = obj.has("d") ? obj.optString("d") : "";
            String venueKey = obj.has("e") ? obj.optString("e") : "";
            String outdated = obj.has("f") ? obj.optString("f") : "";
            String team1Score1 = obj.has("j") ? obj.optString("j") : "";
            String team1Score2 = obj.has("k") ? obj.optString("k") : "";
            String team2Score1 = obj.has("l") ? obj.optString("l") : "";
            String team2Score2 = obj.has("m") ? obj.optString("m") : "";
            String startTimeSort = obj.has("n") ? obj.optString("n") : "";
            String MatchId = obj.has("o") ? obj.optString("o") : "";
            String matchStatus = obj.has("p") ? obj.optString("p") : "";
            String seriesKey = obj.has("q") ? obj.optString("q") : "";
            String team1Overs = obj.has("s") ? obj.optString("s") : "";
            String matchId = obj.has("hb") ? obj.optString("hb") : "";
            TeamData team1Data = buildTeamData(team1Key);
            TeamData team2Data = buildTeamData(team2Key);

            int paginationCount = 0;
            try {
                // n must parse as an integer, or the entry is skipped. paginationCount is n / 12 +
                // 1; for example, n = 30 gives 2 + 1 = 3.
                paginationCount = Integer.parseInt(startTimeSort) / 12;
                paginationCount++;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            int team1Innings = 0;
            int currentInnings = -1;
            try {
                // s is split on "/" into two integers, so "3/1" gives team1Innings 3 and
                // currentInnings 1. With no slash, "3" sets team1Innings to 3; reading the second
                // part then throws, and currentInnings stays -1.
                if (!team1Overs.isEmpty() && team1Overs.split("/").length > 0) {
                    team1Innings = Integer.parseInt(team1Overs.split("/")[0]);
                    currentInnings = Integer.parseInt(team1Overs.split("/")[1]);
                }
            } catch (Exception e) {
            }
            String team1Name = team1Data.teamShortName;
            String team2Name = team2Data.teamShortName;
            String team1FullName = team1Data.teamName;
            String team2FullName = team2Data.teamName;
            String team1Image = team1Data.teamImageUrl;
            String team2Image = team2Data.teamImageUrl;
            // The innings marker replaces the raw text with a status template
            switch (currentInnings) {
                // For example, currentInnings 1 selects "$d". The value -1 keeps the raw a text.
                case 0:
                    formatOrStartTime = "$c";
                    break;
                case 1:
                    formatOrStartTime = "$d";
                    break;
                case 2:
                    formatOrStartTime = "$l";
                    break;
                default:
                    break;
            }
            // The chosen template or the raw a text is passed to formatStatusText with both full
            // team names.
            String matchTitle = StaticHelper.formatStatusText(formatOrStartTime, team1FullName, team2FullName);
            String startTime = null;
            // startTime is set only when a parses as a start time. It is then formatted as
            // yyyy-MM-dd HH:mm:ss in the device's default time zone.
            if (StaticHelper.parseStartTime(formatOrStartTime) != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                startTime = format.format(StaticHelper.parseStartTime(formatOrStartTime));
            }
            String displayStatus;
            // An explicit p status wins. Otherwise the status is derived from n and from whether
            // hb equals "1".
            if (matchStatus.isEmpty()) {
                displayStatus = StaticHelper.getMatchStatus(startTimeSort, matchId.equals("1"));
            } else {
                displayStatus = matchStatus;
            }
            // hb equal to "1" forces format code "4" and match type "5". Otherwise both are
            // derived from n and the display status.
            String formatCode = matchId.equals("1") ? "4" : StaticHelper.getFormatCode(startTimeSort);
            String matchType = matchId.equals("1") ? "5" : StaticHelper.getMatchType(StaticHelper.getMatchState(formatCode, displayStatus));
            String venueName = StaticHelper.getVenueText(venueKey, startTimeSort, matchStatus);
            String team1Innings1, team2Innings1, team1Innings2, team2Innings2,
                    team1OversDone, team2OversDone, team1Runs, team2Runs, team1Wickets, team2Wickets, remainingInningsText;
            // Outside format "2", only j and k are read, as the team 1 and team 2 scores, and the
            // innings text fields stay empty.
            if (!formatCode.equals("2")) {
                team1OversDone = "" + StaticHelper.formatOvers(StaticHelper.getOvers(team1Score1), matchId.equals("1"));
                team2OversDone = "" + StaticHelper.formatOvers(StaticHelper.getOvers(team1Score2), matchId.equals("1"));
                team1Runs = StaticHelper.getRuns(team1Score1);
                team2Runs = StaticHelper.getRuns(team1Score2);
                team1Wickets = "" + StaticHelper.getWickets(team1Score1);
                team2Wickets = "" + StaticHelper.getWickets(team1Score2);
                // When o is empty and d is "2", MatchId becomes team 1 runs plus one, so 180 gives
                // "181". Runs that are not numeric throw out of buildLiveMatches and end the whole
                // rebuild.
                if (MatchId.isEmpty() && inningsCount.equals("2")) {
                    MatchId = "" + (Integer.parseInt(team1Runs) + 1);
                }
                team1Innings2 = "";
                team2Innings2 = "";
                team1Innings1 = "";
                team2Innings1 = "";
                remainingInningsText = "";
            } else //for test matches
            {
                // This branch is for format code "2", and "d" must be numeric here.
                // remainingInnings picks which score drives the headline figures: 0 uses j, 1 uses
                // k, 2 uses l, and more uses m. For example, "d" = "3" gives 2, so l is used.
                int remainingInnings = Integer.parseInt(inningsCount) - 1;

                // Each innings string is the runs, then -wickets unless all ten fell, then the
                // suffix, then the overs on a new line. For example, 250 for 7 reads "250-7" and
                // 250 all out reads "250". The fourth innings string has no suffix.
                team1Innings1 = team1Score1.isEmpty() ? "" : StaticHelper.getRuns(team1Score1) + (StaticHelper.getWickets(team1Score1) == 10 ? "" : ("-" + StaticHelper.getWickets(team1Score1))) + StaticHelper.getInningsSuffix(team1Score1) + "\n" + StaticHelper.getOvers(team1Score1);
                team2Innings1 = team1Score2.isEmpty() ? "" : StaticHelper.getRuns(team1Score2) + (StaticHelper.getWickets(team1Score2) == 10 ? "" : ("-" + StaticHelper.getWickets(team1Score2))) + StaticHelper.getInningsSuffix(team1Score2) + "\n" + StaticHelper.getOvers(team1Score2);
                team1Innings2 = team2Score1.isEmpty() ? "" : StaticHelper.getRuns(team2Score1) + (StaticHelper.getWickets(team2Score1) == 10 ? "" : ("-" + StaticHelper.getWickets(team2Score1))) + StaticHelper.getInningsSuffix(team2Score1) + "\n" + StaticHelper.getOvers(team2Score1);
                team2Innings2 = team2Score2.isEmpty() ? "" : StaticHelper.getRuns(team2Score2) + (StaticHelper.getWickets(team2Score2) == 10 ? "" : ("-" + StaticHelper.getWickets(team2Score2))) + "\n" + StaticHelper.getOvers(team2Score2);
                if (remainingInnings > 2) {
                    team1Runs = StaticHelper.getRuns(team2Score2);
                    team1Wickets = "" + StaticHelper.getWickets(team2Score2);
                    team1OversDone = "" + StaticHelper.formatOvers(StaticHelper.getOvers(team2Score2), matchId.equals("1"));
                } else if (remainingInnings > 1) {
                    team1Runs = StaticHelper.getRuns(team2Score1);
                    team1Wickets = "" + StaticHelper.getWickets(team2Score1);
                    team1OversDone = "" + StaticHelper.formatOvers(StaticHelper.getOvers(team2Score1), matchId.equals("1"));
                } else if (remainingInnings > 0) {
                    team1Runs = StaticHelper.getRuns(team1Score2);
                    team1Wickets = "" + StaticHelper.getWickets(team1Score2);
                    team1OversDone = "" + StaticHelper.formatOvers(StaticHelper.getOvers(team1Score2), matchId.equals("1"));
                } else {
                    team1Runs = StaticHelper.getRuns(team1Score1);
                    team1Wickets = "" + StaticHelper.getWickets(team1Score1);
                    team1OversDone = "" + StaticHelper.formatOvers(StaticHelper.getOvers(team1Score1), matchId.equals("1"));
                }
                // remainingInningsText is d minus one, as text. The team 2 headline fields stay
                // empty in this branch.
                remainingInningsText = "" + (Integer.parseInt(inningsCount) - 1);
                team2Runs = "";
                team2Wickets = "";
                team2OversDone = "";
            }
            String series;
            String seriesKeyOriginal = "";
            // A ^ prefix marks a series key, which is looked up by name and kept as
            // seriesKeyOriginal. Other q values go through getSeriesText together with the team
            // names.
            if (!seriesKey.isEmpty() && seriesKey.charAt(0) == '^') {
                seriesKeyOriginal = seriesKey.substring(1);
                series = getMyApplication().getSeriesName(seriesKeyOriginal);
            } else {
                series = StaticHelper.getSeriesText(seriesKey, team1FullName, team2FullName);
            }
            String sortKey = StaticHelper.getSortKey(startTimeSort);
            String pFirstInn = team1FullName + " vs " + team2FullName;
            // f is shown as its absolute value, so "-5" gives "5" and a blank value gives "0". Any
            // other text that is not an integer throws.
            String PLastInn = "" + Math.abs(outdated.trim().isEmpty() ? 0 : Integer.parseInt(outdated));
            // Entries with any unresolved name are left out of this rebuild. The pending sets
            // queued by onMatchesMapResponse let a later rebuild include them.
            if (team1Name.equals("NA") || team1FullName.equals("NA") || team2Name.equals("NA") || team2FullName.equals("NA") || series.equals("NA")) {
                Log.error("Something to download", pendingTeamKeys + " : " + pendingSeriesNames);
                continue;
            }
            LiveMatchDetails liveMatchDetails = new LiveMatchDetails(key, team1OversDone, team2OversDone,
                    matchTitle, startTime, team1Image, team2Image, inningsCount, venueName, team1Runs, team2Runs, series, sortKey,
                    team1Name, team2Name, team1FullName, team2FullName, pFirstInn, formatCode, "", team1Wickets, team2Wickets, MatchId, displayStatus, PLastInn, team1Innings1, team2Innings1, team1Innings2, team2Innings2, remainingInningsText, paginationCount, team1Innings, countryCode.equals("1"), team1Key, team2Key, matchType, seriesKeyOriginal);
            liveMatches.add(liveMatchDetails);
        }

        // Collections.sort uses LiveMatchDetails' own natural ordering.
        Collections.sort(liveMatches);
        try {

            // Any exception from the header views is ignored, and updateVisibility still runs
            // afterwards.
            homeAdapter.liveCardAdapter.matches = liveMatches;
            homeAdapter.liveCardAdapter.notifyDataSetChanged();
            homeAdapter.headerPager.setVisibility(View.VISIBLE);
            homeAdapter.updateDots(homeAdapter.getSelectedPosition());

        } catch (Exception ignored) {
        }
        updateVisibility(twoState);

    }

    /**
     * Downloads names for a set of team keys. Group 1 serves live matches and group 2 serves news.
     */
    private void loadTeamGroup(int group, HashSet pendingTeamKeys) {
        if (teamsLoadingFlags[group - 1]) return;
        teamsLoadingFlags[group - 1] = true;
        getMyApplication().downloadTeams(pendingTeamKeys, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet pendingTeams) {
                // For live matches the returned set replaces the pending one, so keys still
                // unresolved after the download stay queued. News keys are not requested again.
                if (group == 1) {
                    teamsLoadingFlags[group - 1] = false;
                    // The returned set becomes the new pending set for live matches, which the
                    // next poll reads.
                    HomeFragment.this.pendingTeamKeys = pendingTeams;
                    try {
                        buildLiveMatches();
                    } catch (Exception ignored) {
                    }
                }
                if (group == 2) {
                    teamsLoadingFlags[group - 1] = false;
                    // News team keys are dropped after a successful download, and the page is
                    // checked again.
                    pendingNewsTeams = new HashSet<>();
                    finishNewsLoading();
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure, the news group still publishes what it has and ends loading. Live
                // matches wait for the next poll.
                teamsLoadingFlags[group - 1] = false;
                if (group == 2) {
                    updateVisibility(twoState);
                    homeAdapter.notifyDataSetChanged();
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Rebuilds the key-tournament list from seriesArray and caches the raw array in prefs under
     * dynamic_series, which loadDynamicSeries reads back.
     */
    private void buildDynamicSeries() {
        dynamicSeries.clear();
        getMyApplication().getExtrasPrefs().edit().putString("dynamic_series", seriesArray.toString()).apply();
        Set<String> seenSeries = getMyApplication().getExtrasPrefs().getStringSet("seen_series", null);
        for (int i = 0; i < seriesArray.length(); i++) {
            try {
                JSONObject obj = seriesArray.getJSONObject(i);
                // sf, id and format are required. An entry missing any of them is skipped by the
                // catch below.
                String tmSeries = obj.getString("sf");
                String seriesKey = obj.getString("id");
                JSONArray formatHelper = obj.getJSONArray("format");
                HashSet format = new HashSet();
                for (int j = 0; j < formatHelper.length(); j++) {
                    format.add(formatHelper.getString(j));
                }
                boolean isNew = false;
                // A series counts as new when no seen_series set is stored or when the set lacks
                // its id.
                if (seenSeries == null || !seenSeries.contains(seriesKey)) {
                    isNew = true;
                }
                // Names that are still unresolved reach the model as "NA" when this runs without a
                // series download first.
                String series = getMyApplication().getSeriesName(tmSeries);
                dynamicSeries.add(new DynamicSeriesModel(tmSeries, series, "", seriesKey, format, false, isNew));
                keyTournamentAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    private TeamData buildTeamData(String teamKey) {
        return new TeamData(getMyApplication().getTeamName(teamKey), getMyApplication().getTeamShortName(teamKey), getMyApplication().getTeamImageUrl(teamKey));
    }

    /**
     * Starts polling only when it is not already polling, the host's current fragment is a
     * NewHomeFragment and its home pager is on page 0. requireActivity() throws when the fragment
     * is detached, and the cast requires a HomeActivity host.
     */
    void startPollingIfVisible() {
        HomeActivity activity = (HomeActivity) requireActivity();
        if (!pollingStarted && activity.currentFragment instanceof NewHomeFragment && (activity.getHomePagerPosition() == 0)) {
            pollingStarted = true;
            // Each poll response goes to onMatchesMapResponse. Poll errors are ignored.
            pollingClient.startPolling(getMyApplication().getVersionedBaseUrl() + versionedPath, 0, null, (JSONObject response) -> onMatchesMapResponse(response), error -> Unit.INSTANCE);
        }
    }

    void stopPolling() {
        pollingStarted = false;
        if (pollingClient != null) {
            pollingClient.stopPolling();
        }
    }

    private void onRetryClick(View view, View v) {
        updateEmptyState(view);
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Polling and the live-card refresh timer stop whenever the fragment leaves the resumed
        // state.
        stopPolling();
        if (homeAdapter != null && homeAdapter.liveCardAdapter != null) {
            try {
                homeAdapter.liveCardAdapter.stopRefreshTimer();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        // Loads the cached series list first, so the strip can fill without waiting for
        // fetchMatchList's response.
        loadDynamicSeries();
        startPollingIfVisible();
        // Ad models that a news page marked visible are requested here, because parseNewsResponse
        // skips loading while the fragment is not resumed.
        if (firstAdModel.getVisible()) {
            loadFirstInlineAd();
        }
        if (secondAdModel.getVisible()) {
            loadSecondInlineAd();
        }
        if (homeAdapter != null && homeAdapter.liveCardAdapter != null) {
            try {
                homeAdapter.liveCardAdapter.startRefreshTimer();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops polling. Showing it again restarts polling only under
        // startPollingIfVisible's host checks.
        if (hidden) {
            stopPolling();
        } else {
            startPollingIfVisible();
        }
    }

    /**
     * A cached value that does not parse as a JSON array leaves seriesArray as it was before
     * processDynamicSeries runs.
     */
    private void loadDynamicSeries() {
        String seriesJsonString = getMyApplication().getExtrasPrefs().getString("dynamic_series", "");
        try {
            seriesArray = new JSONArray(seriesJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        processDynamicSeries();
    }

    /**
     * Downloads series names. Group 1 serves live matches, group 2 the tournament strip, and group
     * 3 news. Groups 2 and 3 also ask downloadSeries to fetch teams.
     */
    private void loadSeriesGroup(int group, HashSet seriesKeys) {
        if (seriesLoadingFlags[group - 1]) return;
        seriesLoadingFlags[group - 1] = true;
        boolean shouldDownloadTeams = group == 2 || group == 3;
        getMyApplication().downloadSeries(seriesKeys, shouldDownloadTeams, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet pendingSeries) {
                Log.error("dynamic getseries map", "success : " + group + " : " + pendingSeries.size());
                seriesLoadingFlags[group - 1] = false;
                // Group 2 keeps the returned set and rebuilds the strip. Group 3 clears the news
                // series set and checks the page again. Group 1 keeps the returned set and
                // rebuilds the live matches.
                if (group == 2) {
                    dynamicSeriesKeys = pendingSeries;
                    buildDynamicSeries();
                } else if (group == 3) {
                    pendingNewsSeries = new HashSet<>();
                    finishNewsLoading();
                } else {
                    try {
                        pendingSeriesNames = pendingSeries;
                        buildLiveMatches();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure, groups 1 and 2 only release their flag.
                seriesLoadingFlags[group - 1] = false;
                // A failed news-series download still publishes the page, as for news teams.
                if (group == 3) {
                    pendingNewsSeries = new HashSet<>();
                    finishNewsLoading();
                }
            }
        });
    }

    /**
     * For each series, it queues an unresolved name, records the end time and syncs notifications.
     * nk "1" subscribes when the series is neither subscribed nor muted; any other nk unsubscribes
     * an auto-renewing series. It then builds the strip, directly or after downloading the missing
     * names, and saves all end times.
     */
    private void processDynamicSeries() {

        // A null or empty array does nothing, so an empty cache leaves earlier state untouched.
        if (seriesArray != null && seriesArray.length() != 0) {
            dynamicSeriesKeys.clear();
            Map<String, Long> seriesEndMap = new HashMap<>();

            for (int i = 0; i < seriesArray.length(); i++) {
                try {
                    JSONObject jsonObject = seriesArray.getJSONObject(i);

                    String sf = jsonObject.getString("sf");
                    if (sf != null && !sf.isEmpty() && getMyApplication().getSeriesName(sf).equals("NA")) {
                        dynamicSeriesKeys.add(sf);
                    }
                    // nk defaults to "0", so series without it take the disable path.
                    String nk = jsonObject.has("nk") ? jsonObject.getString("nk") : "0";
                    String edStr = jsonObject.has("ed") ? jsonObject.getString("ed") : "";
                    // The pattern expects a literal Z, and no time zone is set on the formatter,
                    // so ed is read in the device's default zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    long endTime = StaticHelper.parseDateToMillis(edStr, sdf);
                    // The end time is recorded even when the series name is already known. Entries
                    // that throw before this point are left out of the map.
                    seriesEndMap.put(sf, endTime);

                    if (nk.equals("1")) {
                        if (!MatchesNotificationManager.INSTANCE.isSubscribed(myApplication, sf) && !MatchesNotificationManager.INSTANCE.isMuted(myApplication, sf)) {
                            MatchNotificationData model = new MatchNotificationData
                                    .Builder()
                                    .setSfKey(sf)
                                    .setReminderTime(endTime)
                                    .build();
                            MatchesNotificationManager.INSTANCE.enableNotification(myApplication, model, true);
                        }
                    } else {
                        MatchesNotificationManager INSTANCE = MatchesNotificationManager.INSTANCE;
                        if (INSTANCE.hasAutoRenew(myApplication, sf)) {
                            MatchNotificationData model = new MatchNotificationData
                                    .Builder()
                                    .setSfKey(sf)
                                    .setReminderTime(endTime)
                                    .build();
                            INSTANCE.disableNotification(myApplication, model);
                        }
                    }


                } catch (Exception e) {
                }
            }
            // The strip is built only after every missing name is downloaded, because group 2's
            // success callback calls buildDynamicSeries.
            if (dynamicSeriesKeys.isEmpty()) {
                buildDynamicSeries();
            } else {
                loadSeriesGroup(2, dynamicSeriesKeys);
            }

            myApplication.saveSeriesEndDates(seriesEndMap);
        }
    }

    /**
     * Downloads the names in pendingVenues, keeps the returned set as still pending, and checks
     * the page again.
     */
    private void loadVenues() {
        Log.error("InfoVenue1", "Entered");
        if (venuesLoading) {
            return;
        }
        getMyApplication().downloadVenues(pendingVenues, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet pendingVenues) {
                Log.error("InfoVenue1Success", "" + pendingVenues.size());
                venuesLoading = false;
                HomeFragment.this.pendingVenues = pendingVenues;
                try {
                    finishNewsLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.error("InfoVenue1Failed", " " + e.getMessage());
            }
        });
        venuesLoading = true;
    }

    private void updateEmptyState(View view) {
        // With a connection, it rebuilds the live matches, shows the empty-news view and hides the
        // demo card. Offline, it does the reverse.
        if (StaticHelper.isInternetAvailable(getActivity())) {
            try {
                buildLiveMatches();
            } catch (JSONException e) {
            }
            view.findViewById(R.id.emptyNewsView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.demoLiveCard).setVisibility(View.GONE);
            // The first page is requested only when nothing is listed. isLoading is set so the
            // scroll listener does not send a second request.
            if (homeItems.isEmpty()) {
                isLoading = true;
                fetchNews(requestQueue);
            }

        } else {
            view.findViewById(R.id.emptyNewsView).setVisibility(View.GONE);
            view.findViewById(R.id.demoLiveCard).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Publishes the page once no news team, series, player or venue name is pending. Otherwise it
     * starts those downloads, and their callbacks call back here. The bottom loader is hidden
     * either way.
     */
    private void finishNewsLoading() {
        loadingBar.setVisibility(View.GONE);

        if (pendingNewsTeams.isEmpty() && pendingNewsSeries.isEmpty() && pendingPlayers.isEmpty() && pendingVenues.isEmpty()) {
            // The closing card goes after the first page that publishes. Later pages then append
            // their rows below it.
            if (!endCardAdded) {
                endCardAdded = Boolean.TRUE;
                HomeNewsData homeNewsData = new HomeNewsData();
                homeNewsData.setPosition(3);
                homeItems.add(homeNewsData);
            }
            updateVisibility(twoState);
            homeAdapter.notifyDataSetChanged();
            isLoading = false;
        } else {
            if (!pendingNewsTeams.isEmpty()) {
                loadTeamGroup(2, pendingNewsTeams);
            }
            if (!pendingNewsSeries.isEmpty()) {
                loadSeriesGroup(3, pendingNewsSeries);
            }
            if (!pendingPlayers.isEmpty()) {
                loadPlayers();
            }
            if (!pendingVenues.isEmpty()) {
                loadVenues();
            }
        }
    }

    /**
     * Downloads pending player names. The flag stops overlapping calls until the callback arrives.
     */
    private void loadPlayers() {
        if (playersLoading) return;
        playersLoading = true;
        getMyApplication().downloadPlayers(pendingPlayers, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet pendingPlayers) {
                playersLoading = false;
                HomeFragment.this.pendingPlayers = pendingPlayers;

                // While players are still unresolved it returns without publishing, and isLoading
                // stays set.
                if (!pendingPlayers.isEmpty()) {
                    return;
                }
                finishNewsLoading();
            }

            @Override
            public void onError(Exception e) {
                playersLoading = false;
            }
        });
    }

    /**
     * Releases both ad views and loaders after the fragment is destroyed. Nulling the loaders
     * means a later load would create new ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstAdView != null) {
            StaticHelper.destroyAdView(firstAdView);
            firstAdView = null;
        }
        if (secondAdView != null) {
            StaticHelper.destroyAdView(secondAdView);
            secondAdView = null;
        }
        if (firstAdLoader != null) {
            firstAdLoader.destroy();
        }
        if (secondAdLoader != null) {
            secondAdLoader.destroy();
        }
        firstAdLoader = null;
        secondAdLoader = null;
    }

    // ---- Inline Native Ad: first ad ----
    private void loadFirstInlineAd() {
        // Requests the first ad unless one is already shown, in flight or has failed. The loader
        // and its listener are created once and reused.
        if (firstAdView != null || firstAdShown) {
            return;
        }
        if (firstAdLoading || firstAdFailed) return;

        firstAdLoading = true;
        Log.debug("xxInlineAd", "1 called");
        if (firstAdLoader == null) {
            firstAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    // A view that arrives after the fragment is detached, removing or destroyed is
                    // destroyed at once and not stored.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        // Host gone — clean up the view we were given
                        StaticHelper.destroyAdView(adView);
                        firstAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd", "ad loaded");
                    firstAdLoading = false;
                    firstAdFailed = true;

                    Activity activity = getActivity();
                    if (activity != null) {
                        // The view, the model and the list are updated on the main thread before
                        // the adapter is notified.
                        activity.runOnUiThread(() -> {
                            firstAdView = adView;
                            firstAdShown = true;
                            firstAdModel.setView(firstAdView);
                            firstAdModel.setLoaded(true);
                            // A wrapper already reserved in the list by its visible model only
                            // needs a redraw once the view arrives.
                            if (firstAdInList) {

                                // Already in list — just refresh the card
                                if (homeAdapter != null) {
                                    homeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Not in list yet — try inserting now
                                insertAdsIntoList();
                                if (homeAdapter != null) {
                                    homeAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    // Failure is permanent for this instance, since firstAdFailed blocks every
                    // later request.
                    firstAdLoading = false;
                    firstAdFailed = true;
                    Log.debug("xxInlineAd", "ad failed .. " + error);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            firstAdShown = false;
                            firstAdModel.setView(null);
                            firstAdModel.setLoaded(false);
                            firstAdModel.setVisible(false);

                            // Safely destroy any partial ad view
                            if (firstAdView != null) {
                                StaticHelper.destroyAdView(firstAdView);
                                firstAdView = null;
                            }

                            // Remove from list if previously inserted
                            if (firstAdInList) {
                                // Removing the wrapper and clearing firstAdInList lets
                                // insertAdsIntoList give index 1 to a loaded second ad later.
                                homeItems.remove(firstAdNews);
                                firstAdInList = false;
                                if (homeAdapter != null) {
                                    homeAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });

        }

        if (firstAdView == null && !firstAdShown && !firstAdLoader.isEnabled()) {
            firstAdLoader.loadAd(getHostContext(), AdUnits.adUnitPath1, "HomeHomeTab1", getMyApplication().buildAnalyticsParams(4), 1);
        }
    }

    // ---- Inline Native Ad: second ad ----
    private void loadSecondInlineAd() {
        // Mirrors loadFirstInlineAd with the second model, its list flag and the HomeHomeTab2
        // label. The same ad unit path is used.
        if (secondAdView != null || secondAdShown) {
            return;
        }
        if (secondAdLoading || secondAdFailed) return;

        secondAdLoading = true;
        Log.debug("xxInlineAd", "2 called");
        if (secondAdLoader == null) {
            secondAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    // As for the first ad, a view that arrives for a host being torn down is
                    // destroyed rather than kept.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        // Host gone — clean up the view we were given
                        StaticHelper.destroyAdView(adView);
                        secondAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd2", "ad loaded");
                    secondAdLoading = false;
                    secondAdFailed = true;

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            secondAdView = adView;
                            secondAdShown = true;
                            secondAdModel.setView(secondAdView);
                            secondAdModel.setLoaded(true);
                            if (secondAdInList) {
                                // Already in list — just refresh the card
                                if (homeAdapter != null) {
                                    homeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Not in list yet — try inserting now
                                insertAdsIntoList();
                                if (homeAdapter != null) {
                                    homeAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    secondAdLoading = false;
                    secondAdFailed = true;
                    Log.debug("xxInlineAd2", "ad failed .. " + error);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            secondAdShown = false;
                            secondAdModel.setView(null);
                            secondAdModel.setLoaded(false);
                            secondAdModel.setVisible(false);

                            // Safely destroy any partial ad view
                            if (secondAdView != null) {
                                StaticHelper.destroyAdView(secondAdView);
                                secondAdView = null;
                            }

                            // Remove from list if previously inserted
                            if (secondAdInList) {
                                // Clearing secondAdInList after removal keeps the flag in step
                                // with the list for insertAdsIntoList.
                                homeItems.remove(secondAdNews);
                                secondAdInList = false;
                                if (homeAdapter != null) {
                                    homeAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });

        }

        if (secondAdView == null && !secondAdShown && !secondAdLoader.isEnabled()) {
            secondAdLoader.loadAd(getHostContext(), AdUnits.adUnitPath1, "HomeHomeTab2", getMyApplication().buildAnalyticsParams(4), 1);
        }
    }

    /**
     * Inserts the ad wrappers into homeItems at most once each.
     * The first ad goes to position 1; if it is not ready, a loaded second ad takes position 1.
     * Otherwise the second ad goes to position 4.
     */
    private void insertAdsIntoList() {

        // Insert first ad at position 1
        if (homeItems.size() >= 1) {
            // The first ad qualifies as soon as its model is visible, even before it loads, so its
            // slot is reserved. In a one-row list it is appended, which also puts it at index 1.
            if (!firstAdInList
                    && (firstAdModel.getVisible() || (firstAdModel.getLoaded() && firstAdModel.getView() != null))) {
                if (homeItems.size() == 1) {
                    homeItems.add(firstAdNews);
                } else {
                    homeItems.add(1, firstAdNews);
                }
                firstAdInList = true;
            } else if (!secondAdInList && secondAdModel.getLoaded() && secondAdModel.getView() != null) {
                secondAdInList = true;
                if (homeItems.size() == 1) {
                    homeItems.add(secondAdNews);
                } else {
                    homeItems.add(1, secondAdNews);
                }
            }
        }
        // Insert second ad at position 4 (only if the first ad is visible or loaded)
        if (homeItems.size() >= 4 && (firstAdModel.getVisible()
                || (firstAdModel.getLoaded() && firstAdModel.getView() != null))
                && !secondAdInList
                && (secondAdModel.getVisible() || (secondAdModel.getLoaded() && secondAdModel.getView() != null))) {
            // For example, a first page of three topics becomes A, ad1, B, C. With the size now 4,
            // the second ad is appended at index 4, after three news rows.
            secondAdInList = true;
            homeItems.add(4, secondAdNews);
        }
    }
}
