/*
 * Shows the same rows and taps as RoutePointAdapter. It overrides only the two selection hooks, so
 * the checked row and the chosen route and route point ids are read from and written to
 * Select_RoutePoint_profileUpdate's statics instead of Select_RoutePoint's.
 */
package adapter;

import android.content.Context;

import com.pridevio.Scholars.LocationPin.Select_RoutePoint_profileUpdate;

import java.util.ArrayList;

import model.RoutePointItem;

/** The route points of Select_RoutePoint_profileUpdate: the choice goes to that screen's statics. */
public class RoutePointProfileAdapter extends RoutePointAdapter {

    public RoutePointProfileAdapter(Context context, ArrayList<RoutePointItem> routePoints) {
        super(context, routePoints);
    }

    @Override
    protected int selectedPosition() {
        return Select_RoutePoint_profileUpdate.selectedPosition;
    }

    @Override
    protected void select(int position, RoutePointItem item) {
        Select_RoutePoint_profileUpdate.selectedPosition = position;
        Select_RoutePoint_profileUpdate.selectedRouteId = item.getRouteId();
        Select_RoutePoint_profileUpdate.selectedRoutePointId = item.getRoutePointId();
    }
}
