/*
 * Base class that gives subclasses JSON conversion with Gson through JsonUtil. toString returns
 * compact JSON of the runtime subclass's fields, and the fromJson overloads parse text, or a
 * JSONObject after turning it back into text.
 */
package com.pridalio.android.gamebase.base;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ValueObject {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return JsonUtil.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return JsonUtil.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JSONObject jsonObject, Class<T> classOfT) {
        return fromJson(jsonObject.toString(), classOfT);
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public String toPrettyJsonString() { return JsonUtil.toJsonPretty(this); }

    @Override
    public String toString() {
        return toJsonString();
    }

}
