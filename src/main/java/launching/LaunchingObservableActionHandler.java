package launching;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * A change of the launching status (LaunchingModule publishes it): LaunchingModule shows its own
 * popups, so the message goes straight on to the game.
 */
public class LaunchingObservableActionHandler extends ObservableActionHandler {

    public LaunchingObservableActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(Callback callback) {
        // With no callback there is no one to tell, and the message is dropped.
        if (callback != null) {
            callback.onMessage(toMessage());
        }
    }
}
