/*
 * Gives view-binding access to a LinearLayout root through getRoot, which returns the rootView
 * field.
 */
package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ScoreCardEmptyItemBinding implements ViewBinding {

    private LinearLayout rootView;

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

}
