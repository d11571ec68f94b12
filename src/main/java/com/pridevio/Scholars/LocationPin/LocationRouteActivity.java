/*
 * Lets the user choose a pickup point on a map and posts it to a server. onCreate reads school and
 * user details from the first row of a local SQLite table, takes starting coordinates from the
 * launching intent, asks for fine location and requests the map. Once the map is ready and
 * permission is held, a GoogleApiClient delivers a fused fix to onLocationChanged, which centres
 * the camera. Whenever the camera comes to rest, its centre is reverse-geocoded and, if an address
 * is found, written into latitude, longitude and the pickup text. The confirm button sends those
 * fields with the school and selected student, stores them in LocationPrefs and opens the next
 * screen when the server reports success.
 */
package com.pridevio.Scholars.LocationPin;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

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
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.TransportDetails;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.styles.ResponseListener;
import network.HttpJsonTask;
import prefs.LocationPrefs;
import app.styles.NetworkChecker;
import api.ApiEndpoints;

public class LocationRouteActivity extends FragmentActivity implements LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Used both as the database file name under the app's databases directory and as the table
     * name queried in onCreate.
     */
    private static String databaseName = "SchoolParent";
    /**
     * Set in onCreate from the application's data directory before databaseFilePath is built from
     * it, so the empty start value is not used to open the database.
     */
    private static String databasesDirectory = "";
    String studentId;
    ImageView locationIcon;
    GoogleMap googleMap;
    /**
     * False until the first camera rest that yields a geocoded address; after that the idle
     * listener no longer moves the camera itself.
     */
    boolean cameraSet;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    Location lastLocation;
    Marker currentMarker;
    ImageView pinImage;
    TextView pickupText;
    TextView routeNameText;
    TextView routeIdText;
    Button confirmButton;
    /**
     * The point that confirm sends, as decimal strings; null until a location result or a geocoded
     * camera centre sets it.
     */
    String latitude;
    String longitude;
    LocationPrefs preferences;
    SQLiteDatabase database;
    Cursor cursor;
    String userId;
    String schoolId;
    String schoolName;
    String databaseFilePath;
    /**
     * Overwritten in onCreate by the intent's extras, so both are null when the launcher passes
     * none; onLocationChanged centres on these values when either one is non-empty.
     */
    String initialLatitude = "0.00";
    String initialLongitude = "0.00";

    /**
     * Requests the permission with code 123 when it is missing, leaving the follow-up work to
     * onRequestPermissionsResult; when it is already granted, the same work runs here straight
     * away.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        } else {
            initPlacesClient();
            // A fresh fix is requested only when the launcher passed exactly "0.00" as the
            // latitude; a null extra does not match.
            if ("0.00".equals(initialLatitude))
                requestCurrentLocation();

        }
    }

    /**
     * Asks the fused provider for a high-accuracy fix every second behind a non-cancellable
     * spinner and keeps only the first result. That fix becomes both the point to confirm and the
     * initial coordinates, so a later onLocationChanged takes the branch that centres on the
     * initial values.
     */
    private void requestCurrentLocation() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting your Location..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        LocationRequest request = new LocationRequest();
        //Specify how frequently you want to receive location updates.
        request.setInterval(1000L);
        request.setFastestInterval(1000L);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Either fine or coarse permission lets the request go ahead; with neither, the dialog has
        // to be dismissed here because no callback will ever do it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "please enable location", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(request, new LocationCallback() {
            @Override
            @SuppressLint("MissingPermission")
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Updates and the dialog are removed before the empty check, so an empty first
                // result still ends the request.
                LocationServices.getFusedLocationProviderClient(LocationRouteActivity.this).removeLocationUpdates(this);
                progressDialog.dismiss();
                if (locationResult == null || locationResult.getLocations().size() <= 0)
                    return;

                // A result can carry several locations, oldest first; the last is the newest, e.g.
                // with three locations index 2 is read.
                int locationIndex = locationResult.getLocations().size() - 1;
                latitude = String.valueOf(locationResult.getLocations().get(locationIndex).getLatitude());
                longitude = String.valueOf(locationResult.getLocations().get(locationIndex).getLongitude());
                initialLatitude = latitude;
                initialLongitude = longitude;
            }
        }, Looper.getMainLooper());
    }

    /**
     * Needs a non-empty api_key string resource; with an empty one only an error toast appears and
     * Places stays uninitialised. The isInitialized check avoids a second initialise when this
     * runs again after a permission grant.
     */
    private void initPlacesClient() {
        String apiKey = getString(R.string.api_key);
        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
        } else {
            // Setup Places Client
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), apiKey);
            }
            Places.createClient(this);
        }
    }

    private void revealView(View v) {
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;

        // Distance from the centre to a corner, so the final circle covers the whole view; a 100
        // by 60 view gives cx 50, cy 30 and a radius of about 58.3.
        float finalRadius = (float) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
        // Visibility is set after the animator is created but before it starts, so the first frame
        // shown is the zero-radius circle.
        v.setVisibility(View.VISIBLE);

        anim.start();
    }

    /**
     * Posts the payload to url through HttpJsonTask and handles the server's reply in the listener
     * callback.
     */
    private void sendLocation(final JSONObject payload, String url) {
        HttpJsonTask jPost = new HttpJsonTask(LocationRouteActivity.this, payload, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("ConfirmLocation", payload.toString());
                Log.e("ConfirmLocation", response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A reply that is not JSON or has no status string throws JSONException, which
                    // is only logged: the user stays on this screen without a message.
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        // On success the next screen opens over this one; this activity is not
                        // finished.
                        startActivity(new Intent(getApplicationContext(), Select_RoutePoint.class));
                    } else {
                        // Any status other than "success" closes this activity after the toast.
                        Toast.makeText(LocationRouteActivity.this, "Failed to add location", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        jPost.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        // From API 23, location access is a runtime permission. Without fine location granted, no
        // client is built here; onRequestPermissionsResult builds it when the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            buildGoogleApiClient();
            googleMap.setMyLocationEnabled(true);
        }
        // Reverse-geocode the map centre whenever the camera listener fires
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The camera target is the map point at the centre of the view, which is what gets
                // geocoded and confirmed.
                Double centerLat = googleMap.getCameraPosition().target.latitude;
                Double centerLong = googleMap.getCameraPosition().target.longitude;
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                try {
                    // Asks for at most one address. Latitude, longitude and the pickup text change
                    // only when one is returned, so after an IOException or an empty answer
                    // confirm still uses the earlier point.
                    addresses = geocoder.getFromLocation(centerLat, centerLong, 1);
                    if (addresses != null && addresses.size() > 0) {
                        String address = addresses.get(0).getAddressLine(0);
                        addresses.get(0).getLatitude();
                        addresses.get(0).getLongitude();

                        latitude =String.valueOf(centerLat);
                        longitude = String.valueOf(centerLong);
                        pickupText.setText(address);
                        // The camera is set once, at the first rest: moving it here calls this
                        // listener again, and later rests are the user's own.
                        if (!cameraSet) {
                            cameraSet = true;
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(centerLat, centerLong)));
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(17));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs once apiClient.connect succeeds and starts one-second high-accuracy updates to
     * onLocationChanged, which normally removes them after its first call.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e("MethodCall", "onConnected");
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Handles the first fix from apiClient. The two branches differ in where the camera ends up:
     * on the reported fix at zoom 18 when no initial coordinates exist, otherwise on the initial
     * coordinates at zoom 25. Both first reverse-geocode the best provider's last known location
     * into latitude, longitude, a hidden marker and the pickup text.
     */
    @Override
    public void onLocationChanged(Location location) {
        Geocoder gCoder;
        List<Address> addresses;
        if (location != null) lastLocation = location;
       // No initial coordinates were passed in: centre on the device's position
       if ((initialLatitude == null || initialLatitude.isEmpty()) && (initialLongitude == null || initialLongitude.isEmpty())) {
           Log.e("CurentLocationLoop", "true");
            // The camera finally goes to this fix, not to the last known location that is geocoded
            // below.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // An empty Criteria matches any provider; passing true limits the choice to enabled
            // ones.
            String provider = locationManager.getBestProvider(criteria, true);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Returning here skips the removal of updates at the end, so the next one-second
                // update calls this method again.
                return;
            }
            Location location1 = locationManager.getLastKnownLocation(provider);
            List<String> providerList = locationManager.getAllProviders();
            // The last known location can be null, e.g. before the provider has any fix; then only
            // the camera move below happens and the idle listener supplies latitude and longitude.
            if (null != location1 && null != providerList && providerList.size() > 0) {
                double longitude = location1.getLongitude();
                double latitude = location1.getLatitude();
                gCoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                try {
                    addresses = gCoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        String address = addresses.get(0).getAddressLine(0);
                        addresses.get(0).getLatitude();
                        addresses.get(0).getLongitude();
                        this.latitude = String.valueOf(latitude);
                        this.longitude = String.valueOf(longitude);
                        LatLng mlatLng = new LatLng(latitude, longitude);

                        // The previous marker is removed before a new one is added, so this method
                        // leaves at most one marker on the map.
                        if (currentMarker != null) {
                            currentMarker.remove();
                            currentMarker = googleMap.addMarker(new MarkerOptions().draggable(false).position(new LatLng(latitude, longitude)).title("Old Mapped Location"));
                        } else
                            currentMarker = googleMap.addMarker(new MarkerOptions().draggable(false).position(new LatLng(latitude, longitude)).title("Old Mapped Location"));

                        // The marker stays hidden; only the address text and stored coordinates
                        // reflect it.
                        currentMarker.setVisible(false);
                        // This zoom-18 move is replaced straight away by the camera moves after
                        // the try block.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mlatLng, 18));
                        pickupText.setText(address);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // When the camera comes to rest after this move, the idle listener from onMapReady
            // geocodes the new centre and overwrites latitude and longitude.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
            // Removing updates makes this a one-shot handler for each connected client; apiClient
            // is null only if no client has been built.
            if (apiClient != null)
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } else {
           
           
           // Reached when either initial value is non-empty; both must then parse as doubles, for
           // example "12.97" and "77.59".
           LatLng latLng = new LatLng(Double.valueOf(initialLatitude), Double.valueOf(initialLongitude));
           LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
           Criteria criteria = new Criteria();
           String provider = locationManager.getBestProvider(criteria, true);
           if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               return;
           }
           Location location1 = locationManager.getLastKnownLocation(provider);
           List<String> providerList = locationManager.getAllProviders();
           if (null != location1 && null != providerList && providerList.size() > 0) {
               double longitude = location1.getLongitude();
               double latitude = location1.getLatitude();
               Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());

               try {
                   List<Address> addresses1 = gcd.getFromLocation(latitude, longitude, 1);
                   if (addresses1 != null && addresses1.size() > 0) {
                       String address = addresses1.get(0).getAddressLine(0);
                       addresses1.get(0).getLatitude();
                       addresses1.get(0).getLongitude();
                       this.latitude = String.valueOf(latitude);
                       this.longitude = String.valueOf(longitude);
                       LatLng mlatLng = new LatLng(latitude, longitude);

                       if (currentMarker != null) {
                           currentMarker.remove();
                           currentMarker = googleMap.addMarker(new MarkerOptions().draggable(false).position(new LatLng(latitude, longitude)).title("location"));
                       } else
                           currentMarker = googleMap.addMarker(new MarkerOptions().draggable(false).position(new LatLng(latitude, longitude)).title("location"));
                       currentMarker.setVisible(false);
                       googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mlatLng, 18));
                       pickupText.setText(address);
                   }
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
           googleMap.animateCamera(CameraUpdateFactory.zoomTo(25));

           // As in the first branch, removing updates ends the handler after this single call.
           if (apiClient != null) {
               LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
           }
       }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_location_route);
        // Asks for fine location with code 123 straight away; checkLocationPermission below asks
        // again while it is still not granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        preferences = new LocationPrefs(this);
        //DataBase
        try {
            ApplicationInfo applicationInfo = getApplicationInfo();
            // Specifing Database Directory
            databasesDirectory = (applicationInfo.dataDir + "/databases/");
            databaseFilePath = databasesDirectory + databaseName;
            // Opens the database file directly by path, creating it if it does not exist.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            String sQuery = "select id,school_name,school_id,student_name,student_id,gcm_id,uemail,upwd,utype,mute,ulogin,class_id,class_type from SchoolParent";
            cursor = database.rawQuery(sQuery, null);
            // Only the first row is read. With an empty table moveToFirst returns false, getString
            // throws, the catch skips the remaining reads, and userId, schoolName, schoolId and
            // studentId stay null.
            cursor.moveToFirst();
            userId = cursor.getString(cursor.getColumnIndex("id"));
            schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //get location from the starting intent
        Intent intent = getIntent();
        // A missing extra gives null, replacing the "0.00" default.
        initialLatitude = intent.getStringExtra("latitude");
        initialLongitude = intent.getStringExtra("longitude");
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_home);
        // onMapReady runs once the map loads; it builds the location client only if permission is
        // already held.
        if (fragment != null) fragment.getMapAsync(this);
        // Runs after the extras are read, so its "0.00" check sees the launcher's value.
        checkLocationPermission();

        routeNameText = findViewById(R.id.routenameid);
        pinImage = findViewById(R.id.img_pin);
        pickupText = findViewById(R.id.tv_pickup);
        confirmButton = findViewById(R.id.btnConfirm);
        routeIdText = findViewById(R.id.routeidno);
        final View pinView = findViewById(R.id.ic_pin);
        final SupportMapFragment mapFragment = fragment;
        // Reveals the centre pin one second after onCreate; revealView uses the view's size at
        // that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                revealView(pinView);
            }
        }, 1000);

        pickupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address search screen with startActivity, so no result is delivered
                // back to this activity.
                Intent intent = new Intent(LocationRouteActivity.this, AutoCompleteLay_RouteActivity.class);
                startActivity(intent);
            }
        });

        locationIcon = findViewById(R.id.ivloc);
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the point in two ways: a one-shot fused fix, and a repeated onMapReady
                // that builds a new apiClient whose first update recentres the camera. cameraSet
                // stays true, so the idle listener does not snap the camera again.
                requestCurrentLocation();
                if (mapFragment != null) mapFragment.getMapAsync(LocationRouteActivity.this);
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a fix or a geocode has given a point there is nothing to confirm.
                if (latitude == null) {
                    Toast.makeText(LocationRouteActivity.this, "Unable to find location.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a connection nothing is sent or saved to preferences.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("school_id", schoolId);
                        // The student comes from TransportDetails.selectedStudentId, not from the
                        // studentId read from the database.
                        jsonObject.put("student_id", TransportDetails.selectedStudentId);
                        // Sends the latitude and longitude set last.
                        jsonObject.put("latitude", latitude);
                        jsonObject.put("longitude", longitude);

                        String url = preferences.getBaseUrl() + ApiEndpoints.Paths.confirmLocation;
                        Log.e("ConfirmLocation", jsonObject.toString());
                        // The point is stored in preferences before the server answers, so it is
                        // kept even when the reply reports failure.
                        preferences.setLatitude(latitude);
                        preferences.setLongitude(longitude);
                        sendLocation(jsonObject, url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A map that became ready before the grant gets the client and the
                    // my-location layer that onMapReady could not give it.
                    if (googleMap != null) {
                        buildGoogleApiClient();
                        googleMap.setMyLocationEnabled(true);
                    }
                    initPlacesClient();
                    if ("0.00".equals(initialLatitude))
                        requestCurrentLocation();
                } else {
                    Toast.makeText(this, "Permission Denied!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Creates a client for the location API with this activity as its callbacks and starts
     * connecting; success arrives in onConnected, failure in the empty onConnectionFailed. Each
     * call replaces apiClient with a new client.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }
}
