/*
 * Tags a lookup with its name and Android resource type; subclasses carry the value read,
 * defaulting to false or empty.
 */
package com.pridalio.android.gamebase.base.util

sealed class ResourceValue private constructor(
    val name: String,
    val type: String
) {
    object EmptyValue : ResourceValue("", "")

    class BooleanValue(name: String, val value: Boolean = false) : ResourceValue(name, "bool")
    class StringValue(name: String, val value: String = "") : ResourceValue(name, "string")
}
