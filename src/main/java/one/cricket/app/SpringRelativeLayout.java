package one.cricket.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SpringRelativeLayout extends RelativeLayout {
    public int targetX;
    public int targetY;
    long lastTime = 0;
    float velocityX;
    float velocityY;
    boolean animating = false;
    boolean enabled = true;
    // Drag state FloatingScoreService keeps on its card: where the touch and the window started, when,
    // whether it moved, and whether the next overlap with the dismiss button may vibrate.
    public boolean dragged, canVibrate;
    public float startX, startY, touchStartX, touchStartY;
    public long touchDownTime;


    public SpringRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpringRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        // Lets onDraw run; only the two-argument constructor, used for XML inflation, sets this.
        setWillNotDraw(false);



    }


}
