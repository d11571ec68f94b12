/*
 * Lists RoutePointItem rows in a RecyclerView and keeps no selection of its own: the checked row
 * and the chosen ids live in static fields of a screen class. selectedPosition() reads the checked
 * row and select() writes the choice. Subclasses override these two hooks to point at another
 * screen. Binding checks the radio button whose position matches the stored one, and a tap stores
 * the new choice and rebinds every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.LocationPin.Select_RoutePoint;
import com.pridevio.Scholars.R;

import java.util.ArrayList;

import model.RoutePointItem;

/**
 * The route points of Select_RoutePoint, each with its route, distance and term fees. Tapping a
 * row selects it: the screen's statics then hold its route id and route point id for the submit.
 */
public class RoutePointAdapter extends RecyclerView.Adapter<RoutePointAdapter.Holder> {
    private final Context context;
    private final ArrayList<RoutePointItem> routePoints;

    public RoutePointAdapter(Context context, ArrayList<RoutePointItem> routePoints) {
        this.context = context;
        this.routePoints = routePoints;
    }

    /** The row chosen on the screen this adapter serves. */
    protected int selectedPosition() {
        return Select_RoutePoint.selectedPosition;
    }

    /**
     * Writes position, route id and route point id together, so the screen's three statics always
     * describe the same row.
     */
    protected void select(int position, RoutePointItem item) {
        Select_RoutePoint.selectedPosition = position;
        Select_RoutePoint.selectedRouteId = item.getRouteId();
        Select_RoutePoint.selectedRoutePointId = item.getRoutePointId();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_route_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RoutePointItem item = routePoints.get(position);
        holder.pointName.setText(item.getPointName());
        // The checked state is set on every bind, so a recycled holder drops the check it had for
        // another row.
        holder.pointName.setChecked(position == selectedPosition());
        holder.routeName.setText(item.getRouteName());
        holder.distance.setText(item.getDistance());
        StringBuilder fees = new StringBuilder();
        // The loop runs over the term names and takes fees by the same index, so getFees() needs
        // at least as many entries as getTermNames() or get(i) throws. For example, terms "Term 1"
        // and "Term 2" with fees "1200" and "1500" give "Term 1: 1200" and "Term 2: 1500" on two
        // lines.
        for (int i = 0; i < item.getTermNames().size(); i++) {
            fees.append(i > 0 ? "\n" : "").append(item.getTermNames().get(i)).append(": ").append(item.getFees().get(i));
        }
        holder.fees.setText(fees);
        View.OnClickListener choose = v -> {
            // getAdapterPosition() is read at tap time because the position captured at bind can
            // be out of date once the holder has moved.
            select(holder.getAdapterPosition(), item);
            // Every row is rebound so the previously checked radio button clears and only the new
            // one stays checked.
            notifyDataSetChanged();
        };
        holder.itemView.setOnClickListener(choose);
        // The radio button gets the same listener because it handles its own clicks, and those
        // would not reach itemView.
        holder.pointName.setOnClickListener(choose);
    }

    @Override
    public int getItemCount() {
        return routePoints.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton pointName;
        final TextView routeName;
        final TextView distance;
        final TextView fees;

        Holder(View view) {
            super(view);
            pointName = view.findViewById(R.id.rb_point_name);
            routeName = view.findViewById(R.id.tv_route_name);
            distance = view.findViewById(R.id.tv_distance);
            fees = view.findViewById(R.id.tv_fees);
        }
    }
}
