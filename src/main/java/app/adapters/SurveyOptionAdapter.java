/*
 * Shows one survey question's options as checkboxes where at most one can be checked. The chosen
 * option's text is kept in the static SurveyAdapter.answersPlain array at this question's index,
 * so the answer outlasts this adapter. The constructor reads that slot to restore the checked row.
 * Each click writes it back and redraws all rows so that only the selected one stays checked.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridevio.Scholars.R;

import java.util.List;

public class SurveyOptionAdapter extends ArrayAdapter<String> {
    private Context context;
    private List items;
    int questionIndex;

    /**
     * Holds the index of the checked option, or -1 when none is checked. indexOf also gives -1
     * when the stored answer is not among the items.
     */
    private int selectedPosition = -1;

    public SurveyOptionAdapter(Context context, int resourceId, List items, int questionIndex) {
        super(context, resourceId, items);
        this.questionIndex = questionIndex;
        this.context = context;
        this.items = items;
        // a question bound again shows the option it already holds
        selectedPosition = items.indexOf(SurveyAdapter.answersPlain[questionIndex]);
    }

    private static class SurveyOptionHolder {
        private CheckBox checkBox;
        private TextView nameText;

        public SurveyOptionHolder(View view) {
            this.checkBox = view.findViewById(R.id.check);
            this.nameText = view.findViewById(R.id.name);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SurveyOptionAdapter.SurveyOptionHolder holder = null;

        // Rows are reused: a new row is inflated and tagged with its holder only when convertView
        // is null.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.activity_surveyview_listitems, parent, false);
            holder = new SurveyOptionAdapter.SurveyOptionHolder(view);
            view.setTag(holder);
        } else {
            holder = (SurveyOptionAdapter.SurveyOptionHolder) view.getTag();
        }

        // The checked state and the listener are set again on every bind, because a reused row may
        // still carry another position's state.
        holder.checkBox.setTag(position);
        holder.nameText.setText(getItem(position).toString());
        holder.checkBox.setChecked(position == selectedPosition);
        holder.checkBox.setOnClickListener(createCheckListener(holder.checkBox, position));

        return view;
    }

    private View.OnClickListener createCheckListener(CheckBox checkBox, int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option is written first and then overwritten if the click unchecked the box.
                // By the time onClick runs, the CheckBox has already toggled. With options A, B,
                // C, tapping B stores "B" and selects 1. Tapping B again stores " " and sets -1.
                SurveyAdapter.answersPlain[questionIndex] = items.get(position).toString();

                if (checkBox.isChecked()) {
                    selectedPosition = position;
                } else {
                    SurveyAdapter.answersPlain[questionIndex] = " ";
                    selectedPosition = -1;
                }
                // Redrawing all rows unchecks the previous choice, which enforces the single
                // selection.
                notifyDataSetChanged();
            }
        };
    }

}
