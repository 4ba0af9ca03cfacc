/*
 * Reports whether the device has an active network that says it is available; a missing
 * ConnectivityManager or no active network both count as no network.
 */
package Util;

import android.content.Context;
import android.net.ConnectivityManager;

public class MyNetwork {
    public static boolean hasnetwork(Context context) {
        // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            return true;
        }
        return false;
    }
}
