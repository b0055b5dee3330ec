/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
