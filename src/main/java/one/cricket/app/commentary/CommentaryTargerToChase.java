package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fields are looked up by raw resource id, so the inflated layout must contain all six.
 */
public class CommentaryTargerToChase extends RecyclerView.ViewHolder {

    SimpleDraweeView image;
    TextView firstText;
    TextView secondText;
    RelativeLayout container;
    View firstDivider;
    View secondDivider;

    public CommentaryTargerToChase(View view) {
        super(view);
        this.container = view.findViewById(2131364065);
        this.image = view.findViewById(2131364067);
        this.firstText = view.findViewById(2131364066);
        this.secondText = view.findViewById(2131364106);
        this.firstDivider = view.findViewById(2131364027);
        this.secondDivider = view.findViewById(2131364025);
    }
}
