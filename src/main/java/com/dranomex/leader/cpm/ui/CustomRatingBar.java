package com.dranomex.leader.cpm.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRatingBar extends AppCompatRatingBar {
    private float before, after;
    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the star already set clears the rating: the rating from before the touch went
        // down is compared with the one after the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            before = getRating();
        }
        boolean result = super.onTouchEvent(event);
        after = getRating();

        if (event.getAction() == MotionEvent.ACTION_UP && before == after && before > 0) {
            setRating(0);
            // Returning false reports the event as unhandled after the reset.
            return false;
        }

        return result;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
