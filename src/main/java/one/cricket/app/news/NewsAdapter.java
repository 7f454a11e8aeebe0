/*
 * Adapter for the news list. It starts in shimmer mode, showing two placeholder rows until
 * updateItems supplies real data. After that each NewsUpdatedData becomes either a news card (type
 * 1) or, when sponsored, an inline banner ad (type 2). Binding a card turns its prefixed tags into
 * short labels through MyApplication lookups, keeps at most three, and writes a relative time. A
 * card click opens the item's link through StaticHelper.
 */
package one.cricket.app.news;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.utils.HomeNewsTagGroup;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList items;
    Context context;
    private final Activity activity;
    private final MyApplication app;
    /**
     * Rank-to-suffix labels for the fallback time text; ranks 1 to 5 map to "just now" through
     * "days ago".
     */
    HashMap timeLabels = new HashMap<>();

    public NewsAdapter(ArrayList items, Context context, Activity activity, MyApplication app) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.app = app;
        // Field initialisers have run before this line, so setting true here stands. getItemCount
        // returns 2 and every row is type 0 until updateItems is called.
        showingShimmer = true;
        timeLabels.put(1, "just now");
        timeLabels.put(2, "seconds ago");
        timeLabels.put(3, "minutes ago");
        timeLabels.put(4, "hours ago");
        timeLabels.put(5, "days ago");
    }

    private MyApplication getApp() {
        return app;
    }

    private void openNewsDetails(int position, View view) {
        // Only items whose getPosition() is 1 open a link; clicks on other items do nothing.
        if (((NewsUpdatedData) items.get(position)).getPosition() == 1) {
            StaticHelper.openNewsLink(((AppCompatActivity) activity).getSupportFragmentManager(), ((NewsUpdatedData) items.get(position)).getNews().getLink(), ((NewsUpdatedData) items.get(position)).getNews().getSource(), ((NewsUpdatedData) items.get(position)).getNews().getTitle());
            StaticHelper.handleViewClick(view, activity);
        }
    }

    private boolean showingShimmer;

    /**
     * Replaces the list, leaves shimmer mode for good, and refreshes every row.
     */
    public void updateItems(ArrayList items) {
        this.items = items;
        showingShimmer = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (showingShimmer) {
            // Two placeholder rows regardless of the list, which may still be empty during
            // loading.
            return 2;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The shimmer check comes first, so the list isn't indexed while placeholders show.
        if (showingShimmer) {
            return 0;
        } else if (((NewsUpdatedData) items.get(position)).isSponsored()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            NewsHolder vh = (NewsHolder) holder;
            // Items whose getPosition() isn't 1 skip image, title and tags; only the time and
            // click listener are set for them.
            if (((NewsUpdatedData) items.get(position)).getPosition() == 1) {
                NewsData newsData = ((NewsUpdatedData) items.get(position)).getNews();

                vh.thumbnail.setImageURI(newsData.getImageUrl());

                vh.title.setText(newsData.getTitle());
                vh.summary.setVisibility(View.GONE);
                List newsTags = new ArrayList();
                // Tags are prefixed with their kind: t_ team, s_ series, p_ player, v_ venue, g_ hidden
                for (int i = 0; i < newsData.tags.size(); i++) {
                    // Each tag must be at least one character long, since its first character
                    // picks the lookup. replace strips the prefix wherever it occurs in the tag,
                    // not only at the start.
                    String tag = (String) newsData.tags.get(i);
                    String firstLetter = tag.substring(0, 1);
                    if (firstLetter.equals("t")) {
                        String teamCode = getApp().getTeamShortName(tag.replace("t_", ""));
                        if (!teamCode.equals("NA")) {
                            newsTags.add(teamCode);
                        }
                    } else if (firstLetter.equals("s")) {
                        String seriesCode = getApp().getSeriesShortName(tag.replace("s_", ""));
                        // Falls back from the short series name to the full name when the short
                        // one is empty or "NA"; "NA" from both drops the tag.
                        if (seriesCode.isEmpty() || seriesCode.equals("NA")) {
                            seriesCode = getApp().getSeriesName(tag.replace("s_", ""));
                        }
                        if (!seriesCode.equals("NA")) {
                            newsTags.add(seriesCode);
                        }
                    } else if (firstLetter.equals("p")) {
                        // Splits on the first space only, so "Ab Cd Ef" becomes ["Ab", "Cd Ef"]
                        // and is shown as "A Cd Ef". A one-word name is kept whole. The name must
                        // not be empty, because its first character is taken.
                        String[] nameParts = getApp().getPlayerName(tag.replace("p_", "")).split(" ", 2);
                        String firstName = nameParts[0];
                        String lastName = "";
                        if (nameParts.length == 2) {
                            lastName = nameParts[1];
                        }
                        String firstInitial = firstName.substring(0, 1);
                        String playerName = nameParts.length == 1 ? nameParts[0] : (firstInitial + " " + lastName);
                        if (!playerName.equals("NA")) {
                            newsTags.add(nameParts.length == 1 ? nameParts[0] : (firstInitial + " " + lastName));
                        }
                    } else if (firstLetter.equals("v")) {
                        String venue = getApp().getVenueName(tag.replace("v_", ""));
                        if (!venue.equals("NA")) {
                            newsTags.add(venue);
                        }
                    } else if (!tag.startsWith("g_")) {
                        newsTags.add(tag.substring(2));
                    }
                }

                // Keeps the first three labels in tag order; for example five labels become labels
                // 0, 1 and 2.
                if (newsTags.size() <= 3) {
                    vh.tagGroup.setTags(newsTags);
                } else {
                    List updatedTags = new ArrayList();
                    for (int i = 0; i < 3; i++) {
                        updatedTags.add(newsTags.get(i));
                    }
                    vh.tagGroup.setTags(updatedTags);
                }


            }
            try {
                // getRelativeTimeSpanString treats the value as epoch milliseconds, so the stored
                // timestamp must be in ms.
                long epochTime = ((NewsUpdatedData) items.get(position)).getNews().getTimestamp();
                vh.timeText.setText(DateUtils.getRelativeTimeSpanString(epochTime));
                vh.timeText.setVisibility(View.VISIBLE);
            } catch (NullPointerException nu) {
                vh.timeText.setText(((NewsUpdatedData) items.get(position)).getTimestamp() + " " + timeLabels.get(((NewsUpdatedData) items.get(position)).getRank()));
            }
            // The listener captures the position bound here and passes the clicked view on for
            // StaticHelper.handleViewClick.
            vh.card.setOnClickListener((r) -> {
                openNewsDetails(position, r);
            });
        } else if (getItemViewType(position) == 2) {
            ((InlineBannerAdHolder) holder).bind(((NewsUpdatedData) items.get(position)).getAdModel());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the placeholder card, type 2 the ad container; every other type inflates a
        // news card.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.element_news_card_shimmer, parent, false);
            return new ShimmerHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.element_inline_banner_container, parent, false);
            // Ad rows fill the width, size to their content, and get side and top margins but no
            // bottom margin.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.news_ad_side_margin), context.getResources().getDimensionPixelSize(R.dimen.news_ad_top_margin), context.getResources().getDimensionPixelSize(R.dimen.news_ad_side_margin), 0);
            view.setLayoutParams(layoutParams);
            return new InlineBannerAdHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.element_news_card, parent, false);
        return new NewsHolder(view);
    }

    /**
     * Looks up the card's views once per holder; summary is always hidden during binding.
     */
    class NewsHolder extends RecyclerView.ViewHolder {
        TextView title, summary, timeText;
        SimpleDraweeView thumbnail;
        LinearLayout contentLayout;
        CardView card;
        HomeNewsTagGroup tagGroup;

        public NewsHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            title = itemView.findViewById(R.id.news_card_title);
            summary = itemView.findViewById(R.id.desc);
            timeText = itemView.findViewById(R.id.time);
            thumbnail = itemView.findViewById(R.id.image);
            contentLayout = itemView.findViewById(R.id.layout_content);
            tagGroup = itemView.findViewById(R.id.tag_group);
        }
    }

    /**
     * Placeholder holder; nothing is bound to it.
     */
    class ShimmerHolder extends RecyclerView.ViewHolder {
        public ShimmerHolder(View itemView) {
            super(itemView);
        }
    }
}
