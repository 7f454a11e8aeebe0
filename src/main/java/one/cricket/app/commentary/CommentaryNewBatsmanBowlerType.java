package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The first eight views and the container use the same ids as CommentaryDebutBatsmanBowlerType.
 * That holder's layout ids must stay in step with these.
 */
public class CommentaryNewBatsmanBowlerType extends RecyclerView.ViewHolder {

    SimpleDraweeView firstImage;
    SimpleDraweeView secondImage;
    SimpleDraweeView thirdImage;
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    TextView fifthText;
    TextView sixthText;
    TextView seventhText;
    TextView eighthText;
    TextView ninthText;
    TextView tenthText;
    TextView eleventhText;
    TextView twelfthText;
    View divider;
    RelativeLayout container;

    public CommentaryNewBatsmanBowlerType(View view) {
        super(view);
        this.firstImage = view.findViewById(2131362001);
        this.secondImage = view.findViewById(2131363349);
        this.thirdImage = view.findViewById(2131363337);
        this.firstText = view.findViewById(2131362007);
        this.secondText = view.findViewById(2131363331);
        this.thirdText = view.findViewById(2131363339);
        this.fourthText = view.findViewById(2131363334);
        this.fifthText = view.findViewById(2131363340);
        this.sixthText = view.findViewById(2131363336);
        this.seventhText = view.findViewById(2131363344);
        this.eighthText = view.findViewById(2131363346);
        this.ninthText = view.findViewById(2131363345);
        this.tenthText = view.findViewById(2131363348);
        this.eleventhText = view.findViewById(2131363347);
        // Any id absent from the inflated layout leaves its field null.
        this.twelfthText = view.findViewById(2131363341);
        this.divider = view.findViewById(2131362092);
        this.container = view.findViewById(2131362121);
    }
}
