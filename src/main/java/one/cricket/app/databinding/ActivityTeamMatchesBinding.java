/*
 * Binding exposing a RelativeLayout root; getRoot returns the stored field so callers receive the
 * concrete layout type.
 */
package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityTeamMatchesBinding implements ViewBinding {
  private RelativeLayout rootView;

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
