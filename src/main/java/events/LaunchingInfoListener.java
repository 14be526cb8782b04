package events;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/** Told each time a launching answer arrives. */
public interface LaunchingInfoListener extends LaunchingEventListener {
    /**
     * Called on every answer, so implementations must allow repeated calls.
     */
    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
