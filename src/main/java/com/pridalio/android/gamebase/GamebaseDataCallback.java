package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/** The result of an SDK call that returns data: either the data or the exception. */
public interface GamebaseDataCallback<T> {
    /**
     * Check the exception first; the data is not meaningful when it is set.
     */
    void onCallback(T data, GamebaseException exception);
}
