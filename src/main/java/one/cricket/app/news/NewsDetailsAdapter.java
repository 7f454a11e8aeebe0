/*
 * Shows a news list in a RecyclerView as up to four kinds of row: a "Read Next" header with one
 * top story, then a "More News" header with one row per remaining story. Before the rows are
 * final, it resolves the team, series, player and venue ids through the application object. Each
 * load method asks for its id set and replaces the set with the ids that came back unresolved, and
 * success callbacks feed back into updateContent. Once all four sets are empty, updateContent
 * refreshes the list and swaps the shimmer placeholder for the content layout. Static helpers let
 * other classes in the package read and set the load flags and reach the application.
 */
package one.cricket.app.news;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.utils.HomeNewsTagGroup;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

public class NewsDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Holds NewsUpdatedData entries; only the element at index 0 is ever bound, and any non-empty
     * list adds exactly two rows.
     */
    private ArrayList topNews;
    /**
     * NewsUpdatedData entries, each bound to its own row after the "More News" header.
     */
    private ArrayList moreNews;

    /**
     * Ids still waiting to be resolved; each load method overwrites its set with the unresolved
     * ids its callback returns.
     */
    private HashSet tagIds, sourceIds, playerIds, venueIds;
    /**
     * A load method returns at once while its flag is true.
     */
    private boolean tagsLoading, sourcesLoading, playersLoading, venueLoading;
    private MyApplication app;
    /**
     * Its size is subtracted from the row position when indexing moreNews, so it must match the
     * rows placed before the more-news items.
     */
    private List pendingItems;
    private boolean loadComplete, loadFailed;
    /**
     * Dereferenced by updateContent and NewsFailureListener, so both must be assigned before any
     * load finishes.
     */
    ShimmerFrameLayout shimmerLayout;
    ConstraintLayout contentLayout;

    /**
     * Package-level accessors used by NewsFailureListener and NewsJsonRequest to reach the private
     * state.
     */
    static boolean getLoadFailed(NewsDetailsAdapter adapter) {
        return adapter.loadFailed;
    }

    static MyApplication getApp(NewsDetailsAdapter adapter) {
        return adapter.app;
    }

    static void setLoadFailed(NewsDetailsAdapter adapter, boolean loadFailed) {
        adapter.loadFailed = loadFailed;
    }

    static void setLoadComplete(NewsDetailsAdapter adapter, boolean loadComplete) {
        adapter.loadComplete = loadComplete;
    }

    /**
     * Sets the flag before requesting. On success it continues to updateContent only when no
     * players are left unresolved; otherwise it shows a toast and stops, leaving playerIds holding
     * the remaining ids.
     */
    private void loadPlayers() {
        if (playersLoading)
            return;
        playersLoading = true;

        app.downloadPlayers(playerIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unResolvedPlayers) {
                playersLoading = false;
                playerIds = unResolvedPlayers;

                if (!unResolvedPlayers.isEmpty())
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                else
                    updateContent();
            }

            @Override
            public void onError(Exception e) {
                playersLoading = false;
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Its success path always calls updateContent, so any sources still unresolved lead straight
     * back into loadSources; an error only clears the flag.
     */
    private void loadSources() {
        if (sourcesLoading)
            return;
        app.downloadSeries(sourceIds, true, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unResolvedSources) {
                sourcesLoading = false;
                sourceIds = unResolvedSources;
                updateContent();
            }

            @Override
            public void onError(Exception e) {
                sourcesLoading = false;
            }
        });
    }

    /**
     * Continues to updateContent only when every tag resolved; if any remain, it shows a toast and
     * leaves tagsLoading and tagIds as they were.
     */
    private void loadTags() {
        if (tagsLoading)
            return;

        app.downloadTeams(tagIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unResolvedTags) {
                if (!unResolvedTags.isEmpty()) {
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                } else {
                    tagsLoading = false;
                    tagIds = unResolvedTags;
                    updateContent();
                }
            }

            @Override
            public void onError(Exception e) {
                tagsLoading = false;

            }
        });
    }

    private void loadVenues() {
        Log.error("InfoVenue1","Entered");
        if (venueLoading)
            return;

        app.downloadVenues(venueIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unResolvedVenues) {
                Log.error("InfoVenue1Success", "" +unResolvedVenues.size());

                venueLoading = false;
                venueIds = unResolvedVenues;
                // Exceptions from the refresh are caught and printed so the toast check below
                // still runs.
                try {
                    updateContent();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (!unResolvedVenues.isEmpty())
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Log.error("InfoVenue1Failed", " "+e.getMessage());
                venueLoading = false;

                // The toast appears only while venue ids are still pending.
                if (!venueIds.isEmpty())
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();

            }
        });
        // Marked in flight only after downloadVenues has been called, unlike loadPlayers, which
        // sets its flag first.
        venueLoading = true;

    }

    /**
     * Builds the page address by appending the story's link to a fixed base and opens it through
     * the activity's fragment manager; the activity must be an AppCompatActivity or the cast
     * throws ClassCastException.
     */
    private void openNewsDetails(@NonNull NewsData newsData, View v) {


            String query = "https://sportsnews.example" + newsData.getLink();

        StaticHelper.openNewsPage(((AppCompatActivity) this.activity).getSupportFragmentManager(), query);
        StaticHelper.handleNewsClick(v,this.activity);
    }


    /**
     * Runs in two phases: while any id set is non-empty, it starts the matching loads and returns,
     * and their callbacks call back in here. When every set is empty, it redraws all rows and
     * reveals the content.
     */
    private void updateContent() {
        if (tagIds.isEmpty() && sourceIds.isEmpty() && playerIds.isEmpty() && venueIds.isEmpty()) {
            notifyDataSetChanged();
            loadComplete = true;
            // The shimmer is swapped for the content only while loadFailed is false.
            if (!this.loadFailed) {
                this.loadFailed = false;
                shimmerLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Each non-empty set starts its own load, so several requests can be in flight at once.
        if (!tagIds.isEmpty())
            loadTags();

        if (!sourceIds.isEmpty())
            loadSources();

        if (!playerIds.isEmpty())
            loadPlayers();

        if (!venueIds.isEmpty())
            loadVenues();
    }

    @Override
    public int getItemCount() {
        // Top news adds two rows, a header and one story, however many entries it holds. More news
        // adds a header plus one row per entry. For example, 3 top and 4 more give 2 + 1 + 4 = 7.
        int itemNo = 0;

        if (topNews.size() != 0)
            itemNo += 2;
        if (moreNews.size() != 0)
            itemNo += 1 + moreNews.size();

        return itemNo;
    }

    // 1: "Read Next" header, 2: top news item, 3: "More News" header, 4: more news item
    @Override
    public int getItemViewType(int position) {
        // With top news and 4 more items, positions 0 to 6 map to 1, 2, 3, 4, 4, 4, 4. Without top
        // news, position 0 is the "More News" header and the rest are 4.
        int topSize = topNews.size();
        int moreSize = moreNews.size();

        if (topSize != 0) {
            if (position == 0)
                return 1;
            else if (position <= 1)
                return 2;
            else if (moreSize != 0 && position == 2)
                return 3;
            else
                return 4;
        } else {
            if (moreSize != 0 && position == 0)
                return 3;
            else
                return 4;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof HeaderHolder) {
                HeaderHolder viewHolder = (HeaderHolder) holder;

                // Only types 1 and 3 reach here, since onCreateViewHolder builds HeaderHolder for
                // every type except 2 and 4.
                if (getItemViewType(position) == 3)
                    viewHolder.headerText.setText("More News");
                else if (getItemViewType(position) == 1)
                    viewHolder.headerText.setText("Read Next");
                return;
            }

            final NewsData newsData;

            if (getItemViewType(position) == 2) {
                // The single top-story row always shows the first top-news entry.
                NewsUpdatedData newsUpdatedData = (NewsUpdatedData) topNews.get(0);
                newsData = newsUpdatedData.getNews();
            } else {
                // This takes off the two top-news rows, the "More News" header row and
                // pendingItems.size(). For example, row 5 with top news and one pending item reads
                // moreNews index 1.
                int index = position;
                if (topNews.size() != 0)
                    index -= 2;
                index -= 1;
                index -= pendingItems.size();

                NewsUpdatedData newsUpdatedData = (NewsUpdatedData) moreNews.get(index);
                newsData = newsUpdatedData.getNews();
            }

            NewsHolder viewHolder = (NewsHolder) holder;
            viewHolder.image.setImageURI(newsData.getImageUrl());
            viewHolder.titleText.setText(newsData.getTitle());
            viewHolder.labelText.setVisibility(View.GONE);

            // The first character of each tag id picks the lookup, and the matching prefix is
            // removed before the id is passed to the application.
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < newsData.tags.size(); i++) {
                String id = (String) newsData.tags.get(i);
                String match = id.substring(0, 1);


                if (match.equals("t")) {
                    String name = app.getTeamShortName(id.replace("t_", ""));
                    tags.add(name);
                } else if (match.equals("s")) {
                    String name = app.getSeriesShortName(id.replace("s_", ""));
                    // Falls back to the full series name when the short name is empty or "NA".
                    if(name.isEmpty()||name.equals("NA")){
                        name = app.getSeriesName(id.replace("s_", ""));

                    }
                    tags.add(name);
                } else if (match.equals("p")) {
                    // Player names are shown as an initial plus the rest, splitting once at the
                    // first space. For example, "Ann Lee Smith" becomes "A Lee Smith", and a
                    // single name "Ann" becomes "A ".
                    String[] name = app.getPlayerName(id.replace("p_", "")).split(" ", 2);

                    String firstName = name[0];
                    String lastName = "";
                    if (name.length == 2)
                        lastName = name[1];

                    String viewName = firstName.substring(0, 1) + " " + lastName;
                    tags.add(viewName);
                } else if (match.equals("v")) {
                    String name = app.getVenueName(id.replace("v_", ""));
                    tags.add(name);
                }
                else if (id.startsWith("g_")){
                    // "g_" tags are not shown
                }else {
                    // Any other id has its first two characters dropped, so "x_abc" shows as
                    // "abc".
                    tags.add(id.substring(2));
                }
            }

            // At most the first three tags are shown, in their original order.
            if (tags.size() <= 3){
                viewHolder.tagGroup.setTags(tags);
            }
            else {
                List<String> shortTags = new ArrayList<>();
                for (int i = 0; i < 3; i++)
                    shortTags.add(tags.get(i));

                viewHolder.tagGroup.setTags(shortTags);
            }

            // If reading the timestamp throws NullPointerException, the time text keeps whatever
            // the view already had.
            try {
                final long timestamp = newsData.getTimestamp();
                // DateUtils formats the millisecond timestamp relative to now, for example "5
                // minutes ago".
                viewHolder.timeText.setText((String) DateUtils.getRelativeTimeSpanString(timestamp));
                viewHolder.timeText.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
            }


            // The listener captures this row's newsData, so a recycled view is rebound with the
            // new story on the next bind.
            viewHolder.card.setOnClickListener(v -> openNewsDetails(newsData,v));


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Types 2 and 4 are story rows; every other type gets the header layout.
        if (viewType == 4 || viewType == 2)
            return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_4, parent, false));
        else
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_view_item, parent, false));
    }

    /**
     * Caches the views of one story row, found by id in news_item_4.
     */
    class NewsHolder extends RecyclerView.ViewHolder {
        TextView titleText, labelText, timeText;
        SimpleDraweeView image;
        LinearLayout container;
        HomeNewsTagGroup tagGroup;
        RelativeLayout card;

        public NewsHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.news_title);
            labelText = view.findViewById(R.id.news_badge);
            timeText = view.findViewById(R.id.news_time);
            image = view.findViewById(R.id.news_image);
            container = view.findViewById(R.id.linearLayout);
            card = view.findViewById(R.id.news_card_4);
            tagGroup = view.findViewById(R.id.tag_group);
        }
    }

    /**
     * Caches the single title view of a header row.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.header_text);
        }
    }

}
