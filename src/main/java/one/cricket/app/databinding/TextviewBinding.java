/*
 * Exposes a single TextView as this view binding's root, returned unchanged by getRoot.
 */
package one.cricket.app.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class TextviewBinding implements ViewBinding {

    private TextView rootView;

    @Override
    public TextView getRoot() {
        return rootView;
    }

}
