/*
 * Fills the loading grid with one static item_team_layout_shimmer cell per list entry. The entries
 * themselves are only counted, never read. FavoriteTeamActivity supplies twelve placeholders and
 * hides this grid once the teams are parsed.
 */
package one.cricket.app.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.cricket.app.R;

public class FavoriteRecyclerShimmerAdapter extends RecyclerView.Adapter {


    ArrayList items = new ArrayList();
    private int selectedPosition = -1;
    private FavoriteTeamActivity activity;



    public FavoriteRecyclerShimmerAdapter(FavoriteTeamActivity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_layout_shimmer, parent, false);


        return new TeamHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class TeamHolder extends RecyclerView.ViewHolder {


        Context context;
        public TeamHolder(View itemView) {
            super(itemView);


            context = itemView.getContext();
        }


    }

}
