/*
 * Shows one player's profile screen. onCreate reads the intent extras, picks the theme, and
 * settles the team colors, downloading team data first when the team name is unknown; setupViews
 * then builds the two adapters, wires the batting and bowling tabs, and calls fetchPlayerInfo.
 * That response fills playerInfo, the recent-form list, the rankings and the list of title tabs,
 * then fetchStats asks for the selected title's stats. Stats are cached in statsCache under
 * "seriesType_matchType", with a separate request state for batting and for bowling. Boolean
 * loading flags keep the same request from being sent twice while one is in flight.
 */
package one.cricket.app.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.MySingleton;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Throughout this class playerType 1 means batting and 0 means bowling. It selects both the tab
 * and list shown and the "play" value sent with each request.
 */
public class PlayerProfileActivity extends BaseActivity {
    String seriesName;
    CardView statsCard;
    /**
     * Four slots indexed by the ranking's ft minus one; -1 marks a format with no all-round rank.
     */
    private int[] allRoundRanks;
    /**
     * The lowest pos seen in parseRankings, or -1 while no ranking has been parsed; bindPlayerData
     * shows the rank badge only when it is not -1.
     */
    private int bestRank;
    /**
     * The type of the entry that set bestRank: bindPlayerData shows the batting icon for 1, the
     * bowling icon for 2, and both icons for any other value.
     */
    private int bestRankType;
    private TextView bowlingTab;
    PlayerRecentFormAdapter recentFormAdapter;
    PlayerInfo playerInfo;
    String playerId;
    int playerType;
    private RecyclerView recyclerView;
    private TextView battingTab;
    String matchType;
    String lastPlayerName;
    String seriesType;
    public PlayerInfoDataAdapter infoAdapter;
    int listMode;
    /**
     * infoLoadingBatting and infoLoadingBowling make fetchPlayerInfo return early while a request
     * for that type is in flight. recentLoadingBowling is raised while the playerType 1 (batting)
     * form list resolves team names, and recentLoadingBatting while the playerType 0 list does.
     */
    public boolean recentLoadingBatting, recentLoadingBowling, infoLoadingBatting, infoLoadingBowling;
    /**
     * Cleared by the first info response or error.
     */
    public boolean infoFirstLoad = true;
    /**
     * Team ids from recent forms whose names the app does not know yet. After each download it is
     * replaced by the keys that still failed.
     */
    private HashSet pendingTeamIds;
    /**
     * Player keys whose names are still unknown; the download's failed keys replace this set in
     * the same way.
     */
    private HashSet pendingPlayerIds;
    /**
     * Keyed by seriesType + "_" + matchType, for example "1_3". cacheStats hands this same map to
     * infoAdapter.statsByTitle, so the adapter reads entries as they change.
     */
    private HashMap statsCache;
    /**
     * Holds TitleMap entries built by parseTitles; infoAdapter.titles points at this same list.
     */
    private ArrayList titleList;
    private int themeSetting;
    private int currentTheme;
    public boolean titlesLoaded;
    private String primaryColor;
    private String secondaryColor;
    /**
     * Position in titleList of the title whose stats are shown; parseTitles sets it and the
     * adapter receives it as currentPage.
     */
    int selectedTitleIndex;
    String fallbackMatchType;
    private Context themedContext;
    private MyApplication app;
    /**
     * Holds teamKey for loadTeamColors; after a fully successful download it becomes the empty
     * failed-key set.
     */
    private HashSet teamIds;
    /**
     * infoPath and statsPath are each appended to the app's global base URL for the info and stats
     * requests.
     */
    final private String infoPath;
    final private String statsPath;

    /**
     * Overrides the base hook with an empty body, so calling it leaves this screen unchanged.
     */
    @Override
    public void reloadContent() {
        //do nothing
    }
    /**
     * Runs after the static block has loaded native-lib, so a() and b() can be called here to
     * build the two request paths.
     */
    public PlayerProfileActivity() {
        // Newlines are stripped from the decoded text so the path can be appended to the base URL
        // as one piece.
        infoPath = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
        statsPath = new String(StaticHelper.decode(b()), StandardCharsets.UTF_8).replaceAll("\n", "");
        pendingPlayerIds = new HashSet();
        pendingTeamIds = new HashSet();
        infoLoadingBatting = false;
        infoLoadingBowling = false;
        recentLoadingBowling = false;
        recentLoadingBatting = false;
        titlesLoaded = false;
        // All four formats start at -1, meaning unranked.
        allRoundRanks = new int[]{-1, -1, -1, -1};
        bestRank = -1;
        playerInfo = new PlayerInfo();
        // Replaced in onCreate by the player_id extra before any request is built.
        playerId = "4I";
        playerType = 1;
        // teamKey stays empty unless the intent carries team_fkey.
        teamKey = "";
        seriesType = "";
        // onCreate overwrites seriesType and matchType, and fetchStats overwrites them again
        // whenever another title is requested.
        matchType = "0";
        fallbackMatchType = "0";
        selectedTitleIndex = 0;
        this.lastPlayerName = "";
        this.seriesName = "";
        listMode = 0;
        currentTheme = 0;
        teamIds = new HashSet();
    }
    /**
     * Lazily falls back to the activity itself; onDestroy clears the field, and a later call would
     * set it again.
     */
    private Context getThemedContext() {
        if (this.themedContext == null) {
            this.themedContext = this;
        }
        return this.themedContext;
    }

    static {
        // The native library must be loaded before the native methods a() and b() are called, and
        // the class's static initializer runs before any constructor.
        System.loadLibrary("native-lib");
    }

    /**
     * Returns the encoded text that the constructor decodes into infoPath; it is implemented in
     * native-lib.
     */
    public native String a();

    /**
     * Returns the encoded text that the constructor decodes into statsPath.
     */
    public native String b();

    /**
     * Takes a dd/MM/yyyy string and returns whole years. An unparsable or empty input logs the
     * ParseException and returns 0. For example, a year difference of 24 with today's day-of-year
     * at 61 and the birth day-of-year at 167 gives 23.
     */
    private int getAgeYears(String dob) {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = formatter.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.setTime(date);

        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        // Birthday not reached yet this year
        if ((today.get(Calendar.DAY_OF_YEAR)) < (dateOfBirth.get(Calendar.DAY_OF_YEAR))) {

            age--;

        }
        return age;
    }

    /**
     * Maps a series id to a tab label. Series "1" depends on the format: "1" gives ODI, "2" gives
     * T20, anything else TEST. The other listed ids ignore the format, and any id not listed
     * returns an empty string, which parseTitles uses to skip that title.
     */
    private String getSeriesName(String seriesId, String formatId) {
        String seriesName = "";
        switch (seriesId) {
            case "1":
                seriesName = "TEST";
                if (formatId.equals("1")) {
                    seriesName = "ODI";
                } else if (formatId.equals("2")) {
                    seriesName = "T20";
                }
                break;
            case "5":
                seriesName = "IPL";
                break;
            case "6":
                seriesName = "BBL";
                break;
            case "7":
                seriesName = "CPL";
                break;
            case "8":
                seriesName = "NPL";
                break;
            case "9":
                seriesName = "BPL";
                break;
            case "10":
                seriesName = "ABU DHABI";
                break;
            case "11":
                seriesName = "PSL";
                break;
            case "12":
                seriesName = "QPL";
                break;

            case "14":
                seriesName = "VPL";
                break;
            case "15":
                seriesName = "D. T10";
                break;
            case "16":
                seriesName = "TNPL";
                break;
            case "17":
                seriesName = "KPL";
                break;
            case "18":
                seriesName = "100b";
                break;
        }
        return seriesName;

    }


    /**
     * Downloads names for pendingTeamIds, then shows the recent-form list for mode. Mode 0 clears
     * recentLoadingBatting and shows the bowling list; any other mode clears recentLoadingBowling
     * and shows the batting list. The list is shown on success and on error alike, so a failed
     * download still ends the loading state.
     */
    private void loadTeams(final int mode) {
        getApp().downloadTeams(pendingTeamIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet failedKeys) {
                // Keys that still failed stay pending and are retried by the next loadTeams call.
                pendingTeamIds = failedKeys;
                if (mode == 0) {
                    recentLoadingBatting = false;
                    recentFormAdapter.setRecentForms(playerInfo.bowlingStatsList);
                } else {
                    recentLoadingBowling = false;
                    recentFormAdapter.setRecentForms(playerInfo.battingStatsList);
                }
                recentFormAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception ex) {
                Log.error("GetTeams Failed", ":" + ex.getMessage());
                // The toast appears only if some team names are still missing.
                if (!pendingTeamIds.isEmpty()) {
                    Toast.makeText(PlayerProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                if (mode == 0) {
                    recentLoadingBatting = false;
                    recentFormAdapter.setRecentForms(playerInfo.bowlingStatsList);
                } else {
                    recentLoadingBowling = false;
                    recentFormAdapter.setRecentForms(playerInfo.battingStatsList);

                }
                recentFormAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Downloads names for pendingPlayerIds and binds the header on success. On error
     * bindPlayerData is not called from here.
     */
    private void loadPlayerNames() {
        getApp().downloadPlayers(pendingPlayerIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet failedKeys) {
                pendingPlayerIds = failedKeys;
                bindPlayerData();
            }

            @Override
            public void onError(Exception ex) {
                Log.error("GetPlayers Failed", ":" + ex.getMessage());
                if (!pendingPlayerIds.isEmpty()) {
                    Toast.makeText(PlayerProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Downloads the single team in teamIds, then chooses colors and calls setupViews on every
     * path, including errors. Without this, the screen would have no adapters when the team was
     * not already known.
     */
    private void loadTeamColors() {
        getApp().downloadTeams(teamIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet failedKeys) {
                // A non-empty failed set means the team did not load, so the fixed blue pair is
                // used.
                if (!failedKeys.isEmpty()) {
                    primaryColor = "#1C3E73";
                    secondaryColor = "#4479CA";

                    setupViews();
                } else {
                    teamIds = failedKeys;
                    primaryColor = getApp().getTeamUpColor(teamKey);
                    secondaryColor = getApp().getTeamDownColour(teamKey);
                    // When the team's up color equals "#486680", the app-wide up and down colors
                    // are tried next. If that value is "#486680" too, the fixed pair is used.
                    if (primaryColor.equals("#486680")) {
                        primaryColor = getApp().getUpColor();
                        secondaryColor = getApp().getDownColor();
                        if (primaryColor.equals("#486680")) {
                            primaryColor = "#1C3E73";
                            secondaryColor = "#4479CA";
                            setupViews();
                        } else {
                            setupViews();
                        }
                    } else {

                        setupViews();
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                primaryColor = "#1C3E73";
                secondaryColor = "#4479CA";

                setupViews();
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Switches to the batting tab, doing nothing if it is already selected. It shows the cached
     * batting form, requests player info if that list is still null, and requests batting stats
     * for the current series and format only when the cache lacks them.
     */
    private void onFirstTabClicked(GradientDrawable gd, View v) {
        if (!battingTab.isSelected()) {
            playerType = 1;
            infoAdapter.initialPosition = 1;
            applyTabStyle(battingTab, bowlingTab, gd);
            recentFormAdapter.setRecentForms(playerInfo.battingStatsList);
            recentFormAdapter.notifyDataSetChanged();
            if (playerInfo.battingStatsList == null)
                fetchPlayerInfo(playerType);
            infoAdapter.notifyDataSetChanged();
            // The key is built from the fields last set by fetchStats, so it looks up the title
            // currently shown.
            PlayerProfileStatsData playerProfileStatsData = (PlayerProfileStatsData) statsCache.get(seriesType + "_" + matchType);
            if (playerProfileStatsData == null || playerProfileStatsData.getBattingStats() == null) {
                fetchStats(4, seriesType, matchType, playerType);
            }
        }
    }

    /**
     * Clears infoFirstLoad and the loading flag for playerType so a later tab switch can send the
     * request again, then refreshes both adapters so they stop showing loading.
     */
    private void onPlayerInfoError(int playerType, VolleyError error) {
        Toast.makeText(PlayerProfileActivity.this, "Some Error Occurred", Toast.LENGTH_SHORT).show();

        Log.error("PlayerInfoError", ":" + error);
        infoFirstLoad = false;
        if (playerType == 1) {
            infoLoadingBatting = false;
        } else {
            infoLoadingBowling = false;
        }
        recentFormAdapter.notifyDataSetChanged();
        infoAdapter.notifyDataSetChanged();

    }

    /**
     * Fills data from a stats response for the given playerType and sets that side's state to 2 on
     * success. A missing JSON key sets the state to 3 instead. The result is cached on both paths
     * so the adapter redraws.
     */
    private void parseStats(int playerType, PlayerProfileStatsData data, String seriesType, String matchType, JSONObject response) {
        try {
            if (playerType == 1) {
                // State 2 makes fetchStats skip any further request for this side of this title.
                data.setBattingState(2);
                BattingStats bs = new BattingStats();
                bs.setMatches(response.getInt("m"));
                bs.setInnings(response.getInt("br"));
                bs.setNotOuts(response.getInt("i"));
                bs.setRuns(response.getInt("hr"));
                bs.setFifties(response.getInt("h"));
                bs.setHundreds(response.getInt("f"));
                bs.setAverage(response.getDouble("sr"));
                bs.setStrikeRate(response.getDouble("a"));
                bs.setFours(response.getInt("fr"));
                bs.setSixes(response.getInt("s"));
                bs.setName(response.getString("btd"));
                // Both stats types take their balls value from playerInfo.getRank(), which
                // fetchPlayerInfo fills from the "g" field.
                bs.setBalls(playerInfo.getRank());
                data.setTitle(getSeriesName(seriesType, matchType));
                data.setFormatTypeId(Integer.parseInt(matchType));
                data.setSeriesTypeId(Integer.parseInt(seriesType));
                // appendStatType records "1" for batting and "0" for bowling on the shared data
                // object, because one title can hold both.
                data.appendStatType("1");
                data.setBattingStats(bs);
            } else {
                data.setBowlingState(2);

                BowlingStats bs = new BowlingStats();
                bs.setMatches(response.getInt("m"));
                bs.setInnings(response.getInt("w"));
                bs.setWickets(response.getInt("bi"));
                bs.setStyle(response.getString("bm"));
                bs.setRuns(response.getInt("fw"));
                bs.setMaidens(response.getInt("tw"));
                bs.setEconomy(response.getDouble("bs"));
                bs.setAverage(response.getDouble("ba"));
                bs.setStrikeRate(response.getDouble("e"));
                bs.setName(response.getString("bwd"));
                bs.setBalls(playerInfo.getRank());
                data.setTitle(getSeriesName(seriesType, matchType));
                data.setFormatTypeId(Integer.parseInt(matchType));
                data.setSeriesTypeId(Integer.parseInt(seriesType));
                data.appendStatType("0");
                data.setBowlingStats(bs);
            }
            cacheStats(seriesType, matchType, data);
        } catch (JSONException e) {
            // State 3 lets a later fetchStats call for this side retry.
            if (playerType == 1) {
                data.setBattingState(3);
            } else {
                data.setBowlingState(3);
            }
            cacheStats(seriesType, matchType, data);

            e.printStackTrace();
        }
    }

    /**
     * Stores data under its "seriesType_matchType" key and points the adapter at the map and the
     * current page. The refresh is posted to the RecyclerView's queue, so it runs on the main
     * thread after the current callback or scroll pass instead of inside it.
     */
    private void cacheStats(String seriesType, String matchType, PlayerProfileStatsData data) {
        statsCache.put(seriesType + "_" + matchType, data);
        infoAdapter.statsByTitle = statsCache;
        infoAdapter.currentPage = selectedTitleIndex;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                infoAdapter.notifyDataSetChanged();
            }
        });
    }


    private String bestRankFormat;

    /**
     * These static arrays are shared by every instance of this activity and keep values from
     * earlier profiles until they are overwritten. Each is indexed by ft minus one.
     */
    static int battingRanks[] = {-1, -1, -1, -1};
    static int bowlingRanks[] = {-1, -1, -1, -1};

    /**
     * Stores each ranking's pos by format and type, and tracks the single lowest pos. For example,
     * entries (ft 2, pos 5, type 1) then (ft 1, pos 3, type 2) first set best 5 as T20I batting,
     * then best 3 as ODI bowling. A tie keeps the earlier entry, because only a strictly lower pos
     * replaces it.
     */
    private void parseRankings(JSONArray ranks) {
        try {
            for (int i = 0; i < ranks.length(); ++i) {
                JSONObject curJSON = ranks.getJSONObject(i);
                int ft = curJSON.getInt("ft");
                int pos = curJSON.getInt("pos");
                int type = curJSON.getInt("type");
                if (type == 1) {
                    // Type 1 is batting and 2 bowling; any other type is stored as all-round.
                    battingRanks[ft - 1] = pos;
                } else if (type == 2) {
                    bowlingRanks[ft - 1] = pos;
                } else {
                    allRoundRanks[ft - 1] = pos;
                }
                // The ft-to-label mapping is 1 to ODI, 2 to T20I, and everything else to TEST.
                if (bestRank == -1 || bestRank > pos) {
                    bestRank = pos;
                    bestRankType = type;
                    if (ft == 1) {
                        bestRankFormat = "ODI";
                    } else if (ft == 2) {
                        bestRankFormat = "T20I";
                    } else {
                        bestRankFormat = "TEST";
                    }
                }
            }
        } catch (Exception ex) {
            // An ft outside 1 to 4 throws an index exception that lands here, so the remaining
            // entries are skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Turns at most the first ten form entries into RecentForm objects and stores them on
     * playerInfo for playerType. If any opponent team names are unknown, it defers showing the
     * list to loadTeams; otherwise it shows the list at once. A parse failure clears the loading
     * flag and redraws without storing a list.
     */
    private void parseRecentForms(JSONArray forms, int playerType) {
        // The flag raised here is the same one that loadTeams, or the else branch below, clears
        // for this playerType.
        if (playerType == 1) {
            recentLoadingBowling = true;
        } else {
            recentLoadingBatting = true;
        }
        ArrayList<RecentForm> recentForms = new ArrayList<RecentForm>();
        try {
            JSONObject formJson;
            // Math.min caps the list at ten entries even if the server sends more.
            for (int i = 0; i < Math.min(forms.length(), 10); ++i) {
                formJson = forms.getJSONObject(i);
                String team = "";
                if (formJson.has("vs")) {
                    team = formJson.getString("vs");
                }
                // Bowling entries store "w" as the second figure, and batting entries store "b".
                if (playerType == 0) {
                    recentForms.add(new RecentForm("" + formJson.getInt("r"), "" + formJson.getInt("w"), team, formJson.getInt("mt"), "" + playerType, formJson.getString("st")));
                } else {
                    recentForms.add(new RecentForm("" + formJson.getInt("r"), "" + formJson.getInt("b"), team, formJson.getInt("mt"), "" + playerType, formJson.getString("st")));
                }
                // recentForms.get(i) is the entry just added, because exactly one form is appended per
                // iteration. A "dis" of 0 appends "*" to its runs.
                if (playerType == 1) {
                    if (formJson.has("dis") && formJson.getInt("dis") == 0) {
                        RecentForm form = recentForms.get(i);
                        form.runs += "*";
                    }
                }
                // An opponent whose name lookup returns "NA" is queued for download, and a set
                // ignores duplicate teams.
                if (!team.equals("")) {
                    if (getApp().getTeamName(team).equals("NA")) {
                        pendingTeamIds.add(team);
                    }
                }

            }
            if (playerType == 0) {
                playerInfo.setBowlingStatsList(recentForms);
            } else {
                playerInfo.setBattingStatsList(recentForms);
            }
            // loadTeams receives playerType as its mode, so it clears the same flag and shows the
            // same list as the else branch.
            if (!pendingTeamIds.isEmpty()) {
                loadTeams(playerType);
            } else {
                if (playerType == 0) {
                    recentLoadingBatting = false;
                    recentFormAdapter.setRecentForms(playerInfo.bowlingStatsList);
                } else {
                    recentLoadingBowling = false;
                    recentFormAdapter.setRecentForms(playerInfo.battingStatsList);
                }
                recentFormAdapter.notifyDataSetChanged();
            }


        } catch (Exception ex) {
            Log.error("PlayerRecentFormError", ":" + ex.getMessage());

            if (playerType == 1) {
                recentLoadingBowling = false;
            } else {
                recentLoadingBatting = false;
            }
            recentFormAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds titleList from a comma-separated list of series ids and chooses selectedTitleIndex.
     * index always equals titleList's size before each add, so it is the list position of the next
     * title.
     */
    private void parseTitles(String titles) {
        if (titleList == null) {
            titleList = new ArrayList<TitleMap>();
        }
        titleList.clear();

        String[] splitTitles = titles.split(",");
        String seriesFormatId;
        int index = 0;
        // For series "1" the selection depends on the format: "1" gives 0, "2" gives 1, "3" gives
        // 2, and any other value gives 0. These positions match the ODI, T20 and TEST tabs added
        // below.
        if(seriesType.equals("1")) {
            if (matchType.equals("1")) {
                selectedTitleIndex = 0;
            } else if (matchType.equals("2")) {
                selectedTitleIndex = 1;
            } else if (matchType.equals("3")) {
                selectedTitleIndex = 2;
            } else {
                selectedTitleIndex = 0;
            }
        }
        String subTitle;
        // For example, "1,5,99,6" with seriesType "6" adds ODI, T20 and TEST at positions 0 to 2,
        // IPL at 3, skips "99", and adds BBL at 4, making selectedTitleIndex 4.
        for (int i = 0; i < splitTitles.length; ++i) {
            String seriesId = splitTitles[i];
            if (seriesId.equals("1")) {

                // Series "1" always adds three tabs, one for each format.
                index+=3;
                subTitle = getSeriesName(seriesId, "1");

                    titleList.add(new TitleMap(subTitle, seriesId, "1"));
                subTitle = getSeriesName(seriesId, "2");
                    titleList.add(new TitleMap(subTitle, seriesId, "2"));

                subTitle = getSeriesName(seriesId, "3");
                titleList.add(new TitleMap(subTitle, seriesId, "3"));
            } else {
                // Series "18" is requested with format "5", and every other series with "2".
                if (seriesId.equals("18")) {
                    seriesFormatId = "5";
                } else {
                    seriesFormatId = "2";
                }
                try {
                    subTitle = getSeriesName(seriesId, seriesFormatId);
                    // Ids with no label are skipped before index moves, so positions stay aligned
                    // with the list.
                    if (subTitle.isEmpty()) continue;
                    if (seriesType.equals(seriesId)) {
                        selectedTitleIndex = index;
                    }

                    titleList.add(new TitleMap(subTitle, seriesId, seriesFormatId));

                    index += 1;

                } catch (Exception err) {
                }
            }
        }
        // If no title matched the current seriesType, selectedTitleIndex keeps its earlier value.
        infoAdapter.currentPage = selectedTitleIndex;
        infoAdapter.titles = titleList;
        infoAdapter.notifyDataSetChanged();
    }


    /**
     * Builds both adapters, the tab styling and the listeners, then starts the info request.
     * primaryColor and secondaryColor must already hold color strings, because they are parsed
     * here and in setupHeaderBackground. The statsCache and titleList instances created here are
     * the ones shared with infoAdapter.
     */
    private void setupViews() {
        recentFormAdapter = new PlayerRecentFormAdapter(PlayerProfileActivity.this, primaryColor, secondaryColor, currentTheme);
        recentFormAdapter.setRecentForms(playerInfo.battingStatsList);
        recentFormAdapter.notifyDataSetChanged();
        if (titleList == null) {
            titleList = new ArrayList<TitleMap>();
        }
        if (statsCache == null) {
            statsCache = new HashMap<String, PlayerProfileStatsData>();
        }
        infoAdapter = new PlayerInfoDataAdapter(PlayerProfileActivity.this, primaryColor, secondaryColor, listMode, currentTheme, playerType, selectedTitleIndex, titleList, statsCache);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(infoAdapter);
        // Both stops use secondaryColor, so the selected-tab background is a single solid color
        // with rounded corners.
        int[] colors = new int[2];
        colors[0] = Color.parseColor(secondaryColor);
        colors[1] = Color.parseColor(secondaryColor);
        final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
        gd.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._6sdp));
        // The tab initially selected comes from the player_type extra.
        if (playerType == 1) {
            applyTabStyle(battingTab, bowlingTab, gd);
        } else {
            applyTabStyle(bowlingTab, battingTab, gd);
        }
        // Mirrors onFirstTabClicked for bowling: playerType 0, the bowling form list, and a
        // bowling stats request only when the cache lacks bowling stats.
        bowlingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bowlingTab.isSelected()) {
                    playerType = 0;
                    infoAdapter.initialPosition = 0;
                    applyTabStyle(bowlingTab, battingTab, gd);
                    recentFormAdapter.setRecentForms(playerInfo.bowlingStatsList);
                    recentFormAdapter.notifyDataSetChanged();
                    if (playerInfo.bowlingStatsList == null)
                        fetchPlayerInfo(playerType);
                    infoAdapter.notifyDataSetChanged();
                    PlayerProfileStatsData playerProfileStatsData = (PlayerProfileStatsData) statsCache.get(seriesType + "_" + matchType);
                    if (playerProfileStatsData == null || playerProfileStatsData.getBowlingStats() == null) {
                        fetchStats(3, seriesType, matchType, playerType);
                    }
                }
            }
        });
        battingTab.setOnClickListener(v -> onFirstTabClicked(gd, v));
        // Hides the fixed tab card whenever the first row's title sits at least 20dp above the
        // card's top on screen, and shows it otherwise. Nothing changes while row 0 is not bound.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                PlayerInfoDataAdapter.MyViewHolder view = (PlayerInfoDataAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                if (view != null) {
                    int[] title1 = new int[2];
                    view.statTitle1.getLocationOnScreen(title1);
                    int[] title2 = new int[2];
                    statsCard.getLocationOnScreen(title2);
                    if (title1[1] + StaticHelper.dpToPx(20, PlayerProfileActivity.this) <= title2[1]) {
                        statsCard.setVisibility(View.INVISIBLE);
                    } else {
                        statsCard.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // The first info request uses the playerType taken from the intent.
        fetchPlayerInfo(playerType);
        setupHeaderBackground();
    }

    /**
     * Marks selectedTab as selected with the gradient background and text color colorOnPrimary.
     * otherTab gets the white squircle and colorOnTertiary. The one TypedValue is reused, which
     * works because each color is read right after its resolve.
     */
    private void applyTabStyle(TextView selectedTab, TextView otherTab, GradientDrawable gd) {
        selectedTab.setSelected(true);
        otherTab.setSelected(false);
        ViewCompat.setBackground(selectedTab, gd);
        otherTab.setBackground(ContextCompat.getDrawable(getThemedContext(), R.drawable.squircle_white));
        TypedValue typedValue = new TypedValue();

        this.getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        int colorActive = typedValue.data;

        this.getTheme().resolveAttribute(R.attr.colorOnTertiary, typedValue, true);
        int colorInactive = typedValue.data;


        selectedTab.setTextColor(colorActive);
        otherTab.setTextColor(colorInactive);

    }

    /**
     * Shrinks both name lines to fit long last names: 13 or more characters gives 14, 11 to 12
     * gives 15, and 9 to 10 gives 17. Shorter names keep the layout's size.
     */
    private void adjustTitleSize(String lastName) {
        if (lastName.length() >= 13) {
            ((TextView) findViewById(R.id.name1)).setTextSize(14);
            ((TextView) findViewById(R.id.name2)).setTextSize(14);
        } else if (lastName.length() >= 11) {
            ((TextView) findViewById(R.id.name1)).setTextSize(15);
            ((TextView) findViewById(R.id.name2)).setTextSize(15);
        } else if (lastName.length() >= 9) {
            ((TextView) findViewById(R.id.name1)).setTextSize(17);
            ((TextView) findViewById(R.id.name2)).setTextSize(17);
        }
    }

    /**
     * The dark theme (1) uses a right-to-left gradient from the team colors; any other theme uses
     * the theme's colorPrimary as a flat color.
     */
    private void setupHeaderBackground() {
        if (currentTheme == 1) {
            int[] colors = new int[2];
            colors[0] = Color.parseColor(primaryColor);
            colors[1] = Color.parseColor(secondaryColor);
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            gd.setCornerRadius(0f);
            findViewById(R.id.background).setBackground(gd);
        } else {
            TypedValue typedValue = new TypedValue();
            getThemedContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            findViewById(R.id.background).setBackgroundColor(color);
        }
    }

    /**
     * Caches the Application cast; onDestroy clears it, and a later call casts again.
     */
    private MyApplication getApp() {
        if (this.app == null) {
            this.app = (MyApplication) getApplication();
        }
        return this.app;
    }

    /**
     * Converts a timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into dd/MM/yyyy, the form
     * getAgeYears reads. Unparsable input returns "", which getAgeYears turns into 0.
     */
    public String formatDate(String matchDate) {
        try {

            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(matchDate);

            return new SimpleDateFormat("dd/MM/yyyy").format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    String teamKey;

    /**
     * The theme must be applied before super.onCreate and setContentView so the inflated views use
     * it. After the views are found, the intent extras decide the tab, series and format. Each
     * branch then reaches setupViews, either directly or through loadTeamColors once team data
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentTheme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        themeSetting = getApp().getExtrasPrefs().getInt("themeSetting", 0);
        // A themeSetting of 0 follows the system theme and stores the result in currentTheme.
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        if (currentTheme == 1) {
            this.setTheme(R.style.DarkTheme);
        } else if (currentTheme == 0) {
            this.setTheme(R.style.LightTheme);
        } else {
            // Any stored theme other than 0 or 1 falls back to the system theme without saving it.
            currentTheme = StaticHelper.getSystemTheme(this);
            if (currentTheme == 0) this.setTheme(R.style.LightTheme);
            else this.setTheme(R.style.DarkTheme);
        }

        setPaused(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile);
        // These inherited fields are set after setContentView, so the banner container lookup
        // finds the inflated view.
        hostActivity = this;
        bannerContainer = findViewById(R.id.adView_Holder);
        screenName = AdUnits.placementId3;
        pageId = "PlayerProfileBanner";
        bannerType = 2;
        analyticsType = 1;

        recyclerView = findViewById(R.id.recyclerView);
        battingTab = findViewById(R.id.batting_stats);
        bowlingTab = findViewById(R.id.bowling_stats);
        statsCard = findViewById(R.id.stat_tabs);
        // Resolves roundWhiteBackground from AppTheme for the tab card background.
        final TypedArray styledAttributes = getThemedContext().getTheme().obtainStyledAttributes(
                R.style.AppTheme, new int[]{R.attr.roundWhiteBackground});
        int backgroundRes = styledAttributes.getResourceId(0, 0);
        statsCard.setBackground(ContextCompat.getDrawable(getThemedContext(), backgroundRes));

        // A TypedArray must be recycled once its values have been read.
        styledAttributes.recycle();

        playerId = getIntent().getStringExtra("player_id");

        //Parsing circket specific values.

        FirebaseCrashlytics.getInstance().log("PlayerProfileActivity: Player key = " + playerId);

        try {
            // A missing or non-numeric player_type, or a missing series_type or match_type, throws
            // and falls back to batting, series "1" and format "1".
            playerType = Integer.parseInt(getIntent().getStringExtra("player_type"));
            seriesType = getIntent().getStringExtra("series_type");
            String myFormatId = getIntent().getStringExtra("match_type");
            // For series "1" the incoming format is remapped: "1" stays "1", "2" becomes "3", "0"
            // becomes "2", and anything else becomes "1". Every other series uses format "2".
            if (seriesType.equals("1")) {
                if (myFormatId.equals("1")) {
                    matchType = "1";
                } else if (myFormatId.equals("2")) {
                    matchType = "3";
                } else if (myFormatId.equals("0")) {
                    matchType = "2";
                } else {
                    matchType = "1";
                }
            } else {
                matchType = "2";
            }
        } catch (Exception err) {
            seriesType = "1";
            matchType = "1";
            playerType = 1;
        }

        // An unknown team ("NA") has its colors downloaded first. A known team uses its stored
        // colors with the same "#486680" fallback chain as loadTeamColors.
        if (getIntent().hasExtra("team_fkey")) {
            teamKey = getIntent().getStringExtra("team_fkey");
            teamIds.add(teamKey);
            if (getApp().getTeamName(teamKey).equals("NA")) {
                loadTeamColors();
            } else {
                primaryColor = getApp().getTeamUpColor(teamKey);
                secondaryColor = getApp().getTeamDownColour(teamKey);
                if (primaryColor.equals("#486680")) {
                    primaryColor = getApp().getUpColor();
                    secondaryColor = getApp().getDownColor();
                    if (primaryColor.equals("#486680")) {
                        primaryColor = "#1C3E73";
                        secondaryColor = "#4479CA";
                        setupViews();
                    } else {
                        setupViews();
                    }
                } else {
                    setupViews();
                }
            }
        } else {
            primaryColor = "#1C3E73";
            secondaryColor = "#4479CA";
            setupViews();
        }
        // The back arrow closes the activity.
        findViewById(R.id.place_holder_arrow).setOnClickListener((v) -> onBackClicked(v));
    }

    /**
     * Drops the cached context and application references when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.themedContext = null;
        this.app = null;
    }

    /**
     * Posts the player-info request for playerType unless one for that type is already in flight.
     * The response drives recent forms, rankings, profile fields, the name lookup and header
     * binding, the title list, and finally the first stats request. Any missing key aborts the
     * rest of the handler after printing the stack trace.
     */
    public void fetchPlayerInfo(final int playerType) {

        // The guard is kept separately for each type, so one batting and one bowling request can
        // be in flight together.
        if (playerType == 1) {
            if (infoLoadingBatting) {
                return;
            } else {
                infoLoadingBatting = true;
            }
        } else {
            if (infoLoadingBowling) {
                return;
            } else {
                infoLoadingBowling = true;
            }
        }

        // A null request body is passed here; the request sends the body built by getBody instead.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getApp().getGlobalBaseUrl() + infoPath, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loading flag is cleared before parsing, so a parse failure below does
                    // not leave it set.
                    infoFirstLoad = false;
                    if (playerType == 1) {
                        infoLoadingBatting = false;
                    } else {
                        infoLoadingBowling = false;
                    }
                    // Rankings are parsed before bindPlayerData runs below, because bindPlayerData
                    // reads bestRank.
                    JSONArray recentForms = response.getJSONArray("rf");
                    parseRecentForms(recentForms, playerType);
                    JSONArray ranks = response.getJSONArray("rk");
                    parseRankings(ranks);
                    playerInfo.setProfileUrl(response.getString("pf"));
                    playerInfo.setImageUrl(response.getString("it"));
                    playerInfo.setBirthDate(response.getString("ht"));
                    playerInfo.setRole(response.getString("th"));
                    playerInfo.setNickname(response.getString("wb"));
                    playerInfo.setBattingStyle(response.getString("bt"));
                    playerInfo.setBowlingStyle(response.getString("bo"));
                    playerInfo.setBirthPlace(response.getString("d"));
                    playerInfo.setHeight(response.getString("pob"));
                    playerInfo.setTeamName(response.getString("p"));
                    playerInfo.setFullName(response.getString("ts"));
                    playerInfo.setCountry(response.getString("iu"));
                    // A non-numeric "g" is stored as rank 0 and logged.
                    if (response.has("g")) {
                        try {
                            playerInfo.setRank(Integer.parseInt(response.getString("g")));
                        } catch (NumberFormatException err) {
                            playerInfo.setRank(0);
                            Log.error("Player Profile", "Gender Format Incorrect: " + err);
                        }
                    }

                    // An "rl" of 3 gives the bowling style plus " Bowler", 1 gives the batting
                    // style plus " Batter", and 0 gives "WicketKeeper Batter". Any other value
                    // gives "All Rounder".
                    if (response.has("rl")) {
                        if (response.getInt("rl") == 3) {
                            playerInfo.setBiography(playerInfo.getBowlingStyle() + " Bowler");
                        } else if (response.getInt("rl") == 1) {
                            playerInfo.setBiography(playerInfo.getBattingStyle() + " Batter");
                        } else if (response.getInt("rl") == 0) {
                            playerInfo.setBiography("WicketKeeper Batter");
                        } else {
                            playerInfo.setBiography("All Rounder");
                        }
                    }

                    // The literal string "null" means the response has no player key, so no name
                    // lookup is queued.
                    if (!playerInfo.profileUrl.equals("null")) {
                        if (getApp().getPlayerName(playerInfo.profileUrl).equals("NA")) {
                            pendingPlayerIds.add(playerInfo.profileUrl);
                        }
                    }
                    // The header is bound only once the player's name is known; otherwise
                    // loadPlayerNames binds it after downloading.
                    if (!pendingPlayerIds.isEmpty()) {
                        loadPlayerNames();
                    } else {
                        bindPlayerData();
                    }
                    // "stId" is the comma-separated series list that parseTitles expects.
                    String titles = response.getString("stId");
                    parseTitles(titles);
                    if (titleList.isEmpty()) {
                        titlesLoaded = false;
                    } else {
                        titlesLoaded = true;
                        try {
                            // Stats are requested for the title parseTitles selected; a selected
                            // index past the list's end is caught here.
                            fetchStats(5, ((TitleMap) titleList.get(selectedTitleIndex)).seriesType, ((TitleMap) titleList.get(selectedTitleIndex)).formatType, playerType);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, error -> onPlayerInfoError(playerType, error)) {

            // Sends the player id and the play type as a JSON body.
            @Override
            public byte[] getBody() {

                JSONObject params = new JSONObject();
                try {
                    params.put("id", playerId);
                    params.put("play", playerType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Each request carries a short token from the application in the authorization header.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("authorization", getApp().buildShortToken());
                return params;
            }
        };

        MySingleton.getInstance(getThemedContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Requests stats for one series, format and playerType, and records that series and format as
     * current. The cache entry's state for that side controls whether a request goes out: 1 (in
     * flight) and 2 (loaded) return early, while 3 (failed) and any other value send a new
     * request.
     */
    public void fetchStats(final int flag, final String seriesType1, final String matchType1, final int playerType) {
        // These fields are what the tab listeners later use to build their cache key.
        seriesType = seriesType1;
        matchType = matchType1;
        PlayerProfileStatsData data = (PlayerProfileStatsData) statsCache.get(seriesType1 + "_" + matchType1);
        if (data == null) {
            data = new PlayerProfileStatsData();
        }
        final PlayerProfileStatsData pd = data;
        // A new entry is created when the key is absent, so the state check always has an object
        // to read.
        if (playerType == 1) {
            if (data.getBattingState() == 1 || data.getBattingState() == 2) {
                return;
            }
            data.setBattingState(1);
        } else {
            if (data.getBowlingState() == 1 || data.getBowlingState() == 2) {
                return;
            }
            data.setBowlingState(1);
        }
        // Caching before the request lets the adapter show state 1 while the request runs.
        cacheStats(seriesType1, matchType1, pd);

        // Success goes through parseStats. Failure sets that side's state to 3 and caches the
        // entry, so the adapter leaves the loading state and a later call can retry.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getApp().getGlobalBaseUrl() + statsPath, null, response -> parseStats(playerType, pd, seriesType1, matchType1, response), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.error("PlayerStatsError", ":" + error);

                if (playerType == 1) {
                    pd.setBattingState(3);
                } else {
                    pd.setBowlingState(3);
                }
                cacheStats(seriesType1, matchType1, pd);
            }
        }) {

            // The body names the player, the series (stId), the format (mtId) and the play type.
            @Override
            public byte[] getBody() {

                JSONObject params = new JSONObject();
                try {
                    params.put("id", playerId);
                    params.put("stId", seriesType1);
                    params.put("mtId", matchType1);
                    params.put("play", playerType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("authorization", getApp().buildShortToken());
                return params;
            }
        };

        MySingleton.getInstance(getThemedContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Writes the header from playerInfo and the ranking fields. The age line runs formatDate then
     * getAgeYears on playerInfo.birthPlace, so an unreadable value shows "0 yrs". The player's
     * name comes from the app's name store for profileUrl, which must already be downloaded.
     */
    @SuppressLint("SetTextI18n")
    public void bindPlayerData() {

        //Setting Ranks

        if (bestRank != -1) {

            // The badge shows "ICC #" plus the lowest pos and its format label.
            findViewById(R.id.best_rank).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.best_rank_count)).setText("ICC #" + bestRank);
            ((TextView) findViewById(R.id.best_rank_desc)).setText(bestRankFormat);
            // Icons are only ever made visible here and are never hidden again.
            if (bestRankType == 1) {
                findViewById(R.id.batting_rank_img).setVisibility(View.VISIBLE);
            } else if (bestRankType == 2) {
                findViewById(R.id.bowling_rank_img).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.batting_rank_img).setVisibility(View.VISIBLE);
                findViewById(R.id.bowling_rank_img).setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.share_btn).setAlpha(1);

        ((SimpleDraweeView) findViewById(R.id.player_image))
                .setImageURI(getApp()
                        .getPlayerImageUrl(playerInfo.profileUrl, true));
        // imageUrl is shown as the nickname unless it is "na", "NA", or contains "Select", in
        // which case the field is cleared.
        String nickname = playerInfo.imageUrl;
        if (nickname.equals("na") || nickname.equals("NA") || nickname.contains("Select")) {
            ((TextView) findViewById(R.id.nickname)).setText("");
        } else {
            ((TextView) findViewById(R.id.nickname)).setText(nickname);
        }

        ((TextView) findViewById(R.id.player_age)).setText(getAgeYears(formatDate(playerInfo.birthPlace)) + " yrs");
        // Splitting with a limit of 2 keeps everything after the first space together; a
        // three-word name gives its first word and the remaining two words.
        String[] splitLastName = getApp().getPlayerName(playerInfo.profileUrl).split(" ", 2);
        ((TextView) findViewById(R.id.careerTxt)).setText(splitLastName[0] + "'s Career");

        String firstName = splitLastName[0];
        // A single-word name leaves the second line empty.
        String lastName = splitLastName.length == 2 ? splitLastName[1] : "";
        ((TextView) findViewById(R.id.name1)).setText(firstName);
        ((TextView) findViewById(R.id.name2)).setText(lastName);
        // The biography line is hidden when it is null or empty, which happens when the response
        // had no "rl".
        if (playerInfo.getBiography() != null && !playerInfo.getBiography().equals("")) {
            findViewById(R.id.biography).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.biography)).setText(playerInfo.getBiography());
        } else {
            findViewById(R.id.biography).setVisibility(View.GONE);
        }
        // Text size is chosen from the last name only.
        adjustTitleSize(lastName);
        MotionLayout motionlayout = findViewById(R.id.player_header);
        // When the header collapses fully, a name of 14 or more characters with a last name shows
        // only the first initial followed by a period. Any other state restores the full first
        // name.
        motionlayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                if (!lastName.equals("") && getApp().getPlayerName(playerInfo.profileUrl).length() >= 14) {
                    if (motionLayout.getCurrentState() == motionLayout.getEndState()) {
                        ((TextView) findViewById(R.id.name1)).setText(firstName.charAt(0) + ".");
                    } else {

                        ((TextView) findViewById(R.id.name1)).setText(firstName);
                    }
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });

        // Refreshes the list so it reflects the data just bound to the header.
        infoAdapter.notifyDataSetChanged();
    }


}
