/*
 * Holder for a player milestone row caching two images, three texts, two divider views and the
 * container. leftArc and rightArc are plain Views, so any widget under their ids fits.
 * teamBackground is cast to RelativeLayout, so another type under its id throws ClassCastException
 * when the holder is built.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

public class CommentaryPlayerMilestoneTypeHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView playerImage;
    SimpleDraweeView milestoneImage;
    TextView nameText;
    TextView scoreText;
    TextView messageText;
    RelativeLayout teamBackground;
    View leftArc;
    View rightArc;

    public CommentaryPlayerMilestoneTypeHolder(View view) {
        super(view);
        this.playerImage = view.findViewById(R.id.milestone_all_notification_first_image);
        this.milestoneImage = view.findViewById(R.id.milestone_all_notification_second_image);
        this.nameText = view.findViewById(R.id.milestone_all_notification_first_text);
        this.scoreText = view.findViewById(R.id.milestone_all_notification_second_text);
        this.messageText = view.findViewById(R.id.milestone_all_notification_third_text);
        this.leftArc = view.findViewById(R.id.milestone_all_notification_first_divider);
        this.rightArc = view.findViewById(R.id.milestone_all_notification_second_divider);
        this.teamBackground = view.findViewById(R.id.milestone_all_notification_container);
    }
}
