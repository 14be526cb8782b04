/*
 * Delegate for a string pair; each assignment rebuilds the report's string loader from the new
 * value.
 */
package com.pridalio.android.gamebase

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import localization.StringLoaderFactory

internal class ObservedPairProperty(
    value: Pair<String, String>,
    private val report: GamebaseInternalReport
) : ObservableProperty<Pair<String, String>>(value) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Pair<String, String>,
        newValue: Pair<String, String>
    ) {
        // valueOf throws if the first string names no source type; the constructor value never
        // passes here.
        report.gamebaseStringLoader = StringLoaderFactory.createFromPair(GamebaseStringSourceType.valueOf(newValue.first) to newValue.second)
    }
}
