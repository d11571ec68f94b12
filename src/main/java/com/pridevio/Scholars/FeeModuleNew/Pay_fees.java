/*
 * Sets up a "PAY FEES" screen by styling the action bar with a back arrow and binding five text
 * views for term, amount, due date, status and total. onCreate fills none of them, so they show
 * whatever the layout provides. The up arrow goes through onBackPressed.
 */
package com.pridevio.Scholars.FeeModuleNew;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

public class Pay_fees extends BaseActivity {
    TextView termView, amountView, dueDateView, statusView, totalAmountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fees);
        // getSupportActionBar returns an action bar only when the activity theme provides one, and
        // the calls below need it.
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("PAY FEES");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);

        termView = (TextView) findViewById(R.id.term);
        amountView = (TextView) findViewById(R.id.amount);
        dueDateView = (TextView) findViewById(R.id.due_date);
        statusView = (TextView) findViewById(R.id.status);
        totalAmountView = (TextView) findViewById(R.id.tamount);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Makes the up arrow behave like the system back button, while the superclass result is
        // still returned.
        if (id == android.R.id.home) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
