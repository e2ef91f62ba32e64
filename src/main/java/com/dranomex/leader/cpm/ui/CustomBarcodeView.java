/*
 * Draws a scanner viewfinder over the view's whole area: a red horizontal line through the middle,
 * a centered square outlined in white with thicker white corner ticks, and a dark overlay outside
 * the square. Each constructor computes dp20 and the path before init() builds the paints.
 * onDraw() recomputes the square from the current size on every pass and clips as its last step,
 * so the overlay covers only the outside of the square.
 */
package com.dranomex.leader.cpm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomBarcodeView extends View {
    Paint paint = new Paint();
    private Paint mWhiteBorderPaint;
    private Paint mSemiBlackPaint;
    private Paint mCornersPaint;
    private Path mPath;
    /**
     * This is the length of each corner tick in pixels: 20dp scaled by display density and
     * truncated, which gives 40 at density 2.0.
     */
    int dp20;

    public CustomBarcodeView(Context context) {
        super(context);
        mPath = new Path();
        dp20 = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                getResources().getDisplayMetrics()
        )).intValue();
        init();
    }

    public CustomBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPath = new Path();
        dp20 = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                getResources().getDisplayMetrics()
        )).intValue();
        init();
    }

    public CustomBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPath = new Path();
        dp20 = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                getResources().getDisplayMetrics()
        )).intValue();
        init();
    }

    /**
     * Stroke widths are converted from dp to pixels: 1dp for the red line and the border, and 5dp
     * for the corner ticks.
     */
    private void init() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1,
                        getResources().getDisplayMetrics()
                )
        );
        paint.setAlpha(240);

        mWhiteBorderPaint = new Paint();
        mWhiteBorderPaint.setColor(Color.WHITE);
        mWhiteBorderPaint.setStrokeWidth(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1,
                        getResources().getDisplayMetrics()
                )
        );
        mWhiteBorderPaint.setStyle(Paint.Style.STROKE);

        mCornersPaint = new Paint();
        mCornersPaint.setColor(Color.WHITE);
        mCornersPaint.setStrokeWidth(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        getResources().getDisplayMetrics()
                )
        );
        mCornersPaint.setStyle(Paint.Style.STROKE);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(Color.BLACK);
        mSemiBlackPaint.setAlpha(0);
        mSemiBlackPaint.setStrokeWidth(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1,
                        getResources().getDisplayMetrics()
                )
        );
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line is drawn first, so the overlay drawn later dims the parts of it that lie
        // outside the square.
        canvas.drawLine(0, (float) getHeight() / 2, getWidth(), (float) getHeight() / 2, paint);

        mPath.reset();
        int side;
        // The side is two thirds of the width, floored. If that exceeds the height, half the
        // height is used instead. Width 900 and height 1200 give 600; width 900 and height 400
        // give 200.
        side = Double.valueOf(Math.floor(getWidth() / 1.5)).intValue();
        side = Math.max(side, Double.valueOf(Math.floor(side / 1.5)).intValue());
        if (side > getWidth()) {
            side = getWidth() / 2;
        } else if (side > getHeight()) {
            side = getHeight() / 2;
        }


        // The square is centered in the view: with width 900, height 1200 and side 600, it spans
        // 150 to 750 horizontally and 300 to 900 vertically.
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        int right = left + side;
        int bottom = top + side;
        mPath.addRect(left, top, right, bottom, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the square, which the clip
        // below relies on.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        //Draw the border
        canvas.drawRect(left, top, right, bottom, mWhiteBorderPaint);

        //Draw the white corners
        canvas.drawLine(left, top, left + dp20, top, mCornersPaint);
        // Each corner gets two dp20-long ticks running inward along both edges; the right and
        // bottom ticks run toward smaller coordinates.
        canvas.drawLine(left, top, left, top + dp20, mCornersPaint);
        canvas.drawLine(left, bottom, left + dp20, bottom, mCornersPaint);
        canvas.drawLine(left, bottom, left, bottom - dp20, mCornersPaint);
        canvas.drawLine(right, top, right - dp20, top, mCornersPaint);
        canvas.drawLine(right, top, right, top + dp20, mCornersPaint);
        canvas.drawLine(right, bottom, right - dp20, bottom, mCornersPaint);
        canvas.drawLine(right, bottom, right, bottom - dp20, mCornersPaint);

        canvas.drawPath(mPath, mSemiBlackPaint);
        // The border and corners were drawn before this clip, so the overlay drawn next covers
        // only what lies outside the square, including the outer half of those strokes.
        canvas.clipPath(mPath);
        canvas.drawColor(Color.parseColor("#A6000000"));
    }
}
