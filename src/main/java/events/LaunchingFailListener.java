package events;

import com.pridalio.android.gamebase.base.GamebaseException;

/** Told when a launching request fails. */
public interface LaunchingFailListener extends LaunchingEventListener {
    /**
     * Only the exception arrives. No LaunchingInfo comes with a failure.
     */
    void onGetLaunchingFailed(GamebaseException exception);
}
