/*
 * Handles a failed article query by clearing the fetching flag, logging the failure and hiding the
 * shimmer card.
 */
package one.cricket.app.news;

import com.google.android.gms.tasks.OnFailureListener;

import one.cricket.app.utils.Log;

class NewsUpdatedFragment$4 implements OnFailureListener {
    NewsUpdatedFragment fragment;

    @Override
    public void onFailure(Exception e) {
        NewsUpdatedFragment.setFetchingArticles(fragment, false);
        Log.info("NewsUpdatedFragment", "Failed in News");
        // 8 is View.GONE.
        NewsUpdatedFragment.getShimmerCard(fragment).setVisibility(8);
    }
}
