/*
 * Builds the settings dialog, which edits three preferences: the near-search distance, the
 * language, and whether location sending is on. The toggle and the language button only change the
 * static pending values sendLoc and local. Save writes them with the distance and then restarts
 * the activity through changeLang; Cancel reloads them from preferences. On restart,
 * MapsActivity.onCreate applies the saved language and starts or cancels the location alarm from
 * sendLocation.
 */
package com.selmebex.gps.gpsaplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Locale;

public class SettingsDialog {


    /**
     * These are read when the class loads, so MapsActivity.shared must already be set, and again
     * each time the dialog opens.
     */
    static int sendLoc = MapsActivity.shared.getInt("sendLocation", 0);
    static String local = MapsActivity.shared.getString("localisation", "EN");

    /**
     * The caller must be a MapsActivity because Save restarts it through changeLang.
     */
    public static Dialog settingsDialog(final MapsActivity context) {
        final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.settings);
        dialog.setTitle(R.string.settings);
        Button exit = (Button) dialog.findViewById(R.id.buttonCancel);
        Button save = (Button) dialog.findViewById(R.id.buttonSave);
        final Button language = (Button) dialog.findViewById(R.id.langButton);
        Button gps = (Button) dialog.findViewById(R.id.settings);
        ToggleButton showBtn = (ToggleButton) dialog.findViewById(R.id.toggleButton);
        final EditText editDest = (EditText) dialog.findViewById(R.id.editDest);
        editDest.setText(MapsActivity.shared.getString("nearDest", "10"));
        // start from the saved values, also after the dialog was closed with Back or a tap outside
        local = MapsActivity.shared.getString("localisation", "EN");
        sendLoc = MapsActivity.shared.getInt("sendLocation", 0);

        // Only "EN" and "RU" set the label; any other stored value keeps the layout's text.
        if (local.equals("EN")) {
            language.setText(context.getResources().getString(R.string.english));
        }
        if (local.equals("RU")) {
            language.setText(context.getResources().getString(R.string.russian));
        }
        // Checked means sending is on, stored as 0; unchecked stores 1, the value onCreate treats
        // as "cancel the alarm".
        if (sendLoc == 0) {
            showBtn.setChecked(true);
        }
        if (sendLoc == 1) {
            showBtn.setChecked(false);
        }
        showBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendLoc = 0;
                    Log.d("My_Log", "try to start");
                } else {
                    sendLoc = 1;
                    Log.d("My_Log", "try to stop");
                }
            }
        });
        // Flips between the two languages; any value other than "EN", e.g. a stored "DE", becomes
        // "EN" on the first tap.
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (local.equals("EN")) {
                    local = "RU";
                    language.setText(context.getResources().getString(R.string.russian));
                } else {
                    local = "EN";
                    language.setText(context.getResources().getString(R.string.english));
                }
            }
        });
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending choices are reset to the saved ones.
                local = MapsActivity.shared.getString("localisation", "EN");
                sendLoc = MapsActivity.shared.getInt("sendLocation", 0);
                dialog.cancel();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Committed before changeLang because the restarted activity's onCreate reads
                // these keys. For example, unchecking the toggle saves sendLocation=1, so the new
                // onCreate calls stopAlarmService. The dialog is dismissed before the activity
                // finishes.
                SharedPreferences.Editor editor = MapsActivity.shared.edit();
                editor.putString("nearDest", editDest.getText().toString());
                editor.putString("localisation", local);
                editor.putInt("sendLocation", sendLoc);
                editor.commit();
                dialog.dismiss();
                changeLang(local, context);
            }
        });
        return dialog;
    }

    /**
     * An empty code is ignored. Otherwise Java lowercases the language code, so "RU" becomes
     * language "ru", which is set as the default Locale and in the app's resource configuration.
     */
    public static void changeLang(String lang, Activity context) {
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        // Restart the activity so the new locale takes effect
        Intent intent = context.getIntent();
        // Reuses the activity's own launch Intent; finishing first means the old instance does not
        // stay beneath the new one.
        context.finish();
        context.startActivity(intent);
    }
}
