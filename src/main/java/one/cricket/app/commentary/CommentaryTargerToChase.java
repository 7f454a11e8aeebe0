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

    SimpleDraweeView teamImage;
    TextView nameText;
    TextView targetText;
    RelativeLayout teamBackground;
    View nameBadge;
    View targetBadge;

    public CommentaryTargerToChase(View view) {
        super(view);
        this.teamBackground = view.findViewById(2131364065);
        this.teamImage = view.findViewById(2131364067);
        this.nameText = view.findViewById(2131364066);
        this.targetText = view.findViewById(2131364106);
        this.nameBadge = view.findViewById(2131364027);
        this.targetBadge = view.findViewById(2131364025);
    }
}
