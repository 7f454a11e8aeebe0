/*
 * Shows a list of series in a bottom-sheet dialog, one row per DynamicSeriesModel. Each title is
 * drawn with a vertical colour gradient, and a themed pill background marks the selected row.
 * Tapping a row, its title or its glow copy runs selectItem. That moves the single selected flag
 * to the tapped item, hands the list back to the fragment, rebinds every row, tells the fragment
 * which position was chosen and closes the dialog. The variant number picks the palette: 0
 * lightens each colour 60% toward white, and any other value keeps colours as given.
 */
package one.cricket.app.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import one.cricket.app.MyApplication;
import one.cricket.app.R;

public class DynamicBottomSeriesAdapter extends RecyclerView.Adapter<DynamicBottomSeriesAdapter.DynamicSeriesViewHolder> {

    private Context context;
    /**
     * colorStart is the gradient's top colour and colorEnd its bottom one. Both are hex strings
     * parsed on every bind, and a string Color.parseColor rejects makes that bind fail inside its
     * try block.
     */
    private String colorEnd;
    private String colorStart;
    /**
     * Expected to hold DynamicSeriesModel objects. selectItem hands this same list object to the
     * fragment, so both see later changes.
     */
    public ArrayList items;
    private int variant;
    private DynamicSeriesNewFragment fragment;
    private BottomSheetDialog dialog;
    private Drawable icon;

    private Context getContext() {
        return context;
    }


    DynamicBottomSeriesAdapter(Context mContext, MyApplication application, DynamicSeriesNewFragment fragment, ArrayList items, String colorStart, String colorEnd, BottomSheetDialog dialog, int variant) {

        this.context = mContext;
        this.items = items;

        this.fragment = fragment;
        this.colorEnd = colorEnd;
        this.colorStart = colorStart;
        this.dialog = dialog;
        this.variant = variant;
        // The lock icon is tinted with the application's down colour. For variant 0 the blend
        // ratio 0.6 gives 40% of that colour and 60% white; otherwise the colour is unchanged.
        icon = ContextCompat.getDrawable(getContext(), R.drawable.lock);
        int color = ColorUtils.blendARGB(Color.parseColor(application.getDownColor()), Color.parseColor("#ffffff"), ((variant == 0) ? 0.6f : 0.0f));
        icon.setTint(color);
    }


    @Override
    public DynamicSeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dynamic_series_view, parent, false);
        return new DynamicSeriesViewHolder(v);
    }


    @Override
    public void onBindViewHolder(DynamicSeriesViewHolder holder, final int position) {
        try {
            // Break long series titles onto a second line after the fifth word
            String[] words = ((DynamicSeriesModel) items.get(position)).getTitle().split(" ");
            String title = "";
            for (int i = 0; i < words.length; i++) {
                // For the title "A B C D E F G" the loop builds " A B C D E\n F G". Every word
                // gets a leading space, and the word at index 5 also starts a new line.
                if (i == 5) {
                    title += "\n " + words[i];
                } else title += " " + words[i];
            }


            holder.title.setText(title);
            holder.titleGlow.setText(title);


            int[] colors = new int[]{
                    ColorUtils.blendARGB(Color.parseColor(colorStart), Color.parseColor("#ffffff"), (variant == 0 ? 0.6f : 0.0f)),
                    ColorUtils.blendARGB(Color.parseColor(colorEnd), Color.parseColor("#ffffff"), (variant != 0 ? 0.0f : 0.6f))

            };
            float[] pos = new float[]{0.0f, 1.0f};
            // The gradient runs top to bottom over the first 40 pixels, and CLAMP holds colorEnd
            // below that. One shader object is set on both the title and its glow copy.
            Shader shader = new LinearGradient(0, 0, 0, 40, colors, pos, Shader.TileMode.CLAMP);
            holder.title.getPaint().setShader(shader);
            holder.titleGlow.getPaint().setShader(shader);


            if (((DynamicSeriesModel) items.get(position)).isVisible()) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.GONE);

            }
            // All three click targets capture the position at bind time. notifyDataSetChanged in
            // selectItem rebinds every row, which sets fresh listeners with current positions.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            holder.titleGlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });

            // Only the last row hides its divider; with 4 items, that is the row at position 3.
            if(position + 1 == items.size()){
                holder.divider.setVisibility(View.GONE);
            }else  holder.divider.setVisibility(View.VISIBLE);


            // The same pill drawable is tinted with a colour read from the theme attribute for the
            // selected or the unselected state.
            Drawable selectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pill_up);
            TypedValue typedValue = new TypedValue();
            if (((DynamicSeriesModel) items.get(position)).isSelected()) {
                Resources.Theme theme = getContext().getTheme();

                theme.resolveAttribute(R.attr.cATpillTabSelectedBg, typedValue, true);
                int color = typedValue.data;
                if (selectedDrawable != null)
                    selectedDrawable.setTint(color);

                holder.container.setBackground(selectedDrawable);
                holder.checkIcon.setVisibility(View.VISIBLE);
                // Binding a selected row also reports it to the fragment. selectSeries therefore
                // runs on each rebind of that row as well as from selectItem.
                fragment.selectSeries(position);
            } else {
                Resources.Theme theme = getContext().getTheme();

                theme.resolveAttribute(R.attr.cATpillTabUnselectedBg, typedValue, true);
                int color = typedValue.data;
                if (selectedDrawable != null)
                    selectedDrawable.setTint(color);
                holder.container.setBackground(selectedDrawable);
                holder.checkIcon.setVisibility(View.INVISIBLE);

            }

        } catch (Exception e) {
            // Any failure, such as an item that is not a DynamicSeriesModel or a null title,
            // leaves the row partly bound instead of crashing.
            e.printStackTrace();
        }
    }

    /**
     * Makes position the only selected item and clears its visible flag. It then pushes the list
     * to the fragment and refreshes every row before telling the fragment the new position.
     */
    public void selectItem(int position) {

        try {

            for (int i = 0; i < items.size(); i++) {
                ((DynamicSeriesModel) items.get(i)).setSelected(false);
            }
            ((DynamicSeriesModel) items.get(position)).setSelected(true);
            ((DynamicSeriesModel) items.get(position)).setVisible(false);

            fragment.seriesModels = items;
            this.notifyDataSetChanged();
            fragment.selectSeries(position);


            // Clears the shared static flag first, so later selections skip showTutorialIfNeeded
            // until something sets the flag again.
            if (DynamicSeriesNewFragment.isSeriesSheetShowing) {
                DynamicSeriesNewFragment.isSeriesSheetShowing = false;
                fragment.showTutorialIfNeeded();
            }

            // Dismissal comes last. If an earlier step throws, for example on a position outside
            // the list, the dialog stays open.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @Override
    public int getItemCount() {
        // items must be non-null here, because this call is outside any try block.
        return items.size();
    }

    /**
     * Holds one row's views, each looked up by id once when the row is inflated.
     */
    public static class DynamicSeriesViewHolder extends RecyclerView.ViewHolder {


        TextView subtitle;
        TextView title;
        RelativeLayout container;
        TextView titleGlow;
        AppCompatImageView checkIcon;
        View divider;

        public DynamicSeriesViewHolder(View itemView) {
            super(itemView);

            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            title = (TextView) itemView.findViewById(R.id.title);
            titleGlow = (TextView) itemView.findViewById(R.id.title_glow);
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            checkIcon=(AppCompatImageView)itemView.findViewById(R.id.check_icon);
            divider = itemView.findViewById(R.id.divider);

        }


    }
}
