/*
 * Stand-in for Splunk Mint, a crash reporting service that isn't served here: it only logs that
 * the session started.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d("Mint", "session started for " + context.getPackageName());
    }
}
