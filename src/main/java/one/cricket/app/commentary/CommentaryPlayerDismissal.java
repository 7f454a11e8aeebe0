package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holds one image and six texts by raw resource id. Each field is null if its id is missing from
 * the layout.
 */
public class CommentaryPlayerDismissal extends RecyclerView.ViewHolder {

    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    TextView fifthText;
    TextView sixthText;
    SimpleDraweeView image;

    public CommentaryPlayerDismissal(View view) {
        super(view);
        this.image = view.findViewById(2131363492);
        this.firstText = view.findViewById(2131362226);
        this.secondText = view.findViewById(2131362225);
        this.thirdText = view.findViewById(2131362073);
        this.fourthText = view.findViewById(2131362033);
        this.fifthText = view.findViewById(2131362228);
        this.sixthText = view.findViewById(2131362229);
    }
}
