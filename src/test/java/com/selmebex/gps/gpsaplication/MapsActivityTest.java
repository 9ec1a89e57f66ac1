package com.selmebex.gps.gpsaplication;

import static com.selmebex.gps.gpsaplication.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void start() throws Exception {
        long now = System.currentTimeMillis();
        MapsActivity activity = launch();

        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotNull(map(activity));
        assertNotNull(activity.findViewById(R.id.editText));
        Typeface face = ((Button) activity.findViewById(R.id.menubtn)).getTypeface();
        assertNotNull(face);
        for (int id : new int[]{R.id.buttonsearch, R.id.profile, R.id.location, R.id.favorite, R.id.near, R.id.settings, R.id.about, R.id.exit})
            assertSame(face, ((Button) activity.findViewById(id)).getTypeface());
        Dialog registration = ShadowDialog.getLatestDialog();
        assertTrue(registration.isShowing());
        assertNotNull(registration.findViewById(R.id.editText3));
        assertEquals(1, context().getSharedPreferences("rate_this_app", 0).getInt("launch_times", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(1800000, alarm.getIntervalMs());
        assertEquals(now + 10000, alarm.getTriggerAtMs(), 2000);
        assertEquals(LocationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
