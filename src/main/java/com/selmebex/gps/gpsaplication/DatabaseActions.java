/*
 * Posts name/value pairs to a server URL as a UTF-8 form body on a background thread and reads the
 * whole reply as text. It then passes that text, on the UI thread, to static callbacks in
 * LogInDialog or MapsActivity, chosen by the action code. doInBackground returns null on any
 * exception, and onPostExecute then does nothing. Code 2 has no case in the switch, so its reply
 * is dropped.
 */
package com.selmebex.gps.gpsaplication;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

// sends a request to the tracker server in background and hands the answer on
public class DatabaseActions extends AsyncTask<Void, Void, String> {

    private ArrayList<NameValuePair> array;
    private String url;
    // 1 login, 2 insert, 3 near, 4 search, 5 check login name, 9 register
    private int action;

    public DatabaseActions(ArrayList<NameValuePair> array, String url, int action) {
        this.array = array;
        this.url = url;
        this.action = action;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // form-encoded body
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : array) {
                // The '&' goes only between pairs, so the pairs (a,1) and (b,2) give "a=1&b=2".
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Without output enabled, getOutputStream would not allow a request body to be
            // written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // read answer
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                answer.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            // All bytes are decoded together, so a multi-byte UTF-8 character split across two
            // chunks stays intact.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Log.e("My_Log", "request to " + url + " failed: " + e);
            // Null tells onPostExecute that the request failed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        // request failed
        if (answer == null)
            return;
        try {
            switch (action) {
                case 1:
                    LogInDialog.checkPass(answer);
                    break;
                case 3:
                case 4:
                    // Expects an array of objects with lat, long, date and user. Any other reply
                    // throws a JSONException, which is caught below.
                    JSONArray rows = new JSONArray(answer);
                    // nobody found
                    if (rows.length() == 0)
                        MapsActivity.makeToast();
                    // An empty array shows only the toast, because this loop then runs zero times.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // user without location yet has no marker
                        if (row.has("lat"))
                            MapsActivity.setUpMap(row.getDouble("lat"), row.getDouble("long"), row.getString("date"), row.getString("user"));
                    }
                    break;
                case 5:
                    // One or more rows means the name is already in use.
                    if (new JSONArray(answer).length() > 0)
                        LogInDialog.loginExist();
                    else
                        LogInDialog.register();
                    break;
                case 9:
                    // 1: the user is created; else the name was taken meanwhile
                    if (answer.equals("1"))
                        LogInDialog.registersuccess();
                    else
                        LogInDialog.loginExist();
                    break;
            }
        } catch (JSONException e) {
            // Logs the raw reply, so a malformed server answer can be inspected.
            Log.e("My_Log", "wrong answer from " + url + ": " + answer);
        }
    }
}
