package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views are looked up by raw resource ids. findViewById returns null for any id missing from the
 * inflated layout.
 */
public class CommentaryBallTypeHolder extends RecyclerView.ViewHolder {
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;

    public CommentaryBallTypeHolder(View view) {
        super(view);
        this.firstText = view.findViewById(2131362105);
        this.secondText = view.findViewById(2131362106);
        this.thirdText = view.findViewById(2131362103);
        this.fourthText = view.findViewById(2131362104);
    }

}
