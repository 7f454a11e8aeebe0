/*
 * Shows a series points table in a RecyclerView and appends one inline native ad row after it.
 * onCreate builds the adapter over the shared `items` list, reads the series name from the
 * arguments and derives `fkey` from it. onResume sends one POST carrying that key, and
 * processResponse rebuilds `items` from the JSON array as group headers, a column-title row and
 * team rows. A non-empty response also makes the ad visible and starts loadInlineAd, whose
 * listener adds or removes `adItem` at the end of `items`. Every change to `items` is followed by
 * notifyDataSetChanged, and the request and ad flags stop a second fetch or a second ad attempt.
 */
package one.cricket.app.series;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsTableFragment extends BaseFragment {

    static {
        // The library is loaded in the static initializer so that native `a()` can be called while
        // the `nativeKey` field is set up, which happens before any constructor body runs.
        System.loadLibrary("native-lib");
    }

    /**
     * This same list is handed to the adapter, so clearing or adding here changes what the
     * RecyclerView shows. onCreate adds a single entry built with the flag `true`, and
     * processResponse or handleError replaces it.
     */
    private ArrayList<PointsTableData> items = new ArrayList<>();
    private SeriesPointsTableAdapter adapter;
    private Context context;
    /**
     * This is the string from native `a()`, passed through StaticHelper.decode, read as UTF-8 and
     * stripped of newlines. fetchPoints appends it to the global base URL to form the request
     * address.
     */
    private final String nativeKey = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n","");
    private String seriesId;
    private String seriesName;

    /**
     * Set to true just before the request is queued and reset only in processResponse. handleError
     * leaves it true, so onResume does not fetch again after an error.
     */
    private boolean requested = false;
    /**
     * This value is sent as the JSON body of the request and comes from
     * getSeriesIdForName(seriesName), not from `seriesId`.
     */
    private String fkey;
    String upColor;
    String downColor;
    private RequestQueue requestQueue;
    private int themeValue = 1;
    /**
     * Becomes true after the first successful response, so later resumes do not refetch.
     */
    private boolean responseReceived = false;

    // Inline ad
    private InlineAdModel adModel;
    /**
     * This list row wraps `adModel`. It is appended once to the end of `items` when the ad view is
     * ready.
     */
    private PointsTableData adItem;
    private View adView;
    /**
     * Set to true while `adItem` is inside `items`. onAdFailed uses it to decide whether to remove
     * the last entry.
     */
    private boolean adInserted = false;
    private InlineNativeAdLoader adLoader;
    private boolean adLoading = false;
    private boolean adReady = false;
    /**
     * Set on both success and failure, so loadInlineAd and processResponse never start a second ad
     * attempt in this fragment instance.
     */
    private boolean adFinished = false;

    /**
     * SeriesActivity's pager uses this constructor and passes the id and name through
     * setArguments.
     */
    public PointsTableFragment() {

    }

    private MyApplication app;
    /**
     * Caches the Application cast on first use. This relies on getActivity() being non-null, so it
     * only works while the fragment is attached.
     */
    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication)getActivity().getApplication();
        }
        return app;
    }

    @Override
    public void reloadContent() {

    }

    /**
     * A `themeSetting` of 0 means the app follows the system theme. In that case the system value
     * overwrites and persists `currentTheme`, the same key that SeriesActivity writes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeValue = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        int settings = getApp().getExtrasPrefs().getInt("themeSetting", 0);
        if( settings == 0) {
            themeValue = StaticHelper.getSystemTheme(ensureContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme", themeValue).apply();
        }

        requestQueue = OneCricketVolley.Companion.getInstance(ensureContext()).getRequestQueue();

        items.add(new PointsTableData(true));

        upColor = getApp().getUpColor();
        downColor = getApp().getDownColor();
        // The adapter is built here rather than in onCreateView, so a recreated view reuses the
        // same list and any rows already loaded.
        adapter = new SeriesPointsTableAdapter(items, upColor, downColor, ensureContext(), themeValue, getApp());
        if(getArguments() != null && getArguments().getString("id") != null) {
            seriesId = getArguments().getString("id");
        }

        if(getArguments() != null && getArguments().getString("name") != null) {
            seriesName = getArguments().getString("name");
        }

        // If the arguments carry no "name", `seriesName` stays null or keeps the value set by the
        // one-argument constructor.
        fkey = getApp().getSeriesIdForName(seriesName);
        // The ad model starts with no view and both boolean flags false. processResponse sets it
        // visible only after a non-empty table arrives.
        adModel = new InlineAdModel(null, false, false);
        adItem = new PointsTableData(adModel, true);
    }

    /**
     * Caches the first non-null context. While getContext() returns null this also returns null,
     * and it tries again on the next call.
     */
    private Context ensureContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_points_table, container, false);
        RecyclerView pointsList = rootView.findViewById(R.id.points_list);
        pointsList.setAdapter(adapter);
        pointsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    /**
     * Destroys the ad view and releases the loader, then clears both references so that a later
     * loadInlineAd would build a fresh loader.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            StaticHelper.destroyAdView(adView);
            adView = null;
        }
        if (adLoader != null) {
            adLoader.release();
        }
        adLoader = null;
    }

    /**
     * Fetches only when no request is in flight and no response has arrived yet. The ad call
     * covers a response that arrived while the fragment was not resumed, when processResponse
     * skipped loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!requested && !responseReceived) {
            fetchPoints();
        }
        if (adModel.getVisible()) {
            loadInlineAd();
        }
    }

    public native String a();

    /**
     * Guards against queuing a second request while one is pending.
     */
    private void fetchPoints() {
        if(requested) {
            return;
        }

        // The body passed to the constructor is null because getBody below supplies it. Volley
        // delivers the response and error callbacks on the main thread by default.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, getApp().getGlobalBaseUrl() + nativeKey, null,
                response -> processResponse(response), error -> handleError(error)) {

            @Override
            public byte[] getBody() {

                // The body is `{"fkey": ...}`. With org.json, putting a null `fkey` removes the
                // key, so the body becomes `{}`.
                JSONObject param = new JSONObject();
                try {
                    param.put("fkey", fkey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return param.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Content-Type", "application/json; charset=UTF-8");
                // The token is built each time Volley asks for headers, so it is fresh when the
                // request is sent.
                params.put("authorization", getApp().buildShortToken());
                return params;
            }
        };

        requested = true;
        requestQueue.add(arrayRequest);
    }

    private void processResponse(JSONArray response) {
        // Clearing removes the placeholder row and any ad row already inserted.
        items.clear();
        requested = false;
        responseReceived = true;
        if (response.length() > 0 && !adFinished) {
            adModel.setVisible(true);
            if (isResumed()) loadInlineAd();
        }
        for(int i =0 ; i < response.length(); i++) {
            JSONObject object = null;
            try {
                object = response.getJSONObject(i);
                String groupName = object.getString("g_name");
                // A group named "na" in any case, with surrounding spaces (for example " NA "),
                // gets no header row.
                if(!groupName.trim().toLowerCase().equals("na")) {
                    PointsTableData groupHeader = new PointsTableData(groupName);
                    items.add(groupHeader);
                }
                JSONArray ptInfo = object.getJSONArray("pt_info");
                ArrayList<String> additionalData = new ArrayList<>();
                // "-1" marks a column that is missing from the table
                String P = "-1", W = "-1", L = "-1", Draw = "-1", Tie = "-1", NR = "-1", Pts = "-1", NRR = "-1", cuprate = "-1";
                // Columns are detected from the first team row only. A key present there changes
                // its variable from "-1" to the column's own name, and that name becomes the title
                // text. For example, a first row with P, W, L, Pts and NRR gives the titles
                // ("Team", "P", "W", "L", "Pts", "-1", "-1", "-1", "NRR").
                if(ptInfo.length() > 0) {
                    JSONObject rowObject = ptInfo.getJSONObject(0);
                    if(rowObject.has("P")) {
                        P = "P";
                        additionalData.add(P);
                    }
                    if(rowObject.has("W")) {
                        W = "W";
                        additionalData.add(W);
                    }
                    if(rowObject.has("L")) {
                        L = "L";
                        additionalData.add(L);
                    }
                    if(rowObject.has("Draw")) {
                        Draw = "Draw";
                        additionalData.add(Draw);
                    }
                    if(rowObject.has("Tie")) {
                        Tie = "Tie";
                    }
                    if(rowObject.has("NR")) {
                        NR = "NR";
                    }
                    if(rowObject.has("Pts")) {
                        Pts = "Pts";
                    }
                    if(rowObject.has("NRR")) {
                        NRR = "NRR";
                    }
                    if(rowObject.has("cuprate")) {
                        cuprate = "cuprate";
                    }
                }
                // The title row is added even when `pt_info` is empty, and then every column is
                // "-1".
                items.add(new PointsTableData("Team", P, W, L, Pts, Draw, Tie, NR, NRR, true, 0));
                // The same variables are reused: each detected column is overwritten with this
                // row's value, and undetected columns stay "-1". A row missing a detected key or
                // `qualified` is logged and skipped while the other rows are kept.
                for(int j = 0; j < ptInfo.length(); j++) {
                    try {
                        JSONObject row = ptInfo.getJSONObject(j);
                        String team = row.getString("team_fkey");
                        if(!P.equals("-1")) {
                            P = row.getString("P");
                        }
                        if(!W.equals("-1")) {
                            W = row.getString("W");
                        }

                        if(!L.equals("-1")) {
                            L = row.getString("L");
                        }
                        if(!Pts.equals("-1")) {
                            Pts = row.getString("Pts");
                        }
                        if(!Draw.equals("-1")) {
                            Draw = row.getString("Draw");
                        }
                        if(!Tie.equals("-1")) {
                            Tie = row.getString("Tie");
                        }
                        if(!NR.equals("-1")) {
                            NR = row.getString("NR");
                        }
                        if(!NRR.equals("-1")) {
                            NRR = row.getString("NRR");
                        }
                        if(!cuprate.equals("-1")) {
                            cuprate = row.getString("cuprate");
                        }

                        int qualified = row.getInt("qualified");

                        // The argument order is team, P, W, L, Pts, Draw, Tie, NR, NRR, then
                        // `false` for a data row and the row's `qualified` value.
                        items.add(new PointsTableData(team, P, W, L, Pts, Draw, Tie, NR, NRR, false, qualified));
                    } catch (Exception e) {
                        Log.error("points Error 2", ": " + e.getMessage());
                    }

                }
            } catch (JSONException e) {
                // A group without `g_name` or `pt_info` is abandoned at that point, and any rows
                // already added for it stay in the list.
                Log.error("points Error 3", ": " + e.getMessage());
                e.printStackTrace();
            }
        }
        // The adapter is notified once, after all groups are parsed.
        adapter.notifyDataSetChanged();
    }

    private void loadInlineAd() {
        // Returns early if a view already exists, the ad is ready, a load is in progress, or an
        // earlier attempt has finished.
        if (adView != null || adReady || adLoading || adFinished) return;
        adLoading = true;
        Log.debug("xxInlineAd", "1 called");
        if (adLoader == null) {
            // The loader and its listener are created once and reused. Changes to `items`,
            // `adModel` and the adapter are posted to the UI thread.
            adLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(final View view) {
                    // If the fragment is detached, being removed or destroyed, the delivered view
                    // is destroyed instead of shown.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(view);
                        adView = null;
                        return;
                    }
                    Log.debug("xxInlineAd", "ad loaded");
                    adLoading = false;
                    adFinished = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adView = view;
                                adReady = true;
                                adModel.setView(adView);
                                adModel.setLoaded(true);
                                // The ad row is appended only when `items` holds more than one
                                // entry, so it is never added next to the lone placeholder, and it
                                // always goes last.
                                if (items.size() > 1 && !adInserted) {
                                    items.add(adItem);
                                    adInserted = true;
                                }
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    // A failure also sets `adFinished`, so no retry is made.
                    adLoading = false;
                    adFinished = true;
                    Log.debug("xxInlineAd", "ad failed .. " + errorMessage);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adReady = false;
                                adModel.setView(null);
                                adModel.setLoaded(false);
                                adModel.setVisible(false);
                                if (adView != null) {
                                    StaticHelper.destroyAdView(adView);
                                    adView = null;
                                }
                                // Removing the last entry assumes `adItem` is still at the end of
                                // `items`.
                                if (adInserted) {
                                    items.remove(items.get(items.size() - 1));
                                    adInserted = false;
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
        // Starts loading only when isEnabled() reports false and no view is held yet.
        if (adView == null && !adReady && !adLoader.isEnabled()) {
            adLoader.loadAd(ensureContext(), AdUnits.adUnitPath6,
                "PointsTableFragment",
                getApp().buildAnalyticsParams(4), 1);
        }
    }

    /**
     * Clears every row, including the placeholder, so the list is shown empty after a network or
     * parse error.
     */
    private void handleError(VolleyError error) {
        items.clear();
        adapter.notifyDataSetChanged();
        Log.error("points Error", "onErrorResponse:" + error.getMessage());
    }

    /**
     * onCreate replaces this name whenever the arguments carry a "name".
     */
    public PointsTableFragment(String name) {
        this.seriesName = name;
    }
}
