/*
 * Reports whether the device currently has a connected network.
 */
package com.velvadex.trafficsentinel.Connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    private static final String TAG = ConnectionDetector.class.getSimpleName();

    /**
     * Returns false when there is no active network at all, and true only when the active one
     * reports that it is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        Log.e(TAG, "onReceive: ");
        return networkInfo != null && networkInfo.isConnected();

    }
}
