/*
 * Shares drags between a horizontally scrolling RecyclerView and a swiping parent by toggling the
 * parent's permission to intercept touches. An item touch listener only watches events and always
 * returns false, so the list itself never takes them over. ACTION_DOWN records the start point and
 * blocks the parent, and ACTION_MOVE decides which of the two should scroll. ACTION_UP or
 * ACTION_CANCEL resets that decision through the shared intercepting flag. A short tap also fires
 * this view's click listener.
 */
package one.cricket.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class RecyclerViewInViewPager extends RecyclerView {
    /**
     * Raw pixel threshold of 50, not scaled by screen density.
     */
    private final int touchSlop;
    /**
     * True once the current gesture has been given to the list or the parent; it stops the later
     * move branches from deciding again until up or cancel.
     */
    private boolean intercepting = false;
    private float startX = 0;
    private float startY = 0;

    public RecyclerViewInViewPager(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
        // Assigned after the listener is added, which works because the listener reads it only
        // when touch events arrive.
        touchSlop = 50;
    }

    private void setupTouchListener() {
        addOnItemTouchListener(
                new OnItemTouchListener() {
                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean x) {

                    }

                    @Override
                    public boolean onInterceptTouchEvent(@NonNull @NotNull RecyclerView rV, @NonNull @NotNull MotionEvent mE) {
                        switch (mE.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                float deltaX = mE.getX() - startX;
                                float deltaY = mE.getY() - startY;
                                // pullingLeft means the finger moves right, toward earlier items.
                                boolean pullingLeft = deltaX > 0;
                                boolean pullingRight = deltaX < 0;
                                boolean isScrollingLeftBarrier = false;
                                boolean isScrollingRightBarrier = false;

                                if (rV.getLayoutManager() != null && rV.getLayoutManager() instanceof LinearLayoutManager) {
                                    if (((LinearLayoutManager) rV.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                                        isScrollingLeftBarrier = true;
                                    }

                                    if (((LinearLayoutManager) rV.getLayoutManager()).findLastCompletelyVisibleItemPosition() == getLayoutManager().getItemCount() - 1) {
                                        isScrollingRightBarrier = true;
                                    }
                                }

                                // At either end of the list, a drag further past that end hands
                                // the gesture to the parent on every move, even after another
                                // branch decided. For example, with item 0 fully visible, a move
                                // from x=100 to x=160 gives deltaX 60 and releases the parent.
                                if ((pullingLeft && isScrollingLeftBarrier) || (pullingRight && isScrollingRightBarrier)) {
                                    intercepting = true;
                                    rV.getParent().requestDisallowInterceptTouchEvent(false);
                                    return false;
                                }

                                // A mostly horizontal drag, such as deltaX 60 with deltaY 10,
                                // keeps the parent blocked so the list scrolls.
                                if (!intercepting && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
                                    intercepting = true;
                                    rV.getParent().requestDisallowInterceptTouchEvent(true);
                                    return false;
                                }

                                // A vertical drag past the slop lets the parent take over.
                                if (!intercepting && Math.abs(deltaY) > touchSlop) {
                                    intercepting = true;
                                    rV.getParent().requestDisallowInterceptTouchEvent(false);
                                    return false;
                                }
                                break;
                            case MotionEvent.ACTION_DOWN:
                                startX = mE.getX();
                                startY = mE.getY();

                                rV.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                // A release within 125 ms of the down event counts as a tap and
                                // triggers this view's click listener.
                                if (mE.getEventTime() - mE.getDownTime() < 125L) {
                                    callOnClick();
                                }
                                rV.getParent().requestDisallowInterceptTouchEvent(false);
                                // falls through to reset the gesture state
                            case MotionEvent.ACTION_CANCEL:
                                intercepting = false;
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(@NonNull @NotNull RecyclerView rV, @NonNull @NotNull MotionEvent mE) {

                    }
                }
        );
    }
}
