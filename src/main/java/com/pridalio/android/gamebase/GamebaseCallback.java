package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/** The result of an SDK call that returns no data: a null exception means success. */
public interface GamebaseCallback {
    /**
     * Callers treat a null exception as success and any non-null one as the failure.
     */
    void onCallback(GamebaseException exception);
}
