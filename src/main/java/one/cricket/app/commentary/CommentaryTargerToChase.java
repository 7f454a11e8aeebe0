/*
 * Holder for a target-to-chase row caching the team image, two texts, two divider views kept as
 * plain Views, and the container. The container is cast to RelativeLayout at construction and
 * throws ClassCastException if its id holds another view type.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

public class CommentaryTargerToChase extends RecyclerView.ViewHolder {

    SimpleDraweeView teamImage;
    TextView nameText;
    TextView targetText;
    RelativeLayout teamBackground;
    View nameBadge;
    View targetBadge;

    public CommentaryTargerToChase(View view) {
        super(view);
        this.teamBackground = view.findViewById(R.id.comm_target_chase_container);
        this.teamImage = view.findViewById(R.id.comm_target_chase_image);
        this.nameText = view.findViewById(R.id.comm_target_chase_first_text);
        this.targetText = view.findViewById(R.id.comm_target_chase_second_text);
        this.nameBadge = view.findViewById(R.id.comm_target_chase_first_divider);
        this.targetBadge = view.findViewById(R.id.comm_target_chase_second_divider);
    }
}
