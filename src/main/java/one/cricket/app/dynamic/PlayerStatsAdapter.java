/*
 * Turns a list of PlayerStats records into rounded cards from item_info_enclosing, each showing a
 * reformatted title, two images loaded by URI and three text fields. The card background is a
 * horizontal gradient taken either from the theme's status_color attribute or from the item's own
 * start and end colors, chosen by colorMode. Tapping a card opens StatsActivity with the series id
 * read from the fragment at tap time, the item's seriesFid and the bound adapter position as
 * recordType. The list is raw, so each element is cast to PlayerStats when bound.
 */
package one.cricket.app.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import one.cricket.app.R;
import one.cricket.app.stats.StatsActivity;

public class PlayerStatsAdapter extends RecyclerView.Adapter<PlayerStatsAdapter.PlayerStatsViewHolder> {
    private Context context;
    /**
     * Raw list read by position; every element must be a PlayerStats or the cast in
     * onBindViewHolder throws ClassCastException. The constructor keeps the caller's list
     * reference, and its size is the item count.
     */
    ArrayList stats;
    DynamicSeriesNewFragment fragment;
    /**
     * 0 gives a flat fill in the theme color; any other value uses the item's gradientStart and
     * gradientEnd, which must then be valid color strings.
     */
    private int colorMode;


    public PlayerStatsAdapter(Context context, DynamicSeriesNewFragment fragment, ArrayList stats, int colorMode) {
        this.context = context;
        this.stats = stats;
        this.fragment = fragment;
        this.colorMode = colorMode;
    }

    // Moves the last word onto its own line, upper-cased and bold
    private SpannableStringBuilder formatTitle(String title) {
        // Example: "Most Runs In Series" becomes " Most Runs In\nSERIES", with a leading space
        // from the first concat. A single-word title has no newline and is returned unchanged and
        // unstyled.
        String[] t = title.split(" ");
        if(t.length > 1){
            String text = "";
            for(int i=0;i<t.length;i++){
                if(i != t.length-1){
                    text = text.concat(" "+t[i]);
                }else{
                    text = text.concat("\n"+t[i].toUpperCase());
                }
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The span starts at the newline, so only the upper-cased last word is bold; indexOf
            // cannot return -1 here because the last token is always preceded by a newline.
            builder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    text.indexOf("\n"),
                    ( text.length() ),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            return builder;
        }else{
            return new SpannableStringBuilder(title);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerStatsViewHolder holder, int position) {
        final PlayerStats item = (PlayerStats) stats.get(position);
        holder.title.setText(formatTitle(item.title));

        TypedValue colorBg = new TypedValue();
        int bgColod;
        // Resolves status_color from the current theme; data holds the resolved color int, used
        // for both stops when colorMode is 0.
        context.getTheme().resolveAttribute(R.attr.status_color, colorBg, true);
        bgColod = colorBg.data;

        holder.logo.setImageURI(item.imageUrl);

        holder.label.setText(item.value);

        holder.subtitle.setText(item.subtitle);

        holder.badge.setImageURI(item.logoUrl);

        holder.detail.setText(item.label);

        int[] colors = new int[2];
        // With colorMode 0 both stops are the theme color, giving a solid fill; otherwise
        // Color.parseColor reads the item's hex strings and throws IllegalArgumentException on a
        // malformed value. RIGHT_LEFT places colors[0] at the right edge.
        colors[0] = colorMode == 0 ? bgColod :  Color.parseColor(item.gradientStart);
        colors[1] = colorMode != 0 ? Color.parseColor(item.gradientEnd) : bgColod;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        gradientDrawable.setCornerRadius(10f);

        holder.background.setBackground(gradientDrawable);

        // The listener reads fragment.selectedSeriesId when the tap happens, not at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(
                        new Intent(getContext(), StatsActivity.class)
                                .putExtra("seriesId",fragment.selectedSeriesId)
                                .putExtra("seriesFid", item.seriesFid)
                                .putExtra("recordType", position)
                );
            }
        });

    }

    private Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public PlayerStatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_info_enclosing, parent, false);
        return new PlayerStatsViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return stats.size();
    }

    /**
     * Looks up each child view once per inflated row so binding only sets values.
     */
    static class PlayerStatsViewHolder extends RecyclerView.ViewHolder {
        View background;
        TextView title;
        SimpleDraweeView logo;
        SimpleDraweeView badge;
        TextView label;
        TextView subtitle;
        TextView detail;
        RelativeLayout container;

        PlayerStatsViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.info_left_text);
            background = itemView.findViewById(R.id.info_left_bg);
            subtitle = itemView.findViewById(R.id.info_market_text);
            label = itemView.findViewById(R.id.info_right_text);
            logo = itemView.findViewById(R.id.info_left_logo);
            badge = itemView.findViewById(R.id.info_market_logo);
            container = itemView.findViewById(R.id.item_info_stats);
            detail = itemView.findViewById(R.id.info_detail_text);

        }
    }

}
