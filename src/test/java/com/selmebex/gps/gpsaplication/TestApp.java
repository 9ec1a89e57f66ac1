/*
 * Helpers shared by the Robolectric tests: a local tracker server started once per JVM, app
 * launches, preference and map accessors, view clicks and text, drawer animation, waiting for
 * server answers, and seeding users and locations. The app's HTTP goes to the local server through
 * the JVM's proxy properties, so its hostnames need not resolve. launch and seed both start the
 * server first, so either may be called first in a test.
 */
package com.selmebex.gps.gpsaplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.TrackerServer;

/** Starts the app as its launcher does, with the tracker stand-in behind the JVM's proxy setting. */
final class TestApp {
    /**
     * Started lazily and kept for the rest of the JVM.
     */
    private static HttpServer server;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** MapsActivity as the manifest's launcher entry starts it, after the statics of an earlier test are reset. */
    static MapsActivity launch() throws Exception {
        // The server must be up before the activity sends its first request.
        startServer();
        // Reflection on a private static field; renaming the field makes this throw
        // NoSuchFieldException.
        Field manager = LocationService.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        return launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    private static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, read back below.
            server = TrackerServer.start(0);
            // HttpURLConnection sends every http request to this proxy, whatever host the app
            // names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
    }

    static MapsActivity launch(Intent intent) throws Exception {
        // The class comes from the intent, so the same code relaunches from an intent the activity
        // itself started; the cast fails if it is not MapsActivity.
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MapsActivity) Robolectric.buildActivity(start, intent).setup().get();
    }

    /** The "login" preferences that every class of the app shares. */
    static SharedPreferences login() {
        return context().getSharedPreferences("login", 0);
    }

    static void storeUser(String user, String pass) {
        // commit writes synchronously, so a following launch reads the user.
        login().edit().putString("user", user).putString("pass", pass).commit();
    }

    static GoogleMap map(MapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static void click(View view) {
        view.performClick();
        // Runs work queued on the main thread, such as dialog handlers, but does not wait for
        // background requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Runs the drawer's animation to its end and tells whether it is open. */
    static boolean drawerOpen(MapsActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 50 frames of 16 ms, about 800 ms of simulated time, let the drawer's scroller finish.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(activity.findViewById(R.id.drawer));
    }

    static void openDrawer(MapsActivity activity) {
        click(activity.findViewById(R.id.menubtn));
        assertTrue(drawerOpen(activity));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Lets the server's answer reach the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds; it returns quietly on timeout, and callers
        // assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Registers a user on the server through the app's own request (as action 2, whose answer goes nowhere), with a last location unless lat is 0. */
    static void seed(String user, String pass, double lat, double lon) throws Exception {
        startServer();
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("user", user));
        array.add(new BasicNameValuePair("password", pass));
        // get() blocks until the request is done, and action 2 ignores the answer.
        new DatabaseActions(array, context().getString(R.string.linkregister), 2).execute().get();
        // The register request reads password, the insert request pass, so the key is swapped.
        array.set(1, new BasicNameValuePair("pass", pass));
        array.add(new BasicNameValuePair("lat", "" + lat));
        array.add(new BasicNameValuePair("long", "" + lon));
        array.add(new BasicNameValuePair("date", "2026-12-17 10:30"));
        // lat 0 means no location row, so searches get a row without lat.
        if (lat != 0)
            new DatabaseActions(array, "http://tracker.example/insert.php", 2).execute().get();
    }

    /** LocationService as the alarm starts it, with the network provider on. */
    static LocationManager startLocationService() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider, whose last known location tests set afterwards.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Creates the service and delivers one start command, as the alarm would.
        Robolectric.buildService(LocationService.class, new Intent(context(), LocationService.class)).create().startCommand(0, 1);
        return manager;
    }

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamped with the current time so the location counts as fresh.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
