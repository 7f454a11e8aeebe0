/*
 * Shows a list of tournaments built from DynamicSeriesModel items, each row showing the same
 * reflowed title in two text views, with an optional colour gradient. Tapping a row, or either of
 * its texts, writes the row's position and the item's label into static HomeActivity fields. It
 * then simulates a tap on the bottom navigation's dynamic-series item, so the selection is already
 * in place when that item's click handling runs. The order of items therefore decides the index
 * passed on.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.dynamic.DynamicSeriesModel;

public class KeyTournamentAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private String startColor;
    private String endColor;
    /**
     * Gradient text is drawn only while this is 1; any other value leaves the TextViews' paint
     * untouched, including any shader already set on a reused view.
     */
    int useGradient = 0;
    private MyApplication app;
    private Activity activity;

    public KeyTournamentAdapter(ArrayList items, Activity activity, String startColor, String endColor, MyApplication app){
        this.items = items;
        this.activity = activity;
        this.endColor = endColor;
        this.startColor = startColor;
        this.app = app;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        String series = "";
        // Builds the title word by word, with a space before each word. For example, "A B C D E F
        // G" becomes " A B C D E", then a line break, then " F G". The text therefore starts with
        // a space, and titles of five words or fewer stay on one line.
        String[] split = ((DynamicSeriesModel)items.get(position)).getTitle().split(" ");
        // the sixth word starts a second line
        for(int i = 0; i< split.length; i++){
            if(i == 5){
                series = series + "\n" + " " + split[i];
            }else {
                series = series + " " + split[i];
            }
        }
        ((KeyTournamentHolder)holder).primaryText.setText(series);
        ((KeyTournamentHolder)holder).secondaryText.setText(series);


        if(useGradient == 1) {
            // Vertical gradient from startColor at y=0 to endColor at y=40, clamped beyond that;
            // both strings must be colours that Color.parseColor accepts, or binding throws.
            Shader textShader = new LinearGradient(0, 0, 0, 40,
                    new int[]{Color.parseColor(startColor), Color.parseColor(endColor)},
                    new float[]{0, 1}, Shader.TileMode.CLAMP);
            ((KeyTournamentHolder) holder).primaryText.getPaint().setShader(textShader);
            ((KeyTournamentHolder) holder).secondaryText.getPaint().setShader(textShader);
        }

        // Looked up on every bind from the static bottomNavigation, which must already exist at
        // that point; the three listeners below share this one view.
        final View navView = HomeActivity.bottomNavigation.findViewById(R.id.menu_dynamic_series);
        ((KeyTournamentHolder)holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, index and id are set before performClick so that they are visible to
                // the navigation item's click handling, which performClick runs at once. The
                // position used is the one captured at bind time.
                HomeActivity.pendingSeriesSelection = true;
                HomeActivity.pendingSeriesIndex = position;
                HomeActivity.selectedSeriesId = ((DynamicSeriesModel) items.get(position)).getLabel();
                navView.performClick();
            }
        });

        ((KeyTournamentHolder)holder).primaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.pendingSeriesSelection = true;
                HomeActivity.pendingSeriesIndex = position;
                HomeActivity.selectedSeriesId = ((DynamicSeriesModel) items.get(position)).getLabel();
                navView.performClick();
            }
        });
        ((KeyTournamentHolder)holder).secondaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.pendingSeriesSelection = true;
                HomeActivity.pendingSeriesIndex = position;
                HomeActivity.selectedSeriesId = ((DynamicSeriesModel) items.get(position)).getLabel();
                navView.performClick();
            }
        });

        // Both branches set visibility because holders are reused: only the last row hides its
        // divider, and a reused view must get it back.
        if((position+1) == items.size()){
            ((KeyTournamentHolder) holder).divider.setVisibility(View.GONE);
        }else{
            ((KeyTournamentHolder) holder).divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_key_tournament, parent, false);
        return new KeyTournamentHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is never reused
        // for a different position.
        return position;
    }

    private class KeyTournamentHolder extends RecyclerView.ViewHolder{

        TextView label;
        TextView primaryText;
        TextView secondaryText;
        RelativeLayout container;View divider;

        public KeyTournamentHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            primaryText = itemView.findViewById(R.id.text_primaryText);
            secondaryText = itemView.findViewById(R.id.text_secondaryText);
            container = itemView.findViewById(R.id.container);
            divider = itemView.findViewById(R.id.divider_key_tournament);
        }
    }
}
