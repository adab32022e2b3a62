/*
 * Stand-in for Google Play services (not served, and it cannot run without the Play services app).
 * Only the constant that GCMClientManager reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
