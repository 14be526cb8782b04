/*
 * Shows and closes image notices through Gamebase.SolvaLix on behalf of the engine layer, using
 * two async delegates that the constructor registers. showImageNotices turns the request's
 * jsonData into a SolvaLixConfiguration (background colour and timeout) and reads an optional
 * schemeEvent from extraData. It then reports two kinds of events back through the
 * GamebaseListener: one close event under the request's own scheme and handle, and any number of
 * click events under a separate scheme whose handle is schemeEvent. Results reach the caller only
 * through these messages; both handlers return an empty string.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 *  Gamebase SolvaLix Plugin.
 */
public class GamebaseSolvaLixPlugin {

    /**
     * Only the first two schemes are registered. The third only labels outgoing click events.
     */
    private static class Scheme {
        public static final String IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES = "gamebase://showImageNotices";
        public static final String IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES = "gamebase://closeImageNotices";
        public static final String IMAGE_NOTICE_API_SCHEME_EVENT = "gamebase://schemeEventImageNotices";
    }

    /**
     * Filled by Gson from jsonData. A missing field stays 0, so a payload with no colorA gives
     * alpha 0, which is a fully transparent background.
     */
    public class Configuration {
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public long timeout;
    }

    /**
     * schemeEvent is used as the handle for click events and as the extra text of the close event.
     */
    public class ExtraData {
        public int schemeEvent;
    }

    private final String domain = GamebasePluginUtil.makeDomain( GamebaseSolvaLixPlugin.class.getSimpleName() );
    private final String prefix = GamebasePluginUtil.makePrefix( GamebaseSolvaLixPlugin.class.getSimpleName() );

    public GamebaseSolvaLixPlugin() {
        DelegateManager.addAsyncDelegate( Scheme.IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES, this::showImageNotices );
        DelegateManager.addAsyncDelegate( Scheme.IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES, this::closeImageNotices );
    }

    /**
     * Closes notices on the current activity and returns "" without sending any message.
     */
    private String closeImageNotices( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        Gamebase.SolvaLix.closeImageNotices( GamebaseEngine.getCurrentActivity() );

        return "";
    }

    private String showImageNotices( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        try {
            Configuration config = new Gson().fromJson( jsonSchemeResult.jsonData, Configuration.class );
            // extraData is null when the envelope has no extraData. In that case click events are
            // dropped and the close event's extra text is "null".
            ExtraData extraData = new Gson().fromJson( jsonSchemeResult.extraData, ExtraData.class );

            // Color.argb packs the four 0–255 components into one int. For example, (255, 0, 0, 0)
            // gives opaque black, 0xFF000000.
            SolvaLixConfiguration configuration = SolvaLixConfiguration.newBuilder()
                    .setBackgroundColor( Color.argb( config.colorA, config.colorR, config.colorG, config.colorB ) )
                    .setTimeout( config.timeout )
                    .build();

            Gamebase.SolvaLix.showImageNotices(
                    GamebaseEngine.getCurrentActivity(),
                    configuration,
                    launchingException -> {
                        // The close event reuses the request's scheme and handle, so it answers
                        // the original show call. Any launching exception is passed along as its
                        // error.
                        NativeMessage jsonSchemeString = new NativeMessage( jsonSchemeResult.scheme, jsonSchemeResult.handle, launchingException, null, String.valueOf( extraData != null ? extraData.schemeEvent : null ) );
                        gamebaseListener.onSendMessage( jsonData, jsonSchemeString );
                    },
                    ( clickData, event ) -> {
                        // Click events are only sent when the request supplied extraData, because
                        // schemeEvent is needed as their handle.
                        if ( extraData == null ) {
                            return;
                        }
                        // Click events carry the event object in the error slot and clickData as
                        // the payload.
                        gamebaseListener.onSendMessage( jsonData,
                                new NativeMessage(
                                        Scheme.IMAGE_NOTICE_API_SCHEME_EVENT,
                                        extraData.schemeEvent, event, clickData, null )
                        );
                    }
            );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            // If building the configuration or starting the notices throws, the caller gets an
            // error message with code 12001 under this class's domain instead of a close event.
            gamebaseListener.onSendMessage( jsonData, GamebasePluginUtil.makeErrorMessage( jsonSchemeResult.scheme, jsonSchemeResult.handle, 12001, domain, e ) );
        }

        // The empty return value carries no meaning; the caller's results arrive only through
        // listener messages.
        return "";
    }
}
