/*
 * Declares an Activity subclass that adds no fields, methods or behaviour.
 */
package com.selmebex.gps.gpsaplication;

import android.app.Activity;

public class Message extends Activity {
}
