/*
 * Holder for a new batter or bowler row caching three images, twelve text views, a divider view
 * and the container. Its ten ids shared with CommentaryDebutBatsmanBowlerType are the same ids as
 * there, and the seven further text views exist only here.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

public class CommentaryNewBatsmanBowlerType extends RecyclerView.ViewHolder {

    SimpleDraweeView playerImage;
    SimpleDraweeView teamImage;
    SimpleDraweeView roleIcon;
    TextView nameText;
    TextView ageText;
    TextView headingText;
    TextView careerLabelText;
    TextView rankText;
    /**
     * The seven fields from here on are found only in this holder; each must exist in the passed
     * view or stays null.
     */
    TextView careerSpanText;
    TextView matchesText;
    TextView statLabelText;
    TextView statText;
    TextView rateLabelText;
    TextView rateText;
    TextView averageText;
    /**
     * Kept as a plain View, so any widget type under that id fits.
     */
    View rankLayout;
    /**
     * Cast to RelativeLayout on assignment, so a different view type under that id throws
     * ClassCastException in the constructor.
     */
    RelativeLayout teamBackground;

    public CommentaryNewBatsmanBowlerType(View view) {
        super(view);
        this.playerImage = view.findViewById(R.id.first_image);
        this.teamImage = view.findViewById(R.id.second_image);
        this.roleIcon = view.findViewById(R.id.third_image);
        this.nameText = view.findViewById(R.id.first_text);
        this.ageText = view.findViewById(R.id.new_batsman_bowler_debut_second_text);
        this.headingText = view.findViewById(R.id.new_batsman_bowler_debut_third_text);
        this.careerLabelText = view.findViewById(R.id.new_batsman_bowler_debut_fourth_text);
        this.rankText = view.findViewById(R.id.new_batsman_bowler_debut_fifth_text);
        this.careerSpanText = view.findViewById(R.id.new_batsman_bowler_comment_sixth_text);
        this.matchesText = view.findViewById(R.id.new_batsman_bowler_comment_seventh_text);
        this.statLabelText = view.findViewById(R.id.new_batsman_bowler_comment_eighth_text);
        this.statText = view.findViewById(R.id.ninth_text);
        this.rateLabelText = view.findViewById(R.id.tenth_text);
        this.rateText = view.findViewById(R.id.eleventh_text);
        this.averageText = view.findViewById(R.id.twelfth_text);
        this.rankLayout = view.findViewById(R.id.new_batsman_bowler_debut_divider);
        this.teamBackground = view.findViewById(R.id.new_batsman_bowler_debut_container);
    }
}
