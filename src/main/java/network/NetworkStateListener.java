package network;

import android.net.NetworkInfo;

/**
 * Told of each change of the active network (null when there is none).
 */
public interface NetworkStateListener {
    /**
     * Called on the main thread, because the receiver is registered without a handler.
     */
    void onNetworkChanged(NetworkInfo networkInfo);
}
