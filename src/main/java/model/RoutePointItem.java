package model;

import java.util.ArrayList;

/**
 * A route point near the student's home: its route, distance and the transport fee of each term.
 * It keeps copies of the term and fee lists, which the screens refill for each point.
 */
public class RoutePointItem {
    private String pointName;
    private String routeName;
    private String routeId;
    private String routePointId;
    private String distance;
    private ArrayList<String> termNames;
    private ArrayList<String> fees;

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRoutePointId() {
        return routePointId;
    }

    public void setRoutePointId(String routePointId) {
        this.routePointId = routePointId;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public ArrayList<String> getTermNames() {
        return termNames;
    }

    public void setTermNames(ArrayList<String> termNames) {
        this.termNames = new ArrayList<>(termNames);
    }

    public ArrayList<String> getFees() {
        return fees;
    }

    public void setFees(ArrayList<String> fees) {
        this.fees = new ArrayList<>(fees);
    }
}
