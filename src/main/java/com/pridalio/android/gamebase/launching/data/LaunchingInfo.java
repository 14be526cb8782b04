/*
 * Gives read access to the launching answer through flat getters, each reaching into the private
 * holder classes Gson fills from the nested JSON. launching(), app() and client() substitute
 * shared empty holders for a missing section, so an answer without that section gives null, false
 * or an empty map rather than throwing. Deeper sections such as install, language, customer
 * service and encryption are null-checked one by one in their getters. The holders are private and
 * the class has no setters, so values change only by parsing a new answer.
 */
package com.pridalio.android.gamebase.launching.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching answer, parsed by Gson from the server's JSON:
 * {"launching": {"status": {...}, "app": {...}, "maintenance": {...}, "notice": {...},
 * "tcProduct": {"iap": {"appKey": ...}, ...}, "tcIap": [{"storeCode": ..., "storeAppId": ...}],
 * "tcgbClient": {"forceRemoteSettings": ..., "stability": ..., "innerCommonIndicator": ...,
 * "ignoredSchemes": [...], "encryption": {...}}}}.
 */
public class LaunchingInfo extends ValueObject {
    private Launching launching;

    /**
     * Null when the answer has no launching section or no status.
     */
    public LaunchingStatus getStatus() { return launching().status; }

    public String getAppTypeCode() { return app().typeCode; }

    /**
     * Without an app section, app() gives EMPTY_APP, whose install is null, so this returns null
     * too.
     */
    public String getMarketUrl() { return app().install == null ? null : app().install.url; }

    public String getForceUpdateDetailUrl() { return app().install == null ? null : app().install.detailUrl; }

    public Map<String, Object> getIdpInfo() { return app().idP; }

    public String getDefaultLanguageCodeFromLaunching() { return app().language == null ? null : app().language.defaultLanguage; }

    public String getDeviceLanguageCodeFromLaunching() { return app().language == null ? null : app().language.deviceLanguage; }

    public String getCsType() { return app().customerService == null ? null : app().customerService.type; }

    public String getCsUrl() { return app().customerService == null ? null : app().customerService.url; }

    public String getCommunityURL() { return app().communityUrl; }

    public String getGamebaseUrl() { return app().loginUrls == null ? null : app().loginUrls.gamebaseUrl; }

    public String getTermsUrl() { return app().termsService == null ? null : app().termsService.termsUrl; }

    /**
     * False when termsService is missing or showTermsView is false. A missing showTermsView key
     * leaves the primitive at false.
     */
    public boolean getShowTermsFlag() { return app().termsService != null && app().termsService.showTermsView; }

    public LaunchingMaintenanceInfo getMaintenanceInfo() { return launching().maintenance; }

    /**
     * Looks only at whether the notice section exists, not at its content.
     */
    public boolean hasNoticeInfo() { return launching().notice != null; }

    public LaunchingNoticeInfo getNoticeInfo() { return launching().notice; }

    /** The app key of an outside product ("iap", "push", ...), or null when launching gives none. */
    public String getAppKey(String product) {
        // For example, with {"tcProduct":{"iap":{"appKey":"k"}}}, getAppKey("iap") is "k", while
        // getAppKey("push") or an answer without tcProduct gives null.
        Map<String, Product> products = launching().tcProduct;
        Product p = products == null ? null : products.get(product);
        return p == null ? null : p.appKey;
    }

    /** Store code to the app id the store knows the game by. */
    public Map<String, String> getIapIdMap() {
        // A new map on each call, empty when tcIap is missing. If two stores share a storeCode,
        // the later one in the list wins.
        Map<String, String> map = new HashMap<>();
        if (launching().tcIap != null) {
            for (Store store : launching().tcIap) {
                map.put(store.storeCode, store.storeAppId);
            }
        }
        return map;
    }

    /**
     * Rebuilds the whole map for each lookup. An unknown store code gives null.
     */
    public String getIapId(String storeCode) { return getIapIdMap().get(storeCode); }

    public LaunchingForceRemoteSettings getTcgbForceRemoteSettings() { return client().forceRemoteSettings; }

    public LaunchingStability getTcgbStability() { return client().stability; }

    public LaunchingInnerCommonIndicator getTcgbInnerCommonIndicator() { return client().innerCommonIndicator; }

    public List<String> getIgnoredSchemes() { return client().ignoredSchemes; }

    /**
     * Null, not an empty list, when the encryption section is missing.
     */
    public List<String> getEncryptionInvalidCharacters() {
        return client().encryption == null ? null : client().encryption.invalidCharacters;
    }

    public List<String> getEncryptionCheckingKeywords() {
        return client().encryption == null ? null : client().encryption.checkingKeywords;
    }

    /**
     * The shared EMPTY is only read, never written here, so each of its fields reads null.
     */
    private Launching launching() { return launching == null ? EMPTY : launching; }

    private App app() { return launching().app == null ? EMPTY_APP : launching().app; }

    private Client client() { return launching().tcgbClient == null ? EMPTY_CLIENT : launching().tcgbClient; }

    /**
     * Shared by all instances. Nothing in this class assigns their fields, so every lookup through
     * them yields null.
     */
    private static final Launching EMPTY = new Launching();
    private static final App EMPTY_APP = new App();
    private static final Client EMPTY_CLIENT = new Client();

    /**
     * Gson matches these field names to the JSON keys of the launching section, so renaming a
     * field drops that value from parsing.
     */
    private static class Launching {
        LaunchingStatus status;
        App app;
        LaunchingMaintenanceInfo maintenance;
        LaunchingNoticeInfo notice;
        Map<String, Product> tcProduct;
        List<Store> tcIap;
        Client tcgbClient;
    }

    private static class App {
        String typeCode;
        Install install;
        Map<String, Object> idP;
        Language language;
        CustomerService customerService;
        String communityUrl;
        TermsService termsService;
        LoginUrls loginUrls;
    }

    private static class Install { String url; String detailUrl; }

    private static class Language { String defaultLanguage; String deviceLanguage; }

    private static class CustomerService { String type; String url; }

    /**
     * showTermsView is a primitive, so a missing key reads as false rather than null.
     */
    private static class TermsService { String termsUrl; boolean showTermsView; }

    private static class LoginUrls { String gamebaseUrl; }

    private static class Product { String appKey; }

    private static class Store { String storeCode; String storeAppId; }

    private static class Client {
        LaunchingForceRemoteSettings forceRemoteSettings;
        LaunchingStability stability;
        LaunchingInnerCommonIndicator innerCommonIndicator;
        List<String> ignoredSchemes;
        Encryption encryption;
    }

    private static class Encryption { List<String> invalidCharacters; List<String> checkingKeywords; }
}
