/*
 * Shows one marker on a map: the point passed in the intent, or the device's last known location
 * when no point or "0.00" was passed. onCreate reads the extras and calls requestLocation. That
 * asks for fine location if neither location permission is held; otherwise it fetches the last
 * location and loads the map only when some point is available. onMapReady then picks the
 * position, zooms to it and adds the marker, and a granted permission reply runs requestLocation
 * again.
 */
package com.pridevio.Scholars.LocationPin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pridevio.Scholars.R;

public class MapLocationActivity extends FragmentActivity implements OnMapReadyCallback {

  /**
   * latitude and longitude stay null unless the intent has a latitude extra.
   */
  String studentId, schoolId, latitude, longitude;
  //    fused location provider client
  FusedLocationProviderClient locationClient;
  /**
   * Set in the success callback before the map is requested, so onMapReady can read it.
   */
  Location lastLocation;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map);

    // obtain fused location provider client
    locationClient = LocationServices.getFusedLocationProviderClient(this);

    Intent intent = getIntent();
    schoolId = intent.getStringExtra("school_id");
    studentId = intent.getStringExtra("student_id");

    boolean hasLatitude = intent.hasExtra("latitude");
    if (hasLatitude) {
      latitude = intent.getStringExtra("latitude");
      longitude = intent.getStringExtra("longitude");
    }

    // ask gps permission
    requestLocation();
  }

  /**
   * get the user access to location permission
   */
  private void requestLocation() {
    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
      != PackageManager.PERMISSION_GRANTED)
      && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
      != PackageManager.PERMISSION_GRANTED)
    ) {
      // permission not granted to the activity
      ActivityCompat.requestPermissions(
        this,
        new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 101
      );
    } else {
      // permission granted
      // get last location and access google maps
      locationClient.getLastLocation().addOnSuccessListener(
        new OnSuccessListener<Location>() {
          // The gate guarantees lastLocation is non-null whenever latitude is null or "0.00",
          // which onMapReady relies on. When neither condition holds, the map is never loaded.
          @Override public void onSuccess(Location location) {
            // The map is loaded once a last location is known, so onMapReady can read
            // lastLocation, or without one when the intent passed a point of its own.
            if (location != null || (latitude != null && !latitude.equals("0.00"))) {
              lastLocation = location;
              // The two numbers are joined with no separator. For example, 12.5 and 77.25 show as
              // "12.577.25".
              if (location != null) Toast.makeText(
                getApplicationContext(),
                "" + lastLocation.getLatitude() + lastLocation.getLongitude(),
                Toast.LENGTH_SHORT
              ).show();
              SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(
                  R.id.myMap);
              mapFragment.getMapAsync(MapLocationActivity.this);
            }
          }
        }
      );
    }
  }

  @Override public void onRequestPermissionsResult(
    int requestCode, @NonNull String[] permissions,
    @NonNull int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 101:
        // A denial or an empty result does nothing, so no map is loaded.
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
          }
        }
    }
  }

  @Override public void onMapReady(GoogleMap googleMap) {
    LatLng ourPosition;
    // "0.00" or no latitude extra marks "no saved point" and selects the device location.
    if (latitude == null || latitude.equals("0.00")) {
      ourPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    } else {
      ourPosition = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }
    MarkerOptions markerOptions = new MarkerOptions().position(ourPosition).title("Your Location!");

    // The second animateCamera, with zoom 17, interrupts the first, so the camera ends centred on
    // the point at zoom 17.
    googleMap.animateCamera(CameraUpdateFactory.newLatLng(ourPosition));
    googleMap.animateCamera(
      CameraUpdateFactory.newLatLngZoom(
        ourPosition,
        17
      )
    );
    googleMap.addMarker(markerOptions);
  }
}
