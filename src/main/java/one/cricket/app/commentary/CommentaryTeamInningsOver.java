/*
 * Holder for an innings-over row caching two team images, six text views, two divider views and
 * the container. Most ids share the innings_over prefix, but the two badges use the generic
 * first_divider and second_divider ids. Those must also be present in the passed view, or the
 * badge fields stay null. The container is cast to RelativeLayout at construction.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

public class CommentaryTeamInningsOver extends RecyclerView.ViewHolder {
    SimpleDraweeView teamImage;
    SimpleDraweeView otherTeamImage;
    TextView nameText;
    TextView inningsScoreText;
    TextView oversText;
    RelativeLayout teamBackground;
    TextView requiredRunRateText;
    TextView messageText;
    TextView inningsText;
    View firstBadge;
    View secondBadge;

    public CommentaryTeamInningsOver(View view) {
        super(view);
        this.teamBackground = view.findViewById(R.id.innings_over_container);
        this.nameText = view.findViewById(R.id.innings_over_first_text);
        this.inningsScoreText = view.findViewById(R.id.innings_over_second_text);
        this.oversText = view.findViewById(R.id.innings_over_third_text);
        this.requiredRunRateText = view.findViewById(R.id.innings_over_fourth_text);
        this.messageText = view.findViewById(R.id.innings_over_fifth_text);
        this.teamImage = view.findViewById(R.id.innings_over_first_image);
        this.otherTeamImage = view.findViewById(R.id.innings_over_second_image);
        this.inningsText = view.findViewById(R.id.innings_over_sixth_text);
        this.firstBadge = view.findViewById(R.id.first_divider);
        this.secondBadge = view.findViewById(R.id.second_divider);
    }
}
