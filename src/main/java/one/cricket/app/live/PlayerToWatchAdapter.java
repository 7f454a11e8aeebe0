/*
 * Feeds a RecyclerView of featured players. Each list element is cast to PlayersToWatchData, and
 * its ids are turned into a display name, photo and flag through MyApplication lookups. In theme 1
 * each card gets a gradient built from the player's team colours. A tap opens
 * PlayerProfileActivity with the player and team keys plus this adapter's series type and match
 * type.
 */
package one.cricket.app.live;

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

import java.util.List;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.player.PlayerProfileActivity;

class PlayerToWatchAdapter extends RecyclerView.Adapter<PlayerToWatchAdapter.PlayerStatsViewHolder> {

    private final Context context;
    /**
     * Fixed in the constructor; team gradients are drawn only when this equals 1.
     */
    private int theme;
    private MyApplication app;
    private final int matchType;
    /**
     * setSeriesType replaces this, and openPlayerProfile reads it at tap time, so a change reaches
     * cards that are already bound without rebinding them.
     */
    private String seriesType;
    /**
     * Raw list. Every element must be a PlayersToWatchData, because onBindViewHolder casts it.
     */
    List players;

    PlayerToWatchAdapter(Context context, List players, String seriesType,  int matchType) {
        this.context = context;
        this.players = players;
        this.seriesType = seriesType;
        this.matchType = matchType;
        // When themeSetting is 0, the system theme replaces the stored one and is saved back under
        // currentTheme.
        theme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        if (getApp().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
            theme = StaticHelper.getSystemTheme(context);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", theme).apply();
        }
    }

    private MyApplication getApp() {
        if (app == null) app = (MyApplication) context.getApplicationContext();
        return app;
    }

    /**
     * Splits on single spaces and moves the last word to its own line in upper case. Each earlier
     * word gets a leading space, so "First Middle Last" becomes " First Middle\nLAST", bold from
     * the newline on. A single word is returned unstyled.
     */
    private SpannableStringBuilder buildNameText(String string){
        String[] parts = string.split(" ");
        if (parts.length>1) {
            String formattedName ="";
            for (int i=0;i<parts.length;i++) {
                if (i!=parts.length-1)
                    formattedName = formattedName.concat(" "+parts[i]);
                else
                    formattedName = formattedName.concat("\n"+parts[i].toUpperCase());
            }

            SpannableStringBuilder str = new SpannableStringBuilder(formattedName);
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span start take the bold style, but
            // not text appended after the end.
            str.setSpan(new StyleSpan(Typeface.BOLD), formattedName.indexOf("\n"), formattedName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return str;
        }
        return new SpannableStringBuilder(string);
    }
    private void openPlayerProfile(PlayersToWatchData playersToWatchData, View view) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", playersToWatchData.getPlayerId());
        intent.putExtra("player_type", playersToWatchData.getPlayerType());
        intent.putExtra("series_type", seriesType);
        // Sent as a String, so a matchType of 3 arrives as "3".
        intent.putExtra("match_type", ""+matchType);
        intent.putExtra("team_fkey", playersToWatchData.getTeamKey());
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(PlayerStatsViewHolder holder, int position) {
        PlayersToWatchData playersToWatchData = (PlayersToWatchData) players.get(position);

        holder.nameText.setText(
                buildNameText(getApp().getPlayerName(playersToWatchData.getPlayerId())));

        holder.photoView.setImageURI(getApp().getPlayerImageUrl(playersToWatchData.getPlayerId(),false));

        holder.teamText.setText(context.getString(R.string.player_to_watch));

        if (theme==1){
            int[] color = new int[2];
            // Color.parseColor needs strings such as #RRGGBB or #AARRGGBB; any other value makes
            // binding throw IllegalArgumentException.
            color[0] = Color.parseColor(getApp().getTeamDownColour(playersToWatchData.getTeamKey()));
            color[1] = Color.parseColor(getApp().getTeamUpColor(playersToWatchData.getTeamKey()));

            // RIGHT_LEFT starts at the right edge, so the down colour sits on the right and the up
            // colour on the left. The corner radius is 10 px.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
            gd.setCornerRadius(10);
            holder.background.setBackgroundDrawable(gd);
        }

        holder.itemView.setOnClickListener(view->openPlayerProfile(playersToWatchData, view));

        holder.flagView.setImageURI(getApp().getTeamImageUrl(playersToWatchData.getTeamKey()));
    }

    static class PlayerStatsViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView flagView;
        SimpleDraweeView photoView;

        TextView teamText;
        TextView nameText;
        TextView countText;
        TextView rankText;

        View background;
        RelativeLayout container;

        PlayerStatsViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.playerName);
            background=view.findViewById(R.id.color_back);
            countText = view.findViewById(R.id.matchCount);
            rankText = view.findViewById(R.id.rank);
            photoView = view.findViewById(R.id.playerPhoto);
            flagView = view.findViewById(R.id.flagImage);
            container=view.findViewById(R.id.stats_bg);
            teamText = view.findViewById(R.id.team_text);
        }


    }

    @Override
    public PlayerStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_live_player_to_watch, parent, false);
        return new PlayerStatsViewHolder(view);
    }



    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so changes to the list need a notify call before the
        // RecyclerView shows them.
        return players.size();
    }

    public void setSeriesType(String seriesType) {
        this.seriesType = seriesType;
    }
}
