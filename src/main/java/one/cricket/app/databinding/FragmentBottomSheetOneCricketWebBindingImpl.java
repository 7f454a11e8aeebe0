/*
 * Completes the bottom-sheet web binding: the static id table lets mapBindings resolve views into
 * a four-slot array, the constructor hands those slots to the base class, and a dirty-flag long
 * tracks whether a rebind is pending between invalidateAll and executeBindings.
 */
package one.cricket.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentBottomSheetOneCricketWebBindingImpl extends FragmentBottomSheetOneCricketWebBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // view ids mapped to their binding index
        sViewsWithIds.put(2131362183, 1);
        sViewsWithIds.put(2131363455, 2);
        sViewsWithIds.put(2131363380, 3);
    }

    public FragmentBottomSheetOneCricketWebBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sizes the array at four so indexes 1 to 3 from sViewsWithIds fit beside slot 0, which
        // the next constructor casts to cardHeader.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentBottomSheetOneCricketWebBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.webkit.WebView) bindings[3]
            , (android.widget.ProgressBar) bindings[2]
            );
        // Clears the tag on cardHeader before setRootTag marks the root, and invalidateAll then
        // queues the first bind.
        this.cardHeader.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A value of 1 marks the binding dirty, so hasPendingBindings reports true until
                // executeBindings resets the flags to 0.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports true for any variableId.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
