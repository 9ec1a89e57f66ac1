/*
 * Robolectric tests of the requests that go through DatabaseActions to the local tracker server
 * and come back as map markers or toasts. They cover user search, the who's-near query with its
 * distance setting, the favourites list, LocationService sending each location and the last one on
 * resume, and a failed request. Users are created with seed before launch, and waitFor pumps the
 * main looper until the answer arrives.
 */
package com.selmebex.gps.gpsaplication;

import static com.selmebex.gps.gpsaplication.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Types the name into the activity's search field and presses search.
     */
    private static void search(MapsActivity activity, String user) {
        ((TextView) activity.findViewById(R.id.editText)).setText(user);
        click(activity.findViewById(R.id.buttonsearch));
    }

    /**
     * Markers pile up on the map within a test, so it waits for at least count, asserts exactly
     * count and returns the newest.
     */
    private static MarkerOptions waitForMarker(GoogleMap map, int count) throws Exception {
        waitFor(() -> map.getMarkers().size() >= count);
        assertEquals(count, map.getMarkers().size());
        return map.getMarkers().get(count - 1);
    }

    /**
     * Waits for any toast and checks it is the nouser text.
     */
    private static void waitForToast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context().getString(R.string.nouser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchMarksTheUsersLastLocation() throws Exception {
        seed("searched", "secret1", 30.5, 31.5);
        seed("unplaced", "secret1", 0, 0);
        MapsActivity activity = launch();
        GoogleMap map = map(activity);
        // unplaced exists but has no location row, so its non-empty answer adds no marker and no
        // toast.
        search(activity, "unplaced");
        search(activity, "searched");
        MarkerOptions marker = waitForMarker(map, 1);
        assertEquals("searched", marker.getTitle());
        // The snippet is a prefix, a newline and the stored date.
        assertEquals("last check: \n2026-12-17 10:30", marker.getSnippet());
        assertEquals(30.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(31.5, map.getCameraPosition().target.longitude, 1e-9);
        assertNull(ShadowToast.getTextOfLatestToast());
        // An unknown name returns an empty array, which gives the toast.
        search(activity, "nobody");
        waitForToast();
    }

    @Test
    public void whosNearMarksOtherUsersWithinTheDistance() throws Exception {
        // nearby lies 0.07 degrees of latitude (about 7.8 km) from the centre used below, faraway
        // a full degree (about 111 km).
        seed("nearby", "secret1", 40.07, 40.0);
        seed("faraway", "secret1", 41.0, 40.0);
        storeUser("nearme", "secret1");
        MapsActivity activity = launch();
        // This last known location becomes the centre of the near query.
        shadowOf(startLocationService()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(40.0, 40.0));
        openDrawer(activity);
        click(activity.findViewById(R.id.near));
        assertFalse(drawerOpen(activity));
        assertEquals("nearby", waitForMarker(map(activity), 1).getTitle());
        // With a distance of 5 nearby drops out, the answer is empty and the toast shows, while
        // the earlier marker stays.
        login().edit().putString("nearDest", "5").commit();
        click(activity.findViewById(R.id.near));
        waitForToast();
        assertEquals(1, map(activity).getMarkers().size());
    }

    @Test
    public void favouritesAddRemoveAndShow() throws Exception {
        seed("friend", "secret1", 60.1, 30.3);
        MapsActivity activity = launch();
        click(activity.findViewById(R.id.favorite));
        Dialog favorites = ShadowDialog.getLatestDialog();
        // With no favourites, the list holds the users text as its only item.
        assertEquals(context().getString(R.string.users), ((ListView) favorites.findViewById(R.id.listView)).getItemAtPosition(0));
        click(favorites, R.id.add);
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty login is rejected in the add dialog.
        click(add, R.id.add);
        assertEquals("Please write device login", text(add, R.id.attention));
        type(add, R.id.friend, "friend");
        click(add, R.id.add);
        // After an add the favourites list is the latest dialog again, so its add button opens a
        // new add dialog.
        click(ShadowDialog.getLatestDialog(), R.id.add);
        add = ShadowDialog.getLatestDialog();
        type(add, R.id.friend, "other");
        click(add, R.id.add);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // Checks other, the second entry, for removal.
        list.setItemChecked(1, true);
        click(ShadowDialog.getLatestDialog(), R.id.remove);
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        click(ShadowDialog.getLatestDialog(), R.id.show);
        MarkerOptions marker = waitForMarker(map(activity), 1);
        assertEquals("friend", marker.getTitle());
        assertEquals(60.1, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void trackingSendsEachFixAndTheLastOneOnResume() throws Exception {
        // Seeded with no location, so any location found later came from the service.
        seed("tracked", "secret1", 0, 0);
        storeUser("tracked", "secret1");
        MapsActivity activity = launch();
        GoogleMap map = map(activity);
        LocationManager manager = startLocationService();
        // While the activity runs, the service listens on GPS.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // The simulated location adds the You are Here marker, stores lastcheck and reaches the
        // server, as the search below shows.
        shadowOf(manager).simulateLocation(fix(20.0, 20.0));
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals("You are Here", map.getMarkers().get(0).getTitle());
        assertNotNull(login().getString("lastcheck", null));
        search(activity, "tracked");
        assertEquals(20.0, waitForMarker(map, 2).getPosition().latitude, 1e-9);

        // On pause the GPS listener goes and one network listener stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(20.01, 20.0));
        // Resume sends the last known network location, so the next search shows 20.01.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        search(activity, "tracked");
        assertEquals(20.01, waitForMarker(map, 3).getPosition().latitude, 1e-9);

        // With watcher stored, the near query finds tracked as the fourth marker.
        storeUser("watcher", "secret1");
        click(activity.findViewById(R.id.near));
        assertEquals("tracked", waitForMarker(map, 4).getTitle());
    }

    @Test
    public void failedRequestIsOnlyLogged() throws Exception {
        MapsActivity activity = launch();
        // Action 4 would add markers; a missing page only logs a message naming it, with no toast
        // or marker.
        new DatabaseActions(new ArrayList<NameValuePair>(), "http://tracker.example/missing.php", 4).execute();
        waitFor(() -> !ShadowLog.getLogsForTag("My_Log").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("My_Log").get(0).msg.contains("missing.php"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(map(activity).getMarkers().isEmpty());
    }
}
