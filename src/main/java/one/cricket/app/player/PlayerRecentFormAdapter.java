/*
 * Lists a player's recent innings in a RecyclerView with three row kinds: one form row per
 * RecentForm, four shimmer placeholders while loading, or a single no-data row. A null list means
 * no data yet, so getItemCount and getItemViewType check the activity's playerType and loading
 * flags with identical conditions. This keeps the row count and the row kind in step, and all rows
 * in one pass share the same kind. An empty list gives one no-data row. Form rows show the score,
 * the opponent's short name and a series or format label.
 */
package one.cricket.app.player;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;

class PlayerRecentFormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MyApplication application;
    /**
     * Starts as an empty list, which gives one no-data row until setRecentForms supplies data.
     */
    private ArrayList recentForms = new ArrayList();
    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private int typeRecent = 1;
    private int typeShimmer = 2;
    private int typeEmpty = 3;
    private PlayerProfileActivity activity;
    private String upColor;
    private String downColor;
    /**
     * 0 blends colours 60% toward white, and any other value uses them unchanged.
     */
    private int theme;

    /**
     * Cached on first use from the activity passed to the constructor.
     */
    private MyApplication getApplicationInstance() {
        if (application == null) {
            application = ((MyApplication) activity.getApplication());
        }
        return application;
    }

    public PlayerRecentFormAdapter(PlayerProfileActivity activity, String upColor, String downColor, int theme) {
        this.activity = activity;
        this.upColor = upColor;
        this.downColor = downColor;
        this.theme = theme;
    }

    /**
     * Does not notify the RecyclerView, so the caller has to refresh it. Passing null switches the
     * adapter to its loading or no-data rows.
     */
    public void setRecentForms(ArrayList recentForms) {
        this.recentForms = recentForms;
    }

    @Override
    public int getItemCount() {
        if (recentForms == null) {
            // For playerType 1, the batting info flag or the bowling recent flag means loading;
            // other types check the bowling info flag or the batting recent flag. These conditions
            // must stay the same as in getItemViewType.
            if (activity.playerType == 1) {
                if (activity.infoLoadingBatting || activity.recentLoadingBowling) {
                    return 4;
                } else {
                    return 1;
                }
            } else {
                if (activity.infoLoadingBowling || activity.recentLoadingBatting) {
                    return 4;
                } else {
                    return 1;
                }
            }
        } else if (recentForms.size() > 0) {
            return recentForms.size();
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (recentForms != null) {
            if (recentForms.size() > 0) {
                return typeRecent;
            } else {
                return typeEmpty;
            }
        } else {
            if (activity.playerType == 1) {
                if (activity.infoLoadingBatting || activity.recentLoadingBowling) {
                    return typeShimmer;
                } else {
                    return typeEmpty;
                }
            } else {
                if (activity.infoLoadingBowling || activity.recentLoadingBatting) {
                    return typeShimmer;
                } else {
                    return typeEmpty;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Shimmer and no-data rows are fully set up when created, so binding has nothing to do for
        // them.
        if (holder instanceof RecentFormShimmerHolder) {
        } else if (holder instanceof RecentFormEmptyHolder) {
        } else {
            RecentHolder recentHolder = (RecentHolder) holder;
            // playType "1" prints runs with balls, so 45 runs off 32 gives "45 (32)"; any other
            // value prints wickets over runs, such as "3/27".
            if (((RecentForm) recentForms.get(position)).playType.equals("1")) {
                recentHolder.formText.setText(((RecentForm) recentForms.get(position)).runs + " (" + ((RecentForm) recentForms.get(position)).ballsOrWickets + ")");
            } else {
                recentHolder.formText.setText(((RecentForm) recentForms.get(position)).ballsOrWickets + "/" + ((RecentForm) recentForms.get(position)).runs);
            }

            recentHolder.opponentText.setText("vs " + getApplicationInstance().getTeamShortName(((RecentForm) recentForms.get(position)).opponentTeam));
            // Series type "1" is labelled by format id 1, 2 or 3, and types "2" to "11" get fixed
            // labels. Any other type falls back to StaticHelper.getFormatName of the format id as
            // a string.
            if (((RecentForm) recentForms.get(position)).seriesType.equals("1")) {
                if (((RecentForm) recentForms.get(position)).formatType == 1) {
                    recentHolder.typeText.setText("ODI");
                } else if (((RecentForm) recentForms.get(position)).formatType == 2) {
                    recentHolder.typeText.setText("T20I");
                } else if (((RecentForm) recentForms.get(position)).formatType == 3) {
                    recentHolder.typeText.setText("TEST");
                } else {
                    recentHolder.typeText.setText("NA");
                }
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("2")) {
                recentHolder.typeText.setText("F. CLASS");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("3")) {
                recentHolder.typeText.setText("LIST A");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("4")) {
                recentHolder.typeText.setText("D. T20");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("5")) {
                recentHolder.typeText.setText("IPL");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("6")) {
                recentHolder.typeText.setText("BIG BASH");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("7")) {
                recentHolder.typeText.setText("CPL");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("8")) {
                recentHolder.typeText.setText("NPL");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("9")) {
                recentHolder.typeText.setText("BPL");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("10")) {
                recentHolder.typeText.setText("A. DHABI");
            } else if (((RecentForm) recentForms.get(position)).seriesType.equals("11")) {
                recentHolder.typeText.setText("PSL");
            } else {
                recentHolder.typeText.setText(StaticHelper.getFormatName(((RecentForm) recentForms.get(position)).formatType + ""));
            }
            // Score colour is upColor itself, or upColor blended 60% toward white when theme is 0;
            // upColor must parse as a colour.
            recentHolder.formText.setTextColor(ColorUtils.blendARGB(Color.parseColor(upColor), Color.parseColor("#ffffff"), theme == 0 ? 0.6f : 0.0f));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView;
        // Any view type other than recent or shimmer gets the no-data layout.
        if (viewType == typeRecent) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.item_recent_form, parent, false);
            return new RecentHolder(rootView);
        } else if (viewType == typeShimmer) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.item_leagues_loading, parent, false);
            return new RecentFormShimmerHolder(rootView);
        } else {
            rootView = LayoutInflater.from(activity).inflate(R.layout.item_recent_form_nodata, parent, false);
            return new RecentFormEmptyHolder(rootView);
        }
    }

    /**
     * Holds the three text views bound for one form row.
     */
    class RecentHolder extends RecyclerView.ViewHolder {
        TextView formText;
        TextView opponentText;
        TextView typeText;

        public RecentHolder(View itemView) {
            super(itemView);
            formText = itemView.findViewById(R.id.recent_form_text);
            opponentText = itemView.findViewById(R.id.recent_form_oppo);
            typeText = itemView.findViewById(R.id.recent_form_type);
        }
    }

    /**
     * Placeholder row; the shimmer layout needs no binding.
     */
    class RecentFormShimmerHolder extends RecyclerView.ViewHolder {
        public RecentFormShimmerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The no-data text and chart icon get the same downColor blend as the stats fragment's no-data
     * view. The blend is applied once at creation, because binding skips this row.
     */
    class RecentFormEmptyHolder extends RecyclerView.ViewHolder {
        public RecentFormEmptyHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.no_data_text)).setTextColor(ColorUtils.blendARGB(Color.parseColor(downColor), Color.parseColor("#ffffff"), theme == 0 ? 0.6f : 0.0f));

            Drawable unwrappedDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_chart_line);
            Drawable wrappedDrawable = unwrappedDrawable;
            wrappedDrawable.setTint(ColorUtils.blendARGB(Color.parseColor(downColor), Color.parseColor("#ffffff"), theme == 0 ? 0.6f : 0.0f));
            ((ImageView) itemView.findViewById(R.id.chart_img)).setImageDrawable(wrappedDrawable);
        }
    }
}
