/*
 * Builds a push adapter by reflection. It calls PushAdapter's one-String constructor with the
 * given push type and casts the result to GamebaseToastPushable. Any failure, including a failed
 * lookup, constructor or cast, is rethrown as ReflectionException wrapping the cause.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.push.toastpush.PushAdapter;

class PushAdapterFactory {
    public static GamebaseToastPushable createToastPushable(String type) throws ReflectionException {
        GamebaseToastPushable pushable;
        try {
            java.lang.reflect.Constructor<PushAdapter> ctr =
                    PushAdapter.class.getConstructor(String.class);

            pushable = (GamebaseToastPushable) ctr.newInstance(type);
        } catch (Exception e) {
            throw new ReflectionException("Exception occurred from PushFactory.newToastPushable() : ", e);
        }

        return pushable;
    }
}
