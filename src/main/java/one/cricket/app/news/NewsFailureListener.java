package one.cricket.app.news;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

import one.cricket.app.utils.Log;

/**
 * On failure it marks loading as complete and swaps the shimmer for the content, unless loadFailed
 * is already set.
 */
class NewsFailureListener implements OnFailureListener {
    NewsDetailsAdapter adapter;

    @Override
    public void onFailure(Exception exc) {
        Log.info("NewsUpdatedFragment", "Failed in News");
        NewsDetailsAdapter.setLoadComplete(this.adapter, true);
        if (!NewsDetailsAdapter.getLoadFailed(this.adapter)) {
            NewsDetailsAdapter.setLoadFailed(this.adapter, false);
            this.adapter.shimmerLayout.setVisibility(View.GONE);
            this.adapter.contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
