/*
 * isConnected and every registered receiver both ask ConnectivityManager for the active network. A
 * change handler therefore gets the state at the time of the broadcast, or null when there is no
 * network or no manager.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the push analytics: whether the device is connected, and connectivity
 * changes as they are broadcast.
 */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static void register(Context context, final NetworkListener listener) {
        // Each call registers one more anonymous receiver and does not keep it, so two calls
        // report every change twice.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A receiver registered without a Handler runs on the main thread, so the listener
                // is called there.
                listener.onNetworkChanged(activeNetwork(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
