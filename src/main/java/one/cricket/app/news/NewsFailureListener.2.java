package one.cricket.app.news;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

import one.cricket.app.utils.Log;

/**
 * fragment must be set before this listener fires. Clearing the loading flag lets the next fetch
 * start.
 */
class NewsFailureListener implements OnFailureListener { //on failure of the news load hide the shimmer
    NewsUpdatedFragment fragment;
    @Override
    public void onFailure(Exception e) {
        fragment.isFeedLoading = false;
        Log.info("NewsUpdatedFragment", "Failed in News");
        fragment.shimmerContainer.setVisibility(View.GONE);
    }
}
