/*
 * Describes one row of a dynamic list. Each constructor builds a different kind of row and marks
 * it with its own flag: isHeading, isHeader or isSelected, isMatch, isTeamList, isSection, isGroup
 * or isPlayerList. Ad rows carry an adModel instead. Fields a constructor does not touch keep
 * their defaults. All fields are package-private except detail, which only getDetail exposes.
 */
package one.cricket.app.dynamic;

import java.util.ArrayList;

import one.cricket.app.ads.InlineAdModel;

import org.json.JSONArray;

class DynamicModel {
    boolean isAlternate = false;
    /**
     * Starts empty, so rows other than sections never hold a null children list; the section
     * constructor replaces it with its argument.
     */
    ArrayList children = new ArrayList();
    ArrayList extraItems;
    boolean isEven = false;
    boolean isExpanded = false;
    boolean isGroup = false;
    boolean isHeader = false;
    boolean isLive = false;
    boolean isPlayerList = false;
    boolean isSection = false;
    boolean isSelected = false;
    boolean isTeamList = false;
    String name;
    ArrayList sourceItems;
    String teamsTitle;
    ArrayList teams;
    String venue;
    String date;
    String link;
    String location;
    boolean isMatch = false;
    String score;
    String status;
    JSONArray options;
    String code;
    String result;
    String footer;
    String teamA;
    String teamB;
    int type;
    String title;
    String series;
    private String detail;
    public String getDetail() {
        return detail;
    }


    String overs;
    String winner;
    String matchId;
    String margin;
    String cardId;
    String tossInfo;
    String playerInfo;
    String cardTitle;
    InlineAdModel adModel;

    boolean isHeading;
    String heading;

    DynamicModel(String heading) {
        this.isHeading = true;
        this.heading = heading;


    }

    DynamicModel(int type, String title) {

        // Type 0 makes a header row. Any other type, negative ones included, marks the row as
        // selected instead.
        if (type == 0) {
            this.isHeader = true;
        } else this.isSelected = true;

        this.type = type;
        this.title = title;

    }


    public DynamicModel(InlineAdModel adModel,boolean adLoaded) {

        this.adModel = adModel;
        // The ad's loaded state is kept in isExpanded.
        this.isExpanded = adLoaded;
    }

    DynamicModel(String cardId, int type, String matchId, String name, String venue, String series, String teamA, String teamB, String overs, String winner, String margin, String tossInfo, String playerInfo, boolean isLive, String cardTitle, String detail) {
        this.matchId = matchId;
        this.name = name;
        this.venue = venue;
        this.series = series;
        this.teamA = teamA;
        this.teamB = teamB;
        this.type = type;
        this.overs = overs;
        this.winner = winner;
        this.margin = margin;
        this.cardId = cardId;
        this.tossInfo = tossInfo;
        this.playerInfo = playerInfo;
        this.isLive = isLive;
        this.cardTitle = cardTitle;
        // Odd types mark an alternate row and even types an even one; for example, 3 sets
        // isAlternate and 4 sets isEven. In Java -3 % 2 is -1, so negative odd types fall into the
        // even branch.
        if (type % 2 == 1) {
            this.isAlternate = true;
            this.isEven = false;
        } else {
            this.isAlternate = false;
            this.isEven = true;
        }
        this.detail = detail;

    }

    DynamicModel(ArrayList items) {
        this.isGroup = true;
        // Copies the element references into a new list, so later changes to the caller's list do
        // not alter this group. A null list throws.
        this.sourceItems = new ArrayList();
        this.sourceItems.addAll(items);


    }

    DynamicModel(ArrayList items, boolean isPlayerList) {

        this.isPlayerList = true;
        this.extraItems = new ArrayList();
        this.extraItems.addAll(items);

    }

    DynamicModel(int type, String name, String location, String date, String status, String result, String score, String link, String code, JSONArray options) {
        this.isMatch = true;
        this.type = type;
        this.name = name;
        this.location = location;
        this.date = date;
        this.status = status;
        this.result = result;
        this.score = score;
        this.link = link;
        this.code = code;
        this.options = options;
    }

    /**
     * Same as the match constructor above, with a footer added.
     */
    DynamicModel(int type, String name, String location, String date, String status, String result, String score, String link, String code, JSONArray options, String footer) {
        this.isMatch = true;
        this.type = type;
        this.name = name;
        this.location = location;
        this.date = date;
        this.status = status;
        this.result = result;
        this.score = score;
        this.link = link;
        this.code = code;
        this.options = options;


        this.footer = footer;
    }

    DynamicModel(int type, ArrayList teams, boolean isLive, String teamsTitle) {
        this.isTeamList = true;
        this.type = type;
        // Keeps the caller's list object itself, unlike the group and player-list constructors,
        // which copy theirs.
        this.teams = teams;
        this.isLive = isLive;
        this.teamsTitle = teamsTitle;
    }

    DynamicModel(int type, ArrayList children) {
        this.isSection = true;
        this.type = type;
        this.children = children;

    }
}
