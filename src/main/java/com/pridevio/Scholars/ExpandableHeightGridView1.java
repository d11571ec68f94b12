package com.pridevio.Scholars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, once expanded, takes the height of all its rows (for use inside a scrolling view). */
public class ExpandableHeightGridView1 extends GridView {
    private boolean expanded;

    public ExpandableHeightGridView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
