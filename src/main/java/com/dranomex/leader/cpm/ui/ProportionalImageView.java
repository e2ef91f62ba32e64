/*
 * An ImageView whose measured height follows its width times a coefficient whenever a drawable is
 * set. The coefficient defaults to 1.0, which gives a square.
 */
package com.dranomex.leader.cpm.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {

    private double mProportionalCoeff;

    public ProportionalImageView(Context context) {
        super(context);
        mProportionalCoeff = 1.0;
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProportionalCoeff = 1.0;
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProportionalCoeff = 1.0;
    }

    public double getProportionalCoeff() {
        return mProportionalCoeff;
    }

    /**
     * A new value takes effect at the next measure pass; no new layout is requested here.
     */
    public void setProportionalCoeff(double coeff) {
        mProportionalCoeff = coeff;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();
        if (d != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width is taken as the spec's size whatever its mode, and the height spec is
            // ignored. The height is truncated, so width 600 with coefficient 0.5 gives 300.
            int height = (int)(width * mProportionalCoeff);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
