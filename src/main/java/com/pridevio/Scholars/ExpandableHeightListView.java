package com.pridevio.Scholars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that takes the height of all its rows, for lists nested in an expandable list's child. */
public class ExpandableHeightListView extends ListView {

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE), MeasureSpec.AT_MOST));
    }
}
