package network;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * A change of the network type (NetworkStatusManager publishes it): nothing is shown, the message
 * goes straight on to the game.
 */
public class NetworkObservableActionHandler extends ObservableActionHandler {

    public NetworkObservableActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(Callback callback) {
        // With no callback, the message is dropped.
        if (callback != null) {
            callback.onMessage(toMessage());
        }
    }
}
