/*
 * Supplies a fixed count of placeholder match cards to a RecyclerView and shows or hides four
 * views in every card together. The caller sets the count at construction and can later switch the
 * mode with setMode, which rebinds all rows. onBindViewHolder then applies the stored mode to each
 * card.
 */
package one.cricket.app.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;

public class HomeMatchShimmerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Binding only tests for shownMode, so hiddenMode or any other value hides the views.
     */
    public static int shownMode = 0;
    public static int hiddenMode = 1;
    int itemCount;
    /**
     * Starts at shownMode, so the placeholders are visible until setMode is called.
     */
    private int mode = shownMode;

    public HomeMatchShimmerAdapter(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Rebinds the rows already on screen; without it only cards bound later would pick up the
        // new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Always true, since onCreateViewHolder builds only DataHolder instances.
        if (viewHolder instanceof DataHolder) {
            if (mode == shownMode) {
                ((DataHolder) viewHolder).titleView.setVisibility(View.VISIBLE);
                ((DataHolder) viewHolder).topLayout.setVisibility(View.VISIBLE);
                ((DataHolder) viewHolder).secondShimmer.setVisibility(View.VISIBLE);
                ((DataHolder) viewHolder).firstShimmer.setVisibility(View.VISIBLE);
            } else {
                ((DataHolder) viewHolder).titleView.setVisibility(View.GONE);
                ((DataHolder) viewHolder).topLayout.setVisibility(View.GONE);
                ((DataHolder) viewHolder).secondShimmer.setVisibility(View.GONE);
                ((DataHolder) viewHolder).firstShimmer.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_feature_match_new_card, viewGroup, false);
        return new DataHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled card is only reused at the same
        // position. For example, the card made for row 0 never serves row 1.
        return position;
    }

    class DataHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout topLayout;
        View firstShimmer, secondShimmer;

        DataHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_text);
            topLayout = itemView.findViewById(R.id.top);
            firstShimmer = itemView.findViewById(R.id.teamOneNameShimmer);
            secondShimmer = itemView.findViewById(R.id.teamOneScoreShimmer);
        }
    }

}
