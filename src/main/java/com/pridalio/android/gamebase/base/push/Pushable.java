package com.pridalio.android.gamebase.base.push;

import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A push type module of the push adapter (an object such as push.fcm.PushFcm), found by class name,
 * validated and checked against the SDK version.
 */
public interface Pushable {
    /**
     * @return null when the module's settings are complete, otherwise the error describing what is
     * missing.
     */
    GamebaseException validate(Context context);

    /**
     * Compared with the SDK version before the module is used.
     */
    String getAdapterVersion();
}
