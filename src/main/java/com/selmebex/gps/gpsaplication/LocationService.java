package com.selmebex.gps.gpsaplication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * Service for start in background and periodic check your location. Location is sent to the server and shown on the map.
 */
public class LocationService extends Service {

    // min distance and frequency for update
    private static final int minDistance = 10; // in meters
    private static final int updateTime = 1800000;

    // tag logs
    public static final String LOG_TAG = "My_Log";

    //location manager
    private static LocationManager locationManager = null;
    // flag for GPS status
    private static boolean statusOfGPS;

    // shared preferences
    private static SharedPreferences shared;
    // tag for shared
    private static final String filename = "login";

    // listner for location manager
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            setUpMap(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // provider was turned on
            setUpMap(locationManager.getLastKnownLocation(provider));

        }

        @Override
        public void onProviderDisabled(String s) {
            // provider was turned off

        }
    };

    @Override
    public void onCreate() {

        super.onCreate();
        // get shared preference
        shared = getSharedPreferences(filename, Context.MODE_PRIVATE);

        // location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // get status of GPS module
        statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // request define location
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateTime, minDistance, locationListener);

        Log.d(LOG_TAG, "onCreate");

    }

    // call new location
    private static void setUpMap(Location location){
        Log.d(LOG_TAG, "Locate changed");
        // location may be unknown
        if (location!=null){
            // change location pointer on map
            MapsActivity.setUpMap(location);
            // insert new location in database
            insertInDB(location.getLatitude(),location.getLongitude(),new Date(location.getTime()),shared.getString("user",""),shared.getString("pass",""));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // check if service starts
        if (locationManager!=null){
            // remove old listener
            locationManager.removeUpdates(locationListener);
            // set listener to network
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,updateTime,minDistance,locationListener);
            // get status of GPS module, which may have been turned on since
            statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // if gps is enabled and activity in foreground
            if (statusOfGPS&&MapsActivity.active)
                // set listener to gps
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,updateTime,minDistance,locationListener);
        }
        // restart service if it was killed
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        // destroy service
        super.onDestroy();
        if (locationManager!=null)
            locationManager.removeUpdates(locationListener);

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return null;
    }

    // add your actual location in database
    public static void insertInDB(double lat,double lon, Date date,String user, String pass){
        if (lat!=0&&lon!=0&&date!=null&&user!=null&&pass!=null){
            // set format for date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Log.d(LOG_TAG, "Insert your location in BD: "+sdf.format(date) + "  " + lat + "  " + lon);
            // add user,password,latitude,longitude,date
            ArrayList<NameValuePair> array = new ArrayList<NameValuePair>();
            array.add(new BasicNameValuePair("user",user));
            array.add(new BasicNameValuePair("pass",pass));
            array.add(new BasicNameValuePair("lat",""+lat));
            array.add(new BasicNameValuePair("long",""+lon));
            array.add(new BasicNameValuePair("date",""+sdf.format(date)));
            // insert in data base
            DatabaseActions db = new DatabaseActions(array,"http://tracker.example/insert.php",2);
            db.execute();
            // set last check
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("lastcheck",sdf.format(date));
            editor.commit();
        }

    }

    // return last location
    public static Location getLocation(){
        if (locationManager!=null)
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        else
            return null;
    }

    public static void changeListener() {
        if (locationManager!=null) {
            // delete others listeners
            locationManager.removeUpdates(locationListener);
            // add listener
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,updateTime,minDistance,locationListener);
        }
    }
}
