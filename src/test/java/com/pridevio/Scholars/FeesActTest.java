package com.pridevio.Scholars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

public class FeesActTest extends AppTestBase {
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + " " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    @Test
    public void explore() throws Exception {
        for (String s : new String[]{"1001", "1002", "2001", "4001"}) {
            app.deleteDatabase("SchoolParent");
            logIn(s);
            Fees_Act a = Robolectric.buildActivity(Fees_Act.class).setup().get();
            settle();
            System.out.println("=== " + s);
            dump(a.getWindow().getDecorView(), "");
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " shimmer " + a.shimmerLayout.getVisibility());
        }
    }
}
