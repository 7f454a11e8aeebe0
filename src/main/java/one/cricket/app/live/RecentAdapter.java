/*
 * Renders a row of recent-ball tokens, one String per position, for a RecyclerView. Each bind
 * picks a style from the token's exact text. It tints a mutated copy of the ball background
 * drawable with a colour resolved from the current theme, or falls back to fixed drawables when
 * that drawable can't be loaded. The list comes from the constructor or setItems and is read
 * directly during binding, so it must hold only Strings. formatType only changes the wording of
 * over labels.
 */
package one.cricket.app.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {
    private Context context;
    /**
     * Raw list cast to String per position in onBindViewHolder; any other element type fails with
     * ClassCastException at bind time.
     */
    private ArrayList items;

    /**
     * Compared with "4" to decide whether over labels are rewritten as ordinal "FIVE" labels; must
     * not be null, since equals is called on it.
     */
    private String formatType;

    public RecentAdapter(Context context, ArrayList items, String formatType) {
        new ArrayList();
        this.context = context;
        this.items = items;
        this.formatType = formatType;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, final int position) {
        // The token decides the style: "|" divider, "." dot ball, "" empty slot, "4"/"6"
        // boundaries, "W" wicket, neutral runs and extras, and anything else as an "other" label.
        String item = (String) items.get(position);
        // "|" marks a separator between overs
        if (item.equals("|")) {
            holder.container.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            return;
        } else {
            // Visibility is reset explicitly because a holder may be rebound at the same position
            // after the token changed from a divider.
            holder.container.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }
        // One TypedValue is reused for every lookup below; each resolveAttribute overwrites its
        // data, so read it right after each call.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.liveBallBackground, typedValue, true);
        // mutate() gives this row its own drawable state, so setTint here doesn't recolour other
        // rows that share the same drawable resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_recent_ball);
        if (drawable != null) {
            drawable = drawable.mutate();
        }

        // A dot ball is shown as the text "0" with the neutral surface style.
        if (item.equals(".")) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText("0");
            if (drawable != null) {
                getContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                drawable.setTint(typedValue.data);
                holder.container.setBackground(drawable);
            }
            getContext().getTheme().resolveAttribute(R.attr.liveOnSurfaceText, typedValue, true);
            holder.titleView.setTextColor(typedValue.data);

        } else if (item.equals("")) {
            // The empty-slot background is read from the fixed AppTheme style rather than the
            // current theme. getResourceId returns 0 when the attribute is missing. The TypedArray
            // is recycled before use of the drawable, since only the id is needed.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.liveEmptyBallBackground});
            int resId = a.getResourceId(0, 0);
            Drawable d = ContextCompat.getDrawable(getContext(), resId);
            a.recycle();
            holder.container.setBackground(d);
            // Empty slots show background only; the other branches set the title back to VISIBLE
            // for holders that hid it here.
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item);
            if (item.equals("4") || item.equals("6")) {
                // White is the default for boundaries. The tinted path below replaces it with the
                // theme's accent text colour, so white remains only when the drawable failed to
                // load.
                holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
                if (item.equals("4")) {
                    if (drawable != null) {
                        getContext().getTheme().resolveAttribute(R.attr.liveFourColour, typedValue, true);
                        drawable.setTint(typedValue.data);
                        holder.container.setBackground(drawable);
                        getContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, typedValue, true);
                        holder.titleView.setTextColor(typedValue.data);
                    } else {
                        holder.container.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_recent_four));
                    }
                } else {
                    if (drawable != null) {
                        getContext().getTheme().resolveAttribute(R.attr.liveSixColour, typedValue, true);
                        drawable.setTint(typedValue.data);
                        holder.container.setBackground(drawable);
                        getContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, typedValue, true);
                        holder.titleView.setTextColor(typedValue.data);
                    } else {
                        holder.container.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_recent_six));
                    }
                }
            } else if (item.equals("0") || item.equals("1") || item.equals("2") || item.equals("3") || item.contains("b") || item.contains("wd")) {
                if (drawable != null) {
                    getContext().getTheme().resolveAttribute(R.attr.liveSurfaceColour, typedValue, true);
                    drawable.setTint(typedValue.data);
                    holder.container.setBackground(drawable);
                }
                getContext().getTheme().resolveAttribute(R.attr.liveOnSurfaceText, typedValue, true);
                holder.titleView.setTextColor(typedValue.data);
            } else if (item.equals("W")) {
                if (drawable != null) {
                    getContext().getTheme().resolveAttribute(R.attr.liveWicketColour, typedValue, true);
                    drawable.setTint(typedValue.data);
                    holder.container.setBackground(drawable);
                    getContext().getTheme().resolveAttribute(R.attr.liveOnAccentText, typedValue, true);
                    holder.titleView.setTextColor(typedValue.data);
                } else {
                    holder.container.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_recent_wicket));
                    holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                // Unrecognised tokens, typically text labels, use a fixed background and surface
                // text colour instead of a tint.
                holder.container.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_recent_other));
                getContext().getTheme().resolveAttribute(R.attr.liveOnSurfaceText, typedValue, true);
                holder.titleView.setTextColor(typedValue.data);
                // Only when formatType is "4" is a label containing the over string, other than
                // the exact super-over string, rewritten.
                if (formatType.equals("4")) {
                    if (item.contains(getContext().getResources().getString(R.string.over)) && !item.equals(getContext().getResources().getString(R.string.super_over))) {
                        // The label must have at least two space-separated words; the second is
                        // taken as the number. For example, a second word "2" gives "2nd FIVE".
                        // Any value other than exactly "1", "2" or "3" gets "th", so "4" gives
                        // "4th FIVE".
                        String[] wickets = item.split(" ");
                        String inning = wickets[1];
                        if (inning.equals("1")) {
                            holder.titleView.setText(inning + "st FIVE");
                        } else if (inning.equals("2")) {
                            holder.titleView.setText(inning + "nd FIVE");
                        } else if (inning.equals("3")) {
                            holder.titleView.setText(inning + "rd FIVE");
                        } else {
                            holder.titleView.setText(inning + "th FIVE");
                        }
                    }
                }

            }
        }
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.recent_ball_item, parent, false);
        return new RecentViewHolder(view);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter afterwards, because this
     * method does not.
     */
    public void setItems(ArrayList items){
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the position gives every row its own view type. The view pool then hands a holder
     * back only to the same position, never to another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the three views of recent_ball_item once per holder; container holds the background
     * and title, while divider is shown only for "|".
     */
    class RecentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;
        RelativeLayout container;

        private RecentViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            divider = (View) view.findViewById(R.id.divider);
            container = view.findViewById(R.id.bal);
        }
    }
}
