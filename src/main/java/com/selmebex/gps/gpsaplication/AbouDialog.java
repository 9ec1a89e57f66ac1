package com.selmebex.gps.gpsaplication;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

// dialog with help text
public class AbouDialog {

    public static Dialog aboutDialog(Context context){
        // create dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.about);
        dialog.setTitle(R.string.aboutbtn);
        TextView txt = (TextView)dialog.findViewById(R.id.abouttxt);
        // set text from strings resources
        txt.setText(R.string.about);
        return dialog;
    }
}
