/*
 * Singleton that turns network changes reported by NetworkManager into "network" events on
 * ObserverHub and answers network queries. init must be called with a Context first, and
 * GamebaseCore.activeApp2 does this. Until then, each getter logs an error and returns -1, null or
 * false.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import analytics.ObserverHub;

final class NetworkStatusManager
{
    private static class NetworkStatusManagerHolder {
        private static final NetworkStatusManager instance = new NetworkStatusManager();
    }

    public static NetworkStatusManager getInstance() {
        return NetworkStatusManagerHolder.instance;
    }

    NetworkManager.NetworkChangeListener networkChangeListener;

    private NetworkManager networkManager;

    private NetworkStatusManager()
    {
        // The method reference is created once and kept in a field, so every NetworkManager that
        // init builds gets the same listener object.
        networkChangeListener = this::onNetworkStatusChanged;
    }

    private void onNetworkStatusChanged(int networkStatusCode)
    {
        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + networkStatusCode + ")");
        if (isNetworkConnected())
        {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        }
        else
        {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }

        // The event carries the raw code and a name from getNetworkTypeName: code 1 gives "wifi",
        // and an unlisted code such as 5 gives "undefined".
        ObserverData data = new ObserverData.Builder("network")
                .setCode(networkStatusCode)
                .setMessage(getNetworkTypeName(networkStatusCode))
                .build();

        ObserverHub.INSTANCE.notifyObservers(data);
    }

    public void init(Context newContext)
    {
        // Each call replaces the manager with a new one, and the listener is attached to that new
        // manager.
        networkManager = new NetworkManager(newContext);
        networkManager.setListener(networkChangeListener);
    }

    public int getNetworkType()
    {
        if (networkManager == null)
        {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return -1;
        }

        return networkManager.getCurrentNetworkType();
    }

    public String getNetworkInfo()
    {
        if (networkManager == null)
        {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return null;
        }

        return networkManager.getCurrentNetworkTypeName();
    }
    public boolean isNetworkConnected()
    {
        if (networkManager == null)
        {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return false;
        }

        return networkManager.isCurrentlyConnected();
    }

    /**
     * Code -1 has no case of its own and falls through to default, so it keeps the "undefined"
     * name.
     */
    private String getNetworkTypeName(int networkStatusCode)
    {
        String networkTypeName = "undefined";
        switch (networkStatusCode)
        {
            case 2:
                networkTypeName = "any";
                break;
            case 1:
                networkTypeName = "wifi";
                break;
            case 0:
                networkTypeName = "mobile";
                break;
            case -1:
            default:
                break;
        }

        return networkTypeName;
    }
}
