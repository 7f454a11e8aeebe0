/*
 * Loads a list of cricket matches from a remote endpoint and shows them grouped by date in a
 * RecyclerView, with up to two inline ads placed between the cards. fetchMatches posts the request
 * and onMatchesLoaded keeps the raw JSON array. collectMissingKeys then finds team, series and
 * venue keys whose names are not yet cached in MyApplication, downloads them, and calls
 * buildMatchList once each download finishes. buildMatchList turns matchesJson into matchesByDate,
 * decides which ads may be shown, and refreshes the adapter. The adapter rebuilds its flat item
 * list from matchesByDate and the two InlineAdModel objects every time its count is asked for.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.utils.ItemModel;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.MySingleton;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network callback, ad callback and adapter call reads and writes the same fields on this
 * fragment: matchesJson, matchesByDate, the loading flags and the two ad models. The code assumes
 * they all run on the main thread; the ad listeners post their UI work through runOnUiThread.
 */
public class RecentMatchesTabFragment extends BaseFragment {

    /**
     * Read from the "status" argument in onCreateView. It is 1 when there are no arguments, and
     * Bundle.getInt gives 0 when a bundle exists without that key.
     */
    private int status=1;

    private boolean hasLoaded = false;
    /**
     * Newlines are stripped from the decoded text so it can be appended directly to
     * getGlobalBaseUrl() when fetchMatches builds the request URL.
     */
    private final String baseUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    /**
     * Keys are the raw "date" strings from the response, kept in the order each date first
     * appears. The map is replaced, not cleared, on every buildMatchList call, so the adapter
     * always reads the latest grouping.
     */
    private LinkedHashMap<String, ArrayList<RecentMatch>> matchesByDate = new LinkedHashMap<>();
    private MyApplication app;
    private Context appContext;
    private boolean isUpdating=false;
    /**
     * Stops fetchMatches from starting a second request. It is set true there and only cleared by
     * buildMatchList or onMatchesError. A swipe during a fetch therefore does nothing new.
     */
    boolean isLoading = false;
    private RecyclerView recyclerView;
    private RecentMatchesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout emptyStateLayout;
    /**
     * The last successful response. buildMatchList re-reads it on every download callback, so it
     * must be set before collectMissingKeys starts any download.
     */
    private JSONArray matchesJson;
    private boolean firstAdLoading =false;
    private boolean secondAdLoading=false;
    private boolean secondAdFailed=false;
    private boolean secondAdLoadedFlag =false;
    private View firstAdView;
    private View secondAdView;
    private InlineNativeAdLoader firstAdLoader;
    private InlineNativeAdLoader secondAdLoader;
    /**
     * Each distinct card holder that onBindViewHolder has bound; the contains check keeps a
     * recycled holder from being added twice.
     */
    ArrayList<RecentMatchCardHolder> cardHolders = new ArrayList<>();
    /**
     * These three flags each let only one download of their kind run at a time. Each is cleared in
     * both the success and failure callbacks.
     */
    boolean teamFlagsLoading=false;
    boolean seriesLogosLoading=false;
    boolean venueLoading=false;
    /**
     * The adapter reads visible, loaded and view on each ad model to decide whether to place an ad
     * item after the second or fifth card.
     */
    private InlineAdModel firstAdModel;
    private boolean firstAdFailed=false;
    private boolean firstAdLoaded=false;


    private InlineAdModel secondAdModel;

    /**
     * Keys found missing by collectMissingKeys. They are never cleared in this class; a successful
     * download replaces the set with the one the callback returns.
     */
    private HashSet teamNamesToLoad=new HashSet();
    private HashSet seriesKeysToLoad=new HashSet();
    private HashSet venueKeysToLoad=new HashSet();

    static {
        System.loadLibrary("native-lib");
    }
    public native String a();

    @Override
    public void reloadContent() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_pressbox_completed_matches,
                container,
                false
        );

        // With no arguments at all the status stays 1.
        Bundle bdl = getArguments();
        if (bdl != null) {
            status = bdl.getInt("status");
        } else {
            status = 1;
        }
        // A new view gets fresh ad models that are not visible and not loaded. Old ad state is
        // only reused through the views held in firstAdView and secondAdView.
        firstAdModel = new InlineAdModel(null,false,false);
        secondAdModel = new InlineAdModel(null,false,false);

        recyclerView = view.findViewById(R.id.recyclerView);

        // Set layout manager
        recyclerView.setLayoutManager(
                new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false)
        );

        adapter = new RecentMatchesAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // A pull-to-refresh simply refetches. If a fetch is already running, the isLoading guard
        // in fetchMatches turns this into a no-op.
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
        emptyStateLayout = view.findViewById(R.id.emptyStateLayout);

        // appContext is filled in lazily by resolveContext, so this check uses whatever context
        // has been resolved so far.
        if (StaticHelper.isNetworkAvailable(appContext)) {

            showList();
        }

        view.findViewById(R.id.btnRetry)
                .setOnClickListener(this::onRetryClick);

        // This starts loading at once; the adapter shows three shimmer rows until buildMatchList
        // or onMatchesError clears its isLoading flag.
        fetchMatches();


        return view;
    }
    @Override
    public void onDestroy() {
        // Ad views and loaders are released here rather than in onDestroyView, so they outlive a
        // recreated view hierarchy until the fragment itself is destroyed.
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
            firstAdLoader.release();
        }

        if (secondAdLoader != null) {
            secondAdLoader.release();
        }

        firstAdLoader = null;
        secondAdLoader = null;

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();


        // The error screen is only shown when offline and nothing has been loaded yet. With cached
        // matches the old list stays visible even without a network.
        if(!StaticHelper.isNetworkAvailable(appContext) && matchesByDate.size() ==0) {
            showErrorState(1);
        }else{
            if(matchesByDate.size() ==0) {
                fetchMatches();
            }
            showList();
        }

        // This resumes ad requests that buildMatchList marked visible while the fragment was not
        // resumed. The guards inside loadFirstInlineAd and loadSecondInlineAd prevent a second
        // request if one is already running or finished.
        if (firstAdModel.getVisible()) {
            loadFirstInlineAd();
        }


        if (secondAdModel.getVisible()) {
            loadSecondInlineAd();
        }


    }

    /**
     * The application object is cached on first use, so later calls do not need the fragment to be
     * attached.
     */
    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        return app;
    }

    /**
     * Converts the feed's "ft" code into the result code stored on RecentMatch. For example "3"
     * gives "2", "2" gives "0", and "5" gives "4". Any other value, including the empty string
     * used when "ft" is absent, falls back to "1". buildMatchList also passes true to formatOvers
     * only when the mapped code is "4".
     */
    private String mapResultCode(String rawResult) {

        if (rawResult.equals("3")) return "2";
        if (rawResult.equals("1")) return "1";
        if (rawResult.equals("2")) return "0";
        if (rawResult.equals("4")) return "3";
        if (rawResult.equals("5")) return "4";

        return "1"; // fallback
    }

    /**
     * The context is cached on first call and reused, even inside callbacks that run after the
     * view is rebuilt.
     */
    private Context resolveContext() {
        if (appContext == null) {
            appContext = getContext();
        }
        return appContext;
    }
    /**
     * The flag prevents a second team download from overlapping. On success the list is rebuilt.
     * On failure the list is built with the names it has, and a toast is shown.
     */
    private void fetchTeamFlags() {
        if (teamFlagsLoading) return;
        teamFlagsLoading = true;
        getApp().downloadTeams(teamNamesToLoad, new VolleyCallback() {

            @Override
            public void onSuccess(@NonNull HashSet<String> localItems) {
                teamFlagsLoading = false;
               // The set returned by the download replaces the pending set, so later
               // collectMissingKeys calls add to whatever the download handed back.
               teamNamesToLoad=localItems;
                buildMatchList();
            }


            @Override
            public void onFailure(@NonNull Exception e) {
                teamFlagsLoading = false;
                buildMatchList();
                Toast.makeText(
                        resolveContext(),
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }
    /**
     * This only toggles visibility; it does not change what the adapter shows.
     */
    private void showList() {
        emptyStateLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * Shares fetchMatches' guard, so repeated swipes while loading do not queue extra requests.
     */
    private void onSwipeRefresh() {
        fetchMatches();

    }

    // --- Retry Click ---
    private void onRetryClick(@NonNull View v) {
        // The spinner is turned on by hand here because a retry does not come from a swipe
        // gesture. buildMatchList or onMatchesError turns it off again.
        if(StaticHelper.isNetworkAvailable(resolveContext())) {
            fetchMatches();
            swipeRefresh.setRefreshing(true);
        }else{
            StaticHelper.showNoInternetMessage(appContext);
        }
    }
    /**
     * isLoading stays true here; it is cleared only when buildMatchList runs. On the first load
     * matchesByDate is still empty, so this refresh shows an empty list until names are resolved.
     * On a refresh the previous grouping remains on screen.
     */
    private void onMatchesLoaded(@NonNull JSONArray response) {

  RecentMatchesAdapter currentAdapter = adapter;
        currentAdapter.isLoading=false;
        currentAdapter.notifyDataSetChanged();
        matchesJson = response;
        collectMissingKeys(response);
    }

    /**
     * Clears both loading flags so that swipe or retry can start a new request.
     */
    private void onMatchesError(@NonNull VolleyError e) {
        RecentMatchesAdapter currentAdapter = adapter;
        currentAdapter.isLoading=false;
        currentAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        isLoading = false;

        // Both a Volley NetworkError and a device that reports no network produce the no-internet
        // screen (type 1). Every other error shows the generic one (type 0).
        if (e instanceof NetworkError || !StaticHelper.isNetworkAvailable(appContext)) {
            showErrorState(1);
        } else {
            showErrorState(0);
        }

        Log.error("upcomingTabFrag", "" + e.getMessage());
    }
    /**
     * Requests the ad shown after the second card. It returns early if a view already exists or if
     * the loaded, loading or failed flag is set, so it can be called from onResume and
     * buildMatchList as often as needed.
     */
    private void loadFirstInlineAd() {

        // ✅ guard against multiple loads
        if (firstAdView!=null) {
            return;
        }

        if (firstAdLoaded) {
            return;
        }
        if(firstAdLoading)
        {
            return;
        }
        if(firstAdFailed)
        {
            return;
        }

        // This is set before the loader is created so that a re-entrant call during setup hits the
        // loading guard.
        firstAdLoading = true;
        Log.debug("xxInlineAd","1 called");
        // The loader and its listener are created once and reused, so the listener always writes
        // into this fragment's fields.
        if (firstAdLoader == null) {
            firstAdLoader = new InlineNativeAdLoader(
                    new AdLoadListener() {
                        @Override
                        public void onAdFailed(@NonNull String error) {
                            firstAdLoading = false;
                            firstAdFailed =true;
                            Log.debug("xxInlineAd","ad failed .. "+error);
                            Activity activity = getActivity();
                            // When the fragment is detached, only the flags have changed and the
                            // model keeps its old state until the next build.
                            if (activity == null) return;

                            activity.runOnUiThread(() -> {
                                firstAdLoaded =false;

                                // Hiding the model makes getItemCount stop placing it. At the
                                // second card the second ad can then take its place if it is
                                // loaded.
                                firstAdModel.setView(null);
                                firstAdModel.setLoaded(false);
                                firstAdModel.setVisible(false);

                                // adapter will handle fallback (no ad / alternate content)
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                if (firstAdView != null) {
                                    StaticHelper.destroyAdView(firstAdView);
                                    firstAdView = null;
                                }
                            });
                        }

                        @Override
                        public void onAdViewReady(@NonNull View adView) {

                            // ✅ checking if fragment still attached and alive
                            if (!isAdded()
                                    || isRemoving()
                                    || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                // A view that arrives after the fragment is gone is destroyed
                                // instead of stored, so it is never attached to a dead adapter.
                                StaticHelper.destroyAdView(adView);
                                firstAdView = null;
                                return;
                            }

                            Log.debug("xxInlineAd","ad loaded");
                            firstAdLoading = false;
                            firstAdFailed = true;

                            Activity activity = getActivity();
                            if (activity == null) return;

                            // Fields and the adapter are only touched on the UI thread, matching
                            // how the adapter reads the model during layout.
                            activity.runOnUiThread(() -> {
                                firstAdView = adView;
                                firstAdLoaded = true;

                                // ✅ store ad model
                                firstAdModel.setView(firstAdView);
                                firstAdModel.setLoaded(true);

                                // ✅ refresh UI
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
            );
        }


        // The request is only issued when nothing is held and the loader reports it is not
        // enabled. The final integer argument and "HomeRecentMatches1" are passed through
        // unchanged.
        if (firstAdView == null && !firstAdLoaded && !firstAdLoader.isEnabled()) {
            firstAdLoader.loadAd(

                    resolveContext(),
                    AdUnits.adUnitPath1,
                    "HomeRecentMatches1",
                    getApp().buildAnalyticsParams(4),
                    1
            );
        }
    }

    /**
     * Requests the ad placed after the fifth card, or after the second card when the first ad is
     * not available. It has the same early-return guards as the first ad.
     */
    private void loadSecondInlineAd() {

        // ✅ prevent multiple loads
        if (secondAdView !=null) {
            return;
        }
        if(secondAdFailed)
        {
            return;
        }


       if(secondAdLoading)
        {
            return;
        }
        if (secondAdLoadedFlag) {
            return;
        }

        // Like the first ad, the loading flag is set before the loader exists so that repeat calls
        // return early.
        secondAdLoading = true;
        Log.debug("xxInlineAd","2 called");
        // A single listener is kept for the life of the loader, which is released in onDestroy.
        if (secondAdLoader == null) {
            secondAdLoader = new InlineNativeAdLoader(
                    new AdLoadListener() {

                        @Override
                        public void onAdFailed(@NonNull String error) {
                            secondAdLoading = false;
                            secondAdLoadedFlag = true;
                            Log.debug("xxInlineAd2","ad failed .. "+error);
                            Activity activity = getActivity();
                            if (activity == null) return;

                            // Clearing the model hides the second ad item in both places where the
                            // adapter might place it.
                            activity.runOnUiThread(() -> {
                                secondAdFailed =false;

                                secondAdModel.setView(null);
                                secondAdModel.setLoaded(false);
                                secondAdModel.setVisible(false);

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                if (secondAdView != null) {
                                    StaticHelper.destroyAdView(secondAdView);
                                    secondAdView = null;
                                }
                            });
                        }

                        @Override
                        public void onAdViewReady(@NonNull View adView) {

                            // ✅ fragment lifecycle guard
                            if (!isAdded()
                                    || isRemoving()
                                    || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                // The incoming view is destroyed when the fragment is no longer
                                // attached or alive, so nothing holds it.
                                StaticHelper.destroyAdView(adView);
                                secondAdView = null;
                                return;
                            }

                            Log.debug("xxInlineAd2","ad loaded");
                            secondAdLoading = false;
                            secondAdLoadedFlag = true;


                            Activity activity = getActivity();
                            if (activity == null) return;

                            // Stores the view and marks the model loaded, then refreshes. The
                            // adapter then places it after the fifth card, or after the second
                            // card when the first ad is missing.
                            activity.runOnUiThread(() -> {
                                secondAdView = adView;
                                secondAdFailed = true;


                                secondAdModel.setView(secondAdView);
                                secondAdModel.setLoaded(true);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
            );
        }

        // The final gate checks the held view, secondAdFailed and the loader's isEnabled before a
        // request is made.
        if (
                secondAdView == null
                        && !secondAdFailed
                        && !secondAdLoader.isEnabled()
        ) {
            secondAdLoader.loadAd(

                    resolveContext(),
                    AdUnits.adUnitPath1,
                    "HomeRecentMatches2",
                    getApp().buildAnalyticsParams(4),
                    1
            );
        }
    }
    /**
     * Scans the response for team, series and venue keys whose cached names are "NA" and queues
     * them for download. Keys equal to "not available" after trimming are never queued. Keys
     * already in a set are ignored by the HashSet, so a team that appears in ten matches is
     * requested once.
     */
    private void collectMissingKeys(JSONArray arr) {

        for (int i = 0; i < arr.length(); i++) {

            try {
                JSONObject match = arr.getJSONObject(i);

                // A missing field becomes the empty string, so the lookups below always get a
                // non-null key.
                String team1Key = match.has("t1f") ? match.getString("t1f") : "";
                String team2Key = match.has("t2f") ? match.getString("t2f") : "";
                String sfkey = match.has("sfkey") ? match.getString("sfkey") : "";
                String vKey = match.has("vf") ? match.getString("vf") : "";

                // "NA" from these lookups is treated as the sign that the name is not cached yet.
                String t1Name = getApp().getTeamName(team1Key);
                String t2Name = getApp().getTeamName(team2Key);
                String seriesName = getApp().getSeriesName(sfkey);
                String vName = getApp().getVenueName(vKey);

                if (t1Name.equals("NA") && !team1Key.trim().equals("not available")) {
                    teamNamesToLoad.add(team1Key);
                }

                if (t2Name.equals("NA") && !team2Key.trim().equals("not available")) {
                    teamNamesToLoad.add(team2Key);
                }

                if (seriesName.equals("NA") && !sfkey.trim().equals("not available")) {
                    seriesKeysToLoad.add(sfkey);
                }

                if (vName.equals("NA") && !vKey.trim().equals("not available")) {
                    venueKeysToLoad.add(vKey);
                }

            } catch (Exception e) {
                // An entry that cannot be read is skipped; the other entries are still scanned.
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // 🔹 Nothing missing → build immediately
        if (teamNamesToLoad.isEmpty()
                && seriesKeysToLoad.isEmpty()
                && venueKeysToLoad.isEmpty()) {

            Log.error("Recent", "Nothing to load");
            buildMatchList();
            return;
        }

        // Each download calls buildMatchList when it finishes, on success or failure. With all
        // three pending, the list is rebuilt up to three times, each time with whatever names are
        // cached so far.
        if (!teamNamesToLoad.isEmpty()) {
            fetchTeamFlags();
        }

        if (!seriesKeysToLoad.isEmpty()) {
            fetchSeriesLogos();
        }

        if (!venueKeysToLoad.isEmpty()) {
            fetchVenueNames();
        }
    }


    /**
     * Flattens matchesByDate and the two ad models into one list of headers, match cards and ads.
     * During loading it shows three shimmer rows instead.
     */
    public class RecentMatchesAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These must match the values returned by each ItemModel's getItemType. onCreateViewHolder
         * inflates a card for any type other than shimmer, header or ad.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_CARD = 1;
        private final int TYPE_SHIMMER = 2;
        private final int TYPE_AD = 3;
        private Handler handler = new Handler();
        /**
         * Starts true so a freshly attached list shows shimmer rows before any data arrives.
         */
        boolean isLoading = true;
        /**
         * Rebuilt on every getItemCount call. getItemViewType and onBindViewHolder index into it,
         * so they depend on getItemCount having run first, which RecyclerView does before asking
         * for positions.
         */
        private ArrayList<ItemModel> items;


        /**
         * Example: dates A with 2 cards and B with 4, both ads shown. The list is header A, card,
         * card, first ad, header B, card, card, card, second ad, card, giving 10 items.
         */
        @Override
        public int getItemCount() {
            // Three shimmer placeholders are shown regardless of how many matches will arrive.
            if (isLoading) return 3;

            // build list each time
            items = new ArrayList<>();

            // Counts cards across all date groups, so ad positions follow the overall card order,
            // not the card order within one date.
            int cardIndex = 0;

            for (
                    Map.Entry<String, ArrayList<RecentMatch>> entry :
                    matchesByDate.entrySet()
            ) {

                // 🔹 header
                items.add(new HomeHeaderItemModel(entry.getKey()));

                ArrayList<RecentMatch> matches = entry.getValue();

                for (int c = 0; c < matches.size(); c++) {

                    // 🔹 add card
                    items.add(matches.get(c));
                    cardIndex++;

                    // 🔹 🔥 FIRST AD AFTER 2 CARDS
                    if (cardIndex == 2) {

                        // The first ad is added when it is marked visible even before a view
                        // exists, so it holds its slot while loading. Otherwise the second ad
                        // fills the slot, but only once it has a view.
                        if (firstAdModel.getVisible()
                                || (firstAdModel.getLoaded()
                                && firstAdModel.getView() != null)) {

                            items.add(firstAdModel);
                        }else{
                            // 🔹 fall back to the second ad
                            if (secondAdModel.getLoaded()
                                    && secondAdModel.getView() != null) {

                                items.add(secondAdModel);
                            }
                        }
                    }

                    // 🔹 🔥 SECOND AD AFTER 5 CARDS
                    else if (cardIndex == 5) {

                        // ✅ only add if FIRST ad existed
                        if (
                                (firstAdModel.getVisible()
                                        || (firstAdModel.getLoaded()
                                        && firstAdModel.getView() != null))
                                        && (secondAdModel.getVisible()
                                        || (secondAdModel.getLoaded()
                                        && secondAdModel.getView() != null))
                        ) {

                            items.add(secondAdModel);

                        }
                    }
                }
            }
            // With exactly one card, no second card is ever reached. The ad that would follow the
            // second card is appended at the end, after the only card.
            if (cardIndex == 1) {

                if (firstAdModel.getVisible()
                        || (firstAdModel.getLoaded()
                        && firstAdModel.getView() != null)) {

                    items.add(firstAdModel);
                }else{
                    // 🔹 fall back to the second ad
                    if (secondAdModel.getLoaded()
                            && secondAdModel.getView() != null) {

                        items.add(secondAdModel);
                    }
                }
            }

            return items.size();
        }

        /**
         * Looks up the type in the list built by the last getItemCount. While loading, every
         * position is a shimmer row.
         */
        @Override
        public int getItemViewType(int position) {

            if (isLoading) return TYPE_SHIMMER;

            return items.get(position).getItemType();
        }

        /**
         * Inflates one of four layouts by view type; card holders also receive the resolved
         * context.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType
        ) {

            // 🔹 SHIMMER
            if (viewType == TYPE_SHIMMER) {

                View v = LayoutInflater
                        .from(resolveContext())
                        .inflate(
                                R.layout.layout_recent_match_card_shimmer,
                                parent,
                                false
                        );

                return new ShimmerViewHolder(v);
            }

            // 🔹 HEADER (DATE)
            if (viewType == TYPE_HEADER) {

                View v = LayoutInflater
                        .from(resolveContext())
                        .inflate(
                                R.layout.layout_match_date_header,
                                parent,
                                false
                        );

                return new HeaderViewHolder(v);


            }
            if(viewType==TYPE_AD){
                View v = LayoutInflater
                        .from(resolveContext())
                        .inflate(
                                R.layout.item_inline_ad_banner,
                                parent,
                                false
                        );

                // Adds a bottom gap below each ad so it does not touch the next row.
                v.setPadding(
                        0,
                        0,
                        0,
                        resolveContext().getResources()
                                .getDimensionPixelSize(R.dimen.dp_12)
                );

                return new InlineBannerAdHolder(v);

            }
            // 🔹 CARD
            View v = LayoutInflater
                    .from(resolveContext())
                    .inflate(
                            R.layout.layout_recent_match_card,
                            parent,
                            false
                    );


            return new RecentMatchCardHolder(resolveContext(),v);
        }

        /**
         * Binds by holder class instead of view type. A shimmer holder falls through every branch
         * and is left as inflated.
         */
        @Override
        public void onBindViewHolder(
                @NonNull RecyclerView.ViewHolder holder,
                int position
        ) {

            if (holder instanceof HeaderViewHolder) {

                HeaderViewHolder h = (HeaderViewHolder) holder;

                try {



                // The header model carries the raw date key, which is in the MM/dd/yyyy form the
                // parser below expects.
                String dateKey =
                        ((HomeHeaderItemModel) items.get(position)).getDate();

                    // A date key that cannot be parsed is shown unchanged. A parsed date is shown
                    // as "Today, " or "Tomorrow, " plus day and month, and otherwise as weekday,
                    // day and month.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    SimpleDateFormat displayFormat = new SimpleDateFormat("E, dd MMMM");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        Date date = sdf.parse(dateKey);
                        calendar.setTime(date);


                        // isToday takes the Calendar while isTomorrow takes the Date, so both are
                        // kept from the same parse.
                        if (StaticHelper.isToday(calendar)) {
                            displayFormat = new SimpleDateFormat("dd MMMM");

                            dateKey = "Today, " + displayFormat.format(calendar.getTime());
                        } else if (StaticHelper.isTomorrow(date)) {
                            displayFormat = new SimpleDateFormat("dd MMMM");
                            dateKey = "Tomorrow, " + displayFormat.format(calendar.getTime());
                        } else {

                            dateKey = displayFormat.format(date);

                        }
                    } catch (Exception ignored) {
                        // keep the raw date text when it cannot be parsed
                    }


                h.title.setText(dateKey);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            else if (holder instanceof RecentMatchCardHolder) {
                RecentMatchCardHolder h = (RecentMatchCardHolder) holder;

                // Holders are kept for the life of the fragment; the list is never trimmed here.
                if(!cardHolders.contains(h))
                    cardHolders.add(h);


                // A card that fails to bind is logged and left with whatever the recycled holder
                // showed before.
                try {
                    ((RecentMatchCardHolder) holder).bindMatch(((RecentMatch) items.get(position)));
                } catch (Exception e) {
                    Log.error("match card exception", ": "+e.getMessage());

                }

            }
            else if (holder instanceof InlineBannerAdHolder) {
               //ad view
                ((InlineBannerAdHolder) holder)
                        .bind((InlineAdModel) items.get(position));
            }

        }


    }
    /**
     * Type 0 shows the generic error text; any other value shows the no-internet text. The list is
     * hidden while the message is visible.
     */
    private void showErrorState(int type) {

        emptyStateLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        TextView tvTitle = emptyStateLayout.findViewById(R.id.tvErrorTitle);
        TextView tvDesc = emptyStateLayout.findViewById(R.id.tvErrorDesc);

        tvTitle.setText(type == 0 ?
                "SOMETHING WENT WRONG" :
                "NO INTERNET CONNECTION");

        tvDesc.setText(type == 0 ?
                "Some error occurred.\nPlease try again." :
                "You are not connected to internet.\nPlease check your connection.");
    }

    public class UpComingMatchesInADate {
    }




    // --- View Holders ---
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        HeaderViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tvDateTitle);
        }
    }

    static class ShimmerViewHolder extends RecyclerView.ViewHolder {

        ShimmerViewHolder(View v) {
            super(v);
        }
    }
    /**
     * Rebuilds matchesByDate from matchesJson using the names currently cached in MyApplication,
     * clears the loading state, and marks ads visible based on how many matches arrived. It runs
     * once when nothing is missing, or once per finished download.
     */
    private void buildMatchList() {

        // A new map is assigned so a rebuild never mixes entries from an earlier response.
        matchesByDate = new LinkedHashMap<>();


        // The spinner and fetch guard are reset here, not in onMatchesLoaded, so a new fetch
        // cannot start until the list has been built at least once.
        swipeRefresh.setRefreshing(false);
        isLoading = false;

        // --- Parse JSON and group ---
        for (int i = 0; i < matchesJson.length(); i++) {

            try {

                // Every field is optional and defaults to the empty string, so one missing field
                // does not drop the match.
                JSONObject obj = matchesJson.getJSONObject(i);

                String team1Key = obj.has("t1f") ? obj.getString("t1f") : "";
                String team2Key = obj.has("t2f") ? obj.getString("t2f") : "";
                String seriesKey = obj.has("sfkey") ? obj.getString("sfkey") : "";
                String date = obj.has("date") ? obj.getString("date") : "";
                // The match number is formatted here, and formatted again from the raw field when
                // matchDetails is built.
                String matchNumber = obj.has("match_number") ? StaticHelper.formatMatchNumber(obj.getString("match_number")): "";
                String matchType = obj.has("match_type") ? obj.getString("match_type") : "";
                String matchId = obj.has("id") ? obj.getString("id") : "";
                String matchKey = obj.has("mfkey") ? obj.getString("mfkey") : "";
                String winner = obj.has("winner") ? obj.getString("winner") : "";
                String resDes = obj.has("result") ? StaticHelper.formatResult(obj.getString("result")) : "";
                String rawResult = obj.has("ft") ? obj.getString("ft") : "";

                String s1 = obj.has("score1") ? obj.getString("score1") : "";
                String s2 = obj.has("score2") ? obj.getString("score2") : "";
                String s3 = obj.has("score3") ? obj.getString("score3") : "";
                String s4 = obj.has("score4") ? obj.getString("score4") : "";

                String o1 = obj.has("overs1") ? obj.getString("overs1") : "";
                String o2 = obj.has("overs2") ? obj.getString("overs2") : "";
                String o3 = obj.has("overs3") ? obj.getString("overs3") : "";
                String o4 = obj.has("overs4") ? obj.getString("overs4") : "";

                String so = obj.has("so") ? obj.getString("so") : "";
                String bf = obj.has("bf") ? obj.getString("bf") : "";

                // Each team stays paired with the score and overs fields of its own number. For
                // example, if bf equals t2f, firstTeam is t2f and the first score handed to
                // RecentMatch is score2 (s2). Otherwise firstTeam is t1f and the first score is
                // s1. The swap here and the reversed argument order below together keep that
                // pairing.
                String firstTeam, secondTeam;
                String score1, score2, score3, score4;
                String overs1, overs2, overs3, overs4;

                // order both sides so that the batting-first team comes first
                if (team2Key.equals(bf)) {
                    firstTeam = bf; secondTeam = team1Key;
                    score1 = s1; score2 = s2; score3 = s3; score4 = s4;
                    overs1 = o1; overs2 = o2; overs3 = o3; overs4 = o4;
                } else {
                    firstTeam = team1Key; secondTeam = team2Key;
                    score1 = s2; score2 = s1; score3 = s4; score4 = s3;
                    overs1 = o2; overs2 = o1; overs3 = o4; overs4 = o3;
                }

                String matchDetails = "";
                // Details are only built when both a match number and an "ft" code exist. The text
                // "null" counts as absent because JSON nulls come back from getString as that
                // text.
                if (!matchNumber.equals("") && !matchNumber.equals("null") && !rawResult.equals("") && !rawResult.equals("null")) {


                    String mno = StaticHelper.formatMatchNumber(obj.getString("match_number"));

                    matchDetails = mno;

                    String displayTag = StaticHelper.getStatusSuffix(rawResult);
                    matchDetails =matchDetails+displayTag;
                }

                String venueKey = obj.has("vf") ? obj.getString("vf") : "";
                // The mapped code decides the formatOvers flag below and is stored on the match.
                String resultCode = mapResultCode(rawResult);

                String t1Name = getApp().getTeamName(firstTeam);
                String t2Name = getApp().getTeamName(secondTeam);

                String t1ShortName = getApp().getTeamShortName(firstTeam);
                String t2ShortName = getApp().getTeamShortName(secondTeam);

                String t1Flag = getApp().getTeamImageUrl(firstTeam);
                String t2Flag = getApp().getTeamImageUrl(secondTeam);

                String seriesName = getApp().getSeriesName(seriesKey);
                String vName = getApp().getVenueName(venueKey);

                String title1Label = t1Name + " vs " + t2Name;

                // Both labels use the variables swapped above, so the first label always belongs
                // to firstTeam.
                String team1ScoreLabel = "" + StaticHelper.formatOvers(overs2,(resultCode.equals("4")));
                String team2ScoreLabel = "" + StaticHelper.formatOvers(overs1,(resultCode.equals("4")));

                String team1ScoresLabel = "" + StaticHelper.formatScore(score2);
                String team2ScoresLabel = "" + StaticHelper.formatScore(score1);
                // The positional arguments must follow RecentMatch's constructor order. The
                // literal "2" is passed as is, and score and overs are given in the reversed order
                // that restores each team's own values.
                RecentMatch m = new RecentMatch(
                        matchId,
                        matchKey,
                        score2,
                        score1,
                        score4,
                        score3,
                        overs2,
                        overs1,
                        overs4,
                        overs3,
                        winner,
                        team1ScoreLabel,
                        team2ScoreLabel,
                        resDes,
                        date,
                        t1Flag,
                        t2Flag,
                        matchDetails,
                        seriesName,
                        "2",
                        t1ShortName,
                        t2ShortName,
                        t1Name,
                        t2Name,
                        title1Label,
                        resultCode,
                        vName,
                        team1ScoresLabel,
                        team2ScoresLabel,
                        firstTeam,
                        secondTeam,
                        rawResult,
                        so
                );

                // Matches with the same date string go into one group in response order. Matches
                // without a date are grouped under the empty string, which has no parseable date,
                // so its header shows as is.
                if (matchesByDate.containsKey(date)) {
                    matchesByDate.get(date).add(m);

                } else {
                    ArrayList<RecentMatch> list = new ArrayList<>();
                    list.add(m);
                    matchesByDate.put(date, list);
                }

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The first ad is requested as soon as at least one match arrives, unless firstAdFailed is
        // set. When the fragment is not resumed, onResume starts the request later because the
        // model is now visible.
        if (matchesJson.length() >= 1) {
            if (!firstAdFailed) {
               firstAdModel.setVisible(true);

                if (isResumed()) {
                    loadFirstInlineAd();
                }

            }
        }

        // The second ad needs more than five matches in the raw response, for example six. This
        // counts entries in matchesJson, including any that failed to parse.
        if (matchesJson.length() > 5) {
            if (!secondAdLoadedFlag) {

               secondAdModel.setVisible(true);
                if (isResumed()) {
                    loadSecondInlineAd();
                }
            }
        }


        // The adapter is refreshed last so it sees both the new grouping and the updated ad
        // visibility.
        RecentMatchesAdapter currentAdapter = adapter;
        currentAdapter.isLoading=false;
        currentAdapter.notifyDataSetChanged();


    }
    /**
     * Works like fetchTeamFlags for series keys, with its own flag so team, series and venue
     * downloads can run at the same time.
     */
    public void fetchSeriesLogos() {

        if (seriesLogosLoading) return;
        seriesLogosLoading = true;

        getApp().downloadSeries(seriesKeysToLoad,false,new VolleyCallback() {

            @Override
            public void onSuccess(@NonNull HashSet<String> localItems) {
                seriesLogosLoading = false;
              // Replacing the pending set follows the same rule as the team download.
              seriesKeysToLoad=localItems;
                buildMatchList();
            }


            @Override
            public void onFailure(@NonNull Exception e) {
                seriesLogosLoading = false;
                buildMatchList();
                Toast.makeText(
                        resolveContext(),
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }
    /**
     * Works like the series download, but for venue keys.
     */
    public void fetchVenueNames() {

        if (venueLoading) return;
        venueLoading = true;

        getApp().downloadVenues(venueKeysToLoad,new VolleyCallback() {

            @Override
            public void onSuccess(@NonNull HashSet<String> localItems) {
                venueLoading = false;
              venueKeysToLoad=localItems;
                buildMatchList();
            }


            @Override
            public void onFailure(@NonNull Exception e) {
                venueLoading = false;
                buildMatchList();
                Toast.makeText(
                        resolveContext(),
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }
    /**
     * Starts a request unless one is already running. It switches the adapter to shimmer rows,
     * then posts to the combined base URL. The response goes to onMatchesLoaded and errors go to
     * onMatchesError.
     */
    private void fetchMatches() {
        if (isLoading) return;

            // The list is shown only when a network is available, so an existing error screen
            // stays up when offline until the request fails.
            if(StaticHelper.isNetworkAvailable(appContext)) {
                showList();
            }

            RecentMatchesAdapter currentAdapter = adapter;
            currentAdapter.isLoading=true;
            currentAdapter.notifyDataSetChanged();


        // The flag is set after the adapter switches to shimmer; it is cleared by buildMatchList
        // or onMatchesError.
        isLoading = true;

        // The null request body is replaced by the getBody override below, which sends a small
        // JSON object.
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.POST,
                getApp().getGlobalBaseUrl()+baseUrl,
                null,
                response -> onMatchesLoaded(response),          // success
                error -> onMatchesError(error)   // error
        ) {
            @Override
            public byte[] getBody() {
                // The body is always {"type":0}. toString cannot fail, and the put is only wrapped
                // because JSONObject declares JSONException.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json; charset=UTF-8");
                // The authorization header is built fresh for each request, including Volley's
                // retry.
                map.put("authorization", getApp().buildShortToken());
                return map;
            }




        };

        // This sets a 2500 ms initial timeout, one retry and a backoff multiplier of 1, so the
        // retry also waits 2500 ms.
        request.setRetryPolicy(
                new DefaultRetryPolicy(2500, 1, 1)
        );

        // The request goes on the shared queue tied to the resolved context, so callbacks can
        // arrive after the view is gone.
        MySingleton.getInstance(resolveContext()).addToRequestQueue(request);
    }


}
