/*
 * Counts app launches in a private preferences file and, once five have been counted, shows a
 * three-button dialog asking the user to rate the app in the store. onStart must run on each
 * launch for the count to grow; showRateDialogIfNeeded reads the same file and shows the dialog on
 * every launch from the fifth on until a button is pressed. Rate and No thanks set opt_out for
 * good, while Later resets the count so the dialog returns after five more launches.
 */
package com.selmebex.gps.gpsaplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

// asks to rate the app after some launches
public class RateThisApp {

    // launches before the dialog is shown
    private static final int launchTimes = 5;
    /**
     * Preferences file shared by both methods; tests read launch_times from it by this name.
     */
    private static final String filename = "rate_this_app";

    // count this launch
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A missing key reads as 0, so the first launch stores 1.
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1);
        editor.commit();
    }

    /**
     * With launch_times at 4 it returns; from 5 on the dialog shows, since the count keeps growing
     * until Later resets it.
     */
    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // answered already or too early
        if (prefs.getBoolean("opt_out", false) || prefs.getInt("launch_times", 0) < launchTimes)
            return;
        // One listener serves all three buttons and tells them apart by which.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // open store page of the app
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        editor.putBoolean("opt_out", true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        editor.putBoolean("opt_out", true);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // ask again after next launches
                        editor.putInt("launch_times", 0);
                        break;
                }
                // Written only on a button press; closing the dialog without a button saves
                // nothing, so it shows again on the next launch.
                editor.commit();
            }
        };
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getString(R.string.rate_title));
        adb.setMessage(context.getString(R.string.rate_message));
        adb.setPositiveButton(context.getString(R.string.rate), listener);
        adb.setNeutralButton(context.getString(R.string.later), listener);
        adb.setNegativeButton(context.getString(R.string.no_thanks), listener);
        adb.show();
    }
}
