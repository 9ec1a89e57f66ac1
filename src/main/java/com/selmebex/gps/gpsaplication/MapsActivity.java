/*
 * Shows a full-screen Google map with a side drawer of actions, and drives the app's background
 * location reporting. onCreate loads the "login" preferences and applies a saved language. It
 * wires every button to the single onClick switch. Only when the map is available does it ask for
 * login, show the rate prompt and schedule or cancel the repeating LocationService alarm. The map,
 * drawer, preferences and context are held in static fields so the static helpers such as
 * setUpMap, whosNear and makeToast can use them without an instance; they refer to the most
 * recently created activity and are null until onCreate has run.
 */
package com.selmebex.gps.gpsaplication;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MapsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static so the static camera and marker helpers can reach it; it stays null when the fragment
     * had no map ready, so setUpMap with coordinates and setCamera, which do not check it, may
     * only be called once a map exists.
     */
    private static GoogleMap map;
    private static DrawerLayout drawerLayout;
    private static EditText search;
    private static String user;
    public static SharedPreferences shared;
    private static Context context;
    private static View drawerView;
    /**
     * True between onResume and onPause, so it tells whether this screen is in the foreground.
     */
    static boolean active = false;
    /**
     * Shared by both quit-dialog buttons; only the positive button finishes the activity, while
     * the negative one just lets the dialog close.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(MapsActivity.this, "YOUR_MINT_API_KEY");
        // The preferences and context are set before checkLang and before any button can fire,
        // because the static helpers read them.
        shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        context = this;
        // Must run before setContentView so the layout and its strings are inflated in the chosen
        // language.
        checkLang();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_maps);
        search = (EditText) findViewById(R.id.editText);
        Button menuBtn = (Button) findViewById(R.id.menubtn);
        Button searchButton = (Button) findViewById(R.id.buttonsearch);
        Button profile = (Button) findViewById(R.id.profile);
        Button location = (Button) findViewById(R.id.location);
        Button favorite = (Button) findViewById(R.id.favorite);
        Button near = (Button) findViewById(R.id.near);
        Button settings = (Button) findViewById(R.id.settings);
        Button share = (Button) findViewById(R.id.btnshare);
        Button about = (Button) findViewById(R.id.about);
        Button exit = (Button) findViewById(R.id.exit);

        // One font asset is loaded once and reused for the buttons; the share button is not given
        // it.
        Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
        menuBtn.setTypeface(face);
        searchButton.setTypeface(face);
        profile.setTypeface(face);
        location.setTypeface(face);
        favorite.setTypeface(face);
        near.setTypeface(face);
        settings.setTypeface(face);
        about.setTypeface(face);
        exit.setTypeface(face);

        drawerView = findViewById(R.id.drawer);
        searchButton.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        profile.setOnClickListener(this);
        location.setOnClickListener(this);
        favorite.setOnClickListener(this);
        near.setOnClickListener(this);
        settings.setOnClickListener(this);
        share.setOnClickListener(this);
        about.setOnClickListener(this);
        exit.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMap returns null when the map is not ready or Play services are missing; then only
        // the services check runs, and login, rating and alarm setup are skipped for this
        // creation.
        map = mapFragment.getMap();

        if (map == null) {
            Log.e("My_Log", "map==null");
            checkGoogleMapServices(this);
        } else {
            user = shared.getString("user", null);
            if (user == null && map != null) {
                // With no stored user the registration dialog is shown on top of the map.
                LogInDialog.registerDialog(this).show();
            }
            RateThisApp.onStart(this);
            RateThisApp.showRateDialogIfNeeded(this);
            // This runs on every creation. The PendingIntent has the same service and request code
            // 0 each time, so setRepeating replaces the earlier alarm instead of adding a second
            // one. With sending turned off in the settings (1) the alarm is cancelled instead.
            if (shared.getInt("sendLocation", 0) == 1)
                stopAlarmService();
            else
                startAlarmService();
        }
    }


    public void stopAlarmService() {
        stopService(new Intent(this, LocationService.class));
        Intent intent = new Intent(this, LocationService.class);
        // Built from the same service intent and request code 0 as in startAlarmService, so the
        // PendingIntent matches the scheduled one and cancel removes that alarm; any running
        // service is stopped first as well.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void startAlarmService() {
        // RTC_WAKEUP below reads this Calendar's wall-clock time and wakes the device when the
        // alarm fires.
        Calendar cal = Calendar.getInstance();
        // The first start is set 10 seconds after this call.
        cal.add(Calendar.SECOND, 10);
        Intent intent = new Intent(this, LocationService.class);
        // Request code 0 with flags 0 makes getService hand back the existing PendingIntent for
        // this intent if one is still registered.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Starts the location service in 10 seconds, then every 30 minutes
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pintent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        user = shared.getString("user", null);
        // firstLaunch defaults to true, so the warning appears on the first resume after a user is
        // stored; the flag is then written false with a synchronous commit and the warning never
        // shows again.
        if (shared.getBoolean("firstLaunch", true) && user != null) {
            Warning.warningDialog(this).show();
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("firstLaunch", false);
            editor.commit();
        }
        // On each resume with a user and a known fix, the last location and its time are sent with
        // the stored credentials; the password falls back to an empty string if it was never
        // stored.
        if (user != null && LocationService.getLocation() != null)
            LocationService.insertInDB(LocationService.getLocation().getLatitude(), LocationService.getLocation().getLongitude(), new Date(LocationService.getLocation().getTime()), shared.getString("user", ""), shared.getString("pass", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        LocationService.changeListener();
    }

    /**
     * Clears all markers first, so after this call only the "You are Here" marker remains; zoom 15
     * is closer than setCamera's 13. Does nothing if either the location or the map is null.
     */
    public static void setUpMap(Location location) {
        if (location != null && map != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).
                    title("You are Here"));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(15)
                    .bearing(45)
                    .tilt(20)
                    .build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Unlike the Location overload it neither clears the map nor checks it for null, so repeated
     * calls keep earlier markers; the snippet puts the date on a new line after "last check:".
     */
    public static void setUpMap(double lat, double longit, String date, String name) {

        map.addMarker(new MarkerOptions().position(new LatLng(lat, longit)).
                title(name).snippet("last check: \n" + date));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, longit))
                .zoom(15)
                .bearing(45)
                .tilt(20)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Moves only the camera and adds no marker; at zoom 13 it shows a wider area than setUpMap,
     * and both the location and the map must be non-null.
     */
    public static void setCamera(Location location) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(13)
                .bearing(45)
                .tilt(20)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menubtn:
                drawerLayout.openDrawer(drawerView);
                break;
            case R.id.buttonsearch:
                // The search text is sent unchanged as the "user" parameter, even when it is
                // empty.
                ArrayList<NameValuePair> array = new ArrayList<>();
                array.add(new BasicNameValuePair("user", search.getText().toString()));
                DatabaseActions db = new DatabaseActions(array, context.getString(R.string.linksearch), 4);
                db.execute();
                break;
            case R.id.profile:
                ProfileDialog.profileDialog(this).show();
                break;
            case R.id.location:
                if (drawerLayout.isDrawerOpen(drawerView))
                    drawerLayout.closeDrawer(drawerView);
                // Without a known fix this button only closes the drawer.
                if (LocationService.getLocation() != null)
                    setUpMap(LocationService.getLocation());
                break;
            case R.id.favorite:
                FavoriteDialog.favoriteDialog(this).show();
                break;
            case R.id.near:
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                }
                // whosNear reads the location without checking it, so this null check must come
                // first.
                if (LocationService.getLocation() != null)
                    whosNear();
                break;
            case R.id.settings:
                SettingsDialog.settingsDialog(this).show();
                break;
            case R.id.btnshare:
                shareIt();
                break;
            case R.id.about:
                AbouDialog.aboutDialog(this).show();
                break;
            case R.id.exit:
                alertDialog(this).show();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it ask whether to
        // quit.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            alertDialog(this).show();
        }
    }

    public static void checkGoogleMapServices(Activity context) {
        Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // getErrorDialog can return null when the error cannot be resolved by the user, so
            // nothing is shown then.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, context, 0);
            if (dialog != null)
                dialog.show();
        }
    }

    public static void removeDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Static so it runs without an instance, but it needs shared and context set by onCreate and a
     * non-null LocationService location. The distance preference is kept as a string and defaults
     * to "10"; with no stored user nothing is sent.
     */
    public static void whosNear() {
        String user = shared.getString("user", null);
        String distance = shared.getString("nearDest", "10");
        if (user != null) {
            ArrayList<NameValuePair> array = new ArrayList<>();
            array.add(new BasicNameValuePair("user", user));
            array.add(new BasicNameValuePair("lat", "" + LocationService.getLocation().getLatitude()));
            array.add(new BasicNameValuePair("long", "" + LocationService.getLocation().getLongitude()));
            array.add(new BasicNameValuePair("distance", distance));
            DatabaseActions db = new DatabaseActions(array,
                    context.getString(R.string.linkgetdistance), 3);
            db.execute();
        }
    }

    /**
     * Both buttons use myClickListener, which finishes the activity only on the positive choice.
     */
    private Dialog alertDialog(Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getString(R.string.app_name));
        adb.setMessage(context.getString(R.string.quit));
        adb.setIcon(android.R.drawable.ic_dialog_info);
        adb.setPositiveButton(context.getString(R.string.yes), myClickListener);
        adb.setNegativeButton(context.getString(R.string.no), myClickListener);
        return adb.create();
    }

    private void checkLang() {
        // "default" keeps the system language; any other value is used as the language code for a
        // new Locale, set both as the JVM default and in this activity's resource configuration.
        String lang = getSharedPreferences("login", Context.MODE_PRIVATE).getString("localisation", "default");
        if (!lang.equals("default")) {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }
    }

    /**
     * Uses the static context, so the toast is shown on the most recently created activity.
     */
    public static void makeToast() {
        Toast.makeText(context, context.getResources().getString(R.string.nouser),
                Toast.LENGTH_SHORT).show();
    }

    private void shareIt() {
        // The chooser lets the user pick the target app, with the app name as subject and the
        // share text as body.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.sharetext);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));

    }


}
