/*
 * Lets a parent pick a pickup point on a map and post it to the server. Three sources write the
 * point into pickedLatitude and pickedLongitude: a one-shot fused fix in requestCurrentLocation,
 * the reverse-geocoded last known location in onLocationChanged, and the camera target whenever
 * the camera comes to rest, through the idle listener set in onMapReady. The coordinates read from
 * the intent decide where onLocationChanged centres the map, and "0.00" means no saved point.
 * Location work starts only after ACCESS_FINE_LOCATION is granted, either at once in
 * checkLocationPermission or later in onRequestPermissionsResult. The confirm button posts the
 * picked point with school, student and address to the save-location endpoint, and a success reply
 * opens GridActivity.
 */
package com.pridevio.Scholars.LocationPin;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.styles.ResponseListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.TransportDetails;

import api.ApiEndpoints;
import app.styles.NetworkChecker;
import network.HttpJsonTask;
import prefs.LocationPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for map readiness, for the API client's connection events
 * and for the fused location updates requested in onConnected.
 */
public class LocationSave_suggestRouteActivity extends FragmentActivity implements LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  TextView   routeIdText, routeNameText, pickupText;
  ImageView  pinImage;
  Button     confirmButton;
  /**
   * pickedLatitude and pickedLongitude hold the point the confirm button sends and stay null until
   * a fix, a geocode or a camera rest sets them. initialLatitude and initialLongitude start as the
   * "0.00" sentinel, but onCreate replaces them with the intent extras, which are null when
   * absent.
   */
  String     address, pickedLatitude, pickedLongitude, parentId, schoolId, schoolName,
  studentId, databasePath, initialLatitude = "0.00", initialLongitude = "0.00";
  SQLiteDatabase      database;
  LocationRequest     locationRequest;
  ImageView           locateButton;
  GoogleApiClient     googleApiClient;
  Cursor              cursor;
  GoogleMap           map;
  /**
   * Becomes true at the first camera rest whose target geocodes to an address, so the idle
   * listener recentres the camera only once per activity instance.
   */
  boolean             cameraSet;
  Location            lastLocation;
  LocationPrefs       session;

  /**
   * databaseDir is filled in onCreate from the app's data directory, and the same name is used as
   * the table queried there.
   */
  private static String databaseDir = "", databaseName = "SchoolParent";
  /**
   * onLocationChanged removes this marker before adding a new one, so at most one stays on the
   * map.
   */
  Marker mapMarker; // map marker

  /**
   * Runs once the client from buildGoogleApiClient connects, and asks for high-accuracy fused
   * updates every 1000 ms delivered to onLocationChanged. Without the fine-location grant no
   * updates are requested and onLocationChanged never runs.
   */
  @Override public void onConnected(@Nullable Bundle bundle) {
    Log.e("MethodCall", "onConnected");
    // setup location request
    locationRequest = new LocationRequest();
    locationRequest.setInterval(1000); // update location every second
    locationRequest.setFastestInterval(1000);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    // check permission before setting up location request
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
      == PackageManager.PERMISSION_GRANTED) {

      // setup location provider
      LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
        this);

    }
  }

  /**
   * setup google api client to use location provider
   */
  protected synchronized void buildGoogleApiClient() {
    // Connecting is asynchronous, and onConnected or onConnectionFailed follows. Each call
    // replaces the field with a new client, and both onMapReady and onRequestPermissionsResult can
    // call this.
    googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
      .addApi(LocationServices.API).build();
    googleApiClient.connect();
  }

  /**
   * Nothing is done on failure: no updates are requested, so only requestCurrentLocation and the
   * camera idle listener set the picked point.
   */
  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // when google play services connection failed
  }

  @Override public void onConnectionSuspended(int i) {
    // when google play services connection suspended
  }

  /**
   * check for permission on api level 23 +
   */
  private void checkLocationPermission() {

    // check permission
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
      != PackageManager.PERMISSION_GRANTED) {
      // permission not granted then request permission
      ActivityCompat.requestPermissions(
        this,
        new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
        123
      );
    } else {
      // permission already granted then proceed
      initPlacesClient();
      // The "0.00" default survives only if the intent carried a latitude extra of exactly "0.00".
      // A missing extra leaves null here, and then no one-shot fix is requested.
      if ("0.00".equals(initialLatitude)) {
        requestCurrentLocation();
      }
    }
  }

  private void requestCurrentLocation() {
    // The spinner cannot be cancelled by the user. It is dismissed either by the permission
    // bail-out below or by the first location callback.
    final ProgressDialog progress = new ProgressDialog(this);
    progress.setMessage("Getting your Location..");
    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progress.setCancelable(false);
    progress.show();
    // Getting user Current location
    LocationRequest locationRequest = new LocationRequest();
    locationRequest.setInterval(1000); // update location every second
    locationRequest.setFastestInterval(1000);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    // Bails out only when both fine and coarse permissions are missing, so either one is enough to
    // proceed.
    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
      != PackageManager.PERMISSION_GRANTED)
      && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
      != PackageManager.PERMISSION_GRANTED)) {
      Toast.makeText(this, "please enable location", Toast.LENGTH_SHORT).show();
      progress.dismiss();
      return;
    }

    // Callbacks run on the main looper, so they can touch views and fields directly.
    LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest,
      new LocationCallback() {
        @SuppressLint("MissingPermission") @Override
        public void onLocationResult(LocationResult locationResult) {
          super.onLocationResult(locationResult);
          // Updates and the dialog are removed on the first callback, so this acts as a single
          // fix rather than a stream.
          LocationServices
            .getFusedLocationProviderClient(LocationSave_suggestRouteActivity.this)
            .removeLocationUpdates(this);
          progress.dismiss();
          if (locationResult != null && locationResult.getLocations().size() > 0) {

            // The last entry in the batch is the newest fix. For example, a batch of three
            // locations gives index 2.
            int latestLocIndex = locationResult.getLocations().size() - 1;
            pickedLatitude =
              String.valueOf(locationResult.getLocations().get(latestLocIndex).getLatitude());
            pickedLongitude =
              String.valueOf(locationResult.getLocations().get(latestLocIndex).getLongitude());
            // Replacing the sentinel also sends later onLocationChanged calls to their else
            // branch, which centres the camera on this fix.
            initialLatitude = pickedLatitude;
            initialLongitude = pickedLongitude;
          }
        }
      }, Looper.getMainLooper()
    );
  }

  /**
   * Initialises the Places SDK with the key from resources. An empty key shows an error toast and
   * skips initialisation.
   */
  private void initPlacesClient() {
    String apiKey = getString(R.string.api_key);
    if (apiKey.equals("")) {
      Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG)
        .show();
      return;
    }
    // Initialize the Places SDK once
    if (!Places.isInitialized()) {
      Places.initialize(getApplicationContext(), apiKey);
    }
    Places.createClient(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_location_route);

    // The request is asynchronous. checkLocationPermission below issues another request with the
    // same code 123 if the grant is still missing, and onRequestPermissionsResult handles either
    // reply.
    ActivityCompat.requestPermissions(
      this,
      new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
      123
    );
    session = new LocationPrefs(this);

    try {
      // Any failure in this block is caught and leaves parentId, schoolName, schoolId and
      // studentId null. For example, an empty table makes the cursor reads throw.
      databaseDir = getApplicationInfo().dataDir + "/databases/";
      databasePath = databaseDir + databaseName;
      database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
      cursor = database.rawQuery(
        "select " + "id,school_name,school_id,student_name,student_id,"
          + "gcm_id,uemail," + "upwd,utype,mute,ulogin,class_id,class_type"
          + " from SchoolParent", null
      );
      // Only the first row of the table is read.
      cursor.moveToFirst();
      parentId = cursor.getString(cursor.getColumnIndex("id"));
      schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
      schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
      studentId = cursor.getString(cursor.getColumnIndex("student_id"));
      cursor.close();
      database.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    Intent mIntent = getIntent();
    // These overwrite the "0.00" defaults. getStringExtra returns null for an absent extra, which
    // later sends onLocationChanged to its first branch.
    initialLatitude = mIntent.getStringExtra("latitude");
    initialLongitude = mIntent.getStringExtra("longitude");

    final SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
      .findFragmentById(
        R.id.map_home));
    // setup map
    if (fragment != null) {
      // onMapReady runs later, so map stays null until then.
      fragment.getMapAsync(this);
    }

    // Must follow the extras being read, because it compares initialLatitude with "0.00".
    checkLocationPermission();

    // init component
    routeNameText = this.findViewById(R.id.routenameid);
    pinImage = this.findViewById(R.id.img_pin);
    pickupText = this.findViewById(R.id.tv_pickup);
    confirmButton = this.findViewById(R.id.btnConfirm);
    routeIdText = this.findViewById(R.id.routeidno);

    View revealView = findViewById(R.id.ic_pin);
    Handler handler = new Handler();
    // The delay gives the view time to be laid out. revealView takes its centre and radius from
    // the view's width and height, which are 0 before layout.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        revealView(revealView);
      }
    }, 1000);

    pickupText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(
          LocationSave_suggestRouteActivity.this,
          AutoCompleteLay_RouteActivity.class
        );
        startActivity(intent);
      }
    });

    locateButton = this.findViewById(R.id.ivloc);
    locateButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Requests a fresh fix and asks for the map again, which reruns onMapReady: that rebuilds
        // and reconnects the API client and replaces the idle listener. cameraSet is not reset, so
        // the idle listener does not recentre again.
        requestCurrentLocation();
        if (fragment != null) {
          fragment.getMapAsync(LocationSave_suggestRouteActivity.this);
        }
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Until a fix or a geocode has given a point there is nothing to save.
        if (pickedLatitude == null) {
          Toast.makeText(LocationSave_suggestRouteActivity.this, "Unable to find location.",
            Toast.LENGTH_SHORT).show();
          return;
        }
        if (new NetworkChecker(getApplicationContext()).isConnected()) {
          JSONObject jsonObject = new JSONObject();

          try {
            jsonObject.put("school_id", schoolId);
            // The student id sent is TransportDetails.studentId, not the studentId read from the
            // database in onCreate.
            jsonObject.put("student_id", TransportDetails.studentId);
            jsonObject.put("latitude", pickedLatitude);
            jsonObject.put("longitude", pickedLongitude);
            // A null value passed to JSONObject.put removes the key. If no address has been
            // geocoded yet (a fix alone gives none), that field is simply absent from the request.
            jsonObject.put("location", address);

            String postUrl =
              session.getBaseUrl() + ApiEndpoints.Paths.saveLocation;
            Log.e("ConfirmLocation", jsonObject.toString());
            // The point is stored in LocationPrefs before the request is sent, so it is kept
            // locally whatever the server replies.
            session.setLatitude(pickedLatitude);
            session.setLongitude(pickedLongitude);

            submitLocation(jsonObject, postUrl);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          Toast.makeText(
            getApplicationContext(), "Please Check your internet connection",
            Toast.LENGTH_LONG
          ).show();
        }
      }
    });
  }

  /**
   * Circular reveal from the view's centre, where the end radius is the distance to a corner. For
   * example, a 100x60 view gives cx=50, cy=30 and radius sqrt(50²+30²) ≈ 58.3, which covers the
   * whole view.
   */
  private void revealView(View v) {
    int cx = v.getWidth() / 2;
    int cy = v.getHeight() / 2;

    // get the final radius
    float finalRadius = (float)Math.hypot(cx, cy);

    Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
      v, cx, cy, 0, finalRadius);
    v.setVisibility(View.VISIBLE); // View is set to be visible

    revealAnimator.start(); // reveal animation starts
  }

  /**
   * Posts the JSON through HttpJsonTask and handles the reply in the listener. A status of
   * "success" closes this screen and opens GridActivity, and any other status shows a retry toast.
   * A reply that is not JSON, or has no status key, throws JSONException, which is only logged, so
   * the user sees nothing.
   */
  private void submitLocation(JSONObject jsonObject, String postUrl) {
    new HttpJsonTask(
      this, jsonObject, postUrl, new ResponseListener() {
      @Override public void onResponse(String response) {
        Log.e("ConfirmLocation", jsonObject.toString());
        Log.e("ConfirmLocation", response);
        try {
          JSONObject resObj = new JSONObject(response);
          // location success
          if (resObj.getString("status").equals("success")) {
            Toast.makeText(
              getApplicationContext(), "Location added", Toast.LENGTH_SHORT
            ).show();
            finish();
            startActivity(new Intent(
              getApplicationContext(),
              GridActivity.class
            ));
          } else {
            // location failed
            Toast.makeText(
              LocationSave_suggestRouteActivity.this,
              "Failed to add location, try again", Toast.LENGTH_SHORT
            ).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    ).execute();
  }

  /**
   * Handles the fused updates requested in onConnected. Both branches reverse-geocode the
   * provider's last known location (not the fix passed in) and set the picked point, pickup text
   * and a hidden marker from it. They then move the camera and stop updates. They differ only in
   * where the camera ends: the passed fix at zoom 18 when no initial coordinates exist, or the
   * initial coordinates at zoom 25 otherwise.
   */
  @Override public void onLocationChanged(Location location) {
    if (
      location
        != null) {
      lastLocation = location;
    }
    // Null or empty initial coordinates mean no saved point. For example, a missing latitude extra
    // lands here.
    if (initialLatitude == null || initialLongitude == null
      || initialLongitude.isEmpty() || initialLatitude.isEmpty()) {
      Log.e("CurentLocationLoop", "true");

      LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
      Double lat1;

      LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
      // Passing true limits the choice to enabled providers.
      String provider = locationManager.getBestProvider(new Criteria(), true);
      // Check Permissions now
      if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)) {
        // Returning here skips the camera move and the removal of updates, so the method runs
        // again on the next update.
        return;
      }
      Location l = locationManager.getLastKnownLocation(provider);

      List<String> providers = locationManager.getAllProviders();
      if (l != null && providers != null && providers.size() > 0) {

        double lng = l.getLongitude();
        lat1 = l.getLatitude();

        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> list = null;
        try {
          // An IOException from the geocoder is only logged and leaves the picked point, marker
          // and text unchanged, but the camera still moves below.
          list = gcd.getFromLocation(lat1, lng, 1);

          if (list != null && list.size() > 0) {
            String address = list.get(0).getAddressLine(0);
            double lati = list.get(0).getLatitude();
            double longi = list.get(0).getLongitude();

            // The picked point is the queried location itself, not the coordinates of the address
            // found.
            pickedLatitude = String.valueOf(lat1);
            pickedLongitude = String.valueOf(lng);

            if (mapMarker != null) {
              mapMarker.remove();
              mapMarker = map.addMarker(
                new MarkerOptions().draggable(false).position(
                  new LatLng(lat1, lng)
                ).title("Old Mapped Location")
              );
            } else {
              mapMarker = map.addMarker(
                new MarkerOptions().draggable(false).position(
                  new LatLng(lat1, lng)
                ).title("Old Mapped Location")
              );
            }
            // The marker is kept but hidden, so only the camera position shows the point.
            mapMarker.setVisible(false);
            map.moveCamera(
              CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat1, lng),
                18
              )
            );

            pickupText.setText(address);
            this.address = address;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // This move targets the fix passed in and replaces the move to the last known location
      // above. When the camera comes to rest, the idle listener from onMapReady replaces the
      // picked point with the camera target.
      this.map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
      this.map.animateCamera(
        CameraUpdateFactory.zoomTo(
          18
        )
      );
      if (googleApiClient == null) {
        return;
      }

      // Stopping updates makes this centring run once per connection.
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    } else {
      // Parsing "0.00" gives 0.0, so if the one-shot fix has not yet replaced the sentinel, the
      // camera goes to latitude 0, longitude 0. A non-numeric extra throws NumberFormatException.
      Double lat2 = Double.valueOf(initialLatitude);
      Double lon2 = Double.valueOf(initialLongitude);
      LatLng latLng2 = new LatLng(lat2, lon2);

      Double lat1;

      LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
      String provider = locationManager.getBestProvider(new Criteria(), true);
      // Check Permissions now
      if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED)) {
        return;
      }
      Location l = locationManager.getLastKnownLocation(provider);

      List<String> providers = locationManager.getAllProviders();
      if (l != null && providers != null && providers.size() > 0) {

        double lng = l.getLongitude();
        lat1 = l.getLatitude();

        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> list = null;
        try {
          list = gcd.getFromLocation(lat1, lng, 1);

          if (list != null && list.size() > 0) {
            String address = list.get(0).getAddressLine(0);
            double lati = list.get(0).getLatitude();
            double longi = list.get(0).getLongitude();

            pickedLatitude = String.valueOf(lat1);
            pickedLongitude = String.valueOf(lng);

            if (mapMarker != null) {
              mapMarker.remove();
              mapMarker = map.addMarker(
                new MarkerOptions().draggable(false).position(
                  new LatLng(lat1, lng)
                ).title("location")
              );
            } else {
              mapMarker = map.addMarker(
                new MarkerOptions().draggable(false).position(
                  new LatLng(lat1, lng)
                ).title("location")
              );
            }
            mapMarker.setVisible(false);
            map.moveCamera(
              CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat1, lng),
                18
              )
            );

            pickupText.setText(address);
            this.address = address;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // Zoom 25 is higher than the 18 of the other branch, and the map caps it at its highest
      // supported level.
      this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng2));
      this.map.animateCamera(
        CameraUpdateFactory.zoomTo(
          25
        )
      );
      if (googleApiClient == null) {
        return;
      }

      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }
  }

  /**
   * Stores the map, then builds the API client and shows the my-location layer once fine location
   * is granted, or always below API 23. The client is therefore built only after map is set, and
   * onLocationChanged relies on that when it moves the camera.
   */
  @Override public void onMapReady(GoogleMap googleMap) {
    map = googleMap;
    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    map.getUiSettings().setZoomControlsEnabled(true);
    map.getUiSettings().setZoomGesturesEnabled(true);
    map.getUiSettings().setCompassEnabled(true);
    if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
      ) == PackageManager.PERMISSION_GRANTED
    ) {
      buildGoogleApiClient();
      map.setMyLocationEnabled(true);
    }

    // when the camera stops, reverse-geocode its target as the picked location
    map.setOnCameraIdleListener(
      new GoogleMap.OnCameraIdleListener() {
        // Every camera rest, whether the user moved the camera or code did, reverse-geocodes the
        // target. The picked point becomes the target itself, and the pickup text becomes the
        // first address line. If no address is found or geocoding fails, the previous picked point
        // stays.
        @Override public void onCameraIdle() {
          Double lati = map.getCameraPosition().target.latitude;
          Double longi = map.getCameraPosition().target.longitude;
          Geocoder geocoder = new Geocoder(
            getApplicationContext(),
            Locale.getDefault()
          );
          List<Address> list = null;
          try {
            list = geocoder.getFromLocation(lati, longi, 1);
            if (list != null && list.size() > 0) {
              String address = list.get(0).getAddressLine(0);
              double currentLatitude = list.get(0).getLatitude();
              double currentLongitude = list.get(0).getLongitude();

              pickedLatitude = String.valueOf(lati);
              pickedLongitude = String.valueOf(longi);
              pickupText.setText(address);
              LocationSave_suggestRouteActivity.this.address = address;
              LatLng latLng = new LatLng(lati, longi);

              // The camera is set once, at the first rest: moving it here calls this listener
              // again, and later rests are the user's own.
              if (!cameraSet) {
                // cameraSet is set only when an address is found, so a first rest that does not
                // geocode leaves the recentring still to come.
                cameraSet = true;
                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                map.animateCamera(
                  CameraUpdateFactory.zoomTo(
                    17
                  )
                );
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    );
  }

  /**
   * Handles code 123 from both onCreate and checkLocationPermission. On a grant it does what
   * checkLocationPermission does in its granted branch, plus the map setup that onMapReady had to
   * skip.
   */
  @Override public void onRequestPermissionsResult(
    int requestCode, @NonNull String[] permissions,
    @NonNull int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 123:
        // An empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // A map that became ready before the grant gets the client and the my-location layer
          // that onMapReady could not give it.
          if (map != null) {
            buildGoogleApiClient();
            map.setMyLocationEnabled(true);
          }
          initPlacesClient();
          if ("0.00".equals(initialLatitude)) {
            requestCurrentLocation();
          }
        } else {
          Toast.makeText(this, "Permission Denied!!", Toast.LENGTH_SHORT).show();
        }
    }
  }
}
