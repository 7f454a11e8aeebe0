package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holds a nested list for the over's balls.
 */
public class CommentaryOverTypeHolder extends RecyclerView.ViewHolder {
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    RecyclerView listView;
    TextView fifthText;
    TextView sixthText;
    TextView seventhText;
    TextView eighthText;

    public CommentaryOverTypeHolder(View view) {
        super(view);
        this.firstText = view.findViewById(2131362107);
        this.secondText = view.findViewById(2131362108);
        this.thirdText = view.findViewById(2131362109);
        this.fourthText = view.findViewById(2131362115);
        this.fifthText = view.findViewById(2131362110);
        this.sixthText = view.findViewById(2131362111);
        this.seventhText = view.findViewById(2131362112);
        this.eighthText = view.findViewById(2131362113);
        this.listView = view.findViewById(2131362114);
        // The horizontal layout manager is set once per holder, not on every bind.
        listView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL,false));
    }

}
