package client;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/** What LaunchingScheduler polls: one launching status request. */
public interface LaunchingClient {
    /**
     * The status arrives through the callback, not as a return value.
     */
    void getLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback);
}
