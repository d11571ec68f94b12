/*
 * An image view whose picture is drawn clipped to a circle.
 */
package com.pridevio.Scholars.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that shows its picture cut to a circle (profile photos). */
public class CircularImageView extends AppCompatImageView {
    private final Path circle = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw, since addCircle adds to the path and the view's size may change.
        circle.reset();
        // A 100 by 60 view clips to radius 30 around (50, 30).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
