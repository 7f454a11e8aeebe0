/*
 * Holds the views of one team milestone commentary row: a team image, name, message and score
 * texts, two arc views and the background container. All are looked up once from the inflated item
 * view so later binds can set them directly.
 */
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
    SimpleDraweeView teamImage;
    TextView nameText, messageText, scoreText;
    View leftArc, rightArc;
    RelativeLayout teamBackground;
    public CommentaryTeamMilestoneTypeHolder(@NonNull View itemView)
    {
        super(itemView);
        teamImage=itemView.findViewById(R.id.photo);
        nameText=itemView.findViewById(R.id.title);
        messageText=itemView.findViewById(R.id.subtitle);
        scoreText=itemView.findViewById(R.id.value);
        leftArc=itemView.findViewById(R.id.top_divider);
        rightArc=itemView.findViewById(R.id.bottom_divider);
        teamBackground=itemView.findViewById(R.id.container);
    }
}
