/*
 * Exposes typed references to the three views of the dialog_dynamic_series_list layout and
 * inflates that layout into a binding. A subclass resolves the views and passes them to the
 * protected constructor. The static inflate methods go through the data binding library, which
 * picks the concrete binding registered for this layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;

public abstract class DialogDynamicSeriesListBinding extends ViewDataBinding {
  public final AppCompatImageView imageTrophy;

  public final ConstraintLayout layoutOnBoard;

  public final RecyclerView recyclerViewSeries;

  protected DialogDynamicSeriesListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView imageTrophy, ConstraintLayout layoutOnBoard,
      RecyclerView recyclerViewSeries) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageTrophy = imageTrophy;
    this.layoutOnBoard = layoutOnBoard;
    this.recyclerViewSeries = recyclerViewSeries;
  }

  /**
   * Uses the library's default binding component and delegates to the two-argument overload.
   */
  public static DialogDynamicSeriesListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDynamicSeriesListBinding inflate(LayoutInflater inflater,
      Object component) {
    // No parent and false for attach mean the caller must add the returned binding's root view to
    // a hierarchy itself.
    return (DialogDynamicSeriesListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_dynamic_series_list, null, false, component);
  }
}
