package one.cricket.app.home;

/**
 * The match a home news topic is about (its "match_data"): keys, status and both sides' runs,
 * wickets and balls as the server sends them.
 */
public class NewsMatchData {
    String key = "";
    String seriesKey = "";
    String matchNumber = "";
    String formatTypeId = "";
    String startTime = "";
    String status = "";
    String statusText = "";
    String winnerKey = "";
    String team1Key = "";
    String team2Key = "";
    String team1Runs = "";
    String team2Runs = "";
    String team1Wickets = "";
    String team2Wickets = "";
    String team1Balls = "";
    String team2Balls = "";
}
