/* Stand-in for Google Play services (not served by any registry): the result code the app reads. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
