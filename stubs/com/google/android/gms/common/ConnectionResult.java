package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (a device service): the success code.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
