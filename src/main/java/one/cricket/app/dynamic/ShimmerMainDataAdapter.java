/*
 * Shows loading placeholders for a list of DynamicModel entries, each mapped to one of three
 * layouts. Header entries get a padded blank header, type 3 entries get a nested two-column
 * RecyclerView fed by a NewsShimmerAdapter over two empty NewsUpdatedData items, and all others
 * get a loader layout. All setup happens when the view is created, so binding does nothing.
 */
package one.cricket.app.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.cricket.app.R;
import one.cricket.app.news.NewsShimmerAdapter;
import one.cricket.app.news.NewsUpdatedData;

public class ShimmerMainDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private int headerType = 1;
    private int itemType = 2;
    private int shimmerType = 3;
    private Context context;
    /**
     * Elements must be DynamicModel; the constructor replaces this initial empty list with the
     * caller's.
     */
    ArrayList items = new ArrayList();
    private NewsShimmerAdapter shimmerAdapter;
    private ArrayList shimmerItems = new ArrayList();

    public ShimmerMainDataAdapter(ArrayList array, Context context) {
        this.items = array;
        this.context = context;
        // Two placeholder entries, so each nested shimmer grid shows two cells.
        shimmerItems.add(new NewsUpdatedData());
        shimmerItems.add(new NewsUpdatedData());
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getItemViewType(int i) {
        // isHeader is checked first, so a header whose type is 3 still gets the header layout.
        return ((DynamicModel) this.items.get(i)).isHeader ? this.headerType : ((DynamicModel) this.items.get(i)).type == 3 ? this.shimmerType : this.itemType;
    }

    class DataHolder extends RecyclerView.ViewHolder {
        DataHolder(View view) {
            super(view);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (i == this.headerType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header_text, viewGroup, false);
            // The header text is a run of spaces at 10sp, so the row takes up height with 50px of
            // top padding but shows no words.
            view.setPadding(0, 50, 0, 0);
            TextView textView = view.findViewById(R.id.item_header_text);
            textView.setTextSize(10);
            ((TextView) view.findViewById(R.id.item_header_text)).setText("                    ");
        } else if (i == this.shimmerType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news_shimmer_header, viewGroup, false);
            // Span size 1 in a two-span grid puts the two placeholders side by side.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int i) {
                    return 1;
                }
            });
            NewsShimmerAdapter newsShimmerAdapter = new NewsShimmerAdapter(this.shimmerItems, this.context);
            // Holds only the adapter of the most recently created shimmer row.
            this.shimmerAdapter = newsShimmerAdapter;
            RecyclerView recyclerView = view.findViewById(R.id.rv_news_shimmer);
            recyclerView.setAdapter(newsShimmerAdapter);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loader_layout, viewGroup, false);
        }
        return new DataHolder(view);
    }

    /**
     * Left empty because every layout is fully set up in onCreateViewHolder.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
