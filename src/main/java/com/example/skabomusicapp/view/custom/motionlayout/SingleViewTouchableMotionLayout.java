package com.example.skabomusicapp.view.custom.motionlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.example.skabomusicapp.R;

/**
 * MotionLayout that only reacts to a gesture if it began inside playerContainer. Touches starting
 * elsewhere fall through to the views underneath.
 */
public final class SingleViewTouchableMotionLayout extends MotionLayout {
    /**
     * Used to track if a single view inside a MotionLayout has started to consume touch events so
     * that it can safely be considered active until touch events are terminated, even if it is
     * outside its bounds.
     */
    private boolean touchStarted = false;

    View playerContainer;

    Context context;



    private Rect viewRect;

    public SingleViewTouchableMotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation because the child does not exist yet during construction.
        // onTouchEvent relies on it being non-null.
        playerContainer = findViewById(R.id.playerContainer);
    }

    private void init() {
        viewRect = new Rect();
        // Set through super, so this listener is the one installed at construction.
        super.setTransitionListener(new TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) { }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) { }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                // transition ended, reset member variable to allow transitions to proceed as normal
                touchStarted = false;
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive,
                                            float progress) { }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();

        if (actionMasked == MotionEvent.ACTION_UP ||
                actionMasked == MotionEvent.ACTION_CANCEL) {
            // touch has been terminated, reset and reallow transitions from other views
            touchStarted = false;
            // The terminating event still goes to MotionLayout so it can settle any transition in
            // progress.
            return super.onTouchEvent(event);
        }
        if (!touchStarted) {
            // try to capture a view for this touch event only if we haven't already confirmed one
            playerContainer.getHitRect(viewRect);
            // Hit rect is in this layout's coordinates, matching event getX and getY. Once true,
            // it stays true for the rest of the gesture even outside the bounds.
            touchStarted = viewRect.contains((int)event.getX(), (int)event.getY());
        }
        // Returning false for touches that did not start on the player lets the parent route them
        // elsewhere.
        return touchStarted && super.onTouchEvent(event);
    }

}
