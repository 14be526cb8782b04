package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import java.util.List;

import org.json.JSONObject;

public class GamebaseTermsPlugin {

    /**
     * domain tags error replies and prefix tags log lines. Both come from the simple class name.
     */
    private final String domain = GamebasePluginUtil.makeDomain(GamebaseTermsPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseTermsPlugin.class.getSimpleName());

    /**
     * The engine side must send these exact strings for a request to reach its handler.
     */
    private static class Scheme {
        public static final String TERMS_API_SHOW_TERMS_VIEW_WITH_CONFIGURATION = "gamebase://showTermsViewWithConfiguration";
        public static final String TERMS_API_SHOW_TERMS_VIEW = "gamebase://showTermsView";
        public static final String TERMS_API_UPDATE_TERMS = "gamebase://updateTerms";
        public static final String TERMS_API_QUERY_TERMS = "gamebase://queryTerms";
        public static final String TERMS_IS_SHOWING_TERMS_VIEW = "gamebase://isShowingTermsView";
    }

    /**
     * Method references need these handlers to keep the (String, GamebaseListener) shape.
     * isShowingTermsView also has to return the reply string, because it is registered as sync.
     */
    public GamebaseTermsPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_SHOW_TERMS_VIEW, this::showTermsView);
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_SHOW_TERMS_VIEW_WITH_CONFIGURATION, this::showTermsViewWithConfiguration);
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_UPDATE_TERMS, this::updateTerms);
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_QUERY_TERMS, this::queryTerms);
        DelegateManager.addSyncDelegate(Scheme.TERMS_IS_SHOWING_TERMS_VIEW, this::isShowingTermsView);
    }

    /**
     * The reply looks like {"isShowingTermsView":true}. If building the JSON throws, the exception
     * is only logged and an empty string is returned.
     */
    String isShowingTermsView(String param, GamebaseListener listener) {
        String jsonString = "";

        try {
            JSONObject json = new JSONObject();
            json.put("isShowingTermsView", Gamebase.Terms.isShowingTermsView());
            jsonString = json.toString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return jsonString;
    }

    void queryTerms(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        try {
            // Unlike the show handlers, the result here is serialized with Gson's toJson rather
            // than a toJsonString method. Its field names therefore follow the result object's
            // Java fields.
            Gamebase.Terms.queryTerms(GamebaseEngine.getCurrentActivity(), (result, error) -> {
                String resultValues = "";

                if (result != null) {
                    resultValues = new Gson().toJson(result);
                }

                listener.onSendMessage(param,
                        new NativeMessage(message.scheme, message.handle, error, resultValues, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    /**
     * This shows the terms view with no configuration. showTermsViewWithConfiguration covers the
     * configured case.
     */
    void showTermsView(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        try {
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), (result, error) -> {
                String resultValues = "";

                if (result != null) {
                    resultValues = result.toJsonString();
                }

                listener.onSendMessage(param,
                        new NativeMessage(message.scheme, message.handle, error, resultValues, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    void showTermsViewWithConfiguration(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        GamebaseTermsConfiguration configuration = null;

        try {
            // A null or empty jsonData leaves configuration null, so the SDK call gets a null
            // configuration. For the text "null", Gson returns null and showTermsData is skipped
            // the same way.
            if (message.jsonData != null && !message.jsonData.equals("")) {
                ShowTermsData showTermsData = gson.fromJson(message.jsonData, ShowTermsData.class);

                if (showTermsData != null) {
                    // Only the force-show and fixed-font-size flags are carried over. Any other
                    // fields in the payload are ignored.
                    configuration = GamebaseTermsConfiguration
                            .newBuilder()
                            .setForceShow(showTermsData.forceShow)
                            .enableFixedFontSize(showTermsData.enableFixedFontSize)
                            .build();
                }
            }

            // The SDK call is in the same try as the parsing, so a parse exception here replies
            // with 12001 rather than the 4 used by updateTerms.
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), configuration, (result, error) -> {
                String resultValues = "";

                if (result != null) {
                    resultValues = result.toJsonString();
                }

                listener.onSendMessage(param,
                        new NativeMessage(message.scheme, message.handle, error, resultValues, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    void updateTerms(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        // This step is kept in its own try so a bad payload gets code 4 and returns before
        // updateTerms is called.
        GamebaseUpdateTermsConfiguration configuration = null;
        try {
            configuration = gson.fromJson(message.jsonData, GamebaseUpdateTermsConfiguration.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 4, domain, e));
            return;
        }

        try {
            // The callback carries only an error, so the result slot of the reply is null.
            Gamebase.Terms.updateTerms(GamebaseEngine.getCurrentActivity(), configuration, error -> {
                listener.onSendMessage(param,
                        new NativeMessage(message.scheme, message.handle, error, null, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private class UpdateTermsData {
        public List<GamebaseTermsContent> list;
        public String termsVersion;
    }

    /**
     * Gson fills this from the showTermsViewWithConfiguration payload. A flag missing from the
     * JSON stays false, so {"forceShow":true} gives forceShow true and enableFixedFontSize false.
     */
    private class ShowTermsData {
        public boolean forceShow;
        public boolean enableFixedFontSize;
    }
}
