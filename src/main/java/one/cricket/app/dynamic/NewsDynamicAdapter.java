/*
 * Binds each news update in the list to a card with image, title and time, and opens the item's
 * link on click, finishing the host activity afterwards when finishOnClick is set. The time text
 * is the news timestamp shown as a relative span. If reading it throws NullPointerException, the
 * adapter falls back to the update's own timestamp plus a label looked up by rank in
 * relativeTimeLabels. Titles of exactly two lines get a trailing newline after layout. When the
 * list holds exactly one item, its card gets a right margin.
 */
package one.cricket.app.dynamic;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.news.NewsData;
import one.cricket.app.news.NewsUpdatedData;

public class NewsDynamicAdapter extends RecyclerView.Adapter<NewsDynamicAdapter.NewsHolder> {
    ArrayList newsItems;
    Context context;
    private final Activity activity;
    /**
     * Maps a rank to the suffix of the fallback time text. Ranks 1 to 5 have labels; any other
     * rank gives null, which prints as the word null.
     */
    HashMap relativeTimeLabels = new HashMap();
    private boolean finishOnClick;

    public NewsDynamicAdapter(ArrayList newsItems, Context context, Activity activity, boolean finishOnClick) {
        this.newsItems = newsItems;
        this.context = context;
        this.activity = activity;
        this.finishOnClick = finishOnClick;
        relativeTimeLabels.put(1, "just now");
        relativeTimeLabels.put(2, "seconds ago");
        relativeTimeLabels.put(3, "minutes ago");
        relativeTimeLabels.put(4, "hours ago");
        relativeTimeLabels.put(5, "days ago");
    }

    /**
     * Puts the item's relative link under a fixed news host, opens it through StaticHelper, passes
     * the clicked view to StaticHelper, and finishes the activity only when finishOnClick was set.
     */
    private void openNewsLink(NewsData news, View v) {
        String dataUrl = "https://news.example" + news.getLink();
        // The activity must be an AppCompatActivity, or this cast throws ClassCastException on
        // click.
        StaticHelper.openLink(((AppCompatActivity) activity).getSupportFragmentManager(), dataUrl);
        StaticHelper.handleLinkClick(v, activity);
        if (finishOnClick) {
            activity.finish();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder newsHolder, int i) {
        final NewsData news = ((NewsUpdatedData) newsItems.get(i)).getNews();
        newsHolder.imageView.setImageURI(news.getImageUrl());
        newsHolder.titleView.setText(news.getTitle());
        // A NullPointerException anywhere in this block switches to the fallback text, and that
        // path leaves the view's visibility as it was.
        try {
            long timestamp = ((NewsUpdatedData) newsItems.get(i)).getNews().getTimestamp();
            // Treats the timestamp as milliseconds and formats it against the current time, giving
            // text such as "5 minutes ago".
            newsHolder.timeView.setText(DateUtils.getRelativeTimeSpanString(timestamp));
            newsHolder.timeView.setVisibility(View.VISIBLE);
        } catch (NullPointerException ex) {
            newsHolder.timeView.setText(((NewsUpdatedData) newsItems.get(i)).getTimestamp() + " " + relativeTimeLabels.get(((NewsUpdatedData) newsItems.get(i)).getRank()));
        }
        // Pad two-line titles with an extra line
        newsHolder.titleView.post(() -> {
            // Runs after layout, so the line count is known; titles of one line or of more than
            // two lines are left unchanged.
            if (newsHolder.titleView.getLineCount() == 2) {
                newsHolder.titleView.setText(newsHolder.titleView.getText().toString() + "\n");
            }
        });
        // The lambda captures this row's news item; when the holder is rebound for another row,
        // the listener is replaced.
        newsHolder.itemView.setOnClickListener(v -> openNewsLink(news, v));

        // Right margin for the only view of recycler view
        if (newsItems.size() == 1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the right margin is set, from the margin_medium dimension; the other sides are
            // zero.
            lp.setMargins(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.margin_medium), 0);
            newsHolder.container.setLayoutParams(lp);
        }
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the activity rather than the parent's context.
        View v = LayoutInflater.from(activity).inflate(R.layout.home_feature_news_item, viewGroup, false);
        return new NewsHolder(v);
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView titleView;
        TextView timeView;
        RelativeLayout container;

        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.newsTitle);
            timeView = itemView.findViewById(R.id.time);
            imageView = itemView.findViewById(R.id.backgroundImage);
            container = itemView.findViewById(R.id.container);
        }
    }
}
