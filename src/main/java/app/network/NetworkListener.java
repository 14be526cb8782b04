package app.network;

import android.net.NetworkInfo;

/**
 * Called on the main thread, where broadcast receivers run.
 */
public interface NetworkListener {
    /**
     * The active network after a connectivity change; null when there is none.
     */
    void onNetworkChanged(NetworkInfo newNetworkInfo);
}
