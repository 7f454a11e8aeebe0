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

    protected DialogDynamicSeriesListBinding(Object obj, View view, int i, AppCompatImageView appCompatImageView, ConstraintLayout constraintLayout, RecyclerView recyclerView) {
        super(obj, view, i);
        this.closeIcon = appCompatImageView;
        this.container = constraintLayout;
        this.seriesList = recyclerView;
    }

    public static DialogDynamicSeriesListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }


    public static DialogDynamicSeriesListBinding inflate(LayoutInflater layoutInflater, Object obj) {
        return (DialogDynamicSeriesListBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.dialog_dynamic_series_list, null, false, obj);
    }
}
