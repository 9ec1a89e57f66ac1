package com.selmebex.gps.gpsaplication;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteDialog {

    // array with favorite
    public static String[] friends;

    public static Dialog favoriteDialog(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set layout
        dialog.setContentView(R.layout.favorite);

        // button exit
        Button exit = (Button)dialog.findViewById(R.id.exit);
        // button add friend
        Button add = (Button)dialog.findViewById(R.id.add);
        // button remove friend
        Button remove = (Button)dialog.findViewById(R.id.remove);
        // button show on map(connect with server)
        Button show = (Button)dialog.findViewById(R.id.show);

        // list for array of name
        final ListView listView = (ListView)dialog.findViewById(R.id.listView);
        listView.setTextFilterEnabled(true);

        // set shared preferences
        MapsActivity.shared = context.getSharedPreferences("login",Context.MODE_PRIVATE);
        // load array
        friends = loadArray(context);

        // if null or empty create
        if (friends == null|| friends.length < 1){
            friends = new String[1];
            // get message from resurces
            friends[0] = context.getResources().getString(R.string.users);
        }

        // create adapter for array of friends
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_single_choice,friends);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // set action button exit
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // set action button show
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if user was chosen
                if (listView.getCheckedItemPosition()>=0){
                    // close favorite dialog
                    dialog.dismiss();
                    // close drawer
                    MapsActivity.removeDrawer();
                    //get user from array
                    ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                    nvp.add(new BasicNameValuePair("user",listView.getItemAtPosition(listView.getCheckedItemPosition()).toString()));
                    // check search on server
                    DatabaseActions db = new DatabaseActions(nvp,"http://tracker.example/search.php",4);
                    db.execute();
                }

            }
        });

        // button add friend
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide dialog
                dialog.dismiss();
                // show add dialog
                FavoriteDialog.add(context).show();

            }
        });

        // button remove friend
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load array, without the message shown when it is empty
                friends = loadArray(context);
                List<String> remaining = new ArrayList<String>();
                // add all value
                for (int i = 0; i < friends.length; i++) {
                    // except chosen
                    if (listView.getCheckedItemPosition() != i)
                        remaining.add(friends[i]);
                }
                // rewrite new array
                friends = remaining.toArray(new String[remaining.size()]);
                // save array
                saveArray(friends,context);
                // close current dialog
                dialog.dismiss();
                // show this dialog for update array
                FavoriteDialog.favoriteDialog(context).show();
            }
        });

        return dialog;
    }
    // dialog for add friend
    public static Dialog add(final Context context){
        // create dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.add);
        dialog.setTitle("add");
        // set button cancel
        Button exit = (Button)dialog.findViewById(R.id.cancel);
        // set button add
        Button add = (Button)dialog.findViewById(R.id.add);
        // set text field for user
        final EditText name = (EditText)dialog.findViewById(R.id.friend);
        // set text field attention
        final TextView attention = (TextView)dialog.findViewById(R.id.attention);

        // button cancel
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide dialog
                dialog.dismiss();
            }
        });

        // button add
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check text
                if (String.valueOf(name.getText()).length()<1)
                    attention.setText("Please write device login");
                else{
                    // load array
                    friends = loadArray(context);
                    String[] friends2 = new String[friends.length+1];
                    // add value in new array
                    for (int i = 0; i< friends.length;i++){
                        friends2[i] = friends[i];
                    }
                    // add username
                    friends2[friends.length] = String.valueOf(name.getText());
                    // save array
                    saveArray(friends2,context);
                    // hide dialog
                    dialog.dismiss();
                    // show favorite
                    FavoriteDialog.favoriteDialog(context).show();

                }
            }
        });
        return dialog;

    }

    // save array into shared preference
    public static boolean saveArray(String[] array,Context mContext){
        // set shared
        SharedPreferences prefs = mContext.getSharedPreferences("favoritename",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // create size
        editor.putInt("friends_size",array.length);
        // save values
        for(int i = 0; i<array.length;i++){
            editor.putString("friends_" + i, array[i]);
        }
        return editor.commit();
    }

    // load array from shared preference
    public static String[] loadArray(Context mContext){
        // set shared
        SharedPreferences prefs = mContext.getSharedPreferences("favoritename",Context.MODE_PRIVATE);
        // get size
        int size = prefs.getInt("friends_size",0);
        String[] array = new String[size];
        // set all value
        for(int i = 0; i<size;i++){
            array[i] = prefs.getString("friends_"+i,null);
        }

        return array;
    }
}
