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

    SimpleDraweeView firstImage;
    SimpleDraweeView secondImage;
    SimpleDraweeView thirdImage;
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    TextView fifthText;
    View divider;
    RelativeLayout container;

    public CommentaryDebutBatsmanBowlerType(View view) {
        super(view);
        this.firstImage = view.findViewById(2131362001);
        this.secondImage = view.findViewById(2131363349);
        this.thirdImage = view.findViewById(2131363337);
        this.firstText = view.findViewById(2131362007);
        this.secondText = view.findViewById(2131363331);
        this.thirdText = view.findViewById(2131363339);
        this.fourthText = view.findViewById(2131363334);
        this.fifthText = view.findViewById(2131363340);
        this.divider = view.findViewById(2131362092);
        this.container = view.findViewById(2131362121);
    }
}
