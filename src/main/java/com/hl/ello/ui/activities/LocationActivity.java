/*
 * Shows the device's last known location on a map and returns a snapshot of it to the caller. The
 * map arrives through onMapReady and the location through onConnected, in either order; each
 * stores its part and calls showLocationOnMap, which draws only once both are set. Sharing saves a
 * JPEG of the map and returns its path and coordinates as the activity result. The location client
 * is built in onCreate, connected in onStart and disconnected in onStop.
 */
package com.hl.ello.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belteza.common.ui.base.BaseActivity;
import com.hl.ello.R;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * Null until the asynchronous map callback runs.
     */
    private GoogleMap googleMap;
    private GoogleApiClient apiClient;
    private FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
    /**
     * Null until onConnected reads it with permission granted, and it may stay null if the
     * provider has no last fix.
     */
    private android.location.Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ello_activity_location);
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, with no fixed order relative to onConnected.
        mapFragment.getMapAsync(this);
        // The client must exist before onStart calls connect on it.
        buildApiClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start means onConnected can run again after each restart and re-read
        // the location.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Check we have location permission
        int hasLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarserLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse permission is enough; with neither, the method returns before
        // showLocationOnMap, so the share button is not enabled here.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED
                && hasCoarserLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This can return null, in which case showLocationOnMap does nothing.
        lastLocation = locationApi.getLastLocation(apiClient);
        showLocationOnMap();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        showLocationOnMap();
    }

    private void showLocationOnMap() {
        // Both callbacks call this method, and only the later one gets past the guard; every call
        // that passes adds another marker.
        if (googleMap == null || lastLocation == null) return;
        LatLng myLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // The camera centres on the location at zoom level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
        googleMap.addMarker(new MarkerOptions().position(myLocation).title("You"));
        // The share button is enabled only after a location is drawn on the map.
        findViewById(R.id.shareButton).setEnabled(true);
    }

    public void onShare(View view) {
        // The snapshot arrives asynchronously as a bitmap of the current map view.
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                try {
                    // The file is named "<timestamp>_<mobile number>.jpg" and saved in the
                    // LOCATION media directory.
                    String fileName = DateUtils.currentTimestamp() + "_" + ElloCommon.getMobileNumber();
                    File mediaDirectory = ElloCommon.getMediaDirectory("LOCATION");
                    File file = new File(mediaDirectory, fileName + ".jpg");
                    FileOutputStream fos = new FileOutputStream(file);
                    // A quality of 100 is the highest JPEG quality.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The data Uri is parsed from a plain absolute path with no scheme, and the
                    // coordinates are stored as doubles under LATITUDE and LONGITUDE.
                    Intent location = new Intent()
                        .setData(Uri.parse(file.getAbsolutePath()))
                        .putExtra("LATITUDE", lastLocation.getLatitude())
                        .putExtra("LONGITUDE", lastLocation.getLongitude());
                    LocationActivity.this.setResult(Activity.RESULT_OK, location);
                    LocationActivity.this.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    LocationActivity.this.setResult(Activity.RESULT_CANCELED, null);
                    LocationActivity.this.finish();
                }
            }
        });
    }

    public void onCancel(View view) {
        onBackPressed();
    }

    private void buildApiClient() {
        // This activity is registered as both the connection callback and the failure listener.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

}
