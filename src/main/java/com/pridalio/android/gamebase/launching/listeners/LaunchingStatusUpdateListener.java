/*
 * Callback contract that receives a LaunchingStatus through onUpdate and extends the library's
 * GamebaseListener type.
 */
package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import listener.GamebaseListener;

public interface LaunchingStatusUpdateListener extends GamebaseListener {
    void onUpdate(LaunchingStatus status);
}
