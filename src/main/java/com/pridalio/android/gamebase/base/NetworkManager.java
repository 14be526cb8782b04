/*
 * Broadcast receiver that watches connectivity changes and reports the kind of active network to
 * one listener, plus static helpers that query the active NetworkInfo through any Context. The
 * constructor registers the instance for the connectivity action on the given context. Each
 * broadcast is logged, classified with getNetworkType, and compared with the last reported type.
 * It reaches the listener only when the type differs. The instance methods apply the static
 * helpers to the stored context.
 */
package com.pridalio.android.gamebase.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class NetworkManager extends BroadcastReceiver {

    /**
     * Type codes returned by getNetworkType and passed to the listener; this one is returned when
     * there is no active network.
     */
    public static final int TYPE_NOT = -1;

    public static final int TYPE_MOBILE = 0;

    public static final int TYPE_WIFI = 1;

    /**
     * Connected through a network that is neither mobile nor Wi-Fi.
     */
    public static final int TYPE_ANY = 2;

    private final Context context;

    private NetworkChangeListener listener;

    /**
     * Boxed so that null means no broadcast has been handled yet, which means the first broadcast
     * always reaches the listener.
     */
    private Integer lastNetworkType;

    private static final String TAG = "NetworkManager";

    public NetworkManager(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.context = context;
    }



    public int getCurrentNetworkType() {
        return getNetworkType(context);
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public String getCurrentNetworkTypeName() {
        return getNetworkTypeName(context);
    }

    public boolean isCurrentlyConnecting() {
        return isConnectedOrConnecting(context);
    }

    public boolean isCurrentlyAvailable() {
        return isAvailable(context);
    }

    public boolean isCurrentlyConnected() {
        return isConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent is logged before the action check, including ones ignored below.
        logIntent(intent);

        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        // Reads the current state from the system, not from the intent extras, so the result
        // reflects the network active when the broadcast is handled.
        int currentNetworkType = getCurrentNetworkType();

        // 만일 같은 type의 network change 이벤트가 발생하면 listener를 실행하지 않는다.
        if (lastNetworkType != null && lastNetworkType == currentNetworkType) {
            Logger.d(TAG, "It is the same network type" +
                    "as the last received network type (" + lastNetworkType + ").");
            return;
        }

        // Updated only on a change: mobile, then Wi-Fi, then Wi-Fi notifies twice. A drop to -1
        // followed by mobile notifies once for each step.
        lastNetworkType = currentNetworkType;
        notifyListener(currentNetworkType);
    }

    private void notifyListener(int networkType) {
        if (listener != null) {
            listener.onNetworkTypeChanged(networkType);
        }
    }

    private void logIntent(Intent intent) {
        StringBuilder logMessage = new StringBuilder();

        logMessage.append("=================== Network Receiver Intent Info ===================").append('\n');
        logMessage.append("action: ").append(intent.getAction()).append('\n');
        logMessage.append("component: ").append(intent.getComponent()).append('\n');

        Bundle extras = intent.getExtras();
        if (extras != null) {
            logMessage.append("extras: ").append('\n');
            for (String key : extras.keySet()) {
                logMessage.append("- ").append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }

        logMessage.append("===================================================================");
        // Logged at verbose level, with one line per extra.
        Logger.v(TAG, logMessage.toString());
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    @SuppressLint("MissingPermission")
    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Also true while a connection is still being set up; isConnected requires it to be
        // established.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @SuppressLint("MissingPermission")
    public static boolean isAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable();
    }

    @SuppressLint("MissingPermission")
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Platform mobile gives 0, Wi-Fi gives 1, any other active type such as Ethernet gives 2, and
     * no active network or no ConnectivityManager gives -1.
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            return TYPE_ANY;
        } else {
            return TYPE_NOT;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // The platform's own type name, for example "WIFI"; null when nothing is active.
        return networkInfo == null ? null : networkInfo.getTypeName();
    }

    public interface NetworkChangeListener {
        void onNetworkTypeChanged(int networkType);
    }
}
