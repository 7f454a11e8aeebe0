/*
 * Holds one entry of the home news feed: a headline with match, series, venue and date details
 * plus lists of items, articles and extras. When built from an InlineAdModel, it is an ad entry
 * instead. Feed code reads and fills it through the getters and setters.
 */
package one.cricket.app.home;

import java.util.ArrayList;

import one.cricket.app.ads.InlineAdModel;

public class HomeNewsData {

    String headline;
    NewsMatchData matchData;
    String seriesName;
    String status;
    String venue;
    String date;
    int position;

    ArrayList items = new ArrayList();
    ArrayList articles = new ArrayList();
    ArrayList extras = new ArrayList();
    private InlineAdModel ad;

    String type = "0";

    public HomeNewsData(){}

    /**
     * Ad entries start at position 4 until setPosition changes it.
     */
    public HomeNewsData(InlineAdModel ad) {
        this.ad = ad;
        position = 4;
    }

    public InlineAdModel getAd() {
        return this.ad;
    }

    public NewsMatchData getMatchData() {
        return matchData;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public int getPosition(){
        return position;
    }

    public void setMatchData(NewsMatchData data){
        this.matchData = data;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setPosition(int position){
        this.position = position;
    }
}
