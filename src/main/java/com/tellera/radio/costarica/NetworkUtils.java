/*
 * Asks the system connectivity service, through the application instance, for the active network;
 * with none, or one not connected, the answer is false.
 */
package com.tellera.radio.costarica;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkUtils
{
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager manager =
            (ConnectivityManager) RadioApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return (network != null) && network.isConnected();
    }
}
