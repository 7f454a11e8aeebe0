/*
 * Renders a series points table in a RecyclerView from a list of PointsTableData. Each item
 * becomes a group title, a team row, a highlighted team row for qualified teams, a header row
 * drawn with the shimmer layout, or an inline banner ad. The gradient colours, the gradient switch
 * and the theme Context come from the constructor. Team rows resolve their text and background
 * colours from the theme on every bind, with a shared TypedValue. Highlighted rows get the
 * gradient and show the full team name, while plain rows show the short name looked up through
 * MyApplication.
 */
package one.cricket.app.series;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.ads.InlineBannerAdHolder;

public class SeriesPointsTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list cast to PointsTableData on every access; the adapter reads it directly, so changes
     * made by the caller are seen on the next bind.
     */
    private ArrayList items;
    /**
     * Row type codes. Highlighted team rows share the team layout and holder; they differ only in
     * how the row is coloured and named.
     */
    private int teamViewType = 1, groupViewType = 0, highlightedTeamViewType = 2, shimmerViewType = 4,adViewType=3;
    /**
     * Colour strings passed to Color.parseColor for the two ends of the gradient.
     */
    String startColor, endColor;
    /**
     * Shared scratch value: each resolveAttribute call overwrites it, so its data must be read
     * immediately after each call.
     */
    private TypedValue typedValue = new TypedValue();
    private Context context;
    /**
     * Zero turns gradients off, leaving the view's existing background in place.
     */
    private int gradientEnabled;
    /**
     * Source of the short team names shown on plain team rows.
     */
    private MyApplication application;

    public SeriesPointsTableAdapter(ArrayList items, String startColor, String endColor, Context context,int gradientEnabled,MyApplication application) {
        this.items = items;
        this.startColor = startColor;
        this.endColor = endColor;
        typedValue = new TypedValue();
        this.context = context;
        this.gradientEnabled = gradientEnabled;
        this.application=application;
    }

    /**
     * Paints a top-left to bottom-right two-colour gradient with square corners as the view's
     * background. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void applyGradient(String startColor, String endColor, LinearLayout view, Context applicationContext) {
        if (gradientEnabled == 0) return;
        int[] colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradient.setCornerRadius(0f);
        view.setBackground(gradient);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins: message-only, then qualified, then
        // header, then ad, otherwise a plain team row. A qualified item that also has the ad flag
        // is drawn as a highlighted team, not an ad.
        if (((PointsTableData) items.get(position)).isMessageOnly())
            return groupViewType;
        else if (((PointsTableData) items.get(position)).isQualified())
            return highlightedTeamViewType;
        else if (((PointsTableData) items.get(position)).isHeader()) {
            // Header items use the shimmer view type, so they are inflated as ShimmerHolder and
            // receive the gradient.
            return shimmerViewType;
        } else if (((PointsTableData) items.get(position)).isShowAd()) {
            return adViewType;
        } else {
            return teamViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Cast before the holder check, so every item, whatever its row kind, must be a
        // PointsTableData.
        PointsTableData data = (PointsTableData) items.get(position);
        if (holder instanceof TeamHolder) {

            // This test uses the position stored in the data, not the adapter position: the
            // content layout is shown only on the row whose data reports position 1.
            if (data.getPosition() == 1) {
                ((TeamHolder) holder).contentLayout.setVisibility(View.VISIBLE);
            } else {
                ((TeamHolder) holder).contentLayout.setVisibility(View.GONE);
            }

            // Resolved before the branch because only highlighted rows use it; it is read into a
            // local at once because typedValue is reused below.
            context.getTheme().resolveAttribute(R.attr.color_highlight_context_strip_text, typedValue, true);
            final int color_highlight_text = typedValue.data;

            // Highlighted rows get the gradient background and the highlight text colour on all
            // ten text views. When gradients are disabled, the background stays as it was.
            if (getItemViewType(position) == highlightedTeamViewType) {

                applyGradient(startColor, endColor, ((TeamHolder) holder).backgroundLayout, holder.itemView.getContext());


                ((TeamHolder) holder).teamNameText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).playedText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).wonText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).lostText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).drawnText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).pointsText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).netRunRateText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).forText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).againstText.setTextColor(color_highlight_text);
                ((TeamHolder) holder).extraText.setTextColor(color_highlight_text);


            } else {

                // Each attribute is resolved and copied out in turn, since every resolveAttribute
                // call overwrites typedValue.data.
                context.getTheme().resolveAttribute(R.attr.color_new_primary_text, typedValue, true);
                final int color_primary_text = typedValue.data;

                context.getTheme().resolveAttribute(R.attr.color_new_background, typedValue, true);
                final int color_background_dark = typedValue.data;

                context.getTheme().resolveAttribute(R.attr.color_expand, typedValue, true);
                final int color_background_dark1 = typedValue.data;

                if (position % 2 == 0) {
                    ((TeamHolder) holder).backgroundLayout.setBackgroundColor(color_background_dark1);
                } else {
                    ((TeamHolder) holder).backgroundLayout.setBackgroundColor(color_background_dark1);
                }

                ((TeamHolder) holder).teamNameText.setTextColor(color_primary_text);
                ((TeamHolder) holder).playedText.setTextColor(color_primary_text);
                ((TeamHolder) holder).wonText.setTextColor(color_primary_text);
                ((TeamHolder) holder).lostText.setTextColor(color_primary_text);
                ((TeamHolder) holder).drawnText.setTextColor(color_primary_text);
                ((TeamHolder) holder).pointsText.setTextColor(color_primary_text);
                ((TeamHolder) holder).netRunRateText.setTextColor(color_primary_text);
                ((TeamHolder) holder).forText.setTextColor(color_primary_text);
                ((TeamHolder) holder).againstText.setTextColor(color_primary_text);
                ((TeamHolder) holder).extraText.setTextColor(color_primary_text);
            }

            // Highlighted rows show the full team name from the data; other rows pass it through
            // MyApplication.getTeamShortName.
            if(getItemViewType(position) == highlightedTeamViewType)
            {
                ((TeamHolder) holder).teamNameText.setText(data.getTeamName());
            }
            else{
                ((TeamHolder) holder).teamNameText.setText(application.getTeamShortName(data.getTeamName()));
            }
            ((TeamHolder) holder).playedText.setText(data.getTeamCode());
            ((TeamHolder) holder).wonText.setText(data.getPlayed());
            ((TeamHolder) holder).lostText.setText(data.getWon());
            ((TeamHolder) holder).pointsText.setText(data.getLost());

            // "-1" marks a value with nothing to show: the view it would fill is hidden instead.
            // Each check below controls the view named in its branch, which need not match the
            // getter's name. Visibility is set in both branches because holders are recycled and
            // may still carry an earlier row's state.
            if (data.getPoints().equals("-1")) {
                ((TeamHolder) holder).drawnText.setVisibility(View.GONE);
            } else {
                ((TeamHolder) holder).drawnText.setVisibility(View.VISIBLE);
                ((TeamHolder) holder).drawnText.setText(data.getPoints());
            }
            if (data.getNetRunRate().equals("-1")) {
                ((TeamHolder) holder).againstText.setVisibility(View.GONE);
            } else {
                ((TeamHolder) holder).againstText.setVisibility(View.VISIBLE);
                ((TeamHolder) holder).againstText.setText(data.getNetRunRate());
            }
            if (data.getTied().equals("-1")) {
                ((TeamHolder) holder).netRunRateText.setVisibility(View.GONE);
            } else {
                ((TeamHolder) holder).netRunRateText.setVisibility(View.VISIBLE);
                ((TeamHolder) holder).netRunRateText.setText(data.getTied());
            }
            if (data.getNoResult().equals("-1")) {
                ((TeamHolder) holder).forText.setVisibility(View.GONE);
            } else {
                ((TeamHolder) holder).forText.setVisibility(View.VISIBLE);
                ((TeamHolder) holder).forText.setText(data.getNoResult());
            }
            ((TeamHolder) holder).extraText.setVisibility(View.GONE);
        }
        else if (holder instanceof ShimmerHolder) {
            // Header rows get the same gradient as highlighted team rows, painted on the shimmer
            // layout.
            applyGradient(startColor, endColor, ((ShimmerHolder) holder).shimmerLayout, holder.itemView.getContext());
        }
        else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).groupNameText.setText(data.getMessage());
        }
        else if (holder instanceof InlineBannerAdHolder) {
            ((InlineBannerAdHolder) holder).bind(data.getAdModel());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Plain and highlighted team rows share the item_team layout and TeamHolder; anything not
        // matched below, including the shimmer code, gets the shimmer layout.
        if (viewType == teamViewType || viewType == highlightedTeamViewType) {
            view = inflater.inflate(R.layout.item_team, parent, false);
            return new TeamHolder(view);
        } else if (viewType == groupViewType) {
            view = inflater.inflate(R.layout.item_group, parent, false);
            return new GroupHolder(view);
        }
            else if (viewType == adViewType) {
            // The ad row is inflated with the adapter's own Context rather than the parent's. Its
            // layout parameters are then replaced so it fills the width, wraps its height and has
            // default_padding above and below.
            View adRowView = LayoutInflater.from(context).inflate(R.layout.item_inline_ad, parent,false);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,context.getResources().getDimensionPixelSize(R.dimen.default_padding),0,context.getResources().getDimensionPixelSize(R.dimen.default_padding));
            adRowView.setLayoutParams(layoutParams);
            return new InlineBannerAdHolder(adRowView);
        }
        else {
            view = inflater.inflate(R.layout.item_shimmer, parent, false);
            return new ShimmerHolder(view);
        }
    }

    /**
     * Caches the background, the optional content layout and the ten text views of a team row.
     */
    public class TeamHolder extends RecyclerView.ViewHolder {
        LinearLayout backgroundLayout;
        TextView teamNameText, playedText, wonText, lostText, drawnText, pointsText, netRunRateText, forText, againstText, extraText;
        ConstraintLayout contentLayout;
        View rootView;

        public TeamHolder(View view) {
            super(view);

            rootView = view;

            teamNameText = view.findViewById(R.id.team);
            backgroundLayout = view.findViewById(R.id.linearLayout);
            playedText = view.findViewById(R.id.tvPlayed);
            wonText = view.findViewById(R.id.tvWon);
            lostText = view.findViewById(R.id.tvLost);
            drawnText = view.findViewById(R.id.tvDrawn);
            pointsText = view.findViewById(R.id.tvPoints);
            netRunRateText = view.findViewById(R.id.tvNetRunRate);
            forText = view.findViewById(R.id.tvFor);
            againstText = view.findViewById(R.id.tvAgainst);
            extraText = view.findViewById(R.id.tvExtra);
            // Looked up through itemView, which the ViewHolder constructor sets to the same view
            // passed in.
            contentLayout = itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * Holds the text view for a message-only row, filled from the item's message.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        TextView groupNameText;

        public GroupHolder(View view) {
            super(view);
            groupNameText = view.findViewById(R.id.points_group_name);
        }
    }

    public class NothingHolder extends RecyclerView.ViewHolder {

        protected NothingHolder() {
            super(null);
        }
    }

    /**
     * The header row's LinearLayout, used only as the gradient target.
     */
    public class ShimmerHolder extends RecyclerView.ViewHolder {
        LinearLayout shimmerLayout;

        public ShimmerHolder(View view) {
            super(view);
            shimmerLayout = view.findViewById(R.id.header);
        }
    }
}
