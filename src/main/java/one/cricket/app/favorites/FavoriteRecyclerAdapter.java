/*
 * Shows the selectable team grid in FavoriteTeamActivity. setItems swaps in a list of FavoriteData
 * and redraws; each bound row gets the team name, a logo URL built by the application from the
 * team key, and a selected-state stroke in the team's down color. Tapping a row marks it selected,
 * sets the activity's seriesSelected, applies the team theme through the activity and rebinds the
 * previously selected row so only one stays highlighted.
 */
package one.cricket.app.favorites;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import one.cricket.app.MyApplication;
import one.cricket.app.R;

public class FavoriteRecyclerAdapter extends RecyclerView.Adapter {


    ArrayList items = new ArrayList();
    private MyApplication app;
    /**
     * -1 means no row has been tapped yet; otherwise the adapter position of the highlighted team.
     */
    private int selectedPosition = -1;
    private FavoriteTeamActivity activity;
    private Drawable drawable;
    private  int theme;


    public FavoriteRecyclerAdapter(FavoriteTeamActivity activity, int theme) {

        this.activity = activity;
        this.theme = theme;
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.crest_placeholder);
    }

    /**
     * Resolved on first use and cached.
     */
    private MyApplication getApp() {
        if (app == null)
            app = (MyApplication) activity.getApplication();


        return app;
    }
    private Context getContext(){
        return activity;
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

        if (holder instanceof TeamHolder) {



            TeamHolder teamHolder = (TeamHolder) holder;

            // mutate() gives this row's background its own drawable state so the stroke set below
            // does not spread to other rows using the same resource. The background must be a
            // StateListDrawable whose first two children are GradientDrawables, or the casts throw
            // ClassCastException.
            StateListDrawable dr = (StateListDrawable) teamHolder.container.getBackground().mutate();
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) dr.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable selectedItem = (GradientDrawable) children[0];
            GradientDrawable unSelectedItem = (GradientDrawable) children[1];

            // Child 0 gets a 5px stroke in the team's down color; parseColor throws
            // IllegalArgumentException for a malformed string, and nothing here catches it.
            selectedItem.setStroke(5, Color.parseColor(((FavoriteData) items.get(position)).downColor));


            final FavoriteData data = (FavoriteData) items.get(position);


            teamHolder.nameText.setText(data.getTeamName());
            teamHolder.logo.setImageURI(getApp().getTeamImageUrl(data.getFKey()));

            // Only the row at selectedPosition is drawn selected, so a rebound row regains its
            // correct state.
            if (selectedPosition == -1) {
                teamHolder.container.setSelected(false);
            } else if (selectedPosition == position) {
                teamHolder.container.setSelected(true);
            } else {
                teamHolder.container.setSelected(false);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TeamHolder) holder).container.setSelected(true);
                    // FavoriteTeamActivity checks this flag before letting the user proceed.
                    activity.seriesSelected = true;
                    activity.applyTeamTheme(data);

                    // The tapped row is already set selected above; rebinding the old position
                    // clears its highlight. Example: tapping row 4 after row 1 rebinds row 1, then
                    // stores 4.
                    if (selectedPosition != position){


                        notifyItemChanged(selectedPosition);

                        selectedPosition = position;
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_layout, parent, false);


        return new TeamHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    private class TeamHolder extends RecyclerView.ViewHolder {


        TextView nameText;
        SimpleDraweeView logo;
        RelativeLayout container;
        View rootView;
        Context context;
        public TeamHolder(View itemView) {
            super(itemView);


            nameText = itemView.findViewById(R.id.team_name_text);
            logo = itemView.findViewById(R.id.team_logo);
            container = itemView.findViewById(R.id.team_container);
            rootView = itemView;

            context = rootView.getContext();
        }


    }

}
