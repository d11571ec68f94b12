/*
 * Opens the fee payment screen: it sets the layout, styles the action bar with a back arrow, and
 * looks up five fee text views. Nothing here writes to those views, so they show the layout's own
 * content. The home arrow is routed to onBackPressed.
 */
package com.pridevio.Scholars;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Pay_fees extends AppCompatActivity {
    TextView dueDateView;
    TextView statusView;
    TextView termView;
    TextView amountView;
    TextView totalAmountView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fees);
        ActionBar actionBar = getSupportActionBar();
        // Customize the ActionBar
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
        actionBar.setTitle("PAY FEES");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        termView=(TextView)findViewById(R.id.term);
        amountView=(TextView)findViewById(R.id.amount);
        dueDateView=(TextView)findViewById(R.id.due_date);
        statusView=(TextView)findViewById(R.id.status);
        totalAmountView=(TextView)findViewById(R.id.tamount);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is handled as Back; super still runs and its result is returned.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
