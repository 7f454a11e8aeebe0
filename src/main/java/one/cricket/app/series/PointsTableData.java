/*
 * Describes one row of a points table. A row is either a team's standings line, a header, a
 * message-only row or an inline ad slot. Each constructor fills only the fields for its kind, and
 * isHeader, isMessageOnly and isShowAd tell the kinds apart.
 */
package one.cricket.app.series;

import one.cricket.app.ads.InlineAdModel;

public class PointsTableData {
    private String teamName;
    private String teamCode;
    private String played;
    private String won;
    private String lost;
    private String tied;
    private String noResult;
    private String points;
    private String netRunRate;
    private int position;
    private boolean header;
    private boolean qualified;
    private boolean messageOnly;
    private boolean showAd;

    public String getTied() {
        return tied;
    }

    public String getMessage() {
        return message;
    }

    public InlineAdModel getAdModel() {
        return adModel;
    }

    private String message;
    private InlineAdModel adModel;

    /**
     * Ad row: only the ad model and the showAd flag are set, so every team field stays null and
     * position stays 0.
     */
    public PointsTableData(InlineAdModel adModel, boolean showAd) {
        this.adModel = adModel;
        this.showAd = showAd;
    }

    public String getWon() {
        return won;
    }

    public String getPoints() {
        return points;
    }

    public String getNetRunRate() {
        return netRunRate;
    }

    public String getTeamCode() {
        return teamCode;
    }

    public String getLost() {
        return lost;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Header row: only the header flag is set, and every data field is left empty.
     */
    public PointsTableData(boolean header) {
        this.header = header;
    }

    /**
     * Message row: sets messageOnly so this row can be told apart from team and header rows.
     */
    public PointsTableData(String message) {
        this.message = message;
        messageOnly = true;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getNoResult() {
        return noResult;
    }

    public String getPlayed() {
        return played;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public boolean isMessageOnly() {
        return messageOnly;
    }

    public boolean isQualified() {
        return qualified;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Team row: each stat is kept as the string given and is not parsed or checked here. The
     * caller supplies qualified and position.
     */
    public PointsTableData(String teamName, String teamCode, String played, String won, String lost, String tied, String noResult, String points, String netRunRate, boolean qualified, int position) {
        this.teamName = teamName;
        this.teamCode = teamCode;
        this.played = played;
        this.won = won;
        this.lost = lost;
        this.tied = tied;
        this.noResult = noResult;
        this.points = points;
        this.netRunRate = netRunRate;
        this.qualified = qualified;
        this.position = position;
    }

}
