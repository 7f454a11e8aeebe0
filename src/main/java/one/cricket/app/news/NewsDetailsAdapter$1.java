/*
 * Handles a failed task for the news adapter by marking loading complete and, unless a failure is
 * already recorded, hiding the shimmer and showing the content.
 */
package one.cricket.app.news;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

import one.cricket.app.utils.Log;

class NewsDetailsAdapter$1 implements OnFailureListener {
  NewsDetailsAdapter adapter;

  @Override
  public void onFailure(Exception exception) {
    Log.info("NewsUpdatedFragment", "Failed in News");
    // Set before the check, so loading counts as finished even when the layouts stay unchanged.
    NewsDetailsAdapter.setLoadComplete(adapter, true);
    if (!NewsDetailsAdapter.getLoadFailed(adapter)) {
      NewsDetailsAdapter.setLoadFailed(adapter, false);
      adapter.shimmerLayout.setVisibility(View.GONE);
      adapter.contentLayout.setVisibility(View.VISIBLE);
    }
  }
}
