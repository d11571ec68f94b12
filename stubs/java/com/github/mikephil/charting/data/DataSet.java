// Stand-in for MPAndroidChart's DataSet (v2 API): labelled, coloured values of one series.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Concrete here, unlike MPAndroidChart's abstract DataSet, and it tracks no y minimum or maximum.
 */
public class DataSet<T> {
    private final List<T> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
