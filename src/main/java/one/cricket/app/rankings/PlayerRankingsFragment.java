/*
 * Shows one of three player ranking lists (t20, odi and test, at indices 0, 1 and 2) for the
 * category, gender and play given in the arguments, and loads each list page by page from a POST
 * endpoint. A page request goes from loadRankingsPage to onRankingsLoaded. When the response names
 * players or teams missing from the app's cache, loadPlayerDetails and loadTeamDetails fetch them
 * first, and setRankings builds the list only once both pending sets for that tab are empty. The
 * per-tab arrays (lists, page counts, in-flight flags, pending ids and request flags) share the
 * index held in matchType, which the adapter also reads to decide what to show. Tab clicks switch
 * matchType, load the first page when that list is empty, and pass the choice to the sibling
 * ranking fragments through the host activity.
 */
package one.cricket.app.rankings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;
import com.google.android.material.button.MaterialButton;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.StaticHelper;
import one.cricket.app.dynamic.TeamData;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own three tab views, which bindTabClicks registers.
 */
public class PlayerRankingsFragment extends Fragment implements View.OnClickListener {
    private ArrayList items = new ArrayList<>();
    /**
     * Index of the shown tab: 0 is t20, 1 is odi, 2 is test. It selects the entry in every per-tab
     * array and decides what the adapter renders. It starts at 1 and is reset from the type
     * argument in onCreateView.
     */
    private int matchType = 1;
    private String category;
    private String type;
    private String play;
    private String gender;
    private RankingsFragmentAdapter adapter;
    private int spareCounter = 0;
    private int spareIndex = 0;
    /**
     * Read in onCreateView. The value 0 switches the adapter to its blended or flat colour
     * variants.
     */
    private int theme = 1;
    private RecyclerView recyclerView;
    /**
     * Left at the Java default of 0, which is the value the error view tests for its no-internet
     * texts. errorTypeGeneric is 1, and the adapter uses -1 to mean no error.
     */
    private static int errorTypeNetwork;
    private static int errorTypeGeneric = 1;
    private String firstParam;
    private String secondParam;

    /**
     * Allows one page request in flight per tab. It is set in loadRankingsPage and released by
     * setRankings, onLoadError or onDownloadError.
     */
    private boolean[] loadingFlags = new boolean[3];
    /**
     * Next page to request for each tab, counted from 0. It goes up when a request starts and down
     * on failure, so a retry asks for the same page again.
     */
    private int[] pageCounts = {0, 0, 0};

    static {
        // Runs when the class is initialised, before any instance exists, so the native a() used
        // by the endpoint field initialiser is already available.
        System.loadLibrary("native-lib");
    }

    /**
     * Any view other than the test and t20 tabs falls through to the odi branch. Each branch
     * fetches only when that tab's list is still empty. Otherwise it shows the data already held
     * by clearing the error and redrawing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.test) {
            matchType = 2;
            type = "test";
            updateTabColors();
            if (rankingLists[matchType].size() == 0) {
                loadRankingsPage(pageCounts[matchType], matchType, 2);
            } else {
                adapter.setErrorState(-1);
                adapter.notifyDataSetChanged();
            }
            // Unlike selectTab, a click also passes the choice on to the sibling fragments.
            notifyRankingTabs(play, type);
            return;
        }
        if (id == R.id.t20) {
            matchType = 0;
            type = "t20";
            updateTabColors();
            if (rankingLists[matchType].size() == 0) {
                loadRankingsPage(pageCounts[matchType], matchType, 2);
            } else {
                adapter.setErrorState(-1);
                adapter.notifyDataSetChanged();
            }
            notifyRankingTabs(play, type);
            return;
        }
        matchType = 1;
        type = "odi";
        updateTabColors();
        if (rankingLists[matchType].size() == 0) {
            loadRankingsPage(pageCounts[matchType], matchType, 2);
        } else {
            adapter.setErrorState(-1);
            adapter.notifyDataSetChanged();
        }
        notifyRankingTabs(play, type);
    }

    /**
     * Called by sibling fragments to mirror a tab change. It does not call notifyRankingTabs, so a
     * mirrored change does not bounce back between fragments. Any tabType other than test or t20
     * selects odi.
     */
    public void selectTab(String tabType) {
        if (tabType.equals("test")) {
            matchType = 2;
            type = "test";
            updateTabColors();
            if (rankingLists[matchType].size() == 0) {
                loadRankingsPage(pageCounts[matchType], matchType, 2);
                return;
            }
            adapter.setErrorState(-1);
            adapter.notifyDataSetChanged();
            return;
        }
        if (tabType.equals("t20")) {
            matchType = 0;
            type = "t20";
            updateTabColors();
            if (rankingLists[matchType].size() == 0) {
                loadRankingsPage(pageCounts[matchType], matchType, 2);
                return;
            }
            adapter.setErrorState(-1);
            adapter.notifyDataSetChanged();
            return;
        }
        matchType = 1;
        type = "odi";
        updateTabColors();
        if (rankingLists[matchType].size() == 0) {
            loadRankingsPage(pageCounts[matchType], matchType, 2);
            return;
        }
        adapter.setErrorState(-1);
        adapter.notifyDataSetChanged();
    }

    // Keeps the selected match type in sync across the other ranking tabs
    private void notifyRankingTabs(String play, String type) {
        {
            // Skipped while detached. The host is cast to ICCRankingsActivity. The team fragment
            // always follows the change, and so do the two player fragments whose play differs
            // from this one's. A play other than batting or bowling is treated as the all-rounder
            // list.
            if (getActivity() != null) {
                ((ICCRankingsActivity) getActivity()).teamRankingsFragment.selectTab(type);
                if (play.equals("batting")) {
                    ((ICCRankingsActivity) getActivity()).bowlingFragment.selectTab(type);
                    ((ICCRankingsActivity) getActivity()).allRounderFragment.selectTab(type);
                } else if (play.equals("bowling")) {
                    ((ICCRankingsActivity) getActivity()).battingFragment.selectTab(type);
                    ((ICCRankingsActivity) getActivity()).allRounderFragment.selectTab(type);
                } else {
                    ((ICCRankingsActivity) getActivity()).battingFragment.selectTab(type);
                    ((ICCRankingsActivity) getActivity()).bowlingFragment.selectTab(type);
                }
            }
        }
    }

    private MyApplication app;

    /**
     * Caches the Application on first use, so an activity must be attached then. onDestroy clears
     * the cache.
     */
    private MyApplication getApp() {
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
        return app;
    }

    private Context context;

    /**
     * Caches the context. onDestroy clears it, so the next call fetches it again from
     * getContext().
     */
    private Context getAppContext() {
        if (context == null)
            context = getContext();
        return context;
    }

    /**
     * Downloads the tab's pending player ids and then retries setRankings. The page index arrives
     * in the parameter named playerId and is passed on unchanged as setRankings' page. A second
     * call for the same tab is ignored while a download is outstanding.
     */
    private void loadPlayerDetails(final JSONArray jsonArray , final int playerId ,  final int tabIndex ) {
        {
            Log.error("FixCheckTeams1","Entered");
            if (playerRequested[tabIndex])
                return;
            Log.error("RankingPLayers1",tabIndex + " Loading");
            // The pending set itself is passed to downloadPlayers. onError leaves it as it is.
            getApp().downloadPlayers(pendingPlayerIds[tabIndex], new VolleyCallback() {
                @Override
                public void onSuccess(HashSet playerIds) {
                    {
                        Log.error("FixTeamsSuccess", "" + playerIds.size());
                        playerRequested[tabIndex] = false;
                        // The tab's pending set is cleared even when the download returns ids it
                        // could not resolve, so the list is still built. A non-empty returned set
                        // shows a toast.
                        pendingPlayerIds[tabIndex] = new HashSet<>();
                       // Builds only if the team set is empty as well. If a team download is still
                       // running, that download's own success callback does the build.
                       setRankings(jsonArray , playerId,  tabIndex , 2);
                        if (!playerIds.isEmpty())
                            Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Frees the tab so later pages can try again. The pending ids stay, so
                    // setRankings will not build this page from the other download's callback.
                    playerRequested[tabIndex] = false;
                    onDownloadError(tabIndex);
                    Log.error("PlayersFailed", "" + e.getMessage());
                    if (!pendingPlayerIds[tabIndex].isEmpty())
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
            // Set after the download is issued, and cleared by whichever callback runs.
            playerRequested[tabIndex] = true;

        }
    }

    /**
     * Requests one page for a tab. The flag check keeps at most one request in flight per tab, so
     * the scroll listener can call this on every scroll event at the end of the list. Only the
     * first page (pageCounts of 0) replaces the list with the shimmer. Later pages load behind the
     * rows already shown.
     */
    private void loadRankingsPage(final int page, final int tabIndex, final int spareIndex) {
        {
            if (loadingFlags[tabIndex])
                return;
            loadingFlags[tabIndex] = true;
            if (pageCounts[tabIndex]==0){
                adapter.loading = true;
                adapter.setErrorState(-1);
                adapter.notifyDataSetChanged();
            }
            // Example: the first load requests page 0, the body sends page 1, and pageCounts
            // becomes 1. The next scroll then requests page 1.
            pageCounts[tabIndex]++;
            // POSTs to the global base URL plus endpoint. The body object passed here is null
            // because getBody is overridden. Responses go to onRankingsLoaded and failures go to
            // onLoadError.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, getApp().getGlobalBaseUrl() + endpoint, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {
                    onRankingsLoaded(response, page, tabIndex);
                }
            }, error -> onLoadError(tabIndex,error)) {
                // Volley calls this when it sends the request, so the category, type, gender and
                // play fields are read at that moment, not when the request is queued.
                @Override
                public byte[] getBody() {
                    JSONObject torrentObject = new JSONObject();
                    try {
                        torrentObject.put("category", category);
                        torrentObject.put("type", type);
                        torrentObject.put("gender", gender);
                        torrentObject.put("play", play);
                        // The server's page numbers start at 1, hence page + 1.
                        torrentObject.put("page", page + 1);
                        torrentObject.put("lang", "en");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String parsed = torrentObject.toString();
                    // getBytes() without a charset uses the platform default, which is UTF-8 on
                    // Android and matches the declared content type.
                    return parsed.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    // The authorization token is built again by the application for each request.
                    headers.put("authorization", getApp().buildShortToken());
                    return headers;
                }
            };
            // The shared queue runs the request in the background, and Volley delivers both
            // callbacks on the main thread.
            OneCricketVolley.Companion.getInstance(getAppContext()).getRequestQueue().add(jsonArrayRequest);
        }
    }

    /**
     * Rankings for each tab, indexed like matchType. They are created fresh in onCreateView and
     * read by the adapter.
     */
    private ArrayList /*<RankingPlayer>*/[] rankingLists = new ArrayList[3];

    /**
     * Looks up a team's name, short name and image URL by id in the app's cache.
     */
    private TeamData getTeamData(final String teamId) {
        String teamName = getApp().getTeamName(teamId);
        String teamShortName = getApp().getTeamShortName(teamId);
        String teamFlagUrl = getApp().getTeamImageUrl(teamId);
        return new TeamData(teamName, teamShortName, teamFlagUrl);
    }

    /**
     * Request flag and id set for player downloads, one of each per tab. onRankingsLoaded fills
     * the set with ids whose cached name is NA, and a successful download replaces it with an
     * empty set.
     */
    private boolean[] playerRequested = {false, false, false};
    private HashSet /*<String>*/[] pendingPlayerIds = {new HashSet<>(), new HashSet<>(), new HashSet<>()};
    /**
     * The same pair, used for team downloads.
     */
    private boolean[] teamRequested = {false, false, false};
    private HashSet /*<String>*/[] pendingTeamIds = {new HashSet<>(), new HashSet<>(), new HashSet<>()};
    /**
     * Path appended to the global base URL. It comes from the native a() through
     * StaticHelper.decode, with newlines removed.
     */
    private final String endpoint = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");

    /**
     * Team version of loadPlayerDetails. lastIndex carries the page index through to setRankings,
     * and only one team download per tab runs at a time.
     */
    private void loadTeamDetails(final JSONArray rankings, final int lastIndex, final int tabIndex) {
        {
            if (teamRequested[tabIndex])
                return;
            getApp().downloadTeams(pendingTeamIds[tabIndex], new VolleyCallback() {
                @Override
                public void onSuccess(HashSet teamFailed) {
                    teamRequested[tabIndex] = false;
                    pendingTeamIds[tabIndex] = new HashSet<>();
                    // Builds only when the player set is also empty. With both downloads running,
                    // the later success does the build.
                    setRankings(rankings, lastIndex, tabIndex, 4);
                    if (!teamFailed.isEmpty())
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Exception e) {
                    teamRequested[tabIndex] = false;
                    onDownloadError(tabIndex);
                    Log.error("TeamsFailed", "" + e.getMessage());
                    if (!pendingTeamIds[tabIndex].isEmpty())
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
            teamRequested[tabIndex] = true;
        }
    }

    /**
     * Handles a failed page request. Volley's NetworkError sets the no-internet state, and any
     * other error sets the generic one. The error view appears only while the shown list is empty,
     * so existing rows stay visible. Rolling back pageCounts and releasing the flag lets a retry
     * or a scroll request the same page again.
     */
    private void onLoadError(final int tabIndex, VolleyError volleyError) {
        {
            if (volleyError instanceof NetworkError) {
                adapter.setErrorState(errorTypeNetwork);
            } else
                adapter.setErrorState(errorTypeGeneric);
            adapter.loading = false;
            adapter.notifyDataSetChanged();
            pageCounts[tabIndex]--;
            loadingFlags[tabIndex] = false;
        }
    }

    /**
     * A player or team download failed. The page request is rolled back only while the tab's
     * flag is still held, so a page already released or rolled back is not rolled back again.
     */
    private void onDownloadError(final int tabIndex) {
        if (loadingFlags[tabIndex]) {
            loadingFlags[tabIndex] = false;
            pageCounts[tabIndex]--;
        }
        adapter.loading = false;
        adapter.setErrorState(errorTypeGeneric);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the page for player ids (pf) and team ids (tf) that the app does not know yet, shown
     * by a cached name of NA. Empty ids, the literal null and not available are skipped. If
     * nothing is missing, the page is built at once. Otherwise the needed downloads start,
     * possibly both, and their callbacks call setRankings. While detached, the response is
     * dropped.
     */
    private void onRankingsLoaded(JSONArray response, int page, int tabIndex) {
        {
            Log.error(type +" LoadRanking",page  + "  " + tabIndex + " ");
            if (getActivity() != null) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = response.getJSONObject(i);
                        final String playerId = jsonObject.getString("pf");
                        if (!(playerId.isEmpty() || playerId.equals("null"))) {
                            // Ids go into a set, so a player listed twice in one page is fetched
                            // only once.
                            if (getApp().getPlayerName(playerId).equals("NA") && !playerId.trim().equals("not available"))
                                pendingPlayerIds[tabIndex].add(playerId);
                        }
                        final String teamId = jsonObject.getString("tf");
                        if (!(teamId.isEmpty() || teamId.equals("null"))) {
                            if (getApp().getTeamName(teamId).equals("NA") && !teamId.trim().equals("not available"))
                                pendingTeamIds[tabIndex].add(teamId);
                        }
                    } catch (JSONException e) {
                        // A JSON error skips only the rest of this entry. Ids added before the
                        // error stay in the pending sets.
                        e.printStackTrace();
                    }
                }

                if ((pendingPlayerIds[tabIndex].isEmpty() && pendingTeamIds[tabIndex].isEmpty())) {
                    Log.error(type+" Rankings",tabIndex+" Nothing to download");
                    populateRankings(response, page, tabIndex, 1);
                } else {
                    Log.error(type+" Rankings",tabIndex+" to download"+pendingPlayerIds[tabIndex]+" "+pendingTeamIds[tabIndex]);
                    if (!pendingPlayerIds[tabIndex].isEmpty()) {
                        // Both downloads may run. Each gets the same response and page, so either
                        // callback can do the build.
                        loadPlayerDetails(response,page , tabIndex);
                    }
                    if (!pendingTeamIds[tabIndex].isEmpty()) {
                        loadTeamDetails(response , page , tabIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        {
            super.onCreate(savedInstanceState);
            // param1 and param2 are only stored. Category and the other request fields are read in
            // onCreateView.
            if (getArguments() != null) {
                firstParam = getArguments().getString("param1");
                secondParam = getArguments().getString("param2");
            }
        }
    }

    /**
     * True when the last completely visible position is the last adapter position. Example: with
     * 12 items and position 11 fully visible, 11 >= 11. With 0 items, -1 (no position) >= -1 is
     * also true, and with the single shimmer item 0 >= 0, so a load may be attempted then too.
     * loadingFlags turns away the duplicates.
     */
    boolean isLastItemVisible() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int pos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        int numItems;
        numItems = adapter.getItemCount();
        return (pos >= numItems - 1);
    }

    private View rootView;
    /**
     * Native method from native-lib. Its string feeds the endpoint field.
     */
    public native String a();

    /**
     * Inflates the list, reads the request arguments, creates the adapter and resets all per-tab
     * state. The first load itself starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        {
            // The arguments must include category, gender, type and play. type picks the first
            // tab, and a type other than odi, t20 or test leaves matchType unchanged.
            category = getArguments().getString("category");
            gender = getArguments().getString("gender");
            type = getArguments().getString("type");
            play = getArguments().getString("play");
            if (type.equals("odi"))
                matchType = 1;
            else if (type.equals("t20"))
                matchType = 0;
            else if (type.equals("test"))
                matchType = 2;

            // theme comes from the stored currentTheme. When themeSetting is 0, the system theme
            // is used instead and saved back.
            theme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
            if (getApp().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
                theme = StaticHelper.getSystemTheme(getAppContext());
                getApp().getExtrasPrefs().edit().putInt("currentTheme", theme).apply();
            }
            rootView = inflater.inflate(R.layout.fragment_rankings, container, false);
            // Women's rankings have no test tab, so it is hidden.
            if (gender.equals("women")) {
                rootView.findViewById(R.id.test).setVisibility(View.GONE);
            }
            adapter = new RankingsFragmentAdapter();
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rankingsList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Load the next page once the end of the list is reached
                    if (isLastItemVisible()) {
                        loadRankingsPage(pageCounts[matchType], matchType, 2);
                    }
                }
            });
            // Each new view starts with empty lists, page 0 and no request in flight, so the first
            // load refills from page 0. The new adapter starts with loading set to true and shows
            // the shimmer until then.
            rankingLists[0] = new ArrayList<>();
            rankingLists[1] = new ArrayList<>();
            rankingLists[2] = new ArrayList<>();
            loadingFlags[0] = false;
            loadingFlags[1] = false;
            loadingFlags[2] = false;
            pageCounts[0] = 0;
            pageCounts[1] = 0;
            pageCounts[2] = 0;
            // rootView must already be set here, because both calls look up the tab views inside
            // it.
            updateTabColors();
            bindTabClicks();
            t20Tab = (TextView) rootView.findViewById(R.id.t20);
            odiTab = (TextView) rootView.findViewById(R.id.odi);
            testTab = (TextView) rootView.findViewById(R.id.test);
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later getApp or getAppContext fetches them again instead of reusing
        // old ones.
        context = null;
        app=null;
    }

    public TextView t20Tab;
    public TextView odiTab;
    public TextView testTab;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but like a tab click loads only while the tab's list is empty; later
        // pages come from scrolling to the end, not from returning to the screen.
        if (rankingLists[matchType].isEmpty()) {
            loadRankingsPage(pageCounts[matchType], matchType, 0);
        }
    }


    /**
     * Renders the shown tab's list, rankingLists[matchType]. It shows a shimmer while loading, or
     * an error card when the list is empty and an error is set. Otherwise it shows a top-three
     * card (for three or more players), a header and one row per player.
     */
    private class RankingsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_ROW = 1;
        private final int TYPE_SHIMMER = 2;
        private final int TYPE_TOP_THREE = 3;
        private final int TYPE_ERROR = 4;

        public RankingsFragmentAdapter() {

        }

        /**
         * 1 when the top-three card takes position 0, otherwise 0. getItemCount sets it as a side
         * effect, and getItemViewType and onBindViewHolder read it.
         */
        private int topThreeOffset = 0;
        /**
         * -1 means no error, 0 means network error (errorTypeNetwork), 1 means generic error.
         */
        private int errorState = -1;

        public void setErrorState(int errorState) {
            this.errorState = errorState;
        }

        /**
         * Example: 10 players give an offset of 1 and 10 + 1 + 1 = 12 items. 2 players give an
         * offset of 0 and 3 items, a header and two rows. The rows still include the top three
         * players, so with 10 players positions 2 to 11 show list items 0 to 9.
         */
        @Override
        public int getItemCount() {
            if (loading) {
                return 1;
            } else if (rankingLists[matchType].size() == 0 && errorState != -1) {
                return 1;
            } else if (rankingLists[matchType].size() == 0) {
                return 0;
            } else if (rankingLists[matchType].size() >= 3) {
                topThreeOffset = 1;
            } else
                topThreeOffset = 0;
            return rankingLists[matchType].size() + topThreeOffset + 1;

        }

        @Override
        public int getItemViewType(int position) {
            {

                // The order matters. loading takes priority, so the shimmer replaces any rows, and
                // the error card shows only when the list is empty.
                if (loading)
                    return TYPE_SHIMMER;
                else if (rankingLists[matchType].size() == 0 && errorState != -1)
                    return TYPE_ERROR;
                else if (topThreeOffset == 1 && position == 0)
                    return TYPE_TOP_THREE;
                else if (topThreeOffset == 1 && position == 1)
                    return TYPE_HEADER;
                else if (topThreeOffset != 1 && position == 0)
                    return TYPE_HEADER;
                else
                    return TYPE_ROW;
            }
        }

        public class ErrorViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView messageView;
            MaterialButton retryButton;
            AppCompatImageView errorIcon;

            public ErrorViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.errorTitle);
                messageView = view.findViewById(R.id.errorMessage);
                retryButton = view.findViewById(R.id.retryButton);
                errorIcon = view.findViewById(R.id.errorIcon);
            }
        }

        public class ShimmerViewHolder extends RecyclerView.ViewHolder {
            public ShimmerViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Starts as true so a new adapter shows the shimmer. loadRankingsPage, setRankings and
         * both error handlers change it.
         */
        boolean loading = true;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ShimmerViewHolder) {
                return;
            } else if (holder instanceof ErrorViewHolder) {
                ErrorViewHolder errorViewHolder = (ErrorViewHolder) holder;
                // errorState 0 is the network case, so the texts and the icon differ only between
                // network errors and all others.
                errorViewHolder.titleView.setText(errorState == 0 ? "NO INTERNET CONNECTION" : "SOMETHING WENT WRONG");
                errorViewHolder.messageView.setText(errorState == 0 ? "You are not connected to internet.\nPlease check your connection." : "Something seems to be wrong. Please retry.");
                // setPadding takes pixels, so the 80 is not scaled for screen density.
                errorViewHolder.errorIcon.setPadding(0, 80, 0, 0);
                errorViewHolder.errorIcon.setVisibility(errorState == errorTypeNetwork ? View.VISIBLE : View.INVISIBLE);
                // Retry reads pageCounts after the error handlers rolled it back, so the failed
                // page is requested again.
                errorViewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadRankingsPage(pageCounts[matchType], matchType, 2);
                    }
                });
                return;
            } else if (holder instanceof TopThreeViewHolder) {
                TopThreeViewHolder viewHolder = (TopThreeViewHolder) holder;
                // Reached only when topThreeOffset is 1, which getItemCount sets only for lists of
                // three or more, so indices 0 to 2 exist.
                final RankingPlayer player1 = (RankingPlayer) rankingLists[matchType].get(0);
                // A limit of 2 keeps everything after the first space as the last name. "Ab Cd Ef"
                // gives "Ab" and "CD EF", and a one-word name gives an empty last name.
                String[] name = player1.name.split(" ", 2);
                String firstName = name[0];
                String lastName = name.length == 2 ? name[1] : "";
                viewHolder.firstNameFirst.setText(firstName);
                viewHolder.firstNameLast.setText(lastName.toUpperCase());
                final RankingPlayer player2 = (RankingPlayer) rankingLists[matchType].get(1);
                name = player2.name.split(" ", 2);
                firstName = name[0];
                lastName = name.length == 2 ? name[1] : "";
                viewHolder.secondNameFirst.setText(firstName);
                viewHolder.secondNameLast.setText(lastName.toUpperCase());
                final RankingPlayer player3 = (RankingPlayer) rankingLists[matchType].get(2);
                name = player3.name.split(" ", 2);
                firstName = name[0];
                lastName = name.length == 2 ? name[1] : "";
                viewHolder.thirdNameFirst.setText(firstName);
                viewHolder.thirdNameLast.setText(lastName.toUpperCase());
                viewHolder.firstValue.setText(player1.points);
                viewHolder.secondValue.setText(player2.points);
                viewHolder.thirdValue.setText(player3.points);
                // The labels take the app's up colour. When theme is 0 the colour is blended 60%
                // toward white.
                viewHolder.firstLabel.setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getUpColor()), Color.parseColor("#ffffff"), theme == 0 ? 0.6f : 0f));
                viewHolder.secondLabel.setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getUpColor()), Color.parseColor("#ffffff"), theme == 0 ? 0.6f : 0f));
                viewHolder.thirdLabel.setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getUpColor()), Color.parseColor("#ffffff"), theme == 0 ? 0.6f : 0f));
                viewHolder.firstPhoto.setImageURI(player1.imageUrl);
                viewHolder.secondPhoto.setImageURI(player2.imageUrl);
                viewHolder.thirdPhoto.setImageURI(player3.imageUrl);
                viewHolder.firstFlag.setImageURI(player1.rank);
                viewHolder.secondFlag.setImageURI(player2.rank);
                viewHolder.thirdFlag.setImageURI(player3.rank);
                TypedValue typedValue = new TypedValue();
                getAppContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                int darkStart = typedValue.data;
                // When theme is 0, the theme's liveSurfaceColour fills both gradient ends, giving
                // a flat card. Otherwise each card runs from the player's team up colour to its
                // down colour, right to left.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{theme == 0 ? darkStart : Color.parseColor(app.getTeamUpColor(player1.teamName)), theme == 0 ? darkStart : Color.parseColor(app.getTeamDownColour(player1.teamName))});
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners, so only the top-left corner stays square.
                gradientDrawable.setCornerRadii(new float[]{0, 0, 24, 24, 24, 24, 24, 24});
                viewHolder.firstCard.setBackground(gradientDrawable);
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{theme == 0 ? darkStart : Color.parseColor(app.getTeamUpColor(player2.teamName)), theme == 0 ? darkStart : Color.parseColor(app.getTeamDownColour(player2.teamName))});
                gradientDrawable.setCornerRadii(new float[]{0, 0, 24, 24, 24, 24, 24, 24});
                viewHolder.secondCard.setBackground(gradientDrawable);
                // Gives the same result as the first two cards; only the second ternary is written
                // the other way round.
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{theme == 0 ? darkStart : Color.parseColor(app.getTeamUpColor(player3.teamName)), theme != 0 ? Color.parseColor(app.getTeamDownColour(player3.teamName)) : darkStart});
                gradientDrawable.setCornerRadii(new float[]{0, 0, 24, 24, 24, 24, 24, 24});
                viewHolder.thirdCard.setBackground(gradientDrawable);
                // The photo and the card both open the same profile for their player.
                viewHolder.firstPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(player1.role, player1.teamName);
                    }
                });
                viewHolder.firstCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(player1.role, player1.teamName);

                    }
                });
                viewHolder.secondCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(player2.role, player2.teamName);

                    }
                });
                viewHolder.secondPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(player2.role, player2.teamName);

                    }
                });
                viewHolder.thirdPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(player3.role, player3.teamName);

                    }
                });
                viewHolder.thirdCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(player3.role, player3.teamName);

                    }
                });
            } else if (holder instanceof HeaderViewHolder) {
                return;
            } else {
                // Row positions are shifted past the top-three card and the header. With an offset
                // of 1, position 2 maps to list item 0.
                RankingsViewHolder rankingsViewHolder = (RankingsViewHolder) holder;
                int startColor = 0;
                int endColor = 0;
                final RankingPlayer rowPlayer = (RankingPlayer) rankingLists[matchType].get(position - topThreeOffset - 1);
                // One TypedValue is reused for every attribute, so each data value is copied out
                // before the next resolve.
                TypedValue typedValue = new TypedValue();
                getAppContext().getTheme().resolveAttribute(R.attr.liveOnSurfaceText, typedValue, true);
                int primary = typedValue.data;
                getAppContext().getTheme().resolveAttribute(R.attr.liveLinkColour, typedValue, true);
                int secondary = typedValue.data;
                // Rows alternate: even positions use liveSecondaryText as their background, odd
                // ones liveSurfaceColour.
                getAppContext().getTheme().resolveAttribute(position % 2 == 0 ? R.attr.liveSecondaryText : R.attr.liveSurfaceColour, typedValue, true);
                int backgroundNormal = typedValue.data;
                getAppContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, typedValue, true);
                int secondaryPresent = typedValue.data;
                // Colours and alpha are reset on every bind because views are recycled. The
                // highlighted row below then overrides them.
                rankingsViewHolder.rowContainer.setBackgroundColor(backgroundNormal);
                rankingsViewHolder.ratingText.setTextColor(secondary);
                rankingsViewHolder.ratingText.setAlpha(1f);
                rankingsViewHolder.playerNameText.setTextColor(primary);
                rankingsViewHolder.rankText.setTextColor(secondary);
                rankingsViewHolder.previousRankText.setTextColor(primary);
                // The first row after the header is highlighted with the team's colours
                if (position == topThreeOffset + 1) {
                    // The team colours are darkened 70% toward black when theme is 0, and used as
                    // they are otherwise.
                    startColor = Color.parseColor(app.getTeamUpColor(((RankingPlayer) rankingLists[matchType].get(position - 1 - topThreeOffset)).teamName));
                    startColor = ColorUtils.blendARGB(startColor, Color.parseColor("#000000"), theme == 0 ? 0.7f : 0f);
                    endColor = Color.parseColor(app.getTeamDownColour(((RankingPlayer) rankingLists[matchType].get(position - 1 - topThreeOffset)).teamName));
                    endColor = ColorUtils.blendARGB(endColor, Color.parseColor("#000000"), theme == 0 ? 0.7f : 0f);
                    GradientDrawable gd =
                            new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{startColor, endColor});
                    gd.setCornerRadius(5f);
                    rankingsViewHolder.rowContainer.setBackground(gd);
                    rankingsViewHolder.ratingText.setTextColor(secondaryPresent);
                    rankingsViewHolder.ratingText.setAlpha(.87f);
                    rankingsViewHolder.playerNameText.setTextColor(secondaryPresent);
                    rankingsViewHolder.rankText.setTextColor(secondaryPresent);
                    rankingsViewHolder.previousRankText.setTextColor(secondaryPresent);

                }
                // Joining with an empty string turns a null field into the text "null" instead of
                // failing.
                rankingsViewHolder.rankText.setText("" + rowPlayer.rating);

                rankingsViewHolder.previousRankText.setText("" + rowPlayer.points);
                rankingsViewHolder.playerNameText.setText("" + rowPlayer.name);
                rankingsViewHolder.ratingText.setText("" + rowPlayer.country);
                // The icon is made visible first because a recycled row may have been hidden by an
                // earlier parse failure. Both fields are parsed as integers. playerId below rating
                // shows rank_trend_down turned 180 degrees, above shows rank_trend_up at 0
                // degrees, and equal shows rank_trend_same tinted like the row's text. Any parse
                // failure hides the icon.
                try {
                    rankingsViewHolder.trendIcon.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(rowPlayer.playerId) < Integer.parseInt(rowPlayer.rating)) {
                        Drawable drawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rank_trend_down);
                        rankingsViewHolder.trendIcon.setRotation(180);
                        rankingsViewHolder.trendIcon.setImageDrawable(drawable);
                    } else if (Integer.parseInt(rowPlayer.playerId) > (Integer.parseInt(rowPlayer.rating))) {
                        rankingsViewHolder.trendIcon.setRotation(0);
                        Drawable drawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rank_trend_up);
                        rankingsViewHolder.trendIcon.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(getAppContext(), R.drawable.rank_trend_same);
                        drawable.setTint(position == topThreeOffset + 1 ? secondaryPresent : secondary);
                        rankingsViewHolder.trendIcon.setImageDrawable(drawable);
                    }
                } catch (Exception e) {
                    rankingsViewHolder.trendIcon.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
                // Builds the same extras as openProfile, taken from this row's player.
                rankingsViewHolder.playerRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent newActivity = new Intent(getActivity(), PlayerProfileActivity.class);
                        newActivity.putExtra("player_id", rowPlayer.role);
                        newActivity.putExtra("player_type",play.equals("batting")||!play.equals("bowling")?"1":"0");
                        newActivity.putExtra("series_type","1");
                        newActivity.putExtra("match_type",""+matchType);
                        newActivity.putExtra("team_fkey" , rowPlayer.teamName);
                        startActivity(newActivity);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // One layout per view type. Any type not listed, which in practice is TYPE_ROW, gets a
            // ranking row.
            if (viewType == TYPE_SHIMMER)
                return new ShimmerViewHolder(
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.rankings_shimmer, parent, false)
                );
            else if (viewType == TYPE_ERROR)
                return new ErrorViewHolder(
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.layout_no_internet, parent, false)
                );
            else if (viewType == TYPE_TOP_THREE)
                return new TopThreeViewHolder(
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.element_rankings_player_top_three, parent, false)
                );
            else if (viewType == TYPE_HEADER)
                return new HeaderViewHolder(
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.element_rankings_holder, parent, false)
                );
            else
                return new RankingsViewHolder(
                        LayoutInflater.from(getActivity())
                                .inflate(R.layout.element_rankings_player_item, parent, false)
                );

        }

        public class RankingsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rowContainer;
            TextView rankText;
            TextView previousRankText;
            TextView playerNameText;
            TextView ratingText;
            AppCompatImageView trendIcon;
            LinearLayout playerRow;

            public RankingsViewHolder(View view) {
                super(view);
                rowContainer = view.findViewById(R.id.rowContainer);
                rankText = view.findViewById(R.id.rankText);
                previousRankText = view.findViewById(R.id.previousRank);
                playerNameText = view.findViewById(R.id.playerName);
                ratingText = view.findViewById(R.id.ratingText);
                trendIcon = view.findViewById(R.id.trendIcon);
                playerRow = view.findViewById(R.id.playerRow);
            }
        }

        /**
         * Looks up the same view ids as the row layout, though binding sets nothing on a header.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            LinearLayout headerRow;
            TextView headerColumnOne;
            TextView headerColumnTwo;
            TextView headerColumnThree;
            TextView headerColumnFour;

            public HeaderViewHolder(View view) {
                super(view);
                headerRow = view.findViewById(R.id.rowContainer);
                headerColumnOne = view.findViewById(R.id.rankText);
                headerColumnTwo = view.findViewById(R.id.previousRank);
                headerColumnThree = view.findViewById(R.id.playerName);
                headerColumnFour = view.findViewById(R.id.ratingText);
            }
        }


        public class TopThreeViewHolder extends RecyclerView.ViewHolder {
            TextView firstNameFirst;
            TextView secondNameFirst;
            TextView thirdNameFirst;
            TextView firstNameLast;
            TextView secondNameLast;
            TextView thirdNameLast;
            TextView firstValue;
            TextView secondValue;
            TextView thirdValue;
            SimpleDraweeView firstPhoto;
            SimpleDraweeView secondPhoto;
            SimpleDraweeView thirdPhoto;
            SimpleDraweeView firstFlag;
            SimpleDraweeView secondFlag;
            SimpleDraweeView thirdFlag;
            TextView firstLabel;
            TextView secondLabel;
            TextView thirdLabel;
            LinearLayout firstCard;
            LinearLayout secondCard;
            LinearLayout thirdCard;

            public TopThreeViewHolder(View view) {
                super(view);
                firstNameFirst = view.findViewById(R.id.firstName);
                secondNameFirst = view.findViewById(R.id.secondName);
                thirdNameFirst = view.findViewById(R.id.thirdName);
                firstNameLast = view.findViewById(R.id.firstNameLast);
                secondNameLast = view.findViewById(R.id.secondNameLast);
                thirdNameLast = view.findViewById(R.id.thirdNameLast);

                firstValue = view.findViewById(R.id.firstValue);
                secondValue = view.findViewById(R.id.secondValue);
                thirdValue = view.findViewById(R.id.thirdValue);

                firstPhoto = view.findViewById(R.id.firstPlacePhoto);
                secondPhoto = view.findViewById(R.id.secondPlacePhoto);
                thirdPhoto = view.findViewById(R.id.thirdPlacePhoto);

                firstFlag = view.findViewById(R.id.firstPlaceFlag);
                secondFlag = view.findViewById(R.id.secondPlaceFlag);
                thirdFlag = view.findViewById(R.id.thirdPlaceFlag);

                firstLabel = view.findViewById(R.id.firstLabel);
                secondLabel = view.findViewById(R.id.secondLabel);
                thirdLabel = view.findViewById(R.id.thirdLabel);

                firstCard = view.findViewById(R.id.firstCard);
                secondCard = view.findViewById(R.id.secondCard);
                thirdCard = view.findViewById(R.id.thirdCard);
            }
        }

    }

    /**
     * Opens the player profile with the given id and team key. player_type is "0" only when play
     * is bowling; batting and any other play give "1". match_type passes the tab index 0, 1 or 2
     * as text.
     */
    private void openProfile(String role, String teamName) {
        Intent newActivity = new Intent(getActivity(), PlayerProfileActivity.class);
        newActivity.putExtra("player_id", role);
        newActivity.putExtra("player_type",play.equals("batting")||!play.equals("bowling")?"1":"0");
        newActivity.putExtra("series_type","1");
        newActivity.putExtra("match_type",""+matchType);
        newActivity.putExtra("team_fkey" , teamName);
        startActivity(newActivity);
    }

    /**
     * Paints the three tabs from matchType. The active tab gets the pill drawable tinted with the
     * down colour and liveOnAccentText text. The others get the scorecardTabBackground drawable
     * and liveLinkColour text. It needs rootView, so it can only run after onCreateView inflates
     * it.
     */
    private void updateTabColors() {
        Drawable background = ContextCompat.getDrawable(getAppContext(), R.drawable.rankings_pill_background);
        // The attribute is resolved against the AppTheme style, not the current theme. The
        // TypedArray is recycled straight after use, as the API requires.
        TypedArray leagueTypedArray = getAppContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.scorecardTabBackground});
        int drawableResId = leagueTypedArray.getResourceId(0, 0);
        Drawable inactiveTab = ContextCompat.getDrawable(getActivity(), drawableResId);
        leagueTypedArray.recycle();
        TypedValue value = new TypedValue();
        getAppContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, value, true);
        // The active tab drawable is tinted with the app's down colour, as on the team rankings.
        background.setTint(Color.parseColor(getApp().getDownColor()));
        int activeStart = value.data;
        getAppContext().getTheme().resolveAttribute(R.attr.liveLinkColour, value, true);
        int inactiveColor = value.data;

        rootView.findViewById(R.id.odi).setBackground(matchType == 1 ? background : inactiveTab);
        rootView.findViewById(R.id.t20).setBackground(matchType == 0 ? background : inactiveTab);
        rootView.findViewById(R.id.test).setBackground(matchType == 2 ? background : inactiveTab);
        ((TextView) rootView.findViewById(R.id.odi)).setTextColor(matchType == 1 ? activeStart : inactiveColor);
        ((TextView) rootView.findViewById(R.id.t20)).setTextColor(matchType == 0 ? activeStart : inactiveColor);
        ((TextView) rootView.findViewById(R.id.test)).setTextColor(matchType == 2 ? activeStart : inactiveColor);
    }

    /**
     * The fragment handles all three clicks itself and tells them apart by view id in onClick.
     */
    private void bindTabClicks() {
        rootView.findViewById(R.id.test).setOnClickListener(this);
        rootView.findViewById(R.id.t20).setOnClickListener(this);
        rootView.findViewById(R.id.odi).setOnClickListener(this);
    }

    /**
     * Turns a page into list items once no player or team download for the tab is pending. While
     * one is pending the call does nothing, and the remaining download's callback calls it again.
     * Page 0 replaces the list and later pages append, so reloading from page 0 does not duplicate
     * rows. An entry missing a key is skipped.
     */
    private void setRankings(final JSONArray response, int page, final int tabIndex, int spareIndex) {
        Log.error(type+" SetRanking",page  + "  " + tabIndex + " " + spareIndex);
        if (getActivity() != null) {
            if (pendingPlayerIds[tabIndex].isEmpty() && pendingTeamIds[tabIndex].isEmpty()) {
                // Called for its side effect of refreshing topThreeOffset. The count is taken
                // again when the list is redrawn.
                adapter.getItemCount();
                if (page == 0) {
                    rankingLists[tabIndex].clear();
                    Log.error(type+" SetRankingRemoving","0 ");
                }
                Log.error(type+" SettingRanking",page  + "  " + tabIndex + " " + spareIndex);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        TeamData teamData = getTeamData(jsonObject.getString("tf"));
                        rankingLists[tabIndex].add(new RankingPlayer(getApp().getPlayerName(jsonObject.getString("pf")), teamData.teamName, jsonObject.getString("pos"), jsonObject.getString("r"), teamData.teamImageUrl, jsonObject.getString("pr"),getApp().getPlayerImageUrl(jsonObject.getString("pf"),false) ,jsonObject.getString("tf") , jsonObject.getString("pf")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The in-flight flag of the tab whose data arrived is released so the next page can
                // be requested. The shown tab keeps its shimmer while its own first page loads.
                loadingFlags[tabIndex] = false;
                adapter.loading = loadingFlags[matchType] && rankingLists[matchType].isEmpty();
                // When a page arrives for a tab other than the one on screen, the shown tab's
                // error state is left alone.
                if (tabIndex == matchType)
                    adapter.setErrorState(-1);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Used for pages with nothing to download, which it builds at once through setRankings.
     */
    private void populateRankings(final JSONArray response, int page, final int tabIndex, int spareIndex) {
        setRankings(response, page, tabIndex, spareIndex);
    }
}
