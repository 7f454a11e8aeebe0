/*
 * Implements ViewBinding for a layout whose root is a SwipeRefreshLayout; getRoot returns the
 * stored rootView field unchanged, with no lookup.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

public final class HomeUpcomingMatchesFragmentBinding implements ViewBinding {
  @NonNull
  private SwipeRefreshLayout rootView;

  @NonNull
  @Override
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

}
