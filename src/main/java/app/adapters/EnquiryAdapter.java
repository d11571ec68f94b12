/*
 * Binds each StudentRecord into an enquiry_item row showing ward name, class opted for and mobile
 * number. Rows are display-only: no click listener is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import java.util.ArrayList;

import ia.StudentRecord;

/** The admission enquiries: ward name, class opted for and mobile number. */
public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<StudentRecord> enquiries;

    public EnquiryAdapter(Context context, ArrayList<StudentRecord> enquiries) {
        this.context = context;
        this.enquiries = enquiries;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.enquiry_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reads the record by position from the list given at construction; changes to that list
        // show only after the owner notifies the adapter.
        StudentRecord enquiry = enquiries.get(position);
        holder.wardName.setText(enquiry.getWardName());
        holder.classOpted.setText(enquiry.getAdmissionOptedFor());
        holder.mobile.setText(enquiry.getMobile());
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    /**
     * Looks up the three views once, when the holder is created, so each bind only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView wardName, classOpted, mobile;

        ViewHolder(View view) {
            super(view);
            wardName = view.findViewById(R.id.enquiry_ward_name);
            classOpted = view.findViewById(R.id.enquiry_class);
            mobile = view.findViewById(R.id.enquiry_mobile);
        }
    }
}
