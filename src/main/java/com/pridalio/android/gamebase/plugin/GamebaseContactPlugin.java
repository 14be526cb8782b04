/*
 * Bridges four engine schemes to Gamebase.Contact: opening the contact screen and requesting its
 * URL, each with or without a configuration. Each handler parses the request as an EngineMessage
 * for its scheme and handle, calls the SDK, and answers through the listener with a NativeMessage
 * carrying that scheme and handle. The configuration variants first read jsonData into the inner
 * Configuration with Gson and reply with code 4 if that fails. A synchronous exception from the
 * SDK call replies with 12001.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.Map;

public class GamebaseContactPlugin
{
    private static class Scheme
    {
        public static final String CONTACT_API_OPEN_CONTACT = "gamebase://openContact";
        public static final String CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION = "gamebase://openContactWithConfiguration";
        public static final String CONTACT_API_REQUEST_CONTACT_URL = "gamebase://requestContactURL";
        public static final String CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION = "gamebase://requestContactURLWithConfiguration";
    }

    /**
     * Gson target for jsonData; getSdkConfiguration copies each field one-to-one into the builder,
     * so a key absent from the JSON is passed on as null.
     */
    public class Configuration
    {
        public String userName;
        public Map<String, String> extraData;
        public String additionalURL;
        public Map<String, String> additionalParameters;

        public ContactConfiguration getSdkConfiguration()
        {
            ContactConfiguration configuration = ContactConfiguration.newBuilder()
                    .setUserName(userName)
                    .setExtraData(extraData)
                    .setAdditionalURL(additionalURL)
                    .setAdditionalParameters(additionalParameters)
                    .build();

            return configuration;
        }
    }

    private final String domain = GamebasePluginUtil.makeDomain(GamebaseContactPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseContactPlugin.class.getSimpleName());

    /**
     * Maps each of the four scheme strings to its handler; the engine reaches these handlers only
     * after an instance has been constructed.
     */
    public GamebaseContactPlugin()
    {
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_OPEN_CONTACT, this::openContact);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION, this::openContactWithConfiguration);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_REQUEST_CONTACT_URL, this::requestContactURL);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION, this::requestContactURLWithConfiguration);
    }

    //////////////////////////////////////////////////
    // CONTACT
    //////////////////////////////////////////////////
    private void openContact(String httpObject, GamebaseListener listener)
    {
        try
        {
            // Here the request is parsed only inside the callback, so a malformed httpObject shows
            // up when the callback runs rather than before the SDK call.
            Gamebase.Contact.openContact(GamebaseEngine.getCurrentActivity(), e -> {
                EngineMessage message = new Gson().fromJson(httpObject, EngineMessage.class);

                listener.onSendMessage(httpObject, new NativeMessage(
                        message.scheme,
                        message.handle,
                        e,
                        null,
                        null));
            });
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // The request is parsed separately here, since the callback's copy is not visible in
            // this block.
            EngineMessage message = new Gson().fromJson(httpObject, EngineMessage.class);

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    12001,
                    domain,
                    e));
        }
    }

    private void openContactWithConfiguration(String httpObject, GamebaseListener listener)
    {
        // Parsed before the try so both catch blocks can echo scheme and handle; an exception from
        // this parse is not caught by them.
        EngineMessage message = new Gson().fromJson(httpObject, EngineMessage.class);
        ContactConfiguration configuration = null;
        try
        {
            Gson gson = new Gson();

            // With null or empty jsonData, Gson returns null and the next line throws; that
            // exception is caught and answered with code 4.
            Configuration requestObject = gson.fromJson(message.jsonData, Configuration.class);
            configuration = requestObject.getSdkConfiguration();
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    4,
                    domain,
                    e));
            return;
        }

        try
        {
            // The reply is sent from the SDK callback with no data; the callback's argument fills
            // the third NativeMessage slot.
            Gamebase.Contact.openContact(GamebaseEngine.getCurrentActivity(), configuration, e -> listener.onSendMessage(httpObject, new NativeMessage(
                    message.scheme,
                    message.handle,
                    e,
                    null,
                    null)));
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    12001,
                    domain,
                    e));
        }
    }

    private void requestContactURL(String httpObject, GamebaseListener listener)
    {
        // Parsed up front so the callback and the catch block share the same scheme and handle.
        EngineMessage message = new Gson().fromJson(httpObject, EngineMessage.class);
        try
        {
            // The callback's two arguments are placed in reverse order: the second goes in the
            // third NativeMessage slot and the first in the fourth.
            Gamebase.Contact.requestContactURL((s, e) -> listener.onSendMessage(httpObject, new NativeMessage(
                    message.scheme,
                    message.handle,
                    e,
                    s,
                    null)));
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    12001,
                    domain,
                    e));
        }
    }

    private void requestContactURLWithConfiguration(String httpObject, GamebaseListener listener)
    {
        EngineMessage message = new Gson().fromJson(httpObject, EngineMessage.class);

        ContactConfiguration configuration = null;
        try
        {
            Gson gson = new Gson();

            // Same parse as in openContactWithConfiguration: null or empty jsonData leaves
            // requestObject null and ends in a code 4 reply.
            Configuration requestObject = gson.fromJson(message.jsonData, Configuration.class);
            configuration = requestObject.getSdkConfiguration();
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    4,
                    domain,
                    e));
            return;
        }

        try
        {
            // Unlike requestContactURL, the configuration built above is passed through; the reply
            // layout is the same.
            Gamebase.Contact.requestContactURL(configuration, (s, e) -> listener.onSendMessage(httpObject, new NativeMessage(
                    message.scheme,
                    message.handle,
                    e,
                    s,
                    null)));
        } catch (Exception e)
        {
            // Only exceptions thrown during the call itself land here; results reported later
            // arrive through the callback instead.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    12001,
                    domain,
                    e));
        }
    }
}
