/*
 * Shows team rankings for three match formats, indexed 0 for t20, 1 for odi and 2 for test, each
 * with its own row list, page count and loading flag. Tab clicks, selectTab and onResume call
 * fetchRankings when that tab's list is empty, and the error row's retry button calls it directly.
 * The response goes to parseRankings, which checks every team flag against the app's known teams.
 * If all are known, storeRankings turns the page into RankingTeam rows; otherwise
 * fetchMissingTeams downloads the unknown teams first, and failures go to onRankingsError, which
 * rolls the page back and shows an error row. The inner adapter always renders the list of
 * currentTab.
 */
package one.cricket.app.rankings;

import android.content.Context;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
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
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamRankingsFragment extends Fragment implements View.OnClickListener {
    private MyApplication app;
    private RecyclerView recyclerView;
    private RankingsFragmentAdapter adapter;
    private String category;
    private String gender;
    private String type;
    private String play;
    /**
     * Theme index read from the prefs in onCreateView; the adapter treats 0 as the case that
     * blends colours toward white or black and flattens the top-three bars to the surface colour.
     */
    private int currentTheme = 1;
    private View rootView;
    private String firstParam, secondParam;
    public TextView odiTab, t20Tab, testTab;
    private Context context;
    private ArrayList rankings = new ArrayList<>();
    /**
     * Starts on odi (1). Only tab selection writes it, so the displayed tab is the one the user
     * chose.
     */
    private int currentTab = 1;
    private int minPage = 0, maxPage = 0;
    /**
     * Per-tab flag for a ranking request in flight; fetchRankings returns at once while it is set,
     * and storeRankings or onRankingsError clears it.
     */
    private final boolean[] loadingFlags = new boolean[3];
    /**
     * Pages requested so far per tab, which is also the page index the next fetch passes. It is
     * bumped before the request and decremented again on error, so a failed page is asked for
     * again on retry.
     */
    private final int[] pageCounts = new int[]{0, 0, 0};
    /**
     * Allocated in onCreateView; the slots stay null until then.
     */
    private final ArrayList[] rankingLists = new ArrayList[3];
    /**
     * Written by FixTeamsCallback through getTeamSets.
     */
    private HashSet[] teamSets = new HashSet[]{new HashSet(), new HashSet(), new HashSet()};
    /**
     * Team flags per tab that the app could not name; while a tab's set is non-empty,
     * storeRankings stores nothing for that tab.
     */
    private HashSet[] missingTeamSets = new HashSet[]{new HashSet(),new HashSet(), new HashSet()};
    private boolean[] teamSetLoading = new boolean[]{false, false, false};
    /**
     * Guards fetchMissingTeams so a tab has at most one team download running; both download
     * callbacks reset it.
     */
    private boolean[] missingSetLoading = new boolean[]{false, false, false};
    /**
     * Values for the adapter's errorMode, where -1 means no error.
     */
    private static int ERROR_GENERIC = 1, ERROR_NETWORK = 0;

    /**
     * Requests one page for a tab. The tab index is captured by the listeners, so a response lands
     * in the tab that asked even if the user has switched since.
     */
    private void fetchRankings(final int page, final int currentTab, int fetchTeams) {
        // One request per tab at a time: a second call while the first is pending, for example
        // from onResume and a tab click together, is dropped.
        if (loadingFlags[currentTab]) {
            return;
        }
        loadingFlags[currentTab] = true;
        // The first page shows the shimmer; later pages append a placeholder row at the end of the
        // list instead, unless the last row already reports isHighlighted, so repeated calls do
        // not stack placeholders.
        if (pageCounts[currentTab] == 0) {
            adapter.loading = true;
        } else {
            ArrayList arrayList = rankingLists[currentTab];
            if (!((RankingTeam) arrayList.get(arrayList.size() - 1)).isHighlighted()) {
                rankingLists[currentTab].add(new RankingTeam(true));
            }
        }
        // Example: with the count at 0, page 0 is requested and the count becomes 1. A later call
        // then passes 1 and asks for the next page.
        pageCounts[currentTab]++;
        // Clears any earlier error row so the shimmer or placeholder shows instead.
        adapter.setErrorMode(-1);
        adapter.notifyDataSetChanged();
        // The endpoint path comes from the native method b(), decoded by StaticHelper and read as
        // UTF-8 with line breaks removed, then appended to the app's base URL.
        String URL = new String(StaticHelper.decode(b()), StandardCharsets.UTF_8).replaceAll("\n", "");
        // The body object is null here because the getBody override supplies it; success goes to
        // onRankingsLoaded and failure to onRankingsError, each with the tab captured by this
        // call.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, getMyApp().getGlobalBaseUrl() + URL, null,
                response -> onRankingsLoaded(page, currentTab, response),
                volleyError -> onRankingsError(currentTab, volleyError)) {
            @Override
            public Map getHeaders() {
                Map q = new HashMap();
                q.put("Content-Type", "application/json; charset=UTF-8");
                // The authorization value is built by the app each time Volley reads the headers.
                q.put("authorization", getMyApp().buildShortToken());
                return q;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Reads category, type, gender and play as they are when Volley builds the body,
                // not as they were when fetchRankings ran.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("category", category);
                    obj.put("type", type);
                    obj.put("gender", gender);
                    obj.put("play", play);
                    // Sent one higher than the local page: local page 0 goes out as 1, page 1 as
                    // 2.
                    obj.put("page", page + 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getBytes without a charset uses the platform default, which on Android is UTF-8,
                // matching the declared content type.
                return obj.toString().getBytes();
            }
        };
        OneCricketVolley.Companion.getInstance(getCachedContext()).getRequestQueue().add(jsonArrayRequest);
    }


    /**
     * Builds display data for a team flag from the app's team tables: full name, short name and
     * image URL, all looked up by the same flag.
     */
    private TeamData getTeamData(String teamFlag) {
        String fullName = getMyApp().getTeamName(teamFlag);
        String name = getMyApp().getTeamShortName(teamFlag);
        String flagUrl = getMyApp().getTeamImageUrl(teamFlag);
        return new TeamData(fullName, name, flagUrl);
    }

    /**
     * Downloads the teams this tab could not name, then tries to store the same response and page
     * again. parseRankings calls it only after filling missingTeamSets[index].
     */
    private void fetchMissingTeams(
            final JSONArray response,
            final int page,
            final int index
    ) {
        // A download already running for this tab wins; this call returns without storing, leaving
        // that download's callback to store its own response.
        if (missingSetLoading[index]) {
            return;
        }
        // downloadTeams receives the tab's current set of missing flags; on success the set it
        // hands back replaces that slot, and storeRankings goes ahead only if that set is empty.
        getMyApp().downloadTeams(missingTeamSets[index], new VolleyCallback() {
            @Override
            public void onSuccess(HashSet hashSet) {
                missingSetLoading[index] = false;
                missingTeamSets[index] = hashSet;
                storeRankings(response, page, index, 4);
                // A non-empty returned set means storeRankings has already returned without
                // storing, so the page is rolled back through onRankingsError.
                if (!hashSet.isEmpty()) {
                    onRankingsError(index, new VolleyError());
                    Toast.makeText(getCachedContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception exc) {
                // A plain VolleyError is passed on, so the generic error row is shown, not the
                // network one.
                Log.error("TeamsFailed", "" + exc.getMessage());
                missingSetLoading[index] = false;
                onRankingsError(index, new VolleyError());
                if (!missingTeamSets[index].isEmpty()) {
                    Toast.makeText(getCachedContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Set after the download is issued. Both callbacks clear it.
        missingSetLoading[index] = true;
    }

    /**
     * Success listener for fetchRankings; parsing decides whether the page can be stored now or
     * needs a team download first.
     */
    private void onRankingsLoaded(int page, int tab, JSONArray response) {
        parseRankings(response, page, tab);
    }

    /**
     * Undoes fetchRankings for a tab: picks the error row kind, hides the shimmer, drops the
     * trailing placeholder, and gives back the page count and loading flag so the next fetch asks
     * for the same page. Example: a failed first page leaves pageCounts at 0 again, and retry
     * requests page 0. The error mode is adapter-wide and applies to whichever tab is shown.
     */
    private void onRankingsError(int tab, VolleyError error) {
        if (error instanceof NetworkError) {
            adapter.setErrorMode(ERROR_NETWORK);
        } else {
            adapter.setErrorMode(ERROR_GENERIC);
        }
        adapter.loading = false;
        removePlaceholder(tab);
        adapter.notifyDataSetChanged();
        pageCounts[tab]--;
        loadingFlags[tab] = false;
    }

    /**
     * Drops the last row when its expanded field is set; an empty list is left alone.
     */
    private void removePlaceholder(int tab) {
        ArrayList list = rankingLists[tab];
        if (!list.isEmpty() && ((RankingTeam) list.get(list.size() - 1)).expanded) {
            list.remove(list.size() - 1);
        }
    }


    /**
     * First pass over a page: collects into missingTeamSets[index] each flag in field tf whose
     * name the app reports as NA. Empty flags, the string null and the literal not available are
     * skipped, and an item without tf is skipped by the catch. Example: flags aa and bb with only
     * bb unknown leave {bb} in the set and route the page to fetchMissingTeams.
     */
    private void parseRankings(JSONArray response, int page, int index) {
        Log.error(type + " LoadRanking", page + "  " + index + " ");
        // A detached fragment stores nothing.
        if (getActivity() == null) return;
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject playerObj = response.getJSONObject(i);
                String flag = playerObj.getString("tf");
                boolean notValid = flag.isEmpty() || flag.equals("null");
                if (!notValid) {
                    String name = getMyApp().getTeamName(flag);
                    if (name.equals("NA") && !flag.trim().equals("not available")) {
                        missingTeamSets[index].add(flag);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The set is per tab and is not cleared here, so flags left over from an earlier page of
        // the same tab also send this page down the download path.
        if (missingTeamSets[index].isEmpty()) {
            Log.error(type + " Rankings", index + " Nothing to download");
            storeRankings(response, page, index, 1);
        } else if (!missingTeamSets[index].isEmpty()) {
            fetchMissingTeams(response, page, index);
        }
    }


    /**
     * Restyles the three tabs for currentTab: the selected one gets the pill tinted with the app's
     * down colour and the accent text colour, the others get the theme's scorecardTabBackground
     * drawable and the link colour. Tab 1 is odi, 0 is t20 and 2 is test, the same indexes the
     * ranking lists use.
     */
    private void applyTabStyles() {
        Drawable pill = ContextCompat.getDrawable(getCachedContext(), R.drawable.rankings_pill_background);
        pill.setTint(Color.parseColor(getMyApp().getDownColor()));
        // The tab background is read from AppTheme explicitly, not from the current theme, and the
        // TypedArray is recycled once the id is read.
        TypedArray typedArray = getCachedContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.scorecardTabBackground});
        int resourceId = typedArray.getResourceId(0, 0);
        Drawable ripple = ContextCompat.getDrawable(getActivity(), resourceId);
        typedArray.recycle();
        // One TypedValue is reused; each colour is copied out before the next resolve overwrites
        // it.
        TypedValue textColorValue = new TypedValue();
        getCachedContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, textColorValue, true);
        int inverseTextColor = textColorValue.data;
        getCachedContext().getTheme().resolveAttribute(R.attr.liveLinkColour, textColorValue, true);
        int regularTextColor = textColorValue.data;
        rootView.findViewById(R.id.odi).setBackground(currentTab == 1 ? pill : ripple);
        rootView.findViewById(R.id.t20).setBackground(currentTab == 0 ? pill : ripple);
        rootView.findViewById(R.id.test).setBackground(currentTab == 2 ? pill : ripple);
        ((TextView) rootView.findViewById(R.id.odi)).setTextColor(currentTab == 1 ? inverseTextColor : regularTextColor);
        ((TextView) rootView.findViewById(R.id.t20)).setTextColor(currentTab == 0 ? inverseTextColor : regularTextColor);
        ((TextView) rootView.findViewById(R.id.test)).setTextColor(currentTab == 2 ? inverseTextColor : regularTextColor);
    }

    /**
     * All three tabs route to this fragment's onClick, which tells them apart by view id.
     */
    private void bindTabClicks() {
        rootView.findViewById(R.id.test).setOnClickListener(this);
        rootView.findViewById(R.id.t20).setOnClickListener(this);
        rootView.findViewById(R.id.odi).setOnClickListener(this);
    }

    /**
     * Turns a page into RankingTeam rows for a tab, after parseRankings or a team download. It
     * stores nothing while that tab still has unknown teams or the fragment is detached. Each row
     * takes names and image from the team tables by flag tf, the rating from r, and the flag
     * itself; an item missing either field is skipped.
     */
    private void storeRankings(JSONArray response, int page, int index, int fetchTeams) {
        Log.error(type + " SetRanking", page + "  " + index + " " + fetchTeams);
        if (!missingTeamSets[index].isEmpty() || getActivity() == null) {
            return;
        }
        // Called for its side effect: getItemCount refreshes the adapter's hasTopThree from the
        // shown tab's list.
        adapter.getItemCount();
        // The trailing placeholder is removed before new rows are appended, so new rows follow the
        // last real row.
        removePlaceholder(index);
        // Page 0 replaces the list, so reloading the first page does not duplicate rows; later
        // pages append. Example: page 1 with 10 teams after page 0 with 10 teams gives 20 rows.
        if (page == 0) {
            rankingLists[index].clear();
            Log.error(type + " SetRankingRemoving", "0 ");
        }
        Log.error(type + " SettingRanking", page + "  " + index + " " + fetchTeams);
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject playerObj = response.getJSONObject(i);
                String teamId = playerObj.getString("tf");
                TeamData teamData = getTeamData(teamId);
                rankingLists[index].add(new RankingTeam(
                        teamData.teamName,
                        teamData.teamShortName,
                        "0",
                        playerObj.getString("r"),
                        teamData.teamImageUrl,
                        "0",
                        playerObj.getString("tf")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The shown tab stays the one the user chose, and keeps its shimmer while its own first
        // page loads.
        loadingFlags[index] = false;
        adapter.loading = loadingFlags[currentTab] && rankingLists[currentTab].isEmpty();
        // The error mode is cleared only when the stored tab is the one on screen; a background
        // tab finishing leaves it alone.
        if (index == currentTab)
            adapter.setErrorMode(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Package-level access for FixTeamsCallback, which is a separate class and cannot reach these
     * private fields.
     */
    static boolean[] getTeamSetLoading(TeamRankingsFragment fragment) {
        return fragment.teamSetLoading;
    }

    static HashSet[] getTeamSets(TeamRankingsFragment fragment) {
        return fragment.teamSets;
    }

    static Context getContextOf(TeamRankingsFragment fragment) {
        return fragment.getCachedContext();
    }

    /**
     * Lets FixTeamsCallback run the same store step as the in-class download path.
     */
    static void applyRankings(TeamRankingsFragment fragment, JSONArray response, int page, int index, int fetchTeams) {
        fragment.storeRankings(response, page, index, fetchTeams);
    }


    /**
     * Pushes the chosen format to the bowling, all-rounder and batting fragments of the hosting
     * ICCRankingsActivity. Only onClick calls it, so a selection made through selectTab is not
     * forwarded.
     */
    private void updateTabTitles(final String newType) {
        if (getActivity() != null) {
            ((ICCRankingsActivity) getActivity()).bowlingFragment.selectTab(newType);
            ((ICCRankingsActivity) getActivity()).allRounderFragment.selectTab(newType);
            ((ICCRankingsActivity) getActivity()).battingFragment.selectTab(newType);
        }
    }


    /**
     * Switches the shown format: sets the tab index and the type sent in later requests, restyles
     * the tabs, and either fetches if the tab has no rows or redraws the stored rows with the
     * error cleared. Any id other than test or t20 falls through to odi.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.test) {
            currentTab = 2;
            type = "test";
            applyTabStyles();
            // An empty list with a request already in flight is caught by fetchRankings' loading
            // flag, so switching back and forth does not issue a second request.
            if (rankingLists[currentTab].size() == 0) {
                fetchRankings(pageCounts[currentTab], currentTab, 2);
            } else {
                adapter.setErrorMode(-1);
                adapter.notifyDataSetChanged();
            }
            updateTabTitles(type);
        } else if (id == R.id.t20) {
            currentTab = 0;
            type = "t20";
            applyTabStyles();
            if (rankingLists[currentTab].size() == 0) {
                fetchRankings(pageCounts[currentTab], currentTab, 2);
            } else {
                adapter.setErrorMode(-1);
                adapter.notifyDataSetChanged();
            }
            updateTabTitles(type);
        } else {
            currentTab = 1;
            type = "odi";
            applyTabStyles();
            if (rankingLists[currentTab].size() == 0) {
                fetchRankings(pageCounts[currentTab], currentTab, 2);
            } else {
                adapter.setErrorMode(-1);
                adapter.notifyDataSetChanged();
            }
            updateTabTitles(type);
        }
    }

    /**
     * param1 and param2 are kept in fields; the ranking filters themselves are read from the
     * arguments in onCreateView.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.firstParam = getArguments().getString("param1");
            this.secondParam = getArguments().getString("param2");
        }
    }

    /**
     * The arguments must be present here: getArguments() and gender are dereferenced without a
     * null check.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        category = getArguments().getString("category");
        gender = getArguments().getString("gender");
        type = getArguments().getString("type");
        play = getArguments().getString("play");
        // With themeSetting 0 the theme follows the system: currentTheme is replaced by
        // StaticHelper.getSystemTheme and written back to the prefs.
        currentTheme = getMyApp().getExtrasPrefs().getInt("currentTheme", 0);
        if (getMyApp().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
            currentTheme = StaticHelper.getSystemTheme(getCachedContext());
            getMyApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        rootView = inflater.inflate(R.layout.fragment_rankings_teams, container, false);
        // Women's rankings hide the test tab, so it cannot be clicked; its list at index 2 is
        // still allocated.
        if (gender.equals("women")) {
            rootView.findViewById(R.id.test).setVisibility(View.GONE);
        }
        adapter = new RankingsFragmentAdapter();
        recyclerView = rootView.findViewById(R.id.recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Each new view starts every tab with an empty list and no request in flight, so onResume
        // then finds the current tab empty and fetches it.
        rankingLists[0] = new ArrayList();
        rankingLists[1] = new ArrayList();
        rankingLists[2] = new ArrayList();
        loadingFlags[0] = false;
        loadingFlags[1] = false;
        loadingFlags[2] = false;
        // Tab styling and click binding need rootView, so they run only after inflation.
        applyTabStyles();
        bindTabClicks();
        odiTab = rootView.findViewById(R.id.odi);
        t20Tab = rootView.findViewById(R.id.t20);
        testTab = rootView.findViewById(R.id.test);
        return rootView;
    }

    /**
     * Drops the cached application and context; getMyApp and getCachedContext look them up again
     * on next use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        app = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but like a tab click fetches only while the tab's list is empty, so
        // returning to the screen adds no page the user did not ask for.
        if (rankingLists[currentTab].isEmpty()) {
            fetchRankings(pageCounts[currentTab], currentTab, 2);
        }
    }

    /**
     * Switches format from outside, matching onClick by type string: test and t20 select their
     * tabs and any other string selects odi. Unlike onClick it does not notify the sibling
     * fragments. It reads rankingLists and the adapter, so onCreateView must have run first.
     */
    public void selectTab(final String tabType) {
        if (tabType.equals("test")) {
            currentTab = 2;
            type = "test";
            applyTabStyles();
            if (rankingLists[currentTab].size() == 0) {
                fetchRankings(pageCounts[currentTab], currentTab, 2);
            } else {
                adapter.setErrorMode(-1);
                adapter.notifyDataSetChanged();
            }
        } else if (tabType.equals("t20")) {
            currentTab = 0;
            type = "t20";
            applyTabStyles();
            if (rankingLists[currentTab].size() == 0) {
                fetchRankings(pageCounts[currentTab], currentTab, 2);
            } else {
                adapter.setErrorMode(-1);
                adapter.notifyDataSetChanged();
            }
        } else {
            currentTab = 1;
            type = "odi";
            applyTabStyles();
            if (rankingLists[currentTab].size() == 0) {
                fetchRankings(pageCounts[currentTab], currentTab, 2);
            } else {
                adapter.setErrorMode(-1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Renders only rankingLists[currentTab], so a tab switch needs just notifyDataSetChanged. When
     * neither loading nor in error, the rows are a top-three card if the list has at least three
     * teams, then one header, then one row per team.
     */
    private class RankingsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int HEADER = 0;
        private final int RANK = 1;
        private final int SHIMMER = 2;
        private final int TOP_3 = 3;
        private final int ERROR = 4;
        /**
         * 1 when the shown list has at least three teams, else 0. Only getItemCount sets it, and
         * getItemViewType and onBindViewHolder rely on it having run first.
         */
        private int hasTopThree = 0;
        /**
         * While true the whole list is one shimmer row, whatever the stored rows or error mode.
         */
        boolean loading = true;
        /**
         * -1 for none, else ERROR_NETWORK or ERROR_GENERIC; it shows only when the shown list is
         * empty.
         */
        private int errorMode = -1;

        public class ErrorViewHolder extends RecyclerView.ViewHolder {
            TextView title, message;
            MaterialButton retry;
            AppCompatImageView icon;
            public ErrorViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.error_title);
                icon = view.findViewById(R.id.error_icon);
                message = view.findViewById(R.id.error_message);
                retry = view.findViewById(R.id.retry_btn);
            }
        }

        public class ShimmerViewHolder extends RecyclerView.ViewHolder {
            public ShimmerViewHolder(View view) {
                super(view);
            }
        }

        public class RankingsViewHolder extends RecyclerView.ViewHolder {
            TextView rowRank, rowName, rowPoints, rowExtra;

            AppCompatImageView rowIcon;
            LinearLayout container;
            SimpleDraweeView rowFlag;

            public RankingsViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.container);
                rowRank = view.findViewById(R.id.rank);
                rowName = view.findViewById(R.id.name);
                rowPoints = view.findViewById(R.id.points);
                rowExtra = view.findViewById(R.id.extra);
                rowIcon = view.findViewById(R.id.icon);
                rowFlag = view.findViewById(R.id.flag);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView headerRank, headerName;
            TextView headerPoints, headerExtra;
            LinearLayout container;
            AppCompatImageView headerIcon;

            public HeaderViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.container);
                headerRank = view.findViewById(R.id.rank);
                headerName = view.findViewById(R.id.name);
                headerPoints = view.findViewById(R.id.points);
                headerExtra = view.findViewById(R.id.extra);
                headerIcon = view.findViewById(R.id.icon);
                view.findViewById(R.id.flag).setVisibility(View.VISIBLE);
            }
        }

        public class TopThreeViewHolder extends RecyclerView.ViewHolder {
            TextView nameFirst, nameSecond, nameThird;
            TextView pointsFirst, pointsSecond, pointsThird;
            TextView rankTextFirst, rankTextSecond, rankTextThird;
            SimpleDraweeView flagFirst, flagSecond, flagThird;
            LinearLayout barFirst, barSecond, barThird;

            public TopThreeViewHolder(View view) {
                super(view);
                nameFirst = view.findViewById(R.id.firstName);
                nameSecond = view.findViewById(R.id.secondName);
                nameThird = view.findViewById(R.id.thirdName);
                pointsFirst = view.findViewById(R.id.firstPoints);
                pointsSecond = view.findViewById(R.id.secondPoints);
                pointsThird = view.findViewById(R.id.thirdPoints);
                flagFirst = view.findViewById(R.id.flag1);
                flagSecond = view.findViewById(R.id.flag2);
                flagThird = view.findViewById(R.id.flag3);
                rankTextFirst = view.findViewById(R.id.first);
                rankTextSecond = view.findViewById(R.id.second);
                rankTextThird = view.findViewById(R.id.third);
                barFirst = view.findViewById(R.id.barFirst);
                barSecond = view.findViewById(R.id.barSecond);
                barThird = view.findViewById(R.id.barThird);
            }
        }

        public RankingsFragmentAdapter() {
        }

        public void setErrorMode(int mode) {
            errorMode = mode;
        }

        /**
         * Example: 10 teams give 10 + 1 + 1 = 12 rows, the top-three card at 0, the header at 1
         * and teams at 2 to 11; 2 teams give 2 + 0 + 1 = 3 rows. An empty list gives one error row
         * if errorMode is set, else none.
         */
        @Override
        public int getItemCount() {
            if (loading) {
                return 1;
            }
            if (rankingLists[currentTab].size() == 0) {
                if (errorMode != -1) {
                    return 1;
                }
                return 0;
            }
            if (rankingLists[currentTab].size() >= 3) {
                hasTopThree = 1;
            } else {
                hasTopThree = 0;
            }
            return rankingLists[currentTab].size() + hasTopThree + 1;
        }

        /**
         * Tests the same cases in the same order as getItemCount, so loading wins over an error
         * and an error row appears only for an empty list.
         */
        @Override
        public int getItemViewType(int position) {
            if (loading) {
                return SHIMMER;
            }
            if (rankingLists[currentTab].size() == 0 && errorMode != -1) {
                return ERROR;
            }
            if (hasTopThree == 1) {
                if (position == 0) {
                    return TOP_3;
                }
                if (position == 1) {
                    return HEADER;
                }
                return RANK;
            }
            if (position == 0) {
                return HEADER;
            }
            return RANK;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ShimmerViewHolder) {
                return;
            }
            // Network mode shows the no-connection text with the icon visible; any other mode
            // shows the generic text with the icon INVISIBLE, which still keeps its space in the
            // layout.
            if (holder instanceof ErrorViewHolder) {
                ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
                errorHolder.title.setText(errorMode == ERROR_NETWORK ? "NO INTERNET CONNECTION" : "SOMETHING WENT WRONG");
                errorHolder.message.setText(errorMode == ERROR_NETWORK ?
                        "You are not connected to internet.\nPlease check your connection." :
                        "Something seems to be wrong. Please retry.");
                errorHolder.icon.setPadding(0, 80, 0, 0);
                errorHolder.icon.setVisibility(errorMode != ERROR_NETWORK ? View.INVISIBLE : View.VISIBLE);
                // Retry asks for the shown tab's current page count, which onRankingsError has
                // already rolled back to the failed page.
                errorHolder.retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchRankings(pageCounts[currentTab], currentTab, 2);
                    }
                });
                return;
            }
            // Reads the first three rows, which exist whenever this view type is used because
            // hasTopThree needs at least three. For women, a two-word name is split over two
            // lines; names of other word counts stay on one line.
            if (holder instanceof TopThreeViewHolder) {
                TopThreeViewHolder topHolder = (TopThreeViewHolder) holder;
                RankingTeam t1 = (RankingTeam) rankingLists[currentTab].get(0);
                RankingTeam t2 = (RankingTeam) rankingLists[currentTab].get(1);
                RankingTeam t3 = (RankingTeam) rankingLists[currentTab].get(2);
                topHolder.nameFirst.setText(gender.equals("women") && t1.teamName.split(" ").length == 2 ?
                        t1.teamName.replace(" ", "\n") : t1.teamName);
                topHolder.nameSecond.setText(gender.equals("women") && t2.teamName.split(" ").length == 2 ?
                        t2.teamName.replace(" ", "\n") : t2.teamName);
                topHolder.nameThird.setText(gender.equals("women") && t3.teamName.split(" ").length == 2 ?
                        t3.teamName.replace(" ", "\n") : t3.teamName);
                topHolder.pointsFirst.setText(t1.rating);
                topHolder.pointsSecond.setText(t2.rating);
                topHolder.pointsThird.setText(t3.rating);
                // Theme 0 blends the up colour 60% toward white; other themes use it unchanged.
                float blend = currentTheme == 0 ? 0.6f : 0f;
                topHolder.rankTextFirst.setTextColor(ColorUtils.blendARGB(
                        Color.parseColor(getMyApp().getUpColor()),
                        Color.parseColor("#ffffff"), blend));
                topHolder.rankTextSecond.setTextColor(ColorUtils.blendARGB(
                        Color.parseColor(getMyApp().getUpColor()),
                        Color.parseColor("#ffffff"), blend));
                topHolder.rankTextThird.setTextColor(ColorUtils.blendARGB(
                        Color.parseColor(getMyApp().getUpColor()),
                        Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0f));
                topHolder.flagFirst.setImageURI(t1.points);
                topHolder.flagSecond.setImageURI(t2.points);
                topHolder.flagThird.setImageURI(t3.points);
                // Theme 0 paints each bar in the flat surface colour; other themes use a
                // right-to-left gradient of the team's up and down colours, looked up by the
                // RankingTeam field flagUrl.
                TypedValue typedValue = new TypedValue();
                getCachedContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                int cardBg = typedValue.data;
                GradientDrawable bg1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                        (currentTheme == 0 ? cardBg : Color.parseColor(getMyApp().getTeamUpColor(t1.flagUrl))),
                        (currentTheme == 0 ? cardBg : Color.parseColor(getMyApp().getTeamDownColour(t1.flagUrl)))});
                // Radii come in x,y pairs clockwise from top-left, so the top-left corner gets an
                // x radius of 0 and every other radius is 24 px.
                bg1.setCornerRadii(new float[]{0, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f});
                topHolder.barFirst.setBackground(bg1);
                GradientDrawable bg2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                        (currentTheme == 0 ? cardBg : Color.parseColor(getMyApp().getTeamUpColor(t2.flagUrl))),
                        (currentTheme == 0 ? cardBg : Color.parseColor(getMyApp().getTeamDownColour(t2.flagUrl)))});
                bg2.setCornerRadii(new float[]{0, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f});
                topHolder.barSecond.setBackground(bg2);
                GradientDrawable bg3 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                        (currentTheme == 0 ? cardBg : Color.parseColor(getMyApp().getTeamUpColor(t3.flagUrl))),
                        (currentTheme == 0 ? cardBg : Color.parseColor(getMyApp().getTeamDownColour(t3.flagUrl)))});
                bg3.setCornerRadii(new float[]{0, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f, 24.0f});
                topHolder.barThird.setBackground(bg3);
                return;
            }
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.headerIcon.setVisibility(View.GONE);
                return;
            }
            // List index is position - 1 - hasTopThree and the shown rank is position -
            // hasTopThree. Example with a top-three card: position 2 binds index 0 and shows rank
            // 1; without one, position 1 binds index 0 as rank 1.
            if (holder instanceof RankingsViewHolder) {
                RankingsViewHolder rankingHolder = (RankingsViewHolder) holder;
                TypedValue typedValue = new TypedValue();
                getCachedContext().getTheme().resolveAttribute(R.attr.liveOnSurfaceText, typedValue, true);
                int scoreTitle = typedValue.data;
                getCachedContext().getTheme().resolveAttribute(R.attr.liveLinkColour, typedValue, true);
                int hogBase = typedValue.data;
                // Row backgrounds alternate by adapter position parity between the secondary-text
                // and surface attributes.
                getCachedContext().getTheme().resolveAttribute(position % 2 == 0 ? R.attr.liveSecondaryText : R.attr.liveSurfaceColour, typedValue, true);
                int rowBg = typedValue.data;
                getCachedContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, typedValue, true);
                int inverse = typedValue.data;
                rankingHolder.container.setBackgroundColor(rowBg);
                rankingHolder.rowExtra.setTextColor(hogBase);
                rankingHolder.rowExtra.setAlpha(1.0f);
                rankingHolder.rowPoints.setTextColor(scoreTitle);
                rankingHolder.rowRank.setTextColor(hogBase);
                rankingHolder.rowName.setTextColor(scoreTitle);
                // The first team row, directly under the header, is drawn as a rounded gradient of
                // that team's colours with inverse text; theme 0 darkens both colours 70% toward
                // black.
                if (position == hasTopThree + 1) {
                    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                            ColorUtils.blendARGB(Color.parseColor(app.getTeamUpColor(((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).flagUrl)), Color.parseColor("#000000"), currentTheme == 0 ? 0.7f : 0f),
                            ColorUtils.blendARGB(Color.parseColor(app.getTeamDownColour(((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).flagUrl)), Color.parseColor("#000000"), currentTheme == 0 ? 0.7f : 0f)});
                    grad.setCornerRadius(5.0f);
                    rankingHolder.container.setBackground(grad);
                    rankingHolder.rowExtra.setTextColor(inverse);
                    rankingHolder.rowExtra.setAlpha(0.87f);
                    rankingHolder.rowPoints.setTextColor(inverse);
                    rankingHolder.rowRank.setTextColor(inverse);
                    rankingHolder.rowName.setTextColor(inverse);
                }
                rankingHolder.rowRank.setText((position - hasTopThree) + "");
                rankingHolder.rowName.setText(((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).rating + "");
                // A null or NA team name shows as a row of dashes.
                rankingHolder.rowPoints.setText(((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).teamName == null || ((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).teamName.equals("NA") ? "-----" : ((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).teamName);
                rankingHolder.rowExtra.setVisibility(View.GONE);
                rankingHolder.rowIcon.setVisibility(View.GONE);
                rankingHolder.rowFlag.setVisibility(View.VISIBLE);
                rankingHolder.rowFlag.setImageURI(((RankingTeam) rankingLists[currentTab].get((position - 1) - hasTopThree)).points);
            }
        }

        /**
         * Any type other than RANK, TOP_3, HEADER and SHIMMER, which from getItemViewType can only
         * be ERROR, gets the no-internet layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == RANK) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.element_rankings_player_item, viewGroup, false);
                return new RankingsViewHolder(view);
            }
            if (viewType == TOP_3) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.elements_rankings_team_top_three, viewGroup, false);
                return new TopThreeViewHolder(view);
            }
            if (viewType == HEADER) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.element_rankings_holder, viewGroup, false);
                return new HeaderViewHolder(view);
            }
            if (viewType == SHIMMER) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.rankings_shimmer, viewGroup, false);
                return new ShimmerViewHolder(view);
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_internet, viewGroup, false);
            return new ErrorViewHolder(view);
        }
    }

    /**
     * Implemented in the native library loaded by the static block; fetchRankings decodes its
     * result into the endpoint path.
     */
    public native String b();

    /**
     * Caches the Application on first use; that first call needs an attached activity, since
     * getActivity() is dereferenced.
     */
    private MyApplication getMyApp() {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        return app;
    }

    /**
     * Kept once getContext() returns non-null; while it is null each call asks again, and
     * onDestroy resets it.
     */
    private Context getCachedContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    static {
        // Loads the native library when the class is initialised, before b() can be called.
        System.loadLibrary("native-lib");
    }
}
