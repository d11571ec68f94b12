// Stand-in for MPAndroidChart's BarDataSet (v2 API): one series of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
