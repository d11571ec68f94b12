/*
 * Handles the date chosen in the dialog opened by DateClickListener. It pads the day and month to
 * two digits, shows the date on the row's date field as day/month/year, and stores it as
 * year-month-day both in the adapter's static pickedDate and in dateAnswers at the listener's
 * position.
 */
package app.adapters;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final DateClickListener clickListener;

    DateSetListener(DateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        this.clickListener.adapter.pickedMonth = month + 1;
        this.clickListener.adapter.pickedYear = year;
        this.clickListener.adapter.pickedDay = dayOfMonth;
        String dayText = String.valueOf(this.clickListener.adapter.pickedDay);
        String monthText = String.valueOf(this.clickListener.adapter.pickedMonth);
        // Padding example: day 5 of month 9 in year Y gives "05/09/Y" on screen and "Y-09-05" as
        // the stored answer.
        if (this.clickListener.adapter.pickedMonth < 10) {
            monthText = "0" + this.clickListener.adapter.pickedMonth;
        }

        if (this.clickListener.adapter.pickedDay < 10) {
            dayText = "0" + this.clickListener.adapter.pickedDay;
        }

        this.clickListener.adapter.pickedDateText = dayText + "/" + monthText + "/" + this.clickListener.adapter.pickedYear;
        SurveyAdapter.pickedDate = this.clickListener.adapter.pickedYear + "-" + monthText + "-" + dayText;
        this.clickListener.holder.dateSelection.setText(this.clickListener.adapter.pickedDateText);
        SurveyAdapter.dateAnswers[this.clickListener.position] = SurveyAdapter.pickedDate.trim();
    }
}
