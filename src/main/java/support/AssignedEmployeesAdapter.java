/*
 * Feeds a RecyclerView one row per string and shows each string verbatim in the row's
 * employee_name text. No formatting happens here, so the list must already hold the finished "name
 * (role)" lines.
 */
package support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import java.util.List;

/** The staff a support ticket is assigned to, one "name  (role)" line each. */
public class AssignedEmployeesAdapter extends RecyclerView.Adapter<AssignedEmployeesAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference; later changes to it show only after the adapter is
     * notified of them.
     */
    private final List<String> employees;

    public AssignedEmployeesAdapter(Context context, List<String> employees) {
        this.context = context;
        this.employees = employees;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // here would add it twice.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.assigned_employee_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(employees.get(position));
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the holder is made, so each bind only sets text.
         */
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.employee_name);
        }
    }
}
