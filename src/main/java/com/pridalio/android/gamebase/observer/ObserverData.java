/*
 * Holds one server push, a type plus a code, a message and extra string data, filled in through a
 * Builder whose only required argument is the type. The fields stay public and writable after
 * build. Fields the builder never sets keep Java defaults: 0 for code and null for the strings.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A data class a Gamebase Server passes.
 */
public final class ObserverData extends ValueObject
{
    /**
     * Private, so outside code must go through the Builder-based constructor to create an
     * instance.
     */
    private ObserverData()
    {
    }

    public ObserverData(ObserverData.Builder builder)
    {
        type = builder.type;
        code = builder.code;
        message = builder.message;
        extraData = builder.extraData;
    }

    public static class Builder
    {
        private final String type;
        private int code;
        private String message;
        private String extraData;

        /**
         * The type is fixed here and cannot change later; the setters return the builder and may
         * be chained in any order before build.
         */
        public Builder(String type)
        {
            this.type = type;
        }

        public ObserverData.Builder setCode(int code)
        {
            this.code = code;
            return this;
        }

        public ObserverData.Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public ObserverData.Builder setExtraData(String extraData)
        {
            this.extraData = extraData;
            return this;
        }

        public ObserverData build()
        {
            return new ObserverData(this);
        }
    }

    /**
     * a type value handle Gamebase Server can send.
     */
    public String type;
    /**
     * Result code specified by Gamebase Server.
     */
    public int code;
    /**
     * User message.
     */
    public String message;

    /**
     * Additional string-formatted data.
     */
    public String extraData;
}
