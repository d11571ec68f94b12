package com.pridevio.Scholars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

public class DashboardTest extends AppTestBase {
    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("[").append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void explore() throws Exception {
        logIn("1002");
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        settle();
        settle();
        StringBuilder out = new StringBuilder();
        texts(grid.getWindow().getDecorView(), out);
        System.out.println("SCREEN: " + out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            StringBuilder o = new StringBuilder();
            texts(d.getWindow().getDecorView(), o);
            System.out.println("DIALOG " + d.isShowing() + ": " + o);
        }
        System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
        Intent i;
        while ((i = shadowOf(grid).getNextStartedActivity()) != null) System.out.println("STARTED: " + i);
    }
}
