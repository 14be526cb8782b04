/*
 * Answers network-state queries from the engine layer by calling Gamebase.Network synchronously
 * and returning the result as a string. The constructor registers three handlers with
 * DelegateManager. Each one ignores its inputs and returns "" after logging a warning if the SDK
 * call throws.
 */
package com.pridalio.android.gamebase.plugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;

import org.json.JSONObject;

public class GamebaseNetworkPlugin {

    /**
     * Scheme strings the engine sends to reach each handler.
     */
    private static class Scheme {
        public static final String NETWORK_API_GET_TYPE = "gamebase://getType";
        public static final String NETWORK_API_GET_TYPE_NAME = "gamebase://getTypeName";
        public static final String NETWORK_API_IS_CONNECTED = "gamebase://isConnected";
    }

    private int handle;
    private String gameObjectName;
    private String responseMethodName;

    private final String domain = GamebasePluginUtil.makeDomain( GamebaseNetworkPlugin.class.getSimpleName() );
    /**
     * Put in front of every warning logged by this class.
     */
    private final String prefix = GamebasePluginUtil.makePrefix( GamebaseNetworkPlugin.class.getSimpleName() );

    public GamebaseNetworkPlugin() {
        // Sync delegates return their answer directly as the call result.
        DelegateManager.addSyncDelegate( Scheme.NETWORK_API_GET_TYPE, this::getType );
        DelegateManager.addSyncDelegate( Scheme.NETWORK_API_GET_TYPE_NAME, this::getTypeName );
        DelegateManager.addSyncDelegate( Scheme.NETWORK_API_IS_CONNECTED, this::isConnected );
    }

    private String getType( String jsonData, GamebaseListener gamebaseListener ) {
        try {
            int type = Gamebase.Network.getType();
            // The integer type is sent as decimal text, so a type of 1 becomes "1".
            return String.valueOf( type );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return "";
        }
    }

    private String getTypeName( String jsonData, GamebaseListener gamebaseListener ) {
        try {
            String typeName = Gamebase.Network.getTypeName();
            // The SDK's name string is returned without any change or wrapping.
            return typeName;
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return "";
        }
    }

    private String isConnected( String jsonData, GamebaseListener gamebaseListener ) {
        try {
            boolean isConnected = Gamebase.Network.isConnected();

            // Unlike the other two handlers, the result is wrapped in a JSON object, for example
            // {"isConnected":true}, so the caller must parse it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put( "isConnected", isConnected );

            return jsonObject.toString();
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return "";
        }
    }
}
