/*
 * Shows a series' squads as an expandable list with one group per team. Each group has a single
 * child, a two-column grid of player names, and tapping a name opens a player profile. On view
 * creation the fragment POSTs the team key and passes the returned JSON array to dispatchResponse,
 * which gathers team and player keys the app has no name for. Those keys are downloaded through
 * the application, and buildSquads fills squadContent only once both pending sets are empty, then
 * notifies the adapter. squadContent is read by both adapters, and isVolleyRequested stops a new
 * squads request from starting while one is running.
 */
package one.cricket.app.series;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.utils.CustomGridView;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquadsFragment extends BaseFragment {

    static {
        // Loads the native library that provides a(); this runs once, when the class is
        // initialised, before any instance can call a().
        System.loadLibrary("native-lib");
    }

    public native String a();

    /**
     * Request path appended to the global base URL: the string from a() is decoded by
     * StaticHelper.decode, read as UTF-8 and stripped of every newline.
     */
    private final String endpoint = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n","");

    private String seriesId, teamName, language;
    private int currentTheme;
    private TypedValue themeValue;
    private ExpandableListView expandableList;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Holds one inner ArrayList per team: index 0 is a Pair of team key and display title, and
     * each later index is a Pair of player key and display name with role tags. Both adapters read
     * it by position.
     */
    private ArrayList squadContent= new ArrayList();
    private MyApplication app;
    private Context context;
    private String teamFkey;
    /**
     * Player keys the app named "NA"; buildSquads waits until this set and the team set are both
     * empty.
     */
    private HashSet pendingPlayersfKeySet =new HashSet();
    private HashSet pendingTeamsfKeySet =new HashSet();
    SquadsExpandableListAdapter adapter;
    String startColor;
    String endColor;
    /**
     * True from queueing the squads request until the squads are built or a download fails;
     * fetchSquads returns early while it is set.
     */
    private boolean isVolleyRequested=false;

    /**
     * Caches the Application cast on first use; the fragment must be attached then, since
     * getActivity() is dereferenced.
     */
    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        return app;
    }


    /**
     * Keeps the first non-null context so later network callbacks reuse it.
     */
    private Context getCachedContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeValue = new TypedValue();
        // Arguments must carry "name"; its value is mapped to the key sent as "fkey" in the
        // request body.
        seriesId = getArguments().getString("id");
        teamName = getArguments().getString("name");
        teamFkey = getApp().getSeriesIdForName(teamName);

        currentTheme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        if(getApp().getExtrasPrefs().getInt("themeSetting", 0)==0){ // 0 is auto theme
            // In auto mode the system theme wins and is written back, so later reads of
            // "currentTheme" match it.
            currentTheme=StaticHelper.getSystemTheme(getCachedContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }

        language="en";
    }

    /**
     * Paints the layout with a two-stop gradient from top-left to bottom-right with square
     * corners; Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void applyGradientBackground(String fromColor, String toColor, RelativeLayout bottomNavigation) {

        int[] colors = new int[]{Color.parseColor(fromColor), Color.parseColor(toColor)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);

        gd.setCornerRadius(0f);

        bottomNavigation.setBackground(gd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_squad_expandale2, container, false);

        expandableList = view.findViewById(R.id.expandableListView2);

        // The adapter is attached before any data arrives, so getGroupCount returns 0 and the list
        // starts empty.
        adapter = new SquadsExpandableListAdapter(getContext());
        expandableList.setAdapter(adapter);

        shimmerLayout=(ShimmerFrameLayout)view.findViewById(R.id.shimmer_squad);

        // The same colours are reused by getGroupView for the team headers when currentTheme is 1.
        startColor=getApp().getUpColor();
        endColor=getApp().getDownColor();
        applyGradientBackground(startColor,endColor,(RelativeLayout)view.findViewById(R.id.eventsfragment));

        // Without a network the request is never made, and the shimmer stays visible because only
        // the response and error paths hide it.
        if(StaticHelper.isNetworkAvailable(getActivity()))
                fetchSquads();
        else
            StaticHelper.showNoNetwork(getActivity());



        return view;
    }

    @Override
    public void reloadContent() {
        // Goes through the guard in fetchSquads, so a reload while a request is running is
        // ignored.
        fetchSquads();
    }

    private void dispatchResponse(JSONArray response){
        // Drops the old squads and refreshes the adapter first, so the list is empty while missing
        // names are fetched.
        squadContent.clear();
        adapter.notifyDataSetChanged();
        shimmerLayout.setVisibility(View.GONE);
        for(int t=0; t<response.length(); t++) {
            try {
                JSONObject object = response.getJSONObject(t);
                String team = object.getString("tf");

                // A name equal to "NA" marks a team key whose name must be downloaded before the
                // squads can be built.
                if(getApp().getTeamName(team).equals("NA")) {
                    pendingTeamsfKeySet.add(team);
                }

                JSONArray pFkey = object.getJSONArray("pf");

                for(int p=0; p<pFkey.length(); p++) {
                    String player = pFkey.getString(p);
                    // Skips missing entries and entries stored as the text "null"; buildSquads
                    // applies the same skip, so both passes see the same players.
                    if(player==null||player.equals("null")){
                        continue;
                    }
                    if(getApp().getPlayerName(player).equals("NA")){
                        pendingPlayersfKeySet.add(player);
                    }
                }


            } catch (JSONException e) {
                // A malformed team object is logged, and the loop goes on with the next team.
                e.printStackTrace();
            }
        }

        // Fast path when every team and player name is already known.
        if(pendingTeamsfKeySet.isEmpty()&&pendingPlayersfKeySet.isEmpty()){
            buildSquads(1,response);
        }
        else {
            // Both downloads may run at once. Each callback calls buildSquads, and only the call
            // that finds both sets empty builds the list, so the build waits for the slower
            // download.
            if (!pendingTeamsfKeySet.isEmpty()){
                fetchSquadTeams(response);
            }
            if (!pendingPlayersfKeySet.isEmpty()) {
                fetchSquadPlayers(response);
            }
        }
    }

    private void buildSquads(int step, JSONArray response){
        // Does nothing while either pending set still holds keys. When it does run, it rebuilds
        // squadContent from scratch from the same response array.
        if(pendingTeamsfKeySet.isEmpty() && pendingPlayersfKeySet.isEmpty()) {
            // Clearing the guard here lets fetchSquads run again once the squads are shown.
            isVolleyRequested=false;
            squadContent.clear();
            for(int t=0; t<response.length(); t++) {
                try {
                    JSONObject object = response.getJSONObject(t);
                    String team = object.getString("tf");
                    ArrayList list = new ArrayList();
                    String teamName = getApp().getTeamName(team);
                    // "st" and "ft" are required ints, and a missing one throws and drops that
                    // team. When st is 1, the format name for ft is appended after a space, e.g.
                    // "India" becomes "India " followed by getFormatName(ft).
                    int st = object.getInt("st");
                    int ft = object.getInt("ft");
                    if(st==1) {
                        teamName += " " + StaticHelper.getFormatName(ft);
                    }
                    Pair teamPair = new Pair(team, teamName);
                    list.add(teamPair);

                    JSONArray pFkey = object.getJSONArray("pf");
                    JSONArray cFkey = object.getJSONArray("c");
                    JSONArray vcFkey = object.getJSONArray("vc");
                    JSONArray wkFkey = object.getJSONArray("iw");
                    // The "f" array is only read, but a team without it throws JSONException and
                    // is left out of the list.
                    object.getJSONArray("f");

                    for(int p=0; p<pFkey.length(); p++) {
                        String player = pFkey.getString(p);
                        if(player==null||player.equals("null")){
                            continue;
                        }

                        String playerName = getApp().getPlayerName(player);

                        // Role tags are added to each player, e.g. a key listed in both "c" and
                        // "iw" turns "Name" into "Name(c) (wk) ".
                        playerName=appendRoleTags(playerName,player,cFkey,wkFkey,vcFkey);
                        Pair playerPair = new Pair(player,playerName);
                        list.add(playerPair);
                    }

                    squadContent.add(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Scans the captain array and then the second array, appending "(c) " or "(wk) " once for each
     * match, so a key listed twice in one array gets its tag twice. A JSONException stops the scan
     * but keeps any tags already added.
     */
    private String appendRoleTags(String name,String player,JSONArray cFkey,JSONArray wkFkey,JSONArray vcFkey){
        try {
            for (int c = 0; c < cFkey.length(); c++) {
                String cFkeyPlayer = cFkey.getString(c);
                if(cFkeyPlayer.equals(player)){
                    name = name+ "(c) ";
                }
            }
            for (int wk = 0; wk < wkFkey.length(); wk++) {
                String wkFkeyPlayer = wkFkey.getString(wk);
                if(wkFkeyPlayer.equals(player)){
                    name = name + "(wk) ";
                }
            }
        }catch (JSONException e2) {
            e2.printStackTrace();
        }
        return name;
    }

    /**
     * While the flag is set, repeat calls such as reloadContent are dropped. The flag is set just
     * before the request is queued.
     */
    private void fetchSquads(){
        if(isVolleyRequested){

            return;
        }
        // POST whose JSON body is built in getBody; Volley delivers both the response and the
        // error callbacks on the main thread.
        JsonArrayRequest squadsRequest = new JsonArrayRequest(Request.Method.POST,
                getApp().getGlobalBaseUrl() + endpoint, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        dispatchResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.error("Squad Error", "onErrorResponse:" + error.getMessage());
                // Resets the guard and hides the shimmer, so a later reload can retry.
                isVolleyRequested=false;
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(getCachedContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        ) {

            @Override
            public byte[] getBody() {
                // The body is {"fkey": teamFkey}; org.json's put with a null value removes the
                // key, so a null teamFkey yields {}.
                JSONObject rootObject = new JSONObject();
                try {
                    rootObject.put("fkey", teamFkey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ps = rootObject.toString();
                return ps.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The authorization value comes from the application's short token and is rebuilt
                // each time Volley asks for headers.
                headers.put("authorization",getApp().buildShortToken());
                return headers;
            }
        };

        // Set before the request is queued, so a reload that arrives before the response returns
        // early.
        isVolleyRequested=true;
        OneCricketVolley.Companion.getInstance(getCachedContext()).getRequestQueue().add(squadsRequest);

    }



    private void fetchSquadPlayers(final JSONArray response){

        // The callback's set replaces the pending set: it holds the keys still unresolved after
        // the download, and an empty set lets buildSquads proceed.
        getApp().downloadPlayers(pendingPlayersfKeySet, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet p) {
                pendingPlayersfKeySet=p;
                buildSquads(3,response);

                // Leftover keys mean some names could not be fetched, and buildSquads has returned
                // without building.
                if (!p.isEmpty()) {
                    Toast.makeText(getCachedContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("squad player Failed", e.getMessage() + "");
                // Clearing the set means a later successful team download can still build the
                // squads, since buildSquads then sees no pending players.
                pendingPlayersfKeySet.clear();
                isVolleyRequested=false;
                Toast.makeText(getCachedContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void fetchSquadTeams(final JSONArray response){
        getApp().downloadTeams(pendingTeamsfKeySet, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet t) {
                // Same hand-off as for players: the returned set holds team keys still unresolved.
                pendingTeamsfKeySet=t;
                buildSquads(2,response);

                if (!t.isEmpty()) {
                    Log.error("squad team data","NOT EMPTY");
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("squad Team Failed", e.getMessage() + "");
                // Clearing the set means a later successful player download can still build the
                // squads.
                pendingTeamsfKeySet.clear();
                isVolleyRequested=false;
                Toast.makeText(getCachedContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Each team is one group with exactly one child, its player grid. Every id is 0 and ids are
     * not stable, so views are bound by position only.
     */
    public class SquadsExpandableListAdapter extends BaseExpandableListAdapter {
        Context context;

        public SquadsExpandableListAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getGroupCount() {
            // One group per inner list in squadContent.
            return squadContent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The single child of every group holds the whole player grid.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.player_gridview_layout, null);
            }
            CustomGridView gridView = convertView.findViewById(R.id.playerGrid);
            gridView.setNumColumns(2);

            // A new grid adapter is made on each bind and tied to this group's index in
            // squadContent.
            final SquadGridAdapter gridAdapter = new SquadGridAdapter(groupPosition,context);
            gridView.setAdapter(gridAdapter);

            // Sum one cell height per row of two columns
            int totalHeight=0;
            for(int i = 0; i < gridAdapter.getCount(); i += 2) {
                TextView lv = (TextView)gridAdapter.getView(i, null, gridView);
                // measure(0,0) passes UNSPECIFIED for both dimensions, so each cell reports its
                // natural height. Only the left cell of each row is measured: 5 players measure
                // cells 0, 2 and 4, giving three rows.
                lv.measure(0,0);

                totalHeight+=lv.getMeasuredHeight();

            }
            // Adds a fixed 50 to the summed row heights before the total goes to setGridHeight.
            totalHeight+=50;

            gridView.setGridHeight(totalHeight);


            return convertView;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.fragment_squad, null);
            }

            TextView listTitleTextView = convertView.findViewById(R.id.label);
            // The group title is the second value of the Pair at index 0, the team name with any
            // format suffix.
            String name = ((String) ((Pair)((ArrayList)squadContent.get(groupPosition)).get(0)).second);
            listTitleTextView.setText(name);

            // Only theme 1 gets the gradient header and colorTextHero text; other themes keep the
            // layout's own look.
            if (currentTheme==1){
                applyGradientBackground(startColor,endColor,(RelativeLayout)convertView.findViewById(R.id.gridlayout));
                getCachedContext().getTheme().resolveAttribute(R.attr.colorTextHero, themeValue, true);
                int textColor = themeValue.data;
                ((TextView) convertView.findViewById(R.id.label)).setTextColor(textColor);
                return convertView;
            }else {
                getCachedContext().getTheme().resolveAttribute(R.attr.colorBackground, themeValue, true);
                int backgroundColor = themeValue.data;
                return convertView;
            }

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

    }

    private class SquadGridAdapter extends BaseAdapter {

        private Context context;
        private int groupIndex;

        public SquadGridAdapter(int groupIndex,Context context) {
            this.groupIndex = groupIndex;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Index 0 holds the team pair, so it is excluded, and grid position p maps to list
            // index p+1.
            return ((ArrayList)squadContent.get(groupIndex)).size()-1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.player_cell2, null);
            }
            TextView tv = ((TextView) convertView);

            String item = ((String) ((Pair)((ArrayList)squadContent.get(groupIndex)).get(position+1)).second);
            tv.setText(item);

            // colorBackground becomes the text colour and colorToolbar the shading colour. Both
            // resolve into the shared themeValue, so each value is copied out before the next
            // resolve.
            getCachedContext().getTheme().resolveAttribute(R.attr.colorBackground, themeValue, true);
            int textColor = themeValue.data;


            getCachedContext().getTheme().resolveAttribute(R.attr.colorToolbar, themeValue, true);
            int backgroundColor = themeValue.data;

            tv.setTextColor(textColor);

            // The click handler reads squadContent when tapped, not when bound, and passes the
            // player key and the team key from index 0.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayerProfileActivity.class);
                    intent.putExtra("player_id",((String) ((Pair)((ArrayList)squadContent.get(groupIndex)).get(position+1)).first));
                    intent.putExtra("team_fkey",((String) ((Pair)((ArrayList)squadContent.get(groupIndex)).get(0)).first));
                    startActivity(intent);
                }
            });

            // Checkerboard shading for a two-column grid
            if (position % 4 == 0 || position % 4 == 3) {
                // Positions 0 and 3 of each group of four get the shade: row 0 left and row 1
                // right.
                tv.setBackgroundColor(backgroundColor);
            } else {
                // "#00FFFFFF" has zero alpha, so unshaded cells are transparent.
                tv.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }


            return convertView;
        }


    }
}
