/*
 * Builds the login and registration dialogs and keeps their state in static fields that the
 * outcome methods below read. A click on enter or register validates the typed fields and hands
 * only the user name to DatabaseActions, with a link resource and an action code. checkPass,
 * wrongPass, loginExist, register and registersuccess then act on whatever the last built dialog
 * left behind: its dialog, context, message view and typed credentials. A dialog must therefore be
 * built, and its button clicked, before any of those methods runs.
 */
package com.selmebex.gps.gpsaplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// dialog for log in
public class LogInDialog {

    /**
     * Overwritten on each enter or register click, so register, checkPass and registersuccess see
     * the values from the most recent click.
     */
    private static String user,pass,pass2;
    private static Context context;
    /**
     * The last dialog built by either method; checkPass and registersuccess dismiss this one, so
     * switching between the two dialogs re-targets them.
     */
    private static Dialog dial;
    /**
     * Re-pointed by each builder so that messages from the outcome methods appear in the dialog
     * currently shown.
     */
    public static TextView dialogAttention;

    // dialog for register
    public static Dialog registerDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dial = dialog;
        LogInDialog.context = context;
        // set layout
        dialog.setContentView(R.layout.registration);
        // set title
        dialog.setTitle("Registration");
        // The back key cannot close it, so the user leaves through the buttons or by a successful
        // login or registration.
        dialog.setCancelable(false);
        // find buttons and line for editing
        Button exit = (Button)dialog.findViewById(R.id.exit);
        Button enter = (Button)dialog.findViewById(R.id.enter);
        Button register = (Button)dialog.findViewById(R.id.register);
        dialogAttention = (TextView)dialog.findViewById(R.id.attention);
        final EditText username = (EditText)dialog.findViewById(R.id.editText);
        final EditText password = (EditText)dialog.findViewById(R.id.editText2);
        final EditText password2 = (EditText)dialog.findViewById(R.id.editText3);
        // exit button
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole activity, not just the dialog.
                context.finish();
            }
        });
        // enter button
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the login dialog is built, which then takes over dial, context
                // and dialogAttention.
                dialog.dismiss();
                loginDialog(context).show();
            }
        });
        // register button
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = password.getText().toString();
                pass2 = password2.getText().toString();
                user = username.getText().toString();
                // empty fields
                if (user.equals("")||pass.equals("")||pass2.equals("")){
                    dialogAttention.setText("Please enter username and password");
                }
                // user field 3 symbols or less
                else if(user.length()<=3){
                    dialogAttention.setText("User lenght must be more than 3");
                }
                // password field 5 symbols or less
                else if(pass.length()<=5){
                    dialogAttention.setText("Password lenght must be more than 5 ");
                }
                // password not the same
                else if(!pass2.equals(pass)){
                    dialogAttention.setText("Passwords must be the same");
                }
                else{
                    // check username
                    ArrayList<NameValuePair> array = new ArrayList<>();
                    // Only the name is sent here, with action code 5; the password stays in pass
                    // until register() posts it.
                    array.add(new BasicNameValuePair("user",username.getText().toString()));
                    DatabaseActions db = new DatabaseActions(array,context.getString(R.string.linksearch),5);
                    db.execute();
                }
            }
        });

        return dialog;

    }

    // dialog for enter.
    public static Dialog loginDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dial = dialog;
        LogInDialog.context = context;
        dialog.setContentView(R.layout.login);
        dialog.setTitle("Log-in");
        dialog.setCancelable(false);
        Button exit = (Button)dialog.findViewById(R.id.exit);
        Button enter = (Button)dialog.findViewById(R.id.enter);
        Button register = (Button)dialog.findViewById(R.id.register);
        final EditText username = (EditText)dialog.findViewById(R.id.editText);
        final EditText password = (EditText)dialog.findViewById(R.id.editText2);
        dialogAttention = (TextView)dialog.findViewById(R.id.attention);
        // exit button
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        // register button
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The new registration dialog replaces this one as the target of the outcome
                // methods.
                registerDialog(context).show();
            }
        });
        // enter button
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = password.getText().toString();
                user = username.getText().toString();
                // empty fields
                if (user.equals("")||pass.equals("")){
                    dialogAttention.setText("Please enter username and password");
                }
                else{
                    // check password
                    ArrayList<NameValuePair> array = new ArrayList<>();
                    array.add(new BasicNameValuePair("user",username.getText().toString()));
                    // Only the user name goes out, with action code 1; the typed password is kept
                    // in pass so checkPass can compare it with the string it receives.
                    DatabaseActions db = new DatabaseActions(array,context.getString(R.string.linklogin),1);
                    db.execute();
                }
            }
        });

        return dialog;

    }

    // check password
    public static void checkPass(String passw){
        // Compares the given string with the password from the last enter click; on a match the
        // credentials are saved and the dialog is closed, otherwise a message is shown.
        if (passw.equals(pass)){
            // save shared and hide dialog
            SharedPreferences.Editor editor = MapsActivity.shared.edit();
            // store user name and password in shared preference
            editor.putString("user", user);
            editor.putString("pass", pass);
            editor.commit();
            // Closes whichever dialog was built last, not necessarily the one that started the
            // check.
            dial.dismiss();
        }
        else
            // user does not exist or wrong password
            wrongPass();
    }

    // wrong password
    public static void wrongPass(){
        dialogAttention.setText("Wrong username or password");
    }

    // login already exist
    public static void loginExist(){
        dialogAttention.setText("Login already exist. Please choose another.");
    }

    // register new user
    public static void register(){
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("user",user));
        array.add(new BasicNameValuePair("password",pass));
        // Resolves the link through the context saved by the last builder and sends the name and
        // password from the last register click, with action code 9.
        DatabaseActions db = new DatabaseActions(array,context.getString(R.string.linkregister),9);
        db.execute();
    }

    // successfully register, called when the server has created the user
    public static void registersuccess(){
        // Formats today as day.month.year with two-digit day and month, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String reg =  sdf.format(new Date());
        SharedPreferences.Editor editor = MapsActivity.shared.edit();
        // store user name, password and date of registration in shared preference
        editor.putString("user", user);
        editor.putString("pass", pass);
        // Registration stores a regdate, which checkPass does not write on login.
        editor.putString("regdate",reg);
        editor.commit();
        dial.dismiss();
    }
}
