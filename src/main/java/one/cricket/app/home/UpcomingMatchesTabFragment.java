/*
 * Fetches upcoming fixtures as a JSON array of dates, each with a "dt" date and an "m" array of
 * matches, and shows them as a scrolling list with date headers, match cards and up to two inline
 * native ads. A response first goes through parseTeamKeys, which gathers team, series and venue
 * keys the application cannot yet name and downloads each group. buildSections runs after every
 * download callback but builds only once all three key sets are empty. It then swaps in the new
 * date sections and reserves the ad slots. The adapter flattens the sections into rows on every
 * count, and a one-second timer refreshes card countdowns while the fragment is resumed.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
import one.cricket.app.utils.OnDataChangeListener;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers responses on the main thread, and ad callbacks post their view changes through
 * runOnUiThread, so the list state read by the adapter is changed from the UI thread in the paths
 * shown.
 */
public class UpcomingMatchesTabFragment extends BaseFragment {
    /**
     * Filled lazily by obtainContext. onCreateView, fetchMatches and onResume read the field
     * directly, so it may still be null there if obtainContext has not run yet.
     */
    private Context context;

    /**
     * Filled lazily by obtainApp and used for name lookups, the key downloads, the base URL, the
     * auth token and the ad analytics parameters.
     */
    private MyApplication app;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout errorLayout;
    private UpcomingMatchesAdapter adapter;

    /**
     * Holds the last response that was processed. onMatchesLoaded compares its string form with
     * each new response, and buildSections reads matches from it.
     */
    private JSONArray matchesData;
    /**
     * Stops a second fetch from starting while one is in flight. It is cleared on a request error,
     * on a response identical to the last one, or at the start of parseTeamKeys.
     */
    boolean matchesLoading = false;

    /**
     * Every match card holder that has been bound, each added once. The timer walks this list to
     * update countdowns.
     */
    ArrayList<UpcomingMatchCardHolder> cardHolders = new ArrayList<>();
    /**
     * The sections the adapter flattens into rows. buildSections replaces them as a whole. An
     * empty list tells onResume that nothing has been shown yet.
     */
    ArrayList<UpComingMatchesInADate> dateSections = new ArrayList<>();
    private boolean refreshing = false;
    /**
     * Read from the "status" argument. Only the value 0 turns on countdown refreshing and the
     * Today or Tomorrow date headers.
     */
    private int tabStatus = 1;


    // value obtained from native code
    private final String endpoint = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    /**
     * Implemented in the native library loaded by the static block below. The class is initialised
     * before any instance exists, so the library is loaded before the endpoint field initializer
     * calls this method.
     */
    public native String a();


    /**
     * Casts the hosting activity's application on first use. The first call therefore needs the
     * fragment to be attached, or getActivity returns null.
     */
    private MyApplication obtainApp() {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        return app;
    }

    /**
     * Caches getContext on first call. Later calls return that cached value even after the
     * fragment detaches.
     */
    private Context obtainContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }


    /**
     * Left empty. Reloading goes through onRefreshRequested, onRetryClick and onResume instead.
     */
    @Override
    public void reloadContent() {

    }

    private LinkedHashMap matchCache = new LinkedHashMap<>();
    private Map dataMap = new HashMap<>();


    static {
        // Runs once at class initialisation, ahead of every instance's endpoint initializer, so
        // the native a() is linked when first called.
        System.loadLibrary("native-lib");
    }


    private InlineNativeAdLoader firstInlineAdLoader;
    private InlineNativeAdLoader secondInlineAdLoader;
    private View firstAdView;
    private View secondAdView;
    /**
     * Per-slot flags: Loading while a request is out, Done after a success or failure, and Shown
     * once a view is attached. Done is never cleared and Loading is only reset together with
     * setting Done, so each slot makes at most one load request per fragment instance.
     */
    private boolean firstAdShown;
    private boolean firstAdLoading;
    private boolean firstAdDone;
    private boolean secondAdShown = false;
    private boolean secondAdLoading = false;
    private boolean secondAdDone = false;
    /**
     * Placeholders the adapter inserts into the list. Visible reserves the slot, while Loaded plus
     * a non-null view means the ad is ready to draw.
     */
    private InlineAdModel firstAdModel;
    private InlineAdModel secondAdModel;
    private boolean started = false;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_upcoming_matches_fragment, container, false);

        // Bundle.getInt returns 0 for a missing key, so arguments without "status" give tabStatus
        // 0, not 1. Only a null bundle gives 1.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tabStatus = bundle.getInt("status");
        } else {
            tabStatus = 1;
        }

        // Created before fetchMatches, because buildSections and the adapter's getItemCount read
        // both models.
        firstAdModel = new InlineAdModel(null, false, false);
        secondAdModel = new InlineAdModel(null, false, false);
        recyclerView = rootView.findViewById(R.id.list_matches_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter constructor sets loading to true, so the list shows three shimmer rows until
        // the first response arrives.
        adapter = new UpcomingMatchesAdapter();
        recyclerView.setAdapter(adapter);


        // a refresh listener
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // A swipe calls fetchMatches, which returns at once if a fetch is already in flight. The
        // spinner is then stopped by the running request's handlers.
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        //hide the error view
        errorLayout = rootView.findViewById(R.id.internetErrorLayout);
        showContent();

        //internet connected, show the list
        if (StaticHelper.isInternetOn(context)) {
            showContent();
        }

        //button to reload the given fragment
        rootView.findViewById(R.id.reload).setOnClickListener(view ->
                onRetryClick(view)
        );

        // This is the first fetch. onResume fetches again only while dateSections is empty, and
        // the matchesLoading flag drops that call if this request has not finished.
        fetchMatches();

        return rootView;
    }

    private void showContent() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void onRefreshRequested() {
        fetchMatches();
    }

    /**
     * Turns the spinner on itself because fetchMatches does not. onMatchesLoaded, parseTeamKeys or
     * onRequestError turn it off again.
     */
    private void onRetryClick(View v) {
        if (StaticHelper.isInternetOn(obtainContext())) {
            refreshLayout.setRefreshing(true);
            fetchMatches();
        } else {
            StaticHelper.showNoInternetMessage(context);
        }
    }


    //json response listener
    private void onMatchesLoaded(JSONArray response) {
        adapter.loading = false;
        adapter.notifyDataSetChanged();
        // String concatenation turns a null matchesData into "null". On the first load the
        // comparison therefore fails and the response is always parsed.
        String newResponseText = "" + response;
        String lastResponseText = "" + matchesData;

        // An identical response keeps the current sections and only stops the spinner and the
        // loading flag.
        if (newResponseText.equals(lastResponseText)) {
            refreshLayout.setRefreshing(false);
            adapter.loading = false;
            matchesLoading = false;
        } else {
            this.matchesData = response;
            parseTeamKeys(response);
        }
    }


    /**
     * Clears every loading indicator so that a later swipe or retry can fetch again. It then
     * replaces the list with the error layout, even when sections are already shown.
     */
    private void onRequestError(VolleyError volleyError) {
        adapter.loading = false;
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        matchesLoading = false;

        // A NetworkError, or no connection at all, shows the no-internet text (type 1). Any other
        // failure while online shows the generic text (type 0).
        if (!(volleyError instanceof NetworkError) && StaticHelper.isInternetOn(context)) {
            //show some went wrong error
            showError(0);
        } else {
            //no internet error
            showError(1);
        }

        Log.error("upcomingTabFrag", volleyError.getMessage() + "");
    }

    /**
     * Creates the loader and its listener the first time, then requests one ad for the first slot.
     * The listener's view and model changes are posted through runOnUiThread, and each one ends
     * with a full adapter refresh so the slot row appears or disappears.
     */
    private void loadFirstInlineAd() {
        // Ad Already loaded or currently loading so return, no need to call twice.
        if (firstAdView != null || firstAdShown || firstAdLoading || firstAdDone)
            return;

        firstAdLoading = true;
        Log.debug("xxInlineAd", "1 called");

        if (firstInlineAdLoader == null) {
            // Create listener for Native Ads.
            firstInlineAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    // Return if we're no longer in the fragment or the fragment has been removed.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView);
                        firstAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd", "ad loaded");
                    firstAdLoading = false;
                    // Marking the slot Done means buildSections and onResume will not trigger
                    // another load for it.
                    firstAdDone = true;
                    // Show ad if we're still in fragment.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            firstAdView = adView;
                            firstAdShown = true;
                            firstAdModel.setView(firstAdView);
                            firstAdModel.setLoaded(true);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        });
                    }
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    // A failure also sets Done, so there is no retry. Hiding the model makes
                    // getItemCount drop the placeholder row.
                    firstAdLoading = false;
                    firstAdDone = true;
                    Log.debug("xxInlineAd", "ad failed .. " + errorMessage);

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            firstAdShown = false;
                            firstAdModel.setView(null);
                            firstAdModel.setLoaded(false);
                            firstAdModel.setVisible(false);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            if (firstAdView != null) {
                                StaticHelper.destroyAdView(firstAdView);
                                firstAdView = null;
                            }
                        });
                    }
                }
            });
        }

        // This check is reached with firstAdLoading already set, so returning here leaves the slot
        // marked as loading and it is never requested.
        if (firstAdView != null || firstAdShown || firstInlineAdLoader.isEnabled())
            return;

        // Initiate Ad Load
        firstInlineAdLoader.loadAd(
                obtainContext(),
                AdUnits.adUnitPath1,
                "HomeUpcomingMatches1",
                obtainApp().buildAnalyticsParams(4),
                1
        );
    }

    /**
     * Same flow as loadFirstInlineAd, but with its own loader, flags, model and the
     * "HomeUpcomingMatches2" tag. Each slot therefore loads and fails on its own.
     */
    private void loadSecondInlineAd() {
        // Ad Already loaded or currently loading so return, no need to call twice.
        if (secondAdView != null || secondAdShown || secondAdLoading || secondAdDone)
            return;

        secondAdLoading = true;
        Log.debug("xxInlineAd", "2 called");

        if (secondInlineAdLoader == null) {
            // Create listener for Native Ads.
            secondInlineAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    // Return if we're no longer in the fragment or the fragment has been removed.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView);
                        secondAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd2", "ad loaded");
                    secondAdLoading = false;
                    secondAdDone = true;
                    // Show ad if we're still in fragment.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            secondAdView = adView;
                            secondAdShown = true;
                            secondAdModel.setView(secondAdView);
                            secondAdModel.setLoaded(true);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        });
                    }
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    secondAdLoading = false;
                    secondAdDone = true;
                    Log.debug("xxInlineAd2", "ad failed .. " + errorMessage);

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            secondAdShown = false;
                            secondAdModel.setView(null);
                            secondAdModel.setLoaded(false);
                            secondAdModel.setVisible(false);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            if (secondAdView != null) {
                                StaticHelper.destroyAdView(secondAdView);
                                secondAdView = null;
                            }
                        });
                    }
                }
            });
        }

        if (secondAdView != null || secondAdShown || secondInlineAdLoader.isEnabled())
            return;
        // Initiate Ad Load
        secondInlineAdLoader.loadAd(
                obtainContext(),
                AdUnits.adUnitPath1,
                "HomeUpcomingMatches2",
                obtainApp().buildAnalyticsParams(4),
                1
        );
    }


    /**
     * Keys whose names resolve to "NA" locally, filled by parseTeamKeys. Each set is then replaced
     * by its download's result, or by an empty set on error.
     */
    private HashSet teamKeys = new HashSet<>();
    private HashSet seriesKeys = new HashSet<>();
    private HashSet venueKeys = new HashSet<>();


    /**
     * One flag per download kind. Each one stops a second download of that kind from starting
     * while the first is still out.
     */
    boolean teamsLoading = false;
    boolean seriesLoading = false;
    boolean otherKeysLoading = false;
    boolean venuesLoading = false;

    // fetches the info of the teams that are missing locally
    private void loadTeamKeys() {

        if (teamsLoading) {
            return;
        }

        teamsLoading = true;
        //response listener after the teamKeys networkCall
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(HashSet result) {
                teamsLoading = false;
                // The set is replaced by the download result, and buildSections waits for all
                // three sets to be empty. The list therefore appears only after every pending
                // download returns an empty set or fails.
                teamKeys = result;
                buildSections();
            }

            @Override
            public void onError(Exception exception) {
                teamsLoading = false;
                teamKeys = new HashSet<>();
                Toast.makeText(obtainContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                buildSections();
            }
        };

        //fetching method from the mainApplication class
        obtainApp().downloadTeams(teamKeys, callback);
    }

    // fetches the info of the series that are missing locally
    public void loadSeriesKeys() {

        if (seriesLoading) {
            return;
        }

        seriesLoading = true;
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(HashSet result) {
                seriesLoading = false;
                seriesKeys = result;
                buildSections();
            }

            @Override
            public void onError(Exception exception) {
                seriesLoading = false;
                seriesKeys = new HashSet<>();
                Toast.makeText(obtainContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                buildSections();
            }
        };

        obtainApp().downloadSeries(seriesKeys, false, callback);
    }

    // fetches the info of the venues that are missing locally
    public void loadVenueKeys() {

        if (venuesLoading) {
            return;
        }

        venuesLoading = true;
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(HashSet result) {
                venuesLoading = false;
                venueKeys = result;
                buildSections();
            }

            @Override
            public void onError(Exception exception) {
                venuesLoading = false;
                venueKeys = new HashSet<>();
                Toast.makeText(obtainContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                buildSections();
            }
        };

        obtainApp().downloadVenues(venueKeys, callback);
    }

    /**
     * Shows the error layout in place of the list. Type 0 gives the generic message, and any other
     * value gives the no-internet message.
     */
    private void showError(int type) {

        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        TextView error_title = errorLayout.findViewById(R.id.error_title);
        TextView error_desciption = errorLayout.findViewById(R.id.error_desciption);

        //if some error occurred
        if (type == 0) {
            error_title.setText("SOMETHING WENT WRONG");
            error_desciption.setText("Some error occurred.\nPlease try again.");

        } else {
            error_title.setText("NO INTERNET CONNECTION");
            error_desciption.setText("You are not connected to internet.\n" + "Please check your connection.");
        }
    }


    /**
     * Stops the spinner and clears matchesLoading before any downloads start. A new fetch can
     * therefore begin while key downloads are still pending.
     */
    private void parseTeamKeys(JSONArray data) {

        refreshLayout.setRefreshing(false);
        matchesLoading = false;

        //get list of all the teams, series and venues whose info is to be fetched based on their locally saved value
        //looping through all dates
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject dateJson = data.getJSONObject(i);
                String sectionDate = "";
                if (dateJson.has("dt")) {
                    sectionDate = dateJson.getString("dt");
                }

                JSONArray dateMatches = dateJson.getJSONArray("m");

                //looping through all matches in a particular date
                for (int j = 0; j < dateMatches.length(); j++) {

                    try {
                        JSONObject matchJson = dateMatches.getJSONObject(j);

                        String id = "";
                        if (matchJson.has("id"))
                            id = matchJson.getString("id");

                        String seriesKey = "";
                        if (matchJson.has("sf"))
                            seriesKey = matchJson.getString("sf");

                        String t1 = "";
                        if (matchJson.has("t1f"))
                            t1 = matchJson.getString("t1f");
                        String t2 = "";
                        if (matchJson.has("t2f"))
                            t2 = matchJson.getString("t2f");

                        String vf = "";
                        if (matchJson.has("vf"))
                            vf = matchJson.getString("vf");


                        // getting the data from the key values
                        String t1n = obtainApp().getTeamName(t1);
                        String t2n = obtainApp().getTeamName(t2);
                        String seriesName = obtainApp().getSeriesName(seriesKey);
                        String gridName = obtainApp().getVenueName(vf);

                        //if some data is missing then add it to key values
                        if (t1n.equals("NA") && !t1.trim().equals("not available")) {
                            teamKeys.add(t1);
                        }
                        if (t2n.equals("NA") && !t2.trim().equals("not available")) {
                            teamKeys.add(t2);
                        }
                        if (seriesName.equals("NA") && !seriesKey.trim().equals("not available")) {
                            seriesKeys.add(seriesKey);
                        }
                        if (gridName.equals("NA") && !vf.trim().equals("not available")) {
                            venueKeys.add(vf);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if no keys are missing then build sections directly
        if (teamKeys.isEmpty() && seriesKeys.isEmpty() && venueKeys.isEmpty()) {
            Log.error("Score", "Nothing to load");
            buildSections();

        } else {
            // Each non-empty set starts its own download. Empty sets start none, and buildSections
            // already treats those as finished.
            if (!teamKeys.isEmpty()) {
                loadTeamKeys();
            }
            if (!seriesKeys.isEmpty()) {
                loadSeriesKeys();
            }
            if (!venueKeys.isEmpty()) {
                loadVenueKeys();
            }
        }

    }


    //sending network call to fetch the matches
    private void fetchMatches() {

        //if already fetching,  return
        if (matchesLoading) {
            return;
        }

        //if there is network, show the list
        if (StaticHelper.isInternetOn(context)) {
            showContent();
        }

        // Shows the three shimmer rows while the request is out.
        adapter.loading = true;
        adapter.notifyDataSetChanged();

        matchesLoading = true;
        // The null request body is replaced by the getBody override, which sends {"type":1}.
        JsonArrayRequest mJsonRequest = new JsonArrayRequest(Request.Method.POST, obtainApp().getGlobalBaseUrl() + endpoint, (JSONArray) null, this::onMatchesLoaded, this::onRequestError) {
            @Override
            public byte[] getBody() {

                JSONObject body = new JSONObject();
                try {
                    body.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is plain ASCII JSON, so the default charset used by getBytes gives the
                // same bytes as UTF-8.
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                // The token is built fresh for each request from the application.
                params.put("authorization", obtainApp().buildShortToken());
                return params;
            }
        };

        // Uses a 2500 ms timeout with one retry and a backoff multiplier of 1. Volley adds timeout
        // times multiplier before the retry, so the retry waits 5000 ms, giving about 7.5 s before
        // onRequestError.
        mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1));
        MySingleton.getInstance(obtainContext()).addToRequestQueue(mJsonRequest);
    }


    //building items from the fetched data
    private void buildSections() {
        // Sections are built only once all three missing-key sets are empty. A download that fails
        // empties its set, so the list is still built without that info.
        if (teamKeys.isEmpty() && seriesKeys.isEmpty() && venueKeys.isEmpty()) {
            // Sections are collected in a local list and swapped in at the end, so the adapter
            // never counts a half-built list.
            ArrayList<UpComingMatchesInADate> builtSections = new ArrayList<UpComingMatchesInADate>();

            for (int i = 0; i < matchesData.length(); i++) {
                try {

                    ArrayList<UpcomingMatch> matches = new ArrayList<UpcomingMatch>();


                    JSONObject dateJson = matchesData.getJSONObject(i);
                    String sectionDate = "";
                    if (dateJson.has("dt")) {
                        sectionDate = dateJson.getString("dt");
                    }

                    JSONArray dateMatches = dateJson.getJSONArray("m");
                    for (int j = 0; j < dateMatches.length(); j++) {

                        try {
                            JSONObject matchJson = dateMatches.getJSONObject(j);

                            String id = "";
                            if (matchJson.has("id"))
                                id = matchJson.getString("id");

                            String date = "";
                            if (matchJson.has("dt"))
                                date = matchJson.getString("dt");

                            String ds = "";
                            if (matchJson.has("result"))
                                ds = StaticHelper.formatResult(matchJson.getString("result"));

                            String seriesID = "";
                            if (matchJson.has("s"))
                                seriesID = matchJson.getString("s");

                            String sf = "";
                            if (matchJson.has("sf"))
                                sf = matchJson.getString("sf");

                            String t1 = "";
                            if (matchJson.has("t1f"))
                                t1 = matchJson.getString("t1f");
                            String t2 = "";
                            if (matchJson.has("t2f"))
                                t2 = matchJson.getString("t2f");
                            String mf = "";
                            if (matchJson.has("mf"))
                                mf = matchJson.getString("mf");
                            String ft = "";
                            if (matchJson.has("ft"))
                                ft = matchJson.getString("ft");


                            String vf = "";
                            if (matchJson.has("vf"))
                                vf = matchJson.getString("vf");
                            String tm = "";
                            if (matchJson.has("t"))
                                tm = matchJson.getString("t");


                            // Formatted from "mn" with a suffix taken from the format "ft". It
                            // stays empty when "mn" is absent.
                            String matchNumber = "";
                            if (matchJson.has("mn"))
                                matchNumber = StaticHelper.formatMatchNumber(matchJson.getString("mn")) + StaticHelper.getFormatSuffix(ft);


                            String sed = "";
                            if (matchJson.has("sed"))
                                sed = matchJson.getString("sed");

                            String t1n = obtainApp().getTeamName(t1);
                            String t2n = obtainApp().getTeamName(t2);

                            String teamShort1 = obtainApp().getTeamShortName(t1);
                            String teamShort2 = obtainApp().getTeamShortName(t2);

                            String teamUrl1 = obtainApp().getTeamImageUrl(t1);
                            String teamUrl2 = obtainApp().getTeamImageUrl(t2);

                            String seriesName = obtainApp().getSeriesName(sf);
                            String nf = "";
                            if (matchJson.has("nf")) {
                                nf = matchJson.getString("nf");
                            }
                            // A non-empty "mf" overrides "nf". The chosen value is passed as both
                            // the first and the seventeenth argument of UpcomingMatch.
                            if (!StaticHelper.isEmpty(mf)) {
                                nf = mf;
                            }


                            matches.add(new UpcomingMatch(nf, id, "1", date, ds, seriesID, sf, t1, t2, t1n, t2n, teamShort1, teamShort2, teamUrl1, teamUrl2, seriesName, nf, matchNumber, ft, vf, tm, sed));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // A date whose matches all fail to parse still adds an empty section. The
                    // adapter gives such a section no header and no rows.
                    builtSections.add(new UpComingMatchesInADate(sectionDate, matches));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The slots are based on the number of dates, not matches. Six dates reserve both
            // slots, while three dates reserve only the first. A slot reserved while the fragment
            // is not resumed is loaded later by onResume, which checks getVisible.
            if (matchesData.length() >= 1 && !firstAdDone) {
                firstAdModel.setVisible(true);
                if (isResumed())
                    loadFirstInlineAd();
            }


            if (matchesData.length() > 5 && !secondAdDone) {
                secondAdModel.setVisible(true);
                if (isResumed())
                    loadSecondInlineAd();
            }


            // The swap and refresh happen together, so getItemCount sees the whole new list at
            // once.
            dateSections.clear();
            dateSections.addAll(builtSections);
            adapter.loading = false;
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Destroys any attached ad views and releases both loaders. The Done flags stay set, so the
     * destroyed slots are not requested again.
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

        if (firstInlineAdLoader != null) {
            firstInlineAdLoader.release();
        }
        if (secondInlineAdLoader != null) {
            secondInlineAdLoader.release();
        }
        firstInlineAdLoader = null;
        secondInlineAdLoader = null;
    }

    /**
     * Stops the countdown timer. Each onResume creates a new Timer, so every start must be matched
     * by this stop, or an earlier Timer keeps ticking.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            try {
                adapter.stopTimer();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * With no connection and nothing shown yet, it shows the no-internet layout. Otherwise it
     * fetches only while no sections exist and shows the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!StaticHelper.isInternetOn(context) && dateSections.size() == 0) {
            showError(1);
        } else {
            if (dateSections.size() == 0) {
                fetchMatches();
            }
            showContent();
        }
        // Loads any slot that was reserved while the fragment was not resumed. The load methods
        // return at once for slots that are already loading or done.
        if (firstAdModel.getVisible()) {
            loadFirstInlineAd();
        }
        if (secondAdModel.getVisible()) {
            loadSecondInlineAd();
        }


        //restart the timer
        if (adapter != null) {
            try {
                adapter.startTimer();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * One date's header text, taken from "dt", together with that date's parsed UpcomingMatch
     * objects.
     */
    public class UpComingMatchesInADate {

        String date;
        ArrayList matches;


        public UpComingMatchesInADate(String date, ArrayList matches) {
            this.date = date;
            this.matches = matches;
        }
    }


    /*
       recycler view adapter to add items to list
    */
    public class UpcomingMatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnDataChangeListener {

        /**
         * The flattened rows, rebuilt on every getItemCount call. getItemViewType and
         * onBindViewHolder index into it, so they depend on RecyclerView having counted since the
         * last change.
         */
        private ArrayList items;
        /**
         * onCreateViewHolder maps these view types to holders, and getItemViewType returns each
         * model's getItemType. The two sets of values must therefore agree.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_CARD = 1;
        private final int TYPE_SHIMMER = 2;
        private final int TYPE_AD = 3;
        private Timer refreshTimer;
        /**
         * A handler on the main looper, so the timer's background thread can hand each countdown
         * tick to the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        boolean loading = false;//for shimmering effect

        /**
         * Starts in the loading state so the first layout shows shimmer rows instead of an empty
         * list.
         */
        public UpcomingMatchesAdapter() {
            this.loading = true;
        }


        /**
         * Updates every recorded card holder, but only on the tab whose tabStatus is 0. Other tabs
         * let the ticks pass without effect.
         */
        private void refreshCards() {
            if (tabStatus == 0) {
                for (UpcomingMatchCardHolder ch : cardHolders) {
                    ch.updateCountdown();
                }
            }
        }

        /**
         * A single Runnable instance is posted on every tick instead of a new one each second.
         */
        private final Runnable refreshTask = this::refreshCards;

        /**
         * The first tick runs after 1000 ms, then one every 1000 ms on the Timer's own thread.
         * Each tick only posts refreshTask to the main handler.
         */
        private void startTimer() {
            refreshTimer = new Timer();
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        handler.post(refreshTask);
                    } catch (Exception e) {

                    }
                }
            }, 1000, 1000);
        }

        /**
         * Removes queued ticks, then cancels the Timer. A cancelled Timer cannot be scheduled
         * again, which is why startTimer always creates a new one.
         */
        private void stopTimer() {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            if (refreshTimer != null)
                refreshTimer.cancel();
        }

        /**
         * The adapter is handed to each UpcomingMatchCardHolder. A call here redraws the whole
         * list.
         */
        @Override
        public void onDataChanged() {
            notifyDataSetChanged();
        }

        /**
         * Returns 3 shimmer rows while loading. Otherwise it flattens the sections, with a counter
         * running across all dates. For dates with 3 and 4 matches and both ads ready, the rows
         * are: header, m1, m2, ad1, m3, header, m4, m5, ad2, m6, m7.
         */
        @Override
        public int getItemCount() {
            if (loading) return 3;

            items = new ArrayList();
            int new_counter = 0;
            for (UpComingMatchesInADate date : dateSections) {

                //add a date header item if the date has matches
                if (date.matches.size() > 0)
                    items.add(new HomeHeaderItemModel(date.date));

                for (int i = 0; i < date.matches.size(); i++) {
                    new_counter++;
                    items.add((ItemModel) date.matches.get(i));
                    // After the second match, the first ad goes in if it is reserved or ready.
                    // Otherwise a ready second ad takes that position.
                    if (new_counter == 2) {
                        if (firstAdModel.getVisible() || (firstAdModel.getLoaded() && firstAdModel.getView() != null)) {
                            items.add(firstAdModel);
                        } else {
                            if (secondAdModel.getLoaded() && secondAdModel.getView() != null) {
                                items.add(secondAdModel);
                            }
                        }
                    } else if (new_counter == 5) {
                        if ((firstAdModel.getVisible() || (firstAdModel.getLoaded() && firstAdModel.getView() != null))
                                && (secondAdModel.getVisible() || (secondAdModel.getLoaded() && secondAdModel.getView() != null))) {
                            items.add(secondAdModel);
                        }
                    }
                }


            }

            // With exactly one match, the same first-then-second choice adds an ad row at the very
            // end.
            if (new_counter == 1) {
                if (firstAdModel.getVisible() || (firstAdModel.getLoaded() && firstAdModel.getView() != null)) {
                    items.add(firstAdModel);
                } else {
                    if (secondAdModel.getLoaded() && secondAdModel.getView() != null) {
                        items.add(secondAdModel);
                    }
                }
            }

            return items.size();
        }

        /**
         * While loading, every position is shimmer. Otherwise the type comes from the model at
         * that position in items.
         */
        @Override
        public int getItemViewType(int position) {
            if (loading)
                return TYPE_SHIMMER;
            else
                return ((ItemModel) items.get(position)).getItemType();
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                try {
                    // Header text comes from the raw "dt" string. Only when tabStatus is 0 is it
                    // parsed as yyyy/MM/dd and reworded: the current day becomes "Today, " plus
                    // the day and full month name, the next day becomes "Tomorrow, " in the same
                    // form, and any other day becomes the short weekday, day and month. A parse
                    // failure keeps the raw string.
                    String localDate = ((HomeHeaderItemModel) items.get(position)).getDate();

                    // formatters for the source date and for "E, dd MMMM"
                    DateFormat sourceFormat = new SimpleDateFormat("yyyy/MM/dd");
                    DateFormat newFormatter = new SimpleDateFormat("E, dd MMMM");

                    try {
                        Calendar calendar = Calendar.getInstance();
                        if (tabStatus == 0) {
                            Date parsedDate = sourceFormat.parse(localDate);
                            calendar.setTime(parsedDate);
                            // if the date is today
                            if (StaticHelper.isToday(calendar)) {
                                DateFormat dayMonthFormat = new SimpleDateFormat("dd MMMM");
                                localDate = "Today, " + dayMonthFormat.format(calendar.getTime()).toString();
                            } else if (StaticHelper.isTomorrow(parsedDate)) {
                                DateFormat dayMonthFormat = new SimpleDateFormat("dd MMMM");
                                localDate = "Tomorrow, " + dayMonthFormat.format(calendar.getTime()).toString();
                            } else {
                                localDate = newFormatter.format(parsedDate);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    ((HeaderViewHolder) holder).dateText.setText(localDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (holder instanceof UpcomingMatchCardHolder) {

                // The holder is recorded for the countdown timer, and the contains check stops
                // duplicates when a recycled holder is bound again. The timer updates whichever
                // match the holder currently shows.
                UpcomingMatchCardHolder ch = (UpcomingMatchCardHolder) holder;
                if (!cardHolders.contains(ch)) {
                    cardHolders.add(ch);
                }

                try {
                    UpcomingMatchCardHolder d1 = (UpcomingMatchCardHolder) holder;
                    UpcomingMatch matchtoShow = (UpcomingMatch) items.get(position);
                    d1.bind(matchtoShow);

                } catch (Exception e) {
                    Log.error("match card exception", ": " + e.getMessage());
                }
            } else if (holder instanceof InlineBannerAdHolder) {
                ((InlineBannerAdHolder) holder).bind((InlineAdModel) items.get(position));
            }
        }


        /**
         * Shimmer, header and ad types have their own layouts. The ad row gets the px5 dimension
         * as bottom padding. Any other type becomes a match card, and requireActivity throws if
         * the fragment is detached at that point.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_SHIMMER) {
                view = LayoutInflater.from(obtainContext()).inflate(R.layout.match_ph_card, parent, false);
                return new ShimmerViewHolder(view);
            } else if (viewType == TYPE_HEADER) {
                view = LayoutInflater.from(obtainContext()).inflate(R.layout.date_ph_card, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == TYPE_AD) {
                view = LayoutInflater.from(obtainContext())
                        .inflate(R.layout.layout_long_inline_ad, parent, false);

                int bottomPadding = obtainContext().getResources().getDimensionPixelSize(R.dimen.px5);
                view.setPadding(0, 0, 0, bottomPadding);

                return new InlineBannerAdHolder(view);
            } else {
                view = LayoutInflater.from(obtainContext())
                        .inflate(R.layout.list_matches_card, parent, false);
                return new UpcomingMatchCardHolder(obtainContext(), view, this, requireActivity());
            }
        }

    }

    /**
     * A holder for the placeholder card only. onBindViewHolder binds nothing to it.
     */
    static class ShimmerViewHolder extends RecyclerView.ViewHolder {

        ShimmerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the date label that onBindViewHolder fills for each header row.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.fixturesoffixturesdatecard_date);
        }
    }

}
