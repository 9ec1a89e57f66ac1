package com.selmebex.gps.gpsaplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

// dialog shown on first launch
public class Warning {

    public static Dialog warningDialog(Activity context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getString(R.string.app_name));
        // location is sent every 30 minutes and visible to anyone who knows the login
        adb.setMessage(context.getString(R.string.warning));
        adb.setIcon(android.R.drawable.ic_dialog_info);
        adb.setPositiveButton(android.R.string.ok, null);
        return adb.create();
    }
}
