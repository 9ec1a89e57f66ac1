/*
 * Robolectric tests of MapsActivity's start and of its menu actions, each starting the app through
 * TestApp.launch. They cover the fullscreen window, the shared button font, the registration
 * dialog on first start, launch counting, the half-hourly alarm for LocationService, the warning
 * and rate dialogs once a user is stored, the path without Play Services, the drawer, profile,
 * settings with its restart, share, about and the quit dialog. Preferences and the alarm manager
 * carry state from one launch to the next within a test.
 */
package com.selmebex.gps.gpsaplication;

import static com.selmebex.gps.gpsaplication.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Shadow of the app's AlarmManager, used to inspect scheduled alarms.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void start() throws Exception {
        // Taken before launch so the alarm's trigger time can be checked against it with a
        // tolerance.
        long now = System.currentTimeMillis();
        MapsActivity activity = launch();

        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotNull(map(activity));
        assertNotNull(activity.findViewById(R.id.editText));
        Typeface face = ((Button) activity.findViewById(R.id.menubtn)).getTypeface();
        assertNotNull(face);
        // assertSame, so every menu button must share one Typeface instance with the menu button.
        for (int id : new int[]{R.id.buttonsearch, R.id.profile, R.id.location, R.id.favorite, R.id.near, R.id.settings, R.id.about, R.id.exit})
            assertSame(face, ((Button) activity.findViewById(id)).getTypeface());
        // No user is stored, so the dialog shown is registration, recognised by its third field.
        Dialog registration = ShadowDialog.getLatestDialog();
        assertTrue(registration.isShowing());
        assertNotNull(registration.findViewById(R.id.editText3));
        // One launch counts as 1 in the rate file.
        assertEquals(1, context().getSharedPreferences("rate_this_app", 0).getInt("launch_times", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // 1800000 ms is 30 minutes; the first trigger is 10000 ms after now within 2000 ms, so
        // with now at 1000 it must fall between 9000 and 13000.
        assertEquals(1800000, alarm.getIntervalMs());
        assertEquals(now + 10000, alarm.getTriggerAtMs(), 2000);
        // The alarm's PendingIntent starts LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void warningShowsOnceAfterAUserIsStored() throws Exception {
        // With a user stored, launch shows the warning instead of registration.
        storeUser("warned", "secret1");
        launch();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.warning), shadowOf(warning).getMessage().toString());
        // The second launch shows no new alert dialog, so the latest is still the first warning.
        launch();
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateDialogAsksFromTheFifthStartUntilAnswered() throws Exception {
        storeUser("rater", "secret1");
        // The first launch also shows the warning, but the fifth shows the rate dialog after it.
        AlertDialog rate = starts(5);
        assertEquals(context().getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        // Later resets the count to 0, so four launches bring no dialog and the fifth a new one.
        click(rate.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertSame(rate, starts(4));
        AlertDialog again = starts(1);
        assertNotSame(rate, again);
        // Rate opens the store page built from the package name and sets opt_out, so five more
        // launches show nothing new.
        click(again.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.selmebex.gps.gpsaplication",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertSame(again, starts(5));
    }

    /**
     * Returns the latest alert dialog after the launches, which is the old one when none of them
     * showed a dialog.
     */
    private static AlertDialog starts(int times) throws Exception {
        for (int i = 0; i < times; i++)
            launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withoutPlayServicesOnlyTheirDialogShows() throws Exception {
        // Makes the availability check report a missing service; the finally restores success so
        // later tests are unaffected.
        GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
        try {
            MapsActivity activity = launch();
            // Without the services there is no map and no alarm, only the services' error dialog.
            assertNull(map(activity));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
            assertTrue(alarms().getScheduledAlarms().isEmpty());
        } finally {
            GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void myLocationClosesTheDrawerAndMarksTheLastFix() throws Exception {
        MapsActivity activity = launch();
        // The service must exist before its manager gets a last known network location.
        shadowOf(startLocationService()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(50.45, 30.52));
        openDrawer(activity);
        click(activity.findViewById(R.id.location));
        assertFalse(drawerOpen(activity));
        MarkerOptions marker = map(activity).getMarkers().get(0);
        assertEquals("You are Here", marker.getTitle());
        assertEquals(50.45, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void profileShowsTheUserAndSavesTheComment() throws Exception {
        storeUser("profiled", "secret1");
        // The stored lastcheck text is shown unchanged in the profile.
        login().edit().putString("lastcheck", "2026-12-17 10:30").commit();
        MapsActivity activity = launch();
        click(activity.findViewById(R.id.profile));
        Dialog profile = ShadowDialog.getLatestDialog();
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals("profiled", text(profile, R.id.user));
        assertEquals(today, text(profile, R.id.reg));
        // storeUser sets no regdate, yet after launch and opening the profile it holds today's
        // date.
        assertEquals(today, login().getString("regdate", null));
        assertEquals("2026-12-17 10:30", text(profile, R.id.textView9));
        type(profile, R.id.comment, "my phone");
        // button2 saves the comment and closes; button only closes.
        click(profile, R.id.button2);
        assertFalse(profile.isShowing());
        assertEquals("my phone", login().getString("comments", null));
        click(activity.findViewById(R.id.profile));
        profile = ShadowDialog.getLatestDialog();
        assertEquals("my phone", text(profile, R.id.comment));
        click(profile, R.id.button);
        assertFalse(profile.isShowing());
    }

    @Test
    public void settingsSaveRestartsInRussianWithoutTheAlarm() throws Exception {
        MapsActivity activity = launch();
        click(activity.findViewById(R.id.settings));
        Dialog settings = ShadowDialog.getLatestDialog();
        // 10 is the distance shown when nearDest is not stored.
        assertEquals("10", text(settings, R.id.editDest));
        type(settings, R.id.editDest, "25");
        click(settings, R.id.toggleButton);
        click(settings, R.id.langButton);
        // Cancel discards the typed distance, toggle and language.
        click(settings, R.id.buttonCancel);
        assertFalse(login().contains("nearDest"));

        click(activity.findViewById(R.id.settings));
        settings = ShadowDialog.getLatestDialog();
        // The language button names the other language, English by default.
        assertEquals(context().getString(R.string.english), text(settings, R.id.langButton));
        click(settings, R.id.settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        type(settings, R.id.editDest, "25");
        click(settings, R.id.toggleButton);
        click(settings, R.id.langButton);
        assertEquals(context().getString(R.string.russian), text(settings, R.id.langButton));
        // Save stores the distance as a string and sendLocation as 1, then finishes the activity
        // to restart it.
        click(settings, R.id.buttonSave);
        assertEquals("25", login().getString("nearDest", null));
        assertEquals(1, login().getInt("sendLocation", 0));
        assertTrue(activity.isFinishing());

        // Relaunched with the intent the activity started on save; it comes up in Russian and,
        // with sendLocation 1, no alarm stays scheduled.
        MapsActivity restarted = launch(shadowOf(activity).getNextStartedActivity());
        assertEquals("О программе", ((Button) restarted.findViewById(R.id.about)).getText().toString());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() throws Exception {
        MapsActivity activity = launch();
        click(activity.findViewById(R.id.btnshare));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context().getString(R.string.sharetext), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        MapsActivity activity = launch();
        click(activity.findViewById(R.id.about));
        assertEquals(context().getString(R.string.about), text(ShadowDialog.getLatestDialog(), R.id.abouttxt));
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksToQuit() throws Exception {
        MapsActivity activity = launch();
        openDrawer(activity);
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        click(activity.findViewById(R.id.exit));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
