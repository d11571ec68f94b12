// Stand-in for MPAndroidChart's BarChart (v2 API), which no registry here serves: a plain View
// that keeps its data and draws grouped bars (one colour per series) over the x labels, with a
// legend of the series labels and the description.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private float phase = 1;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Grows the bars from zero over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float line = paint.getTextSize() * 1.5f;
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, getWidth() - paint.measureText(description), getHeight() - line / 3, paint);
        // With no data or no x labels, only the description is drawn; MPAndroidChart draws its
        // no-data text in that case ("No chart data available." by default).
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        float max = 0;
        for (BarDataSet set : sets) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        float top = line, bottom = getHeight() - 2 * line;
        float group = getWidth() / (float) data.getXVals().size(), bar = group / (sets.size() + 1);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            paint.setColor(set.getColor());
            canvas.drawText(set.getLabel(), s * getWidth() / (float) sets.size(), line * 2 / 3, paint);
            for (BarEntry entry : set.getYVals()) {
                float left = entry.getXIndex() * group + (s + 0.5f) * bar;
                float height = max > 0 ? (bottom - top) * entry.getVal() / max * phase : 0;
                canvas.drawRect(left, bottom - height, left + bar, bottom, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        for (int x = 0; x < data.getXVals().size(); x++) {
            canvas.drawText(data.getXVals().get(x), x * group, bottom + line * 2 / 3, paint);
        }
    }
}
