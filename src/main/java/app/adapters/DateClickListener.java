/*
 * Opens a date picker for one survey row, preset to today's date from a fresh Calendar stored on
 * the adapter. It passes itself to DateSetListener, which reads the adapter, holder and position
 * kept here to write the chosen date back to that row.
 */
package app.adapters;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class DateClickListener implements View.OnClickListener {


    final SurveyAdapter adapter;
    final SurveyAdapter.SurveyViewHolder holder;
    final int position;

    DateClickListener(SurveyAdapter adapter, SurveyAdapter.SurveyViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.adapter.calendar = Calendar.getInstance();
        // Month is zero-based.
        int year = this.adapter.calendar.get(Calendar.YEAR);
        int month = this.adapter.calendar.get(Calendar.MONTH);
        int day = this.adapter.calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(v.getRootView().getContext(), new DateSetListener(this), year, month, day).show();
    }
}
