package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holds its views by raw resource id. The layout must contain every id, or the field stays null.
 */
public class CommentaryDebutBatsmanBowlerType extends RecyclerView.ViewHolder {

    SimpleDraweeView playerImage;
    SimpleDraweeView teamImage;
    SimpleDraweeView roleIcon;
    TextView nameText;
    TextView ageText;
    TextView headingText;
    TextView careerLabelText;
    TextView rankText;
    View rankLayout;
    RelativeLayout teamBackground;

    public CommentaryDebutBatsmanBowlerType(View view) {
        super(view);
        this.playerImage = view.findViewById(2131362001);
        this.teamImage = view.findViewById(2131363349);
        this.roleIcon = view.findViewById(2131363337);
        this.nameText = view.findViewById(2131362007);
        this.ageText = view.findViewById(2131363331);
        this.headingText = view.findViewById(2131363339);
        this.careerLabelText = view.findViewById(2131363334);
        this.rankText = view.findViewById(2131363340);
        this.rankLayout = view.findViewById(2131362092);
        this.teamBackground = view.findViewById(2131362121);
    }
}
