/*
 * Fills a RecyclerView with placeholder shimmer rows, one per element of items. Binding does
 * nothing, so only the number of items matters, not their contents.
 */
package one.cricket.app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.cricket.app.R;

public class NewsShimmerAdapter extends RecyclerView.Adapter<NewsShimmerAdapter.NewsHolder> {
    Context context;
    ArrayList items = new ArrayList();

    /**
     * The given list replaces the empty default, and the given context is the one used to inflate
     * each row.
     */
    public NewsShimmerAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.news_shimmer_item_4, parent, false);
        return new NewsHolder(view);
    }


    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {


    }

    class NewsHolder extends RecyclerView.ViewHolder {

        public NewsHolder(View view) {
            super(view);

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
