/*
 * Holds one server push: four strings taken from the message, four flags that tell a handler which
 * reactions to perform, an optional map of popup texts and extra data. Values are gathered in
 * ServerPushDataBuilder and copied field by field into the public fields when build is called. The
 * static withType and copy methods clone a builder, so a push can be rebuilt under another type
 * without changing the original builder's fields.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ServerPushData extends ValueObject {

    public static class ServerPushDataBuilder {

        private final String type;
        private final String stamp;
        private final String version;
        private final String data;

        /**
         * By default a push disconnects, stops the heartbeat and shows a popup unless told
         * otherwise, but it logs out only after setLogout(true).
         */
        private boolean isDisconnect = true;
        private boolean isStopHeartbeat = true;
        private boolean isPopup = true;
        private boolean isLogout = false;

        private Map<String, Object> popupMap;
        private String extraData;

        public ServerPushDataBuilder(String type, String stamp, String version, String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        /**
         * Returns a new builder with every value of origin except type. popupMap gets a fresh
         * top-level HashMap, so adding or removing keys on the clone does not touch origin, but
         * nested values such as per-language message maps are still shared.
         */
        public static ServerPushDataBuilder withType(ServerPushDataBuilder origin, String type) {
            ServerPushDataBuilder builder = new ServerPushDataBuilder(type, origin.stamp, origin.version, origin.data);

            builder.setDisconnect(origin.isDisconnect);
            builder.setStopHeartbeat(origin.isStopHeartbeat);
            builder.setPopup(origin.isPopup);
            builder.setLogout(origin.isLogout);
            builder.setExtraData(origin.extraData);

            // A null popupMap stays null in the clone.
            if (Objects.nonNull(origin.popupMap)) {
                Map<String, Object> map = new HashMap<>();
                map.putAll(origin.popupMap);
                builder.setPopupMap(map);
            }

            return builder;
        }

        public static ServerPushDataBuilder copy(ServerPushDataBuilder origin) {
            // A full copy is withType called with the same type.
            return withType(origin, origin.type);
        }

        public ServerPushDataBuilder setLogout(boolean isLogout) {
            this.isLogout = isLogout;
            return this;
        }

        public ServerPushDataBuilder setDisconnect(boolean isDisconnect) {
            this.isDisconnect = isDisconnect;
            return this;
        }

        public ServerPushDataBuilder setPopup(boolean isPopup) {
            this.isPopup = isPopup;
            return this;
        }

        public ServerPushDataBuilder setStopHeartbeat(boolean isStopHeartbeat) {
            this.isStopHeartbeat = isStopHeartbeat;
            return this;
        }

        public ServerPushDataBuilder setPopupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public ServerPushDataBuilder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * The built object keeps the builder's popupMap reference, so later changes made to that
         * map through either one are seen by both.
         */
        public ServerPushData build() {
            ServerPushData serverPushData = new ServerPushData(this);
            return serverPushData;
        }
    }
    
    public String type;
    public String stamp;
    public String version;
    public String data;

    public boolean isDisconnect;
    public boolean isStopHeartbeat;
    public boolean isPopup;
    public boolean isLogout;

    public Map<String, Object> popupMap;
    public String extraData;

    /**
     * Leaves every field at its Java default: null references and false flags.
     */
    private ServerPushData() {
    }

    public ServerPushData(ServerPushDataBuilder builder) {
        this.type = builder.type;
        this.stamp = builder.stamp;
        this.version = builder.version;
        this.data = builder.data;

        this.isDisconnect = builder.isDisconnect;
        this.isStopHeartbeat = builder.isStopHeartbeat;
        this.isPopup = builder.isPopup;
        this.isLogout = builder.isLogout;

        this.popupMap = builder.popupMap;
        this.extraData = builder.extraData;
    }

}
