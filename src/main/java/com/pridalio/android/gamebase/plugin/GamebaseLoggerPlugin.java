/*
 * Forwards log, user-field and listener requests from the engine layer to Gamebase.Logger. Each
 * request carries an EngineMessage envelope whose jsonData holds the payload, parsed with Gson or
 * org.json. The handlers are async delegates that return nothing. Only setLoggerListener sends
 * anything back: it installs a listener that reports each log event through the GamebaseListener
 * tied to that request. When a payload cannot be parsed, the handler logs a warning and drops the
 * request without telling the caller.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class GamebaseLoggerPlugin {
    private final String domain = GamebasePluginUtil.makeDomain( GamebaseLoggerPlugin.class.getSimpleName() );
    /**
     * Put in front of every warning this class logs.
     */
    private final String prefix = GamebasePluginUtil.makePrefix( GamebaseLoggerPlugin.class.getSimpleName() );

    /**
     * The first eight schemes are incoming requests. The four listener schemes are never
     * registered; they only label events sent back to the engine.
     */
    private static class Scheme {
        /**
         * Logger API
         */
        public static final String LOGGER_API_INITIALIZE = "gamebase://loggerInitialize";
        public static final String LOGGER_API_DEBUG = "gamebase://loggerDebug";
        public static final String LOGGER_API_ERROR = "gamebase://loggerError";
        public static final String LOGGER_API_FATAL = "gamebase://loggerFatal";
        public static final String LOGGER_API_INFO = "gamebase://loggerInfo";
        public static final String LOGGER_API_WARN = "gamebase://loggerWarn";
        public static final String LOGGER_API_SET_USER_FIELD = "gamebase://loggerSetUserField";
        public static final String LOGGER_API_SET_LISTENER = "gamebase://loggerSetListener";

        /**
         *  Logger Listener API
         */
        public static final String LOGGER_API_LISTENER_ON_ERROR = "gamebase://loggerListenerOnError";
        public static final String LOGGER_API_LISTENER_ON_FILTER = "gamebase://loggerListenerOnFilter";
        public static final String LOGGER_API_LISTENER_ON_SAVE = "gamebase://loggerListenerOnSave";
        public static final String LOGGER_API_LISTENER_ON_SUCCESS = "gamebase://loggerListenerOnSuccess";
    }

    /**
     * All handlers are async and return void, so a caller learns nothing about success. Only the
     * listener events reach it.
     */
    public GamebaseLoggerPlugin() {
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_INITIALIZE, this::initialize );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_DEBUG, this::debug );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_INFO, this::info );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_WARN, this::warn );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_ERROR, this::error );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_FATAL, this::fatal );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_SET_USER_FIELD, this::setUserField );
        DelegateManager.addAsyncDelegate( Scheme.LOGGER_API_SET_LISTENER, this::setLoggerListener );
    }

    /**
     * If jsonData is absent, configuration stays null and initialize still runs with null. If the
     * configuration cannot be parsed, initialization is skipped completely.
     */
    private void initialize( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        LoggerConfiguration configuration = null;
        try {
            if ( jsonSchemeResult.jsonData != null ) {
                // The anonymous TypeToken subclass captures the target type for Gson. For this
                // non-generic class it acts the same as passing LoggerConfiguration.class.
                Type type = new TypeToken<LoggerConfiguration>() {
                }.getType();
                configuration = new Gson().fromJson( jsonSchemeResult.jsonData, type );
            }
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        try {
            // Uses whatever activity the engine reports as current at call time. An exception here
            // is only logged.
            Gamebase.Logger.initialize( GamebaseEngine.getCurrentActivity(), configuration );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
        }
    }

    /**
     * The payload is an object with "message" and an optional "userFields" object. A malformed
     * payload throws inside the try, which logs a warning and skips the log call.
     */
    private void debug( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        String message;
        Map<String, Object> userFields;
        try {
            JSONObject jsonObject = new JSONObject( jsonSchemeResult.jsonData );
            message = GamebaseJsonUtil.optString( jsonObject, "message" );
            // isNull is true both when the key is missing and when it holds JSON null, so either
            // case leaves userFields null.
            userFields = jsonObject.isNull( "userFields" ) ? null : JsonUtil.toMap( jsonObject.optJSONObject( "userFields" ) );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        // A null or empty map selects the one-argument overload. For example,
        // {"message":"hi","userFields":{}} ends in debug("hi").
        if ( userFields != null && userFields.size() > 0 ) {
            Gamebase.Logger.debug( message, userFields );
        } else {
            Gamebase.Logger.debug( message );
        }
    }

    /**
     * Same parsing and overload choice as debug, at info level.
     */
    private void info( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        String message;
        Map<String, Object> userFields;
        try {
            JSONObject jsonObject = new JSONObject( jsonSchemeResult.jsonData );
            message = GamebaseJsonUtil.optString( jsonObject, "message" );
            userFields = jsonObject.isNull( "userFields" ) ? null : JsonUtil.toMap( jsonObject.optJSONObject( "userFields" ) );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        if ( userFields != null && userFields.size() > 0 ) {
            Gamebase.Logger.info( message, userFields );
        } else {
            Gamebase.Logger.info( message );
        }
    }

    /**
     * Same parsing and overload choice as debug, at warn level.
     */
    private void warn( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        String message;
        Map<String, Object> userFields;
        try {
            JSONObject jsonObject = new JSONObject( jsonSchemeResult.jsonData );
            message = GamebaseJsonUtil.optString( jsonObject, "message" );
            userFields = jsonObject.isNull( "userFields" ) ? null : JsonUtil.toMap( jsonObject.optJSONObject( "userFields" ) );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        if ( userFields != null && userFields.size() > 0 ) {
            Gamebase.Logger.warn( message, userFields );
        } else {
            Gamebase.Logger.warn( message );
        }
    }

    /**
     * Same parsing and overload choice as debug, at error level.
     */
    private void error( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        String message;
        Map<String, Object> userFields;
        try {
            JSONObject jsonObject = new JSONObject( jsonSchemeResult.jsonData );
            message = GamebaseJsonUtil.optString( jsonObject, "message" );
            userFields = jsonObject.isNull( "userFields" ) ? null : JsonUtil.toMap( jsonObject.optJSONObject( "userFields" ) );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        if ( userFields != null && userFields.size() > 0 ) {
            Gamebase.Logger.error( message, userFields );
        } else {
            Gamebase.Logger.error( message );
        }
    }

    /**
     * Same parsing and overload choice as debug, at fatal level.
     */
    private void fatal( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        String message;
        Map<String, Object> userFields;
        try {
            JSONObject jsonObject = new JSONObject( jsonSchemeResult.jsonData );
            message = GamebaseJsonUtil.optString( jsonObject, "message" );
            userFields = jsonObject.isNull( "userFields" ) ? null : JsonUtil.toMap( jsonObject.optJSONObject( "userFields" ) );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        if ( userFields != null && userFields.size() > 0 ) {
            Gamebase.Logger.fatal( message, userFields );
        } else {
            Gamebase.Logger.fatal( message );
        }
    }

    /**
     * Reads "key" and "value" as strings from the payload. If parsing fails, the user field is
     * left unchanged.
     */
    private void setUserField( String jsonData, GamebaseListener gamebaseListener ) {
        EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

        String key;
        String value;
        try {
            JSONObject jsonObject = new JSONObject( jsonSchemeResult.jsonData );
            key = GamebaseJsonUtil.optString( jsonObject, "key" );
            value = GamebaseJsonUtil.optString( jsonObject, "value" );
        } catch ( Exception e ) {
            Logger.w( GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage( prefix, e.toString() ) );
            return;
        }

        Gamebase.Logger.setUserField( key, value );
    }

    /**
     * The new listener captures this request's jsonData and gamebaseListener. Every later log
     * event is therefore sent back to the caller that set the listener.
     */
    private void setLoggerListener( String jsonData, GamebaseListener gamebaseListener ) {
        LoggerListener listener = new LoggerListener() {
            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                // Each event parses the stored request again to recover its handle, which lets the
                // engine match the event to the original setLoggerListener call.
                EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

                // NativeMessage is built from the event scheme, the handle, an optional exception,
                // the log entry as text and one extra string, which here is the filter's text.
                gamebaseListener.onSendMessage( jsonData,
                        new NativeMessage(
                                Scheme.LOGGER_API_LISTENER_ON_FILTER,
                                jsonSchemeResult.handle,
                                null,
                                logEntry.toString(),
                                logFilter.toString() ) );
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException e) {
                EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

                // onError is the only event that passes an exception, and it also puts the
                // exception's message in the extra slot.
                gamebaseListener.onSendMessage( jsonData,
                        new NativeMessage(
                                Scheme.LOGGER_API_LISTENER_ON_ERROR,
                                jsonSchemeResult.handle,
                                e,
                                logEntry.toString(),
                                e.getMessage() ) );
            }

            @Override
            public void onSave(LogEntry logEntry) {
                EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

                // onSave and onSuccess send just the log entry, with no exception and no extra
                // data.
                gamebaseListener.onSendMessage( jsonData,
                        new NativeMessage(
                                Scheme.LOGGER_API_LISTENER_ON_SAVE,
                                jsonSchemeResult.handle,
                                null,
                                logEntry.toString(),
                                null ) );
            }

            @Override
            public void onSuccess(LogEntry logEntry) {
                EngineMessage jsonSchemeResult = new Gson().fromJson( jsonData, EngineMessage.class );

                gamebaseListener.onSendMessage( jsonData,
                        new NativeMessage(
                                Scheme.LOGGER_API_LISTENER_ON_SUCCESS,
                                jsonSchemeResult.handle,
                                null,
                                logEntry.toString(),
                                null ) );
            }
        };

        Gamebase.Logger.setLoggerListener( listener );
    }
}
