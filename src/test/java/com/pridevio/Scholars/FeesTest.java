package com.pridevio.Scholars;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevio.Scholars.FeeModuleNew.FeeActivity_new;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

public class FeesTest extends AppTestBase {
    private FeeActivity_new open(String student) throws Exception {
        logIn(student);
        GridActivity.selectedSchoolId = "8";
        FeeActivity_new activity = Robolectric.buildActivity(FeeActivity_new.class).setup().get();
        settle();
        return activity;
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + " " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    @Test
    public void explore() throws Exception {
        FeeActivity_new a = open("1001");
        settle();
        dump(a.getWindow().getDecorView(), "");
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
}
