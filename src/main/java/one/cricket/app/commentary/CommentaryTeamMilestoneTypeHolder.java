package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import one.cricket.app.R;

public class CommentaryTeamMilestoneTypeHolder extends RecyclerView.ViewHolder
{
    SimpleDraweeView photo;
    TextView title, subtitle, value;
    View topDivider, bottomDivider;
    RelativeLayout container;
    public CommentaryTeamMilestoneTypeHolder(@NonNull View itemView)
    {
        super(itemView);
        photo=itemView.findViewById(R.id.photo);
        title=itemView.findViewById(R.id.title);
        subtitle=itemView.findViewById(R.id.subtitle);
        value=itemView.findViewById(R.id.value);
        topDivider=itemView.findViewById(R.id.top_divider);
        bottomDivider=itemView.findViewById(R.id.bottom_divider);
        container=itemView.findViewById(R.id.container);
    }
}
