/*
 * Handles a successful news-details JSON response. It builds the main article from "articleData"
 * into a NewsData and stores it in the activity's static newsItem. It then walks the "more_news"
 * array, making one NewsUpdatedData per entry and noting the team, series, player and venue ids
 * whose names the cached app lookup reports as "NA". Finally it replaces the activity's news list
 * with the single main item, loads the web view and wires a new NewsDetailsAdapter into the
 * recycler view.
 */
package one.cricket.app.news;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewsDetailsActivity$3 implements Response.Listener<JSONObject> {
    /**
     * Screen whose static helpers supply the news list, recycler view, app objects and theme mode;
     * it is read on each response, so it must be assigned before Volley delivers one.
     */
    NewsDetailsActivity activity;

    @Override
    public void onResponse(JSONObject jsonObject)
    {
        NewsData newsData = new NewsData();
        JSONObject article;
        // Without an articleData object nothing is shown: the method logs and returns before it
        // touches newsItem or the list.
        try
        { article = jsonObject.getJSONObject("articleData"); }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        try
        {
            // Tags are parsed in their own try, so a malformed client_tags array loses only the
            // tags and not the rest of the article.
            if (article.has("client_tags"))
            {
                JSONArray jsonarray = article.getJSONArray("client_tags");
                ArrayList<String> tagList = new ArrayList<String>();
                for (int j = 0; j < jsonarray.length(); j++)
                    tagList.add(jsonarray.getString(j));
                newsData.setTags(tagList);

            }
        }
        catch (Exception e)
        { e.printStackTrace(); }

        try
        {
            // The excerpt is stored as the link first; a later newsUrl value, when present,
            // overwrites it.
            if (article.has("excerpt"))
                newsData.setLink("" + article.get("excerpt"));
            if (article.has("content"))
            {
                // Content parts are joined in order. With no content the summary is empty.
                JSONArray jsonarray = article.getJSONArray("content");
                StringBuffer content = new StringBuffer("");
                for (int i = 0; i < jsonarray.length(); i++)
                    content = content.append(jsonarray.getString(i));
                newsData.setSummary("" + content);
            }
            else
            {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("");
                newsData.setSummary(stringBuffer.toString());
            }
            if (article.has("header"))
                newsData.setTitle("" + article.get("header"));
            if (article.has("assigned_to_name"))
                newsData.setDescription("" + article.get("assigned_to_name"));
            // closed_on feeds both the source text and the timestamp, so it must be a decimal
            // number string such as "1234", or Long.parseLong throws.
            if (article.has("closed_on"))
            {
                newsData.setSource(article.getString("closed_on"));
                newsData.setTimestamp(Long.parseLong(article.getString("closed_on")));
            }
            if (article.has("cover_image_url"))
                newsData.setImageUrl("" + article.get("cover_image_url"));
            if (article.has("id"))
                newsData.setId("" + article.get("id"));
            if (article.has("newsUrl"))
                newsData.setLink("" + article.get("newsUrl"));
            // The built article is kept in the activity's static newsItem at position 1, and the
            // list rebuild further down reads it from there.
            NewsDetailsActivity.newsItem.setNews(newsData);
            NewsDetailsActivity.newsItem.setPosition(1);

            // Each set holds an id only once, even if several entries carry the same tag.
            Set<String> teams = new HashSet<>();
            Set<String> series = new HashSet<>();
            Set<String> players = new HashSet<>();
            Set<String> venues = new HashSet<>();
            List<NewsUpdatedData> newsList = new ArrayList<NewsUpdatedData>(),
                    moreNewsList = new ArrayList<NewsUpdatedData>();
            try
            {
                // If more_news is absent this call throws, the loop is skipped and control goes
                // straight to showing the main article.
                jsonObject.getJSONArray("more_news");
                for (int n = 0; n < jsonObject.getJSONArray("more_news").length(); n++)
                {
                    String tag;
                    NewsData newsData_more = new NewsData();
                    NewsUpdatedData newsUpdatedData_more = new NewsUpdatedData();
                    JSONObject jsonObject_more = jsonObject.getJSONArray("more_news").getJSONObject(n);
                    // A failure inside one entry is logged here, and the partly filled NewsData is
                    // still wrapped and added below.
                    try
                    {
                        if (jsonObject_more.has("client_tags"))
                        {
                            JSONArray jsonarray_more = jsonObject_more.getJSONArray("client_tags");
                            ArrayList<String> tagList_more = new ArrayList<String>();
                            for (int j = 0; j < jsonarray_more.length(); j++)
                            {
                                tag = jsonarray_more.getString(j);
                                tagList_more.add(tag);
                                // The tag's first letter picks the category and every "t_" in it
                                // is removed, so "t_42" gives team id "42". An empty tag makes
                                // substring throw, which ends parsing of this entry.
                                if (tag.substring(0, 1).equals("t"))
                                {
                                    if (NewsDetailsActivity.getCachedApp(activity)
                                            .getTeamName(tag.replace("t_", "")).equals("NA"))
                                        teams.add(tag.replace("t_", ""));
                                }
                                else if (tag.substring(0, 1).equals("s"))
                                {
                                    // An "s" tag with nothing after the prefix, such as "s_",
                                    // yields an empty id and is not added.
                                    String id = tag.replace("s_", "");
                                    if (id != null)
                                        if (!id.isEmpty())
                                            if (NewsDetailsActivity.getCachedApp(activity)
                                                    .getSeriesShortName(id).equals("NA"))
                                                series.add(id);
                                }
                                else if (tag.substring(0, 1).equals("p"))
                                {
                                    String id = tag.replace("p_", "");
                                    if (!id.isEmpty() && NewsDetailsActivity.getCachedApp(activity)
                                            .getPlayerName(id).equals("NA"))
                                        players.add(id);
                                }
                                else if (tag.substring(0, 1).equals("v"))
                                {
                                    String id = tag.replace("v_", "");
                                    if (!id.isEmpty() && NewsDetailsActivity.getCachedApp(activity)
                                            .getVenueName(id).equals("NA"))
                                        venues.add(id);
                                }
                            }
                            newsData_more.setTags(tagList_more);

                        }
                        if (jsonObject_more.has("excerpt"))
                            newsData_more.setLink("" + jsonObject_more.get("excerpt"));
                        if (jsonObject_more.has("content"))
                        {
                            // More-news content is joined in the same order as the main article's,
                            // and an entry without content gets an empty summary.
                            JSONArray jsonarray = jsonObject_more.getJSONArray("content");
                            StringBuffer content = new StringBuffer("");
                            for (int i = 0; i < jsonarray.length(); i++)
                                content = content.append(jsonarray.getString(i));
                            newsData_more.setSummary("" + content);
                        }
                        else
                        {
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("");
                            newsData_more.setSummary(stringBuffer.toString());
                        }
                        if (jsonObject_more.has("header"))
                            newsData_more.setTitle("" + jsonObject_more.get("header"));
                        if (jsonObject_more.has("assigned_to_name"))
                            newsData_more.setDescription("" + jsonObject_more.get("assigned_to_name"));
                        if (jsonObject_more.has("closed_on"))
                        {
                            newsData_more.setSource(jsonObject_more.getString("closed_on"));
                            newsData_more.setTimestamp(Long.parseLong(jsonObject_more.getString("closed_on")));
                        }
                        if (jsonObject_more.has("cover_image_url"))
                            newsData_more.setImageUrl(
                                    jsonObject_more.get("cover_image_url") + "");
                        if (jsonObject_more.has("id"))
                            newsData_more.setId("" + jsonObject_more.get("id"));


                    }
                    catch (Exception e)
                    { e.printStackTrace(); }
                    newsUpdatedData_more.setNews(newsData_more);
                    newsUpdatedData_more.setPosition(1);
                    newsList.add(newsUpdatedData_more);
                    // The first entry goes only into newsList; each later one is also added to
                    // moreNewsList, so three entries give sizes 3 and 2.
                    if (newsList.size() != 1)
                    {
                        moreNewsList.add(newsUpdatedData_more);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Any exception while building the display is logged here instead of leaving
            // onResponse.
            try{

                if (NewsDetailsActivity.newsItem != null)
                {
                    // The activity list is cleared and refilled with just the main item before the
                    // adapter is built over that same list object.
                    NewsDetailsActivity.getNewsList(activity).clear();
                    NewsDetailsActivity.getNewsList(activity).add(NewsDetailsActivity.newsItem);

                    NewsDetailsActivity.loadNewsWebViewOf(activity);
                    NewsDetailsActivity.setAdapter(activity, new NewsDetailsAdapter(NewsDetailsActivity.getNewsList(activity), activity, NewsDetailsActivity.getApp(activity), NewsDetailsActivity.getThemeMode(activity)));
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
                    NewsDetailsActivity.getRecyclerView(activity).setLayoutManager(mLayoutManager);
                    NewsDetailsActivity.getRecyclerView(activity).setHasFixedSize(true);
                    // Nested scrolling is turned off so that an enclosing scrolling parent handles
                    // scroll gestures instead of the recycler view.
                    NewsDetailsActivity.getRecyclerView(activity).setNestedScrollingEnabled(false);
                    NewsDetailsActivity.getRecyclerView(activity).setAdapter(NewsDetailsActivity.getAdapter(activity));
                }
            } catch (Exception e)
            { e.printStackTrace(); }

        } catch (JSONException e)
        { e.printStackTrace(); }

    }
}
