/*
 * View binding rooted at a CardView; getRoot returns that stored card typed as CardView.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class BlueWithDownArrowBinding implements ViewBinding {
  private CardView rootView;

  @NonNull
  @Override
  public CardView getRoot() {
    return rootView;
  }

}
