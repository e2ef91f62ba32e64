/*
 * A Picasso transformation that crops a bitmap to its centered square and paints that square as an
 * antialiased circle on a new, transparent bitmap. The input is recycled before the new bitmap is
 * returned.
 */
package com.dranomex.leader.cpm.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation
{

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets center the square: a 400x300 source gives size 300, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Shifting the shader by -x and -y makes source pixel (x,y) land at the top-left corner of
        // the circle's square.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);

        // The caller must not use the source after this; the circle has already been drawn from
        // it.
        source.recycle();
        return squaredBitmap;
    }

    @Override
    public String key() {
        return "CropCircleTransformation()";
    }
}
