/*
 * Static check for an active, connected network; init must run first with any context, and until
 * then isAvailable answers false.
 */
package com.ixtevia.DjDanceMonkey;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, through ConnectivityManager.
 */
public final class NetworkChecker {
    private static Context appContext;

    private NetworkChecker() {
    }

    static void init(Context context) {
        // Keeps the application context, which outlives any activity that calls init.
        appContext = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    public static boolean isAvailable() {
        if (appContext == null) return false;
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
