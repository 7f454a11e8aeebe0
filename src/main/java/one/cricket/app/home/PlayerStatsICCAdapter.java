/*
 * Binds a list of PlayerStats cards, each with a two-line title, images, a value and a label over
 * a horizontal gradient background, and opens StatsActivity for the tapped card. The stats list
 * must be assigned before the adapter is used, since getItemCount and onBindViewHolder read it
 * directly. The Context kept from onCreateViewHolder is what the click listeners later use to
 * start the activity.
 */
package one.cricket.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import one.cricket.app.R;
import one.cricket.app.dynamic.PlayerStats;
import one.cricket.app.stats.StatsActivity;

public class PlayerStatsICCAdapter extends RecyclerView.Adapter<PlayerStatsICCAdapter.PlayerStatsViewHolder> {

    ArrayList stats;
    /**
     * Set on each onCreateViewHolder from the parent, so it is available only after a holder has
     * been created.
     */
    private Context context;

    @Override
    public PlayerStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_player_stat, parent, false);
        return new PlayerStatsViewHolder(view);
    }

    // puts the last word on its own line, upper-cased and bold
    private SpannableStringBuilder formatTitle(String title){

        // Example: "Most Runs" splits into two words and becomes " Most", a line break, then
        // "RUNS". The break sits at index 5 and the length is 10, so the bold span covers the
        // break and "RUNS". A one-word title is returned unchanged and unbolded.
        String[] split = title.split(" ");
        if(split.length > 1) {
            String fullTitle = "";
            for (int i = 0; i < split.length; i++) {
                if (i == split.length-1) {
                    fullTitle = fullTitle.concat("\n" + split[i].toUpperCase());
                } else {
                    fullTitle = fullTitle.concat(" " + split[i]);
                }
            }

            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(fullTitle);
            int start = fullTitle.indexOf("\n");
            int end = fullTitle.length();
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // INCLUSIVE_INCLUSIVE means any text later inserted at either edge of the span would
            // also be bold.
            ssbuilder.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return ssbuilder;
        }else{
            return new SpannableStringBuilder(title);
        }
    }

    @Override
    public void onBindViewHolder(PlayerStatsViewHolder holder, final int position) {

        final PlayerStats playerStats = (PlayerStats) stats.get(position);
        holder.titleView.setText(formatTitle(playerStats.title));
        holder.imageView.setImageURI(playerStats.imageUrl);
        holder.subtitleView.setText(playerStats.subtitle);
        holder.valueView.setText(playerStats.value);
        holder.logoView.setImageURI(playerStats.logoUrl);
        holder.labelView.setText(playerStats.label);

        int[] colors = new int[2];
        // Both colours go through Color.parseColor, so gradientStart and gradientEnd must be valid
        // colour strings or binding throws.
        colors[0] = Color.parseColor(playerStats.gradientStart);
        colors[1] = Color.parseColor(playerStats.gradientEnd);

        // RIGHT_LEFT puts gradientStart on the right edge and gradientEnd on the left; the
        // 10-pixel corner radius rounds the card background.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        gradient.setCornerRadius(10f);
        holder.backgroundView.setBackgroundDrawable(gradient);

        // The title colour is the same in both branches; only the subtitle differs, taking a fixed
        // colour for darkText cards and the item's subtitleColor otherwise. Setting colours on
        // every bind keeps a reused holder from showing the previous card's colour.
        if(playerStats.darkText){
            holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.subtitleView.setTextColor(Color.parseColor("#DE000000"));
        }else {
            holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.subtitleView.setTextColor(Color.parseColor(playerStats.subtitleColor));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The seriesId extra is a fixed string, while recordType is the row's bound
                // position as an int, so the order of stats decides which record type
                // StatsActivity receives.
                context
                        .startActivity(new Intent(context, StatsActivity.class)
                                .putExtra("seriesId", "284")
                                .putExtra("seriesFid", playerStats.seriesFid)
                                .putExtra("recordType",position)
                        );
            }
        });
    }

    @Override
    public int getItemCount() {
        return stats.size();
    }

    static class PlayerStatsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        SimpleDraweeView imageView;
        View backgroundView;
        TextView subtitleView;
        TextView valueView;
        SimpleDraweeView logoView;
        RelativeLayout container;
        TextView labelView;

        PlayerStatsViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.item_player_stat_title);
            imageView = view.findViewById(R.id.item_player_stat_image);
            backgroundView = view.findViewById(R.id.item_player_stat_background);
            subtitleView = view.findViewById(R.id.item_player_stat_sub);
            valueView = view.findViewById(R.id.item_player_stat_value);
            logoView = view.findViewById(R.id.item_player_stat_logo);
            container = view.findViewById(R.id.item_pictumn);
            labelView = view.findViewById(R.id.item_player_stat_label);
        }
    }
}
