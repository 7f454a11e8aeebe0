package one.cricket.app.news;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

import one.cricket.app.utils.Log;

/**
 * On failure, for the adapter it is given, it marks loading as complete and swaps the shimmer for
 * the content, unless loadFailed is already set. For the fragment it is given, it clears the
 * loading flag, which lets the next fetch start, and hides the shimmer.
 */
class NewsFailureListener implements OnFailureListener {
    NewsDetailsAdapter adapter;
    NewsUpdatedFragment fragment;

    @Override
    public void onFailure(Exception exc) {
        Log.info("NewsUpdatedFragment", "Failed in News");
        if (this.adapter != null) {
            NewsDetailsAdapter.setLoadComplete(this.adapter, true);
            if (!NewsDetailsAdapter.getLoadFailed(this.adapter)) {
                NewsDetailsAdapter.setLoadFailed(this.adapter, false);
                this.adapter.shimmerLayout.setVisibility(View.GONE);
                this.adapter.contentLayout.setVisibility(View.VISIBLE);
            }
        }
        if (this.fragment != null) { //on failure of the news load hide the shimmer
            fragment.isFeedLoading = false;
            fragment.shimmerContainer.setVisibility(View.GONE);
        }
    }
}
