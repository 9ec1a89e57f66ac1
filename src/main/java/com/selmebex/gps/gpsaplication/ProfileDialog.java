/*
 * Builds the profile dialog, filling its fields from the "login" preferences and writing back only
 * two keys. It reassigns MapsActivity.shared from the given context before reading, so it works
 * even if that static field was never set. On the first opening with no "regdate" stored, the
 * current date is saved as the registration date, so later openings show that same date. The save
 * button stores the comment text and closes the dialog; the exit button closes it without saving.
 */
package com.selmebex.gps.gpsaplication;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileDialog {

    public static Dialog profileDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.profile);
        dialog.setTitle(R.string.profile);
        Button exit = (Button) dialog.findViewById(R.id.button);
        Button save = (Button) dialog.findViewById(R.id.button2);
        TextView logintxt = (TextView) dialog.findViewById(R.id.user);
        TextView regdatetxt = (TextView) dialog.findViewById(R.id.reg);
        final EditText commentstxt = (EditText) dialog.findViewById(R.id.comment);
        TextView lastchecktxt = (TextView) dialog.findViewById(R.id.textView9);

        MapsActivity.shared = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String user = MapsActivity.shared.getString("user", null);
        String comments = MapsActivity.shared.getString("comments", null);
        String reg = MapsActivity.shared.getString("regdate",null);
        String lastcheck = MapsActivity.shared.getString("lastcheck",null);

        // Missing values leave the layout's own text in place.
        if (user != null)
            logintxt.setText(user);
        if (comments != null)
            commentstxt.setText(comments);
        if(reg==null){
            // Stored as two-digit day, two-digit month and four-digit year separated by dots, and
            // written with a synchronous commit before it is displayed.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            reg = sdf.format(new Date());
            SharedPreferences.Editor editor = MapsActivity.shared.edit();
            editor.putString("regdate", reg);
            editor.commit();
        }
        regdatetxt.setText(reg);
        if(lastcheck!=null){
            lastchecktxt.setText(lastcheck);
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = MapsActivity.shared.edit();
                // Saves whatever is in the field, an empty string included, overwriting the
                // earlier comment.
                editor.putString("comments", commentstxt.getText().toString());
                editor.commit();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
