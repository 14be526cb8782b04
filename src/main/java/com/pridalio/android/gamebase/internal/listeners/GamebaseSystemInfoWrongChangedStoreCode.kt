/*
 * Pairs a nullable current store code with a non-null new one, as its own type.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

internal data class GamebaseSystemInfoWrongChangedStoreCode(
        val currStoreCode: String?,
        val newStoreCode: String,
) : ValueObject()
