/*
 * Shows the matches of one series as a date-grouped list with an inline native ad in it. onCreate
 * reads the fragment arguments and calls requestFixtures, which POSTs the language and fkey and
 * gets back a JSON object whose keys are date texts and whose values are arrays of matches.
 * collectMissingIds gathers team, series and venue ids that the application cannot name, and the
 * matching load methods download them. Each download's success callback replaces its pending set
 * and calls buildFixtureList, which goes on only once all three sets are empty. buildFixtureList
 * fills the fixtures list that the adapter shares, places the ad row and scrolls to the focused
 * match. The requesting, fixturesLoaded and per-kind loading flags keep requests from overlapping.
 */
package one.cricket.app.series;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.dynamic.TeamData;
import one.cricket.app.fixtures.DateWiseRecyclerAdapter;
import one.cricket.app.fixtures.FixtureMatchData;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesMatchesFragment extends BaseFragment {

    private String seriesId;
    /**
     * Taken from the "mf" argument and compared, ignoring case, with each match's "mf" value to
     * find the row to scroll to.
     */
    private String focusMatchId;
    private String seriesName;
    /**
     * Looked up from the series name in onCreate and sent as "fkey" in the request body.
     */
    private String fkey;

    /**
     * The static block loads native-lib when the class is initialised, before any instance field
     * initialiser runs, so h() can be called here. Its decoded bytes are read as UTF-8, stripped
     * of newlines and followed by "?id=". requestFixtures then puts the global base URL in front.
     */
    private final String urlPrefix = new String(StaticHelper.decodeBytes(h()), StandardCharsets.UTF_8).replaceAll("\n", "") +"?id=";

    private Context context;
    private MyApplication application;

    /**
     * A raw list shared by reference with the adapter. It holds a placeholder row, date headers,
     * match rows and the ad item, so every change must be followed by a notify call on the
     * adapter.
     */
    private ArrayList fixtures = new ArrayList<>();
    private boolean fixturesLoaded = false;
    /**
     * Set while the fixtures request, or a download it started, is unfinished. Together with
     * fixturesLoaded it makes requestFixtures a no-op.
     */
    private boolean requesting = false;

    private RecyclerView recyclerView;
    private DateWiseRecyclerAdapter adapter;

    private InlineAdModel adModel;
    /**
     * Index in fixtures of the focused match. Zero means no focus, and the ad then goes at
     * initialCount instead.
     */
    private int focusIndex = 0;
    private void requestFixtures()
    {

        // Skips the call while a request is in flight or after a load has finished, so
        // reloadContent never sends a duplicate.
        if(requesting || fixturesLoaded) return;

        // Resets the list to one row made with the boolean constructor. buildFixtureList removes
        // it as its first list change, at index 0.
        fixtures.clear();
        fixtures.add(new FixtureMatchData(true));

        // The null JSON argument is ignored in practice, because the getBody override below
        // supplies the body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (
                        Request.Method.POST, getApp().getGlobalBaseUrl() + urlPrefix, null, new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {

                                Log.error("inSeriesfixtures","Response ");
                                try {
                                    // Any exception from walking the response is logged here and
                                    // nothing else is done with it.
                                    collectMissingIds(response);
                                }
                                catch (Exception e)
                                {
                                    Log.error("inSeriesFixSetError",""+e.getMessage());
                                }

                            }
                        },

                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                Log.error("inSeriesFixError","gh "+error.getMessage());
                                // Clearing both flags lets a later reloadContent call send the request
                                // again.
                                requesting = false;
                                fixturesLoaded = false;

                            }

                        }

                )
                {
                    @Override
                    public byte[] getBody()
                    {
                        // The body is {"lang":"en","fkey":fkey}. With org.json, putting a null
                        // fkey leaves that key out.
                        final JSONObject jsonObject = new JSONObject();
                        try {

                            jsonObject.put("lang","en");
                            jsonObject.put("fkey",fkey);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObject.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType()
                    {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public Map getHeaders()
                    {

                        Map headers = new HashMap();
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        // The token is built again each time Volley asks for the headers.
                        headers.put("authorization", getApp().buildShortToken());
                        return headers;

                    }

                };

        // The flags are set before the request is queued. Volley delivers its callbacks later, on
        // the main thread, so the listeners see these values.
        requesting = true;
        fixturesLoaded = false;
        OneCricketVolley.Companion.getInstance(ensureContext()).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Caches the first non-null getContext(). Before the fragment is attached, it returns null and
     * caches nothing.
     */
    private Context ensureContext()
    {
        if(context == null)
        {
            context = getContext();
        }
        return context;
    }

    private boolean seriesLoading = false;

    private HashSet seriesToLoad = new HashSet();

    /**
     * Downloads the pending series ids. The kept response is passed on so that buildFixtureList
     * can run once every pending set is empty.
     */
    private void loadSeries(JSONObject response)
    {
        // While a series download is running, a second call returns, and the running callback
        // builds the list.
        if(seriesLoading) return;

        Log.error("inSeriesFixCheckSeries1","Loading ");

        getApp().downloadSeries(seriesToLoad, false, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet teamsFromResponse)
            {
                seriesLoading = false;
                // The returned set becomes the pending set. If it is not empty, buildFixtureList
                // returns at once and the list is not built.
                seriesToLoad = teamsFromResponse;
                buildFixtureList(response);

                if(teamsFromResponse.size() != 0)
                    Toast.makeText(ensureContext(), getString(R.string.series_not_fount), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                // Clearing requesting while fixturesLoaded stays false lets reloadContent send the
                // whole request again. The pending ids stay in seriesToLoad.
                seriesLoading = false;
                requesting = false;
                if(!seriesToLoad.isEmpty())
                    Toast.makeText(ensureContext(), getString(R.string.series_not_fount), Toast.LENGTH_SHORT).show();
            }
        });

        seriesLoading = true;

    }

    private boolean teamsLoading = false;

    private HashSet teamsToLoad = new HashSet();

    /**
     * Same pattern as loadSeries, for team ids. On failure the toast is shown even when no ids are
     * pending.
     */
    private void loadTeams(JSONObject response)
    {
        Log.error("inSeriesFixCheckTeams1","Entered");
        if(teamsLoading) return;

        Log.error("inSeriesFixCheckTeams1","Loading");

        // Example: teams and series are both missing. Both downloads run at once, and whichever
        // succeeds first calls buildFixtureList, which returns because the other set still holds
        // ids. The second success finds all three sets empty and builds the list.
        getApp().downloadTeams(teamsToLoad,new VolleyCallback() {
            @Override
            public void onSuccess(HashSet teamsFromResponse)
            {
                Log.error("inSeriesFixTeamsSuccess",""+teamsFromResponse.size());
                teamsLoading = false;
                teamsToLoad = teamsFromResponse;
                buildFixtureList(response);

                if(!teamsFromResponse.isEmpty())
                    Toast.makeText(ensureContext(), getString(R.string.series_not_fount), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.error("inSeriesTeamsFailed",""+e.getMessage());
                teamsLoading = false;
                requesting = false;
                Toast.makeText(ensureContext(), getString(R.string.series_not_fount), Toast.LENGTH_SHORT).show();
            }
        });

        teamsLoading = true;
    }


    private boolean venuesLoading = false;

    private HashSet venuesToLoad = new HashSet();

    /**
     * Same pattern as loadSeries, for venue ids, with an unconditional toast on failure.
     */
    private void loadVenues(JSONObject response)
    {
        if(venuesLoading) return;

        Log.error("FixCheckSeries1","Loading ");

        getApp().downloadVenues(venuesToLoad, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet dataFromResponse)
            {
                venuesLoading = false;
                venuesToLoad = dataFromResponse;
                buildFixtureList(response);

                if(dataFromResponse.size() != 0)
                    Toast.makeText(ensureContext(), getString(R.string.series_not_fount), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                venuesLoading = false;
                requesting = false;
                Toast.makeText(ensureContext(), getString(R.string.series_not_fount), Toast.LENGTH_SHORT).show();
            }
        });

        venuesLoading = true;

    }

    /**
     * Walks every date key and every match under it, adding ids whose cached name is "NA" to the
     * pending sets. Duplicates collapse because the sets are HashSets.
     */
    private void collectMissingIds(JSONObject response)
    {
        Log.error("inSeriesLoad","response345678");

        for (Iterator<String> it = response.keys(); it.hasNext(); )
        {
            String dateText = it.next();
            try
            {
                // A key whose value is not an array throws here, and only that date is skipped.
                JSONArray arrMatches = response.getJSONArray(dateText);
                for(int i=0; i < arrMatches.length(); i++)
                {
                    try {

                        // A match that lacks "t1f", "t2f", "sf" or "vf" throws from getString. The
                        // checks after the missing key are skipped for that match only.
                        JSONObject objMatch = arrMatches.getJSONObject(i);

                        //check teams
                        String teamId = objMatch.getString("t1f");

                        // A team id whose trimmed text is "not available" is never downloaded,
                        // even when its name is unknown.
                        if(getApp().getTeamName(teamId).equals("NA") && !teamId.trim().equals("not available"))
                        {
                            teamsToLoad.add(teamId);
                        }

                        teamId = objMatch.getString("t2f");

                        if(getApp().getTeamName(teamId).equals("NA") && !teamId.trim().equals("not available"))
                        {
                            teamsToLoad.add(teamId);
                        }

                        //check series
                        String seriesId = objMatch.getString("sf");
                        if(getApp().getSeriesName(seriesId).equals("NA"))
                        {
                            seriesToLoad.add(seriesId);
                        }

                        //check venue
                        String venueId = objMatch.getString("vf");
                        // A JSON null comes back from getString as the text "null", so that value
                        // and the empty string both mean there is no venue to look up.
                        if(venueId != null && !venueId.equals("null") && !venueId.isEmpty() &&
                                getApp().getVenueName(venueId).equals("NA"))
                        {
                            venuesToLoad.add(venueId);
                        }

                    }
                    catch (Exception e)
                    {
                        Log.error("inSeriesfixDate1Error3",""+e.getMessage());
                    }

                }


            }
            catch (JSONException e)
            {
                Log.error("inSeriesfixDate1Error",""+e.getMessage());
                e.printStackTrace();
            }
        }

        // Nothing is missing, so the list is built at once, with no download.
        if(seriesToLoad.isEmpty() && teamsToLoad.isEmpty() && venuesToLoad.isEmpty())
        {
            Log.error("inSeriesFixtures","Nothing to download");
            buildFixtureList(response);
        }
        else
        {
            Log.error("inSeriesFixtures","To download "+seriesToLoad+ " : "+teamsToLoad+ " : "+venuesToLoad);

            // Only the kinds with pending ids are downloaded. The three downloads can run side by
            // side, and each one calls back into buildFixtureList.
            if(!teamsToLoad.isEmpty()) {
                Log.error("inSeriesTeamsToLoad",""+teamsToLoad);
                loadTeams(response);
            }
            if(!seriesToLoad.isEmpty()) {
                Log.error("inSeriesSeriesToLoad",""+seriesToLoad);
                loadSeries(response);
            }

            if(!venuesToLoad.isEmpty()) {
                Log.error("inSeriesVenuesToLoad",""+venuesToLoad);
                loadVenues(response);
            }

        }

    }

    private boolean adLoading = false;
    private boolean adReady = false;
    private boolean adFailed = false;
    private boolean adInserted = false;
    private View adView;
    private FixtureMatchData adItem;
    private int fixtureCount = 0;
    private int initialCount = 0;

    private InlineNativeAdLoader adLoader;

    /**
     * Starts a single inline ad load for the list. It returns when a view exists, the ad is ready,
     * a load is running or a failure was recorded.
     */
    private void loadAd()
    {
        if(adView != null || adReady || adLoading || adFailed) {
            return;
        }

        adLoading = true;

        Log.debug("xxInlineAd","1 called");

        // The loader and its listener are created once and reused until onDestroy releases them.
        if(adLoader == null) {
            adLoader = new InlineNativeAdLoader(new AdLoadListener() {

                @Override
                public void onAdViewReady(final View view) {

                    // A view that arrives after the fragment is detached, removing or destroyed is
                    // destroyed at once and never attached to the model.
                    if(!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED){
                        StaticHelper.destroyView(view);
                        adView = null;
                        return;
                    }

                    Log.debug("xxInlineAd","ad loaded");

                    adLoading = false;
                    adFailed = true;

                    Activity activity = getActivity();

                    if(activity != null)
                    {

                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                adView = view;
                                adReady = true;
                                adModel.setView(adView);
                                adModel.setLoaded(true);

                                // Inserts the ad row only if buildFixtureList has not already
                                // placed it. Example: with focusIndex 7 the ad goes at 7 and the
                                // focused match moves to 8.
                                if (!adInserted && !fixtures.isEmpty()) {
                                    if (focusIndex > 0) {
                                        fixtures.add(focusIndex, adItem);
                                    } else {
                                        fixtures.add(initialCount, adItem);
                                    }
                                    adInserted = true;
                                }

                                if(adapter != null) adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String reason) {
                    adLoading = false;
                    adFailed = true;

                    Log.debug("xxInlineAd","ad failed .. "+reason);

                    Activity activity = getActivity();

                    if(activity != null)
                    {
                        ((Activity)activity).runOnUiThread(new Runnable() {
                            public void run() {
                                adReady = false;
                                adModel.setView(null);
                                adModel.setLoaded(adReady);
                                adModel.setVisible(false);

                                // Takes the ad row out of the list so that no empty ad slot stays
                                // visible.
                                if (adInserted)
                                {
                                    fixtures.remove(adItem);
                                    adInserted = false;
                                    if(adapter != null) adapter.notifyDataSetChanged();
                                }


                                if(adView != null)
                                {
                                    StaticHelper.destroyView(adView);
                                    adView = null;
                                }
                            }
                        });
                    }
                }
            });
        }

        // A load is requested only while the loader's isEnabled() returns false.
        if(adView == null && !adReady && !adLoader.isEnabled())
        {
            adLoader.loadAd(ensureContext(), AdUnits.adUnitPath5,"SeriesInsideMatches", getApp().buildAnalyticsParams(4), 1);
        }
    }

    /**
     * Turns the kept response into list rows: one header per non-empty date, followed by that
     * date's matches. Row order follows the key order of the JSON object.
     */
    private void buildFixtureList(JSONObject response)
    {

        // Waits until every pending download has emptied its set. The last success callback gets
        // past this check.
        if(!teamsToLoad.isEmpty() || !seriesToLoad.isEmpty() || !venuesToLoad.isEmpty()) return;

        int fixtColIndex = 0;

        fixtures.remove(0);

        // The ad is shown only when the response has at least one date and no ad failure was
        // recorded. If the fragment is not resumed, onResume starts the load because the model is
        // now visible.
        if(response.length() > 0 && !adFailed)
        {
            adModel.setVisible(true);

            if(isResumed()) loadAd();
        }


        fixtureCount = 0;

        for (Iterator<String> it = response.keys(); it.hasNext(); )
        {
            String dateText = it.next();
            try
            {
                JSONArray arrMatches = response.getJSONArray(dateText);
                if(arrMatches.length() > 0)
                {
                    // fixtColIndex always equals the current list size here, because the
                    // placeholder was removed, so rows are appended in order.
                    fixtures.add(fixtColIndex++,new FixtureMatchData(dateText));

                    // initialCount counts the rows before the default ad spot. Example, one date
                    // with three matches: the header makes it 1, the first match makes
                    // fixtureCount 1 and it 2, and the second makes fixtureCount 2 and it 3. The
                    // third match adds nothing, so the ad lands at index 3, just before the third
                    // match.
                    if(fixtureCount < 2) initialCount++;
                }



                for(int i=0; i < arrMatches.length(); i++)
                {
                    try
                    {

                        // "mf" and "id" are optional and default to empty. Each other field read
                        // with getString must be present, or the match is skipped.
                        JSONObject objMatch = arrMatches.getJSONObject(i);

                        String matchId = "";
                        String matchFormatId = "";
                        if(objMatch.has("mf"))
                        {
                            matchFormatId = objMatch.getString("mf");
                        }

                        if(objMatch.has("id"))
                        {
                            matchId = objMatch.getString("id");
                        }


                        String sCode = objMatch.getString("sf");
                        String sName = getApp().getSeriesName(sCode);



                        Log.debug("osdikjnfvfh",sName+"----"+objMatch.getString("sf")+"=----"+matchId);

                        TeamData teamData1 = getTeamData(objMatch.getString("t1f"));
                        TeamData teamData2 = getTeamData(objMatch.getString("t2f"));

                        String team1Name = teamData1.teamName;
                        String team1ShortName = teamData1.teamShortName;
                        String team1ImgURL = teamData1.teamImageUrl;
                        String team2Name = teamData2.teamName;
                        String team2ShortName = teamData2.teamShortName;
                        String team2ImgURL = teamData2.teamImageUrl;

                        String status = objMatch.getString("t");
                        String matchStatus = objMatch.getString("s");

                        String matchRound = StaticHelper.formatRound(objMatch.getString("r"));

                        String venueId = objMatch.getString("vf");

                        String matchVenueName = "";
                        // A venue name is looked up only for a real id, using the same "null" and
                        // empty checks as collectMissingIds.
                        if(venueId != null && !venueId.equals("null") && !venueId.isEmpty()) {
                            matchVenueName = getApp().getVenueName(venueId);
                        }

                        String formatName = StaticHelper.getFormatName(objMatch.getString("ft"));
                        String formatId = objMatch.getString("ft");

                        // The "1000" argument is passed to the helper unchanged.
                        String matchName = StaticHelper.buildMatchName(objMatch.getString("mn"),objMatch.getString("ft"),"1000");

                        String cricketType = "";
                        if(objMatch.has("cc"))
                            cricketType = objMatch.getString("cc");

                        String scode = "";
                        if(objMatch.has("sf"))
                            scode = objMatch.getString("sf");

                        String seriesDate = "";
                        if(objMatch.has("sed"))
                            seriesDate = objMatch.getString("sed");

                        String mName2 = "";
                        if(objMatch.has("nf"))
                            mName2 = objMatch.getString("nf");

                        // falls back to "nf" when "mf" is empty
                        String matchKey = matchFormatId;
                        // The row key comes from "nf" only when the helper judges "mf" empty.
                        if(StaticHelper.isEmptyValue(matchFormatId)) matchKey = mName2;

                        fixtures.add(fixtColIndex++, new FixtureMatchData(matchKey, matchId, sName, team1Name, team1ShortName, team1ImgURL, team2Name, team2ShortName, team2ImgURL, status, matchName, matchStatus, matchRound, matchVenueName, formatName, cricketType.equals("1"),objMatch.getString("t1f"), objMatch.getString("t2f"),formatId,scode,seriesDate));

                        fixtureCount++;
                        if(fixtureCount <= 2) initialCount++;

                        // The match's own "mf" value, not the fallback key, is compared with the
                        // focus id. If several matches share it, the last one wins.
                        if(focusMatchId != null && focusMatchId.equalsIgnoreCase(matchFormatId))
                            focusIndex = fixtures.size() - 1;
                    }
                    catch (Exception e)
                    {
                        Log.error("inSeriesfixDate1Error3",""+e.getMessage());
                    }

                }

            }
            catch (JSONException e)
            {
                Log.error("inSeriesfixDate1Error",""+e.getMessage());
                e.printStackTrace();
            }
        }

        // Marks the load as done, so a later reloadContent does not request again.
        fixturesLoaded = true;
        // This is the normal end of a request. Later reloadContent calls now return at once.
        requesting = false;

        if(fixtures.size() == 0)
        {
            //treated with no fixtures available
            Toast.makeText(ensureContext(), "No matches available", Toast.LENGTH_SHORT).show();
        }

        // The ad row is placed here even before the ad has loaded. The ad callbacks then only
        // update the model, or take the row out on failure.
        if(fixtures.size() > 0 && !adInserted)
        {
            if(focusIndex > 0) {
                fixtures.add(focusIndex, adItem);
            }
            else
            {
                fixtures.add(initialCount, adItem);
            }

            adInserted = true;

        }

        adapter.notifyDataSetChanged();

        // The focused match, or the top row when focusIndex is 0, is put at the top of the view
        // with no offset.
        if(recyclerView != null && recyclerView.getLayoutManager() != null)
        {
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(focusIndex,0);
        }
    }

    /**
     * Bundles the application's name, short name and image URL for one team id into a TeamData.
     */
    public TeamData getTeamData(String teamId)
    {
        String teamName = getApp().getTeamName(teamId);
        String teamShortName = getApp().getTeamShortName(teamId);
        String imgURL = getApp().getTeamImageUrl(teamId);

        return new TeamData(teamName,teamShortName,imgURL);
    }


    @Override
    public void reloadContent()
    {
        // The guard in requestFixtures makes this do nothing while loading or after a successful
        // load. After a failure, it sends a fresh request.
        requestFixtures();
    }

    /**
     * Caches the application object. The first call needs an attached activity.
     */
    private MyApplication getApp()
    {
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        return application;
    }
    public SeriesMatchesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment needs an arguments Bundle carrying "id" and "name". "mf" is optional.
        seriesId = getArguments().getString("id");

        seriesName = getArguments().getString("name");
        fkey = getApp().getSeriesIdForName(seriesName);


        if(getArguments().containsKey("mf"))
        {
            focusMatchId = getArguments().getString("mf");
        }

        // This row shows only if no request starts. requestFixtures clears it otherwise.
        fixtures.add(new FixtureMatchData());


        // Without a network no request is sent. reloadContent can start one later.
        if (!StaticHelper.isNetworkAvailable(getActivity())) {
            StaticHelper.showNoNetwork(getActivity());
            return;
        }

        requestFixtures();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      
        // Creates the ad model and the ad item that both the list and the ad callbacks work on.
        View rootView = inflater.inflate(R.layout.fragment_date_matches, container, false);

        adModel = new InlineAdModel(null, false, false);

        adItem = new FixtureMatchData(adModel,true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_date_wise);
        // The adapter gets the same fixtures list object, so later changes show after
        // notifyDataSetChanged.
        adapter = new DateWiseRecyclerAdapter(fixtures,getActivity());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(llm);

        return rootView;


    }

    @Override
    public void onDestroy() {
        // Releases the ad view and the loader. loadAd would create a new loader if it were called
        // again.
        super.onDestroy();
        if(adView != null)
        {
            StaticHelper.destroyView(adView);
            adView = null;
        }

        if(adLoader!= null) adLoader.release();
        adLoader = null;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes a load that buildFixtureList could not start while the fragment was paused.
        // loadAd's own guards stop repeat loads.
        if(adModel.getVisible())
            loadAd();
    }

    /**
     * Implemented in native-lib and used only to build urlPrefix.
     */
    private native String h();

    static {
        // Runs when the class is initialised, so h() is bound before any instance field
        // initialiser calls it.
        System.loadLibrary("native-lib");
    }
}
