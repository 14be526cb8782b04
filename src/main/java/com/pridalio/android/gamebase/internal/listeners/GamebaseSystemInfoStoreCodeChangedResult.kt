/*
 * Pairs the current store code, which may be null, with the non-null new store code.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

internal data class GamebaseSystemInfoStoreCodeChangedResult(
        val currStoreCode: String?,
        val newStoreCode: String,
) : ValueObject()
