/*
 * Stand-in for Google Play services (the maps renderer on the device), which can't be had here:
 * only the members that the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
