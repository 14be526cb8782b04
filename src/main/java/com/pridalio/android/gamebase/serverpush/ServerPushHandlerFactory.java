/*
 * Chooses a handler for a push by its type, comparing the type without regard to letter case.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

import java.util.Objects;

public class ServerPushHandlerFactory {

    public ServerPushHandler createHandler(ServerPushData pushData) {
        String type = pushData.type;
        ServerPushHandler handler;

        // appKickout, appKickoutMessageReceived and transferKickout, in any letter case, all go to
        // KickoutEventHandler; pushData.type must be non-null, or this line throws.
        if (type.equalsIgnoreCase("appKickout") || type.equalsIgnoreCase("appKickoutMessageReceived") || type.equalsIgnoreCase("transferKickout")) {
            handler = new KickoutEventHandler(pushData);
        } else {
            // Any other type gets a handler that only logs a warning and passes the data straight
            // back to a non-null callback.
            handler = new ServerPushHandler(pushData) {
                @Override
                public void handle(ServerPushCallback callback) {
                    Logger.w("ServerPushEventHandlerFactory", "The ServerPushType("
                            + type + ") is not defined internally. Therefore, there is nothing to do.");

                    if (Objects.nonNull(callback)) {
                        callback.onPushReceived(data);
                    }
                }
            };
        }

        return handler;
    }

}
