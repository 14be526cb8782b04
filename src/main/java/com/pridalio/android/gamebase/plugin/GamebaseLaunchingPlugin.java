/*
 * Bridges launching queries from the engine layer to the Gamebase SDK as synchronous calls, where
 * the returned string is the answer itself. The constructor registers both handlers with
 * DelegateManager under their scheme strings, so an instance must be created before either scheme
 * can be served. Each handler ignores its inputs, asks Gamebase.Launching for the value and turns
 * it into text, giving an empty string when there is nothing to return or the call throws.
 */
package com.pridalio.android.gamebase.plugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;

/**
 *  Gamebase Launching Plugin
 */
public class GamebaseLaunchingPlugin {

    /**
     * Scheme strings that callers send to reach each handler; they must match the keys used on the
     * engine side.
     */
    private static class GamebaseLaunching {
        public static final String LAUNCHING_API_GET_LAUNCHING_STATUS = "gamebase://getLaunchingStatus";
        public static final String LAUNCHING_API_GET_LAUNCHING_INFORMATIONS = "gamebase://getLaunchingInformations";
    }

    private int handle;
    private String gameObjectName;
    private String responseMethodName;

    private final String domain = GamebasePluginUtil.makeDomain( GamebaseLaunchingPlugin.class.getSimpleName() );
    /**
     * Prepended to every warning logged by this class, so failures can be traced back to it.
     */
    private final String prefix = GamebasePluginUtil.makePrefix( GamebaseLaunchingPlugin.class.getSimpleName() );

    public GamebaseLaunchingPlugin() {
        // Sync delegates hand their returned string straight back to the caller, so no listener
        // message is sent.
        DelegateManager.addSyncDelegate( GamebaseLaunching.LAUNCHING_API_GET_LAUNCHING_INFORMATIONS, this::getLaunchingInformations );
        DelegateManager.addSyncDelegate( GamebaseLaunching.LAUNCHING_API_GET_LAUNCHING_STATUS, this::getLaunchingStatus );
    }

    /**
     *  This function retrieves the Launching information.
     * @param jsonData A jsonData is not used to get launching information.
     */
    private String getLaunchingInformations( String jsonData, GamebaseListener gamebaseListener ) {
        try {
            ValueObject valueObject = Gamebase.Launching.getLaunchingInformations();
            // A missing information object and a thrown exception both yield "", so the caller
            // cannot tell the two cases apart.
            if ( valueObject == null ) {
                return "";
            }

            return valueObject.toJsonString();
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return "";
        }
    }

    /**
     *  This function retrieves the current launching status.
     * @param jsonData A jsonData is not used to get launching status.
     */
    private String getLaunchingStatus( String jsonData, GamebaseListener gamebaseListener ) {
        try {
            // String concatenation turns the status into its text form, so it can be returned like
            // any other string result.
            return "" + Gamebase.Launching.getLaunchingStatus();
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return "";
        }
    }
}
