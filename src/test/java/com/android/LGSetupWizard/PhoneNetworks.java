/*
 * Shadows ConnectivityManager so that isNetworkSupported is true for mobile and Wi-Fi, for tests
 * that run with this shadow.
 */
package com.android.LGSetupWizard;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/** A phone's connectivity service: it supports mobile networks (Robolectric's supports none). */
@Implements(ConnectivityManager.class)
public class PhoneNetworks extends ShadowConnectivityManager {
    @Implementation
    protected boolean isNetworkSupported(int networkType) {
        // Any other type, such as Ethernet, reports false.
        return networkType == ConnectivityManager.TYPE_MOBILE
                || networkType == ConnectivityManager.TYPE_WIFI;
    }
}
