/*
 * Binds a list of FeeDue entries to fee_due_item rows in a RecyclerView. Each row shows the title,
 * the due date and the balance with a rupee sign. It also shows a day count whose wording and
 * colour depend on the due's status: red overdue text for "negative", green days-left text
 * otherwise.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import java.util.ArrayList;

import models.FeeDue;

/** The fee dues of the dashboard's fee-due dialog: each with its due date, balance and days left or overdue. */
public class FeeDueAdapter extends RecyclerView.Adapter<FeeDueAdapter.FeeDueHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show once the adapter is
     * notified.
     */
    private final ArrayList<FeeDue> feeDues;

    public FeeDueAdapter(Context context, ArrayList<FeeDue> feeDues) {
        this.context = context;
        this.feeDues = feeDues;
    }

    @Override
    public FeeDueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeeDueHolder(LayoutInflater.from(context).inflate(R.layout.fee_due_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FeeDueHolder holder, int position) {
        FeeDue feeDue = feeDues.get(position);
        holder.title.setText(feeDue.getTitle());
        holder.dueDate.setText(feeDue.getDueDate());
        holder.balance.setText("\u20B9" + feeDue.getBalance());
        // Any status other than exactly "negative", including null, is treated as still due.
        boolean overdue = "negative".equals(feeDue.getStatus());
        // lastDate is a day count: "5" reads "Overdue by 5 days" or "5 days left".
        holder.lastDate.setText(overdue ? "Overdue by " + feeDue.getLastDate() + " days" : feeDue.getLastDate() + " days left");
        holder.lastDate.setTextColor(ContextCompat.getColor(context, overdue ? R.color.red : R.color.green));
    }

    @Override
    public int getItemCount() {
        return feeDues.size();
    }

    static class FeeDueHolder extends RecyclerView.ViewHolder {
        final TextView title, dueDate, balance, lastDate;

        FeeDueHolder(View view) {
            super(view);
            title = view.findViewById(R.id.fee_due_title);
            dueDate = view.findViewById(R.id.fee_due_date);
            balance = view.findViewById(R.id.fee_due_balance);
            lastDate = view.findViewById(R.id.fee_due_last_date);
        }
    }
}
