/*
 * Reads the active network through ConnectivityManager and passes connectivity broadcasts on to
 * listeners. The two getters share activeNetwork, which turns a missing service into "no network".
 * register hooks a receiver on the application context, and each broadcast makes it query the
 * network again rather than read the intent.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the client libraries: the active network's type, and connectivity changes
 * passed to registered listeners.
 */
public final class NetworkMonitor {

    private NetworkMonitor() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated like having no active network, so callers get -1 or false
        // instead of a crash.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * ConnectivityManager's type of the active network (1 Wi-Fi, 0 mobile), or -1 with none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null ? info.getType() : -1;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static void register(Context context, final NetworkStateListener listener) {
        final Context appContext = context.getApplicationContext();
        // Registered on the application context, so the receiver is not bound to the lifetime of
        // the calling activity.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The listener gets the network as it is when the broadcast arrives, or null when
                // there is none.
                listener.onNetworkChanged(activeNetwork(appContext));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
