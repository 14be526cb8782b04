/*
 * Parses the result of showing the terms view from JSON, returning null instead of throwing.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

import java.util.Objects;

import app.util.StringUtil;

public class GamebaseShowTermsViewResult extends ValueObject {
    public PushConfiguration pushConfiguration; // Can be null
    public boolean isTermsUIOpened;

    /**
     * A null container gives null; otherwise its data string goes through the JSON overload.
     */
    public static GamebaseShowTermsViewResult from(GamebaseDataContainer data) {
        if (Objects.isNull(data)) {
            return null;
        }

        return from(data.getData());
    }

    public static GamebaseShowTermsViewResult from(String json) {
        // Null or empty text and any parsing exception all produce null, so callers must check the
        // result for null.
        if (StringUtil.isEmptyOrNull(json)) {
            return null;
        }

        GamebaseShowTermsViewResult result = null;
        try {
            result = fromJson(json, GamebaseShowTermsViewResult.class);
        } catch (Exception e) {
            return null;
        }

        return result;
    }
}
