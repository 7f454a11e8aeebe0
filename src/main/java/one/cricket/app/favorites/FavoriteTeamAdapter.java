/*
 * Shows favorite teams as a list of selectable rows, each with a short name, a logo and a
 * selection stroke in the team's colour. setTeams replaces the list and redraws every row, and
 * onBindViewHolder fills each row and attaches its click listener. The chosen row is tracked in
 * selectedPosition, which both binding and the click handler use. A click highlights that row at
 * once, tells the owning activity to apply the team's theme, and rebinds only the row that was
 * selected before so that it loses its highlight.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import app.favorites.FavoriteTeam;

import one.cricket.app.MyApplication;
import one.cricket.app.R;

public class FavoriteTeamAdapter extends RecyclerView.Adapter {

    /**
     * setTeams replaces this list as a whole, and getItemCount and binding read it directly, so it
     * must not be null.
     */
    ArrayList<FavoriteTeam> teams=new ArrayList<>();
    private MyApplication application;

    private FavoriteTeamActivity activity;
    private Drawable defaultBackground;
    private int theme;


    /**
     * Index of the selected row, or -1 when nothing has been picked yet.
     */
    private int selectedPosition=-1;

    public FavoriteTeamAdapter(FavoriteTeamActivity favoriteTeamActivity, int currentTheme)
    {
        this.activity=favoriteTeamActivity;
        this.theme=currentTheme;
        this.defaultBackground = ContextCompat.getDrawable(getContext(), R.drawable.only_stroke_oc_low_contrast_fg_10dp_dark);
    }


    /**
     * Gets the application from the activity on the first call and caches it in application for
     * later calls.
     */
    private MyApplication getMyApplication() {
        if (application == null) {
            application = (MyApplication) activity.getApplication();
        }
        return application;
    }

    private Context getContext() {
        return this.activity;
    }
    /**
     * Keeps a reference to the given list rather than a copy, then rebinds every row.
     */
    public void setTeams(ArrayList<FavoriteTeam> teams)
    {
        this.teams = teams;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof TeamViewHolder){

            TeamViewHolder holder = (TeamViewHolder) viewHolder;
            // Expects the row background to be a StateListDrawable whose first two children are
            // GradientDrawables, and any other background makes these casts throw
            // ClassCastException. Child 0 is treated as the shape for the selected state.
            StateListDrawable stateListDrawable = (StateListDrawable) holder.layout.getBackground().mutate();
            Drawable.ConstantState constantState = stateListDrawable.getConstantState();
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) constantState;
            Drawable[] children = drawableContainerState.getChildren();

            GradientDrawable selectedShape = (GradientDrawable) children[0];
            GradientDrawable defaultshape = (GradientDrawable) children[1];
            int size = 5;

            // The selected state gets a 5-pixel stroke in the team colour. Color.parseColor throws
            // IllegalArgumentException if the string is not a form it accepts, such as "#RRGGBB".
            selectedShape.setStroke(size, Color.parseColor(teams.get(position).getTeamColor()));

            final FavoriteTeam team=teams.get(position);


            holder.teamName.setText(team.teamShortName);

            holder.teamLogo.setImageURI(getMyApplication().getTeamLogoUrl(team.getTeamId()));

            // Only the row whose index equals selectedPosition is selected, and -1 clears every
            // row. For example, with selectedPosition 2, row 2 is selected and rows 0, 1 and 3 are
            // cleared.
            if(selectedPosition==-1)
            {
                holder.layout.setSelected(false);
            }else if (selectedPosition==position)
            {
                holder.layout.setSelected(true);
            }else
            {
                holder.layout.setSelected(false);
            }

            // The listener captures the team and position from this bind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ((TeamViewHolder) viewHolder).layout.setSelected(true);
                    // Marks on the activity that a choice exists, then applies the team's theme.
                    // Clicking the row that is already selected applies the theme again but leaves
                    // the selection unchanged.
                    activity.teamSelected=true;
                    activity.applyTeamTheme(team);
                    if (selectedPosition!=position)
                    {
                        // Update the previous selected item
                        notifyItemChanged(selectedPosition);
                        // The rebind requested above runs on a later layout pass, after this
                        // assignment, so the old row binds against the new index and is cleared.
                        selectedPosition=position;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever its viewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_favorite_team, parent, false);
        return new TeamViewHolder(v);
    }

    /**
     * Holds the name, logo and background views of one row.
     */
    private class TeamViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView teamName;
        SimpleDraweeView teamLogo;
        View view;
        Context context;

        public TeamViewHolder(View itemView) {
            super(itemView);

            teamName =  (TextView) itemView.findViewById(R.id.favorite_team_name);
            teamLogo =  (SimpleDraweeView) itemView.findViewById(R.id.favorite_team_logo);
            layout =  (RelativeLayout) itemView.findViewById(R.id.layout_favorite);

            view = itemView;
            context = itemView.getContext();
        }
    }

}
