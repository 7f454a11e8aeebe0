/*
 * Concrete binding for dialog_dynamic_series_list: it maps the root and three id'd views into an
 * array and hands them to the base class. There are no variables to bind, so dirty tracking is one
 * flag. markDirty sets the flag and executeBindings clears it, and hasPendingBindings is true only
 * between those calls.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import one.cricket.app.R;

public class DialogDynamicSeriesListBindingImpl extends DialogDynamicSeriesListBinding {

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is the root, so the array size
   * given to mapBindings is 4.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_on_board, 1);
    sViewsWithIds.put(R.id.img_trophy, 2);
    sViewsWithIds.put(R.id.recycler_view_series, 3);
  }

  // views
  private final RelativeLayout rootLayout;

  /**
   * Starts at -1 (all bits set), so a new binding reports pending work until its first
   * executeBindings.
   */
  private long mDirtyFlags = -1L;

  public DialogDynamicSeriesListBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }
  private DialogDynamicSeriesListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the root view's plain tag, and setRootTag then records this binding on the root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

  public void markDirty() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
