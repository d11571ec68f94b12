/*
 * A progress bar that draws a centred text label over its own drawing; setTitle and setTitleColor
 * change the label and redraw it.
 */
package com.pridevio.Scholars.MobileLogin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A round progress bar with a title drawn in its middle (the seconds left before a resend). */
public class CircularProgressBar extends ProgressBar {
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title = "";

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The 14 is turned into pixels through scaledDensity, so the label follows the user's font
        // size.
        titlePaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the text vertically around its middle: with ascent -13 and descent 3 the offset
        // is -(-10)/2 = 5, so the baseline sits 5px below half the height.
        float y = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2;
        canvas.drawText(title, getWidth() / 2f, y, titlePaint);
    }
}
