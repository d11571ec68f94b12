/*
 * Lets a user pin a home location for a student on a map, post it to the server, and then record
 * whether the student will use school transport. The starting point is either the coordinates
 * passed in the launching intent or, when none or "0.00" were passed, the device's last known
 * position. onMapReady places the marker and reverse-geocodes the start point. After that, every
 * camera stop reverse-geocodes the target, which sets pinnedLatitude/pinnedLongitude and the
 * address text. onMapReady also connects a GoogleApiClient; its onConnected asks for location
 * updates, and the first onLocationChanged re-centres the map and stops them. Confirming posts the
 * pinned point; a success reply opens a three-choice dialog whose answer sendTransportStatus
 * posts, and a success reply to that opens GridActivity.
 */
package com.pridevio.Scholars.LocationPin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;

import api.ApiEndpoints;
import app.styles.ResponseListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map, Google API client and fused location callback. Calls run in this order:
 * onCreate, then onMapReady once the fragment delivers the map, then onConnected after the client
 * connects, then onLocationChanged on the first fix.
 */
public class LocationActivity_Update extends FragmentActivity implements LocationListener, OnMapReadyCallback, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built and connected only at the end of onMapReady, so it is null before the map is ready;
     * onRequestPermissionsResult and onLocationChanged test for that.
     */
    com.google.android.gms.common.api.GoogleApiClient apiClient;
    LocationRequest locationRequest;
    ImageView pinImage;
    GoogleMap map;
    TextView pickupText;
    Button confirmButton;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Set only after a successful reverse geocode (initial, camera idle or location fix). They
     * hold the geocoded address's coordinates rather than the raw camera target, as String.valueOf
     * text, and stay null until the first success, which the confirm button checks.
     */
    String pinnedLatitude;
    String pinnedLongitude;
    String schoolId;
    String studentId;
    /**
     * Both stay null when the intent has no "latitude" extra. That case and the exact text "0.00"
     * mean no saved point; other zero spellings such as "0.0" are parsed and used as a real
     * coordinate.
     */
    String passedLatitude;
    String passedLongitude;
    /**
     * Holds the base URL and the last latitude/longitude; the fused last-location listener and the
     * confirm button both write the coordinates.
     */
    prefs.LocationPrefs session;
    Location currentLocation;
    LocationManager locationManager;
    /**
     * Both default to 0.0, so if no fix has been read before onMapReady uses them, the map starts
     * at 0,0.
     */
    double currentLongitude;
    double currentLatitude;
    FusedLocationProviderClient locationClient;


    /**
     * The single pin. Each geocode removes it and adds a new one, and the camera-move listener
     * needs it non-null, which onMapReady ensures before registering that listener.
     */
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        session = new prefs.LocationPrefs(this);


        // Uses request code 123, the one onRequestPermissionsResult handles; the answer arrives
        // asynchronously, so later steps check the permission again themselves.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        hasLocationPermission();

        locationClient = LocationServices.getFusedLocationProviderClient(LocationActivity_Update.this);

        Intent intent = getIntent();
        schoolId = intent.getStringExtra("school_id");
        studentId = intent.getStringExtra("student_id");



        // Longitude is read only when a latitude extra exists, so the two fields are set or left
        // null together.
        if (intent.hasExtra("latitude")) {
            passedLatitude = intent.getStringExtra("latitude");
            passedLongitude = intent.getStringExtra("longitude");
        }

        // Stores the ids in the "Users" preferences, including null values when the extras are
        // absent.
        preferences = getSharedPreferences("Users", Context.MODE_PRIVATE);
        preferences.edit().putString("school_id", schoolId).apply();
        preferences.edit().putString("student_id", studentId).apply();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_home);
        if (mapFragment != null) {
            // onMapReady runs later, once the map is available; without the fragment no map,
            // marker or location updates are set up.
            mapFragment.getMapAsync(this);
        }
        pinImage = findViewById(R.id.img_pin);
        pickupText = findViewById(R.id.tv_pickup);
        confirmButton = findViewById(R.id.btnConfirm);
        Animation animShow = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.slide_in_down);
        pinImage.startAnimation(animShow);
        pickupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address-search screen; nothing here reads a result back from it.
                Intent intent = new Intent(LocationActivity_Update.this, AutoCompleteLayActivity_Update.class);
                startActivity(intent);
            }
        });
        // Sets up Places before the user can open the search screen from the address text.
        initPlaces();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a reverse geocode has succeeded there is no point to confirm: nothing is
                // sent and the session keeps its stored point.
                if (pinnedLatitude == null) {
                    Toast.makeText(LocationActivity_Update.this, "Unable to find location.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject = new JSONObject();


                try {

                    jsonObject.put("school_id", schoolId);
                    jsonObject.put("student_id", studentId);

                    // pinnedLatitude/pinnedLongitude are set together by a reverse geocode.
                    jsonObject.put("latitude", pinnedLatitude);
                    jsonObject.put("longitude", pinnedLongitude);


                    // The point is stored in the session before the request is sent, so it is kept
                    // whether or not the server accepts it.
                    String url = session.getBaseUrl()+ApiEndpoints.Pin.CONFIRM_LOCATION;
                    Log.e("ConfirmLocation", jsonObject.toString());

                    session.setLatitude(pinnedLatitude);
                    session.setLongitude(pinnedLongitude);
                    confirmLocation(jsonObject,url);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Posts the transport choice for the given student with the field schoolId. The confirm dialog
     * passes 1 for yes, 2 for no and 3 for later. The progress dialog is kept in the field so the
     * delayed reply handler can dismiss it.
     */
    private void sendTransportStatus(String studentId, String transportVal) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("transport_status", transportVal);

            String url = session.getBaseUrl()+ ApiEndpoints.TRANSPORT_STATUS;

            Log.e("url", jsonObject + url);
           progressDialog= new ProgressDialog(this);
           progressDialog.show();
            new network.HttpJsonTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {

                    // The reply is handled only after the delay from R.string.loader_delay, read
                    // as milliseconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    Log.e("transResponse", response);
                                    progressDialog.dismiss();
                                    try {
                                        // The status key name comes from the R.string.resp
                                        // resource; a reply without that key throws JSONException,
                                        // which is caught below without telling the user.
                                        String message = new JSONObject(response).getString(getString(R.string.resp));

                                        if (message.equals("success")){

                                            // Finishing first removes this screen, so going back
                                            // from GridActivity does not return to the map.
                                            finish();
                                            Intent intent = new Intent(getApplicationContext(), GridActivity.class);
                                            startActivity(intent);

                                        } else {

                                            Toast.makeText(getApplicationContext(), "Failed try again", Toast.LENGTH_SHORT).show();
                                            Log.e("else",message);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    // An empty or null reply is treated as a failed connection.
                                    progressDialog.dismiss();
                                    Toast.makeText(LocationActivity_Update.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                }
            }).execute();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the Places SDK with the key from R.string.api_key; an empty key shows the error
     * toast and skips setup.
     */
    private void initPlaces() {
        String googlePlaceApiKey = getString(R.string.api_key);
        if (googlePlaceApiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }
        // isInitialized prevents a second initialize when the activity is created again in the
        // same process.
        if (!com.google.android.libraries.places.api.Places.isInitialized()) {
            com.google.android.libraries.places.api.Places.initialize(getApplicationContext(), googlePlaceApiKey);
        }
        com.google.android.libraries.places.api.Places.createClient(this);
    }

    /**
     * Posts the pinned point. Only a reply whose "status" is "success" goes on to the transport
     * dialog; any other status does nothing, and a reply that is not JSON is caught and printed.
     */
    private void confirmLocation(final JSONObject jsonObject, final String url) {


        new network.HttpJsonTask(this, jsonObject, url, new ResponseListener() {


            @Override
            public void onResponse(final String response) {

                Log.e("ConfirmLocation", jsonObject.toString());

                Log.e("ConfirmLocation", response);


                try {

                    if (new JSONObject(response).getString("status").equals("success")){


                        Toast.makeText(LocationActivity_Update.this,"Thanks for pinning your Home Location",Toast.LENGTH_SHORT).show();

                        // setButton, setButton2 and setButton3 fill the positive, negative and
                        // neutral slots; each maps to the transport value passed to
                        // sendTransportStatus.
                        AlertDialog alertDialog = new AlertDialog.Builder(LocationActivity_Update.this).create();
                        alertDialog.setTitle("Alert!!");
                        alertDialog.setMessage("Do you want to Avail Transport Facility.?");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                sendTransportStatus(studentId,"1");


                            }
                        });
                        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                sendTransportStatus(studentId,"2");

                            }
                        });

                        alertDialog.setButton3("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();


                                sendTransportStatus(studentId,"3");

                            }

                        });
                        // Not cancelable, so back or an outside tap cannot close it and the user
                        // must pick one of the three answers.
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }).execute();


    }

    /**
     * True only when fine location is granted; coarse permission alone does not count.
     */
    private boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (marker != null) {
            marker.remove();
        }
        this.map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        Double latitude;
        Double longitude;
        LatLng latLng;
        // "0.00" or no latitude extra means no saved home location, so the device's position is
        // used instead
        if (passedLatitude == null || passedLatitude.equals("0.00")) {

            requestCurrentLocation();
            // requestCurrentLocation has just read the device's GPS fix into these fields.
            latitude = currentLatitude;

            longitude = currentLongitude;
            // Shows the session's stored coordinates, which the fused listener in
            // requestCurrentLocation updates only when its task completes, so they can differ from
            // latitude and longitude here.
            Toast.makeText(LocationActivity_Update.this, "CurrentLocation------------" + session.getLatitude() + "  " + session.getLongitude(),
                    Toast.LENGTH_SHORT).show();
            latLng = new LatLng(latitude, longitude);


        } else {


            // The passed strings are parsed as decimal degrees; for example "12.97" and "77.59"
            // centre the map there.
            latitude = Double.valueOf(passedLatitude);
            longitude = Double.valueOf(passedLongitude);
            latLng = new LatLng(Double.valueOf(passedLatitude), Double.valueOf(passedLongitude));

        }

        // Keeps a single marker by removing any earlier one before adding the start point.
        if (marker != null) {
            marker.remove();
            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(latitude, longitude)).title("Your Location"));

        } else {


            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(latitude, longitude)).title("Your Location"));
        }


        // The second call starts a new animation that takes over from the first, so the camera
        // ends centred on latLng at zoom 17.
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));

        // Geocodes the start point once, so the address and pinned point are set before the user
        // moves the map. At most one address is requested, and an empty list leaves both
        // unchanged.
        Geocoder geocoder_updated = new Geocoder(getApplicationContext(), Locale.getDefault());


        try {
            List<Address> list = geocoder_updated.getFromLocation(latitude, longitude, 1);
            if (list != null && list.size() > 0) {
                String address = list.get(0).getAddressLine(0);
                double autolatitude = list.get(0).getLatitude();
                double autolongitude = list.get(0).getLongitude();
                pinnedLatitude = String.valueOf(autolatitude);
                pinnedLongitude = String.valueOf(autolongitude);

                pickupText.setText(address);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reverse-geocode the camera target and re-place the marker there
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Fires after every pan, zoom or programmatic move, including the animation above.
                // For example, if the target is 12.97, 77.59 and the geocoded address lies at
                // 12.9702, 77.5905, the pinned values and the marker snap to the address point.
                Double latitude = map.getCameraPosition().target.latitude;
                Double longitude = map.getCameraPosition().target.longitude;
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());


                try {
                    List<Address> list = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        String address = list.get(0).getAddressLine(0);
                        double autolatitude = list.get(0).getLatitude();
                        double autolongitude = list.get(0).getLongitude();
                        pinnedLatitude = String.valueOf(autolatitude);
                        pinnedLongitude = String.valueOf(autolongitude);

                        pickupText.setText(address);
                        // The marker is replaced rather than moved, so its title resets to "Your
                        // Location" even after onLocationChanged gave it another title.
                        if (marker != null) {
                            marker.remove();
                            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(autolatitude, autolongitude)).title("Your Location"));

                        } else {

                            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(autolatitude, autolongitude)).title("Your Location"));

                        }


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        });
        // Keep the marker at the camera target while the map moves
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {


                // marker is set above before this listener is registered, so it is non-null here;
                // this listener only moves it, while the idle listener replaces it.
                marker.setPosition(map.getCameraPosition().target);


            }
        });
        // Connecting last means onConnected, and with it the location updates, can start only
        // after the map, marker and camera listeners exist.
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();


    }

    /**
     * Suspension and failure are ignored; updates are then never requested, so onLocationChanged
     * does not run.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Receives the fixes requested in onConnected and handles only the first, because both
     * branches end by removing the updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLocation = location;

        }

        // This branch runs when no point was passed (none or "0.00"). The else branch centres on
        // the passed coordinates and parses them with Double.valueOf, which throws on non-numeric
        // text.
        if ("0.00".equals(passedLatitude) || (passedLatitude == null || passedLatitude.isEmpty()) && (passedLongitude == null || passedLongitude.isEmpty())) {
            Log.e("CurentLocationLoop", "true");
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // With enabled-only set to true, getBestProvider picks among switched-on providers;
            // the geocode below uses that provider's last known fix, not the location passed in.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (androidx.core.content.ContextCompat.checkSelfPermission(LocationActivity_Update.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(LocationActivity_Update.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location locationN = locationManager.getLastKnownLocation(provider);
            List<String> providerList = locationManager.getAllProviders();
            // When there is no last known fix, or no providers at all, the geocode is skipped and
            // only the camera move below happens.
            if (null != locationN && null != providerList && providerList.size() > 0) {
                double longitude = locationN.getLongitude();
                double latitude = locationN.getLatitude();
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                try {
                    List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (null != listAddresses && listAddresses.size() > 0) {
                        String address = listAddresses.get(0).getAddressLine(0);
                        double autolatitude = listAddresses.get(0).getLatitude();
                        double autolongitude = listAddresses.get(0).getLongitude();
                        pinnedLatitude = String.valueOf(autolatitude);
                        pinnedLongitude = String.valueOf(autolongitude);
                        if (marker != null) {
                            marker.remove();
                            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(autolatitude, autolongitude)).title("Old Mapped Location"));

                        } else {

                            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(autolatitude, autolongitude)).title("Old Mapped Location"));

                        }
                        // Both camera moves here are instant moveCamera calls, so each one
                        // triggers the idle listener on its own.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(autolatitude, autolongitude), 17.0f));
                        pickupText.setText(address);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // This move comes after the geocoded one, so the camera ends on the new fix; the idle
            // listener then geocodes that target and can replace the pin and address set just
            // above.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(17.0f));
            if (apiClient == null) {
                return;
            }
            // Removing the updates makes this handler one-shot, so later fixes do not pull the
            // camera away from where the user dragged it.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationActivity_Update.this);
        } else {

            // The passed point decides where the camera ends, while the pin first comes from the
            // device's last known fix.
            LatLng latLng = new LatLng(Double.valueOf(passedLatitude), Double.valueOf(passedLongitude));
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (androidx.core.content.ContextCompat.checkSelfPermission(LocationActivity_Update.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(LocationActivity_Update.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location locationN = locationManager.getLastKnownLocation(provider);
            List<String> providerList = locationManager.getAllProviders();
            if (null != locationN && null != providerList && providerList.size() > 0) {
                double longitude = locationN.getLongitude();
                double latitude = locationN.getLatitude();
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                try {
                    List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (null != listAddresses && listAddresses.size() > 0) {
                        String address = listAddresses.get(0).getAddressLine(0);
                        double autolatitude = listAddresses.get(0).getLatitude();
                        double autolongitude = listAddresses.get(0).getLongitude();
                        pinnedLatitude = String.valueOf(autolatitude);
                        pinnedLongitude = String.valueOf(autolongitude);

                        if (marker != null) {
                            marker.remove();
                            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(autolatitude, autolongitude)).title("location"));

                        } else {

                            marker = map.addMarker(new MarkerOptions().draggable(false).position(new LatLng(autolatitude, autolongitude)).title("location"));

                        }
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(autolatitude, autolongitude), 17.0f));
                        pickupText.setText(address);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // The camera ends on the passed point, so the idle listener's geocode of it replaces
            // the pin and address taken from the last known fix above.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(17.0f));
            if (apiClient == null) {
                return;
            }
            // Stops further fixes, as in the other branch.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationActivity_Update.this);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                // Only the first result is checked, matching the single fine-location permission
                // asked for.
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                    // Granted after the client connected: the updates onConnected could not ask
                    // for are asked for now.
                    if (grantResult == PackageManager.PERMISSION_GRANTED && apiClient != null) onConnected(null);
                }
                return;
            }

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("MethodCall", "onConnected");
        // Asks for high-accuracy fixes every second; onLocationChanged removes the request after
        // its first fix.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without fine permission nothing is requested; onRequestPermissionsResult calls this
        // method again once permission is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);


        }
    }

    /**
     * Fills currentLatitude/currentLongitude from the GPS provider's last known fix and
     * asynchronously writes the fused client's last location into the session; onMapReady reads
     * the fields as soon as this returns.
     */
    private void requestCurrentLocation() {
        final ProgressDialog dialog = new ProgressDialog(LocationActivity_Update.this);
        dialog.setMessage("Getting your Location..");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setNumUpdates(2);

        // Without fine or coarse permission the dialog is closed and nothing is read, so the
        // fields keep their values, which are 0.0 until a fix has been read.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 123);
            dialog.dismiss();
            return;
        }
        // The success listener runs only after this method has returned, so its values reach the
        // session and fields but not the point onMapReady has already used; a null location
        // changes nothing.
        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    currentLocation = location;
                    currentLatitude = currentLocation.getLatitude();
                    currentLongitude = currentLocation.getLongitude();
                    Log.e("CurrentLocation", currentLatitude + " " + currentLongitude);
                    session.setLatitude(String.valueOf(currentLatitude));
                    session.setLongitude(String.valueOf(currentLongitude));

                }
            }
        });
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 123);
        } else {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is read here; a null result keeps the earlier field values and
            // shows the toast.
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
                // These raw coordinates stay in the address text until a reverse geocode in
                // onMapReady replaces them with an address.
                pickupText.setText("Latitude: " + currentLatitude + "\nLongitude: " + currentLongitude);

            } else {
                Toast.makeText(this, "Unable to find location.", Toast.LENGTH_SHORT).show();
            }
        }
        // The dialog closes as soon as the synchronous read is done, without waiting for the fused
        // listener.
        dialog.dismiss();


    }
}
