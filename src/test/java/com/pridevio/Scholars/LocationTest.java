/*
 * Drives the location screens under Robolectric and checks the map centre, the pick-up address
 * text, the coordinates the server stores and the next screen started. Geocoding goes through the
 * Addresses shadow, whose static list is shared by every Geocoder instance, and GPS fixes are
 * handed to the shadow LocationManager by fix(). The @Before step grants location permission,
 * seeds three known addresses and gives one fix at DEVICE. Helpers then move the map camera, read
 * views and press alert-dialog buttons.
 */
package com.pridevio.Scholars;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pridevio.Scholars.FeeModuleNew.FeeActivity_new;
import com.pridevio.Scholars.LocationPin.LocationActivity_Update;
import com.pridevio.Scholars.LocationPin.LocationRouteActivity;
import com.pridevio.Scholars.LocationPin.LocationSave_suggestRouteActivity;
import com.pridevio.Scholars.LocationPin.MapLocationActivity;
import com.pridevio.Scholars.LocationPin.Select_RoutePoint;
import com.pridevio.Scholars.LocationPin.Select_RoutePoint_profileUpdate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stub.SchoolServer;
import testsupport.AppTestBase;

/** Home location, pick-up point, route points and suggested points, with the device's fixes and addresses set as a device would give them. */
@Config(shadows = LocationTest.Addresses.class)
public class LocationTest extends AppTestBase {
    /**
     * Each point is {latitude, longitude} and is also a known address seeded in device(), so a
     * lookup near a point returns that point's line. HOME and OFFICE differ by about 0.01 degrees
     * in each coordinate.
     */
    private static final double[] HOME = {17.4401, 78.3489}, OFFICE = {17.45, 78.36}, DEVICE = {17.385, 78.4867};
    /**
     * Running total of nanoseconds added to each fix's elapsed-realtime stamp. It grows by 60 s
     * per fix and JUnit makes a new instance per test method, so within a test each fix is stamped
     * later than the one before it.
     */
    private long elapsed;

    /**
     * Android's Geocoder as a device answers: the known address nearest the point, with its own
     * coordinates (ShadowGeocoder keeps addresses per Geocoder, and the screens make one per lookup).
     */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Static, so all Geocoder instances and all tests share it. device() clears and refills it
         * before each test, and a test that clears it again makes every lookup return an empty
         * list.
         */
        static final List<Address> known = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> nearest = new ArrayList<>(known);
            // Sorts by plain distance in degrees. For the point 17.4498, 78.3597, OFFICE is
            // hypot(0.0002, 0.0003) ≈ 0.00036 away and HOME is hypot(0.0097, 0.0108) ≈ 0.0145, so
            // "Cyber Towers" comes first. List.sort is stable, so equal distances keep their
            // seeding order.
            nearest.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
            // Returns at most max addresses, fewer if fewer are known. Each address keeps its own
            // coordinates, not the queried ones, so a screen that saves the address's point saves
            // 17.45,78.36 after a drag to 17.4498,78.3597.
            return nearest.subList(0, Math.min(max, nearest.size()));
        }
    }

    @Before
    public void device() {
        // Permissions are granted before any screen starts. The permission test revokes them
        // itself.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The list is static, so it is emptied before seeding, or addresses would pile up across
        // tests.
        Addresses.known.clear();
        place(HOME, "Plot 12, Road 5, Jubilee Hills");
        place(OFFICE, "Cyber Towers, Madhapur");
        place(DEVICE, "Abids Circle, Hyderabad");
        // The DEVICE fix is given last so it is the device's latest location when a test opens its
        // first screen.
        fix(DEVICE);
    }

    private static void place(double[] point, String line) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(point[0]);
        address.setLongitude(point[1]);
        address.setAddressLine(0, line);
        Addresses.known.add(address);
    }

    /** A GPS fix, as the device's receiver gives it. */
    private void fix(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The += returns the new total, so the first fix is stamped now + 60 s and the second now
        // + 120 s.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + (elapsed += 60_000_000_000L));
        // The location goes to the shadow LocationManager, as the receiver would deliver it. The
        // settle that follows lets the open screens react before the test asserts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    private static GoogleMap map(FragmentActivity activity, int id) {
        // A one-element array carries the map out of the callback, because a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(ready -> map[0] = ready);
        // Idling the main looper runs the getMapAsync callback before returning. If the callback
        // never ran, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The user drags the map to the point. */
    private void drag(FragmentActivity activity, double[] point) {
        // This is a camera move only. The settle after it lets the screen react, e.g. refresh
        // tv_pickup from the new centre.
        map(activity, R.id.map_home).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(point[0], point[1])));
        settle();
    }

    /** The user zooms the map: the zoom stays where the user put it. */
    private void assertZoomStays(FragmentActivity activity, float zoom) {
        map(activity, R.id.map_home).moveCamera(CameraUpdateFactory.zoomTo(zoom));
        settle();
        // The delta is 0 because the zoom is read back as set. A screen that moved the camera
        // again on a later event would change it.
        assertEquals(zoom, map(activity, R.id.map_home).getCameraPosition().zoom, 0);
    }

    private static void assertCentre(double[] point, FragmentActivity activity, int id) {
        LatLng target = map(activity, id).getCameraPosition().target;
        // A tolerance of 1e-6 degrees of latitude is about 0.11 m.
        assertEquals(point[0], target.latitude, 1e-6);
        assertEquals(point[1], target.longitude, 1e-6);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // Depth first, each TextView adds its text plus "|", so a row of four text views gives
        // "a|b|c|d|". Views that are neither TextView nor ViewGroup add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private JSONObject student(String id) {
        try {
            // Finds the student in the server's "students" array by student_id. The checked
            // JSONException becomes an AssertionError, so the test just fails with no throws
            // clause needed.
            return SchoolServer.find(server.data.getJSONArray("students"), "student_id", id);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started screen, or null once none remain.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private LocationActivity_Update pinHome(String latitude, String longitude) {
        // The school and student ids are fixed and the coordinates are passed as strings, the form
        // the screen reads them in.
        Intent intent = new Intent(app, LocationActivity_Update.class).putExtra("school_id", "SC1737").putExtra("student_id", "1002")
                .putExtra("latitude", latitude).putExtra("longitude", longitude);
        LocationActivity_Update pin = Robolectric.buildActivity(LocationActivity_Update.class, intent).setup().get();
        settle();
        return pin;
    }

    /** The pin on the given point follows the map; Confirm stores it and asks about transport: YES, No and Later are stored, a refusal says so. */
    @Test
    public void homeLocationOnTheGivenPointFollowsTheMapAndIsConfirmed() throws Exception {
        // Four passes: YES, No and Later, then 0. The 0 pass stops after Confirm and leaves its
        // transport dialog open for the refusal check below.
        for (int answer : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL, 0}) {
            LocationActivity_Update pin = pinHome("17.4401", "78.3489");
            assertCentre(HOME, pin, R.id.map_home);
            assertEquals("Plot 12, Road 5, Jubilee Hills", text(pin, R.id.tv_pickup));
            // The drag goes near OFFICE, not onto it, so the stored value shows which point
            // Confirm saves.
            drag(pin, new double[]{17.4498, 78.3597});
            assertEquals("Cyber Towers, Madhapur", text(pin, R.id.tv_pickup));
            // Cleared so the wait below sees this pass's toast rather than the previous pass's.
            ShadowToast.reset();
            pin.findViewById(R.id.btnConfirm).performClick();
            assertTrue(settleUntil(() -> "Thanks for pinning your Home Location".equals(ShadowToast.getTextOfLatestToast())));
            // The stored point is the address's own point, 17.45,78.36, not the dragged-to
            // 17.4498,78.3597.
            assertEquals("17.45,78.36", student("1002").getString("latitude") + "," + student("1002").getString("longitude"));
            if (answer == 0) break;
            press(answer);
            assertTrue(settleUntil(pin::isFinishing));
            // YES, No and Later are buttons -1, -2 and -3; they send "1", "2" and "3"
            assertEquals(String.valueOf(-answer), student("1002").getString("transport_status"));
            assertEquals(GridActivity.class.getName(), started(pin));
        }
        // The server's record for 1002 now names another school than the screen's SC1737, and the
        // test expects the transport answer to be refused.
        student("1002").put("school_id", "SC1738");
        // This presses YES on the dialog left open by the last, unanswered pass.
        press(BUTTON_POSITIVE);
        assertTrue(settleUntil(() -> "Failed try again".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** "0.00" (no stored point): the map starts on the device's fix; the fused updates move it once, then stop. */
    @Test
    public void homeLocationOnZeroStartsOnTheDeviceFixAndTakesOneUpdate() throws Exception {
        LocationActivity_Update pin = pinHome("0.00", "0.00");
        assertCentre(DEVICE, pin, R.id.map_home);
        assertEquals("Abids Circle, Hyderabad", text(pin, R.id.tv_pickup));
        fix(OFFICE);
        assertCentre(OFFICE, pin, R.id.map_home);
        assertEquals("Cyber Towers, Madhapur", text(pin, R.id.tv_pickup));
        // A second fix after the first move leaves the map on OFFICE: the screen takes one update
        // only.
        fix(HOME);
        assertCentre(OFFICE, pin, R.id.map_home);
        // With no extras, the screen starts on the device's latest fix, which is now HOME rather
        // than the DEVICE fix from setup.
        LocationActivity_Update none = Robolectric.buildActivity(LocationActivity_Update.class).setup().get();
        settle();
        assertCentre(HOME, none, R.id.map_home);
    }

    /** Confirm before any address was found sends nothing and keeps the stored point. */
    @Test
    public void confirmBeforeAnyAddressKeepsTheStoredPoint() {
        // The stored latitude is preset so the check below shows Confirm did not overwrite it.
        settings.setLatitude("17.4401");
        // With no known addresses, no lookup finds one, so Confirm on each screen has no address
        // to send.
        Addresses.known.clear();
        for (Class<? extends FragmentActivity> screen : List.of(LocationActivity_Update.class, LocationRouteActivity.class, LocationSave_suggestRouteActivity.class)) {
            Intent intent = new Intent(app, screen).putExtra("latitude", "17.4401").putExtra("longitude", "78.3489");
            FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            activity.findViewById(R.id.btnConfirm).performClick();
            settle();
            assertEquals("Unable to find location.", ShadowToast.getTextOfLatestToast());
            assertEquals("17.4401", settings.getLatitude());
        }
    }

    /** Without location permission the spinner closes; a grant later makes the map follow the device. */
    @Test
    public void withoutPermissionTheSpinnerClosesAndALaterGrantFollowsTheDevice() {
        for (Class<? extends FragmentActivity> screen : List.of(LocationActivity_Update.class, LocationRouteActivity.class, LocationSave_suggestRouteActivity.class)) {
            // Permissions are denied before each screen is built, because the previous pass
            // granted them again.
            shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
            settle();
            View locate = activity.findViewById(R.id.ivloc);
            // Only screens that have the locate button get the click; findViewById returns null on
            // the others.
            if (locate != null) locate.performClick();
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            // The result is delivered by hand, as the system would after the user allows, since
            // Robolectric shows no permission prompt.
            activity.onRequestPermissionsResult(123, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
            settle();
            fix(OFFICE);
            assertCentre(OFFICE, activity, R.id.map_home);
        }
    }

    @Test
    public void pickUpPointFromTransportIsPickedUnderThePinAndConfirmed() throws Exception {
        logIn("1002");
        TransportDetails transport = Robolectric.buildActivity(TransportDetails.class).setup().get();
        // Opening the transport screen for the logged-in student sets both static ids to 1002.
        assertEquals("1002", TransportDetails.studentId);
        assertEquals("1002", TransportDetails.selectedStudentId);
        // The route screen is built from the intent the transport screen started, so it gets that
        // screen's extras.
        LocationRouteActivity route = Robolectric.buildActivity(LocationRouteActivity.class, shadowOf(transport).getNextStartedActivity()).setup().get();
        settle();
        fix(OFFICE);
        assertCentre(OFFICE, route, R.id.map_home);
        assertEquals("Cyber Towers, Madhapur", text(route, R.id.tv_pickup));
        drag(route, HOME);
        assertEquals("Plot 12, Road 5, Jubilee Hills", text(route, R.id.tv_pickup));
        assertZoomStays(route, 15);
        fix(DEVICE);
        // After a drag, a new fix does not move the map; it stays on HOME where the user left it.
        assertCentre(HOME, route, R.id.map_home);
        // The locate button makes the map follow the device again, so the next fix recentres it.
        route.findViewById(R.id.ivloc).performClick();
        settle();
        fix(DEVICE);
        assertCentre(DEVICE, route, R.id.map_home);
        drag(route, HOME);
        route.findViewById(R.id.btnConfirm).performClick();
        assertTrue(settleUntil(() -> "17.4401".equals(student("1002").optString("latitude"))));
        // The server write is seen before the response has finished being handled, so one more
        // settle lets the next screen start before it is read.
        settle();
        assertEquals(Select_RoutePoint.class.getName(), started(route));
    }

    /** Both route point screens: the points near the stored point, nearest first, each with its own fees; the chosen one is saved. */
    @Test
    public void nearRoutePointsShowTheirOwnFeesAndTheChosenOneIsSaved() throws Exception {
        logIn("1001");
        // Set directly because the route point screens read the static id that TransportDetails
        // set in the previous test.
        TransportDetails.studentId = "1001";
        for (Class<? extends BaseActivity> screen : List.of(Select_RoutePoint.class, Select_RoutePoint_profileUpdate.class)) {
            // Removed so each pass starts with no saved route point.
            student("1001").remove("route_point_id");
            BaseActivity list = Robolectric.buildActivity(screen).setup().get();
            RecyclerView rows = list.findViewById(R.id.recycler_feedet);
            assertTrue(settleUntil(() -> rows.getChildCount() == 2));
            // Rows come nearest first: 0.23 km before 1.61 km, each with its own term fees.
            assertEquals("Road 5 Junction|Route 1: Jubilee Hills|0.23 km|Term 1: 3000\nTerm 2: 3000|", texts(rows.getChildAt(0)));
            assertEquals("Cyber Towers|Route 2: Madhapur|1.61 km|Term 1: 3500\nTerm 2: 3500\nTerm 3: 1500|", texts(rows.getChildAt(1)));
            // The second row is the point the server knows as RP21 on route R2.
            rows.getChildAt(1).performClick();
            list.findViewById(R.id.submit_selectfee).performClick();
            press(BUTTON_POSITIVE);
            assertTrue(settleUntil(() -> "RP21".equals(student("1001").optString("route_point_id"))));
            settle();
            assertEquals("R2", student("1001").getString("route_id"));
            assertEquals(FeeActivity_new.class.getName(), started(list));
            // The screen is reopened after saving. Submit still says nothing is selected, so the
            // saved point is not preselected.
            BaseActivity again = Robolectric.buildActivity(screen).setup().get();
            RecyclerView againRows = again.findViewById(R.id.recycler_feedet);
            assertTrue(settleUntil(() -> againRows.getChildCount() == 2));
            again.findViewById(R.id.submit_selectfee).performClick();
            assertEquals("Please select a route point", ShadowToast.getTextOfLatestToast());
        }
    }

    /** No route point near: the dialog offers a suggestion, picked on the map with its address and stored. */
    @Test
    public void withNoRoutePointNearAPointIsSuggested() throws Exception {
        logIn("2002");
        TransportDetails.studentId = "2002";
        // A point the test treats as having no route point near it, so the list screen offers a
        // suggestion instead of rows.
        settings.setLatitude("17.4483");
        settings.setLongitude("78.3915");
        Select_RoutePoint list = Robolectric.buildActivity(Select_RoutePoint.class).setup().get();
        assertTrue(settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(View.GONE, list.findViewById(R.id.submit_selectfee).getVisibility());
        press(BUTTON_POSITIVE);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The suggest screen gets the stored latitude as its extra.
        assertEquals("17.4483", intent.getStringExtra("latitude"));
        LocationSave_suggestRouteActivity suggest = Robolectric.buildActivity(LocationSave_suggestRouteActivity.class, intent).setup().get();
        settle();
        fix(DEVICE);
        // A fresh device fix does not move the map off the passed point.
        assertCentre(new double[]{17.4483, 78.3915}, suggest, R.id.map_home);
        drag(suggest, HOME);
        assertEquals("Plot 12, Road 5, Jubilee Hills", text(suggest, R.id.tv_pickup));
        assertZoomStays(suggest, 15);
        suggest.findViewById(R.id.btnConfirm).performClick();
        assertTrue(settleUntil(suggest::isFinishing));
        assertEquals("Location added", ShadowToast.getTextOfLatestToast());
        // The suggestion stores the dragged-to address's coordinates and line together with the
        // ids.
        assertEquals("{\"school_id\":\"SC1738\",\"student_id\":\"2002\",\"latitude\":\"17.4401\",\"longitude\":\"78.3489\",\"location\":\"Plot 12, Road 5, Jubilee Hills\"}",
                server.data.getJSONObject("location").getJSONArray("suggestions").get(0).toString());
        assertEquals(GridActivity.class.getName(), started(suggest));
    }

    /** The passed point, also with no cached device fix; with no point passed, the device's fix. */
    @Test
    public void mapLocationShowsThePassedPoint() {
        // With no extras, the map shows the device's latest fix.
        MapLocationActivity device = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
        settle();
        assertCentre(DEVICE, device, R.id.myMap);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clears every provider's cached fix, so the next screen cannot fall back to one.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        Intent intent = new Intent(app, MapLocationActivity.class).putExtra("school_id", "SC1737").putExtra("student_id", "1001")
                .putExtra("latitude", "17.45").putExtra("longitude", "78.36");
        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
        settle();
        // The passed point is shown even with no device fix to use.
        assertCentre(OFFICE, map, R.id.myMap);
    }
}
