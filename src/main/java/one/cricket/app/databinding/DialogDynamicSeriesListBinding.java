/*
 * Data binding for a dialog layout with a close icon, a container and a series list. The static
 * inflate methods inflate dialog_dynamic_series_list with no parent and return the binding.
 * Because the class is abstract, the object returned is a subclass that fills the three final view
 * fields through the protected constructor.
 */
package one.cricket.app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;

public abstract class DialogDynamicSeriesListBinding extends ViewDataBinding
{
    public final AppCompatImageView closeIcon;
    public final ConstraintLayout container;
    public final RecyclerView seriesList;

    protected DialogDynamicSeriesListBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView closeIcon, ConstraintLayout container, RecyclerView seriesList) {
        super(bindingComponent, root, localFieldCount);
        this.closeIcon = closeIcon;
        this.container = container;
        this.seriesList = seriesList;
    }

    /**
     * Delegates to the two-argument form, passing DataBindingUtil's default binding component.
     */
    public static DialogDynamicSeriesListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }


    public static DialogDynamicSeriesListBinding inflate(LayoutInflater layoutInflater, Object component) {
        // With a null parent and attachToRoot false, the caller must add the returned root to a
        // view hierarchy itself.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.dialog_dynamic_series_list, null, false, component);
    }
}
