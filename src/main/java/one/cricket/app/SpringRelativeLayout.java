/*
 * A RelativeLayout that holds public state for a spring-style drag: target position, velocity,
 * animation flags and touch bookkeeping, all kept in fields for outside code to set and read.
 */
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
    // Touch state of the overlay's drag (set by FloatingScoreService's touch listener)
    public float touchStartX, touchStartY;
    public long touchDownTime;
    public int startX, startY;
    public boolean dragged, canVibrate;


    public SpringRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpringRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        // Only this two-argument constructor enables drawing. The three-argument constructor
        // leaves the RelativeLayout default in place.
        setWillNotDraw(false);



    }


}
