package one.cricket.app.databinding;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose root is a CardView; getRoot returns it without a cast.
 */
public final class ElementNewsCardBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private CardView rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public CardView getRoot() {
    return rootView;
  }
}
