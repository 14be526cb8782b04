package com.pridalio.android.gamebase.contact;

/**
 * The customer service type the launching answer names (csType): GAMEBASE and TOAST pages take
 * the SDK's query parameters, CUSTOM pages none. NONE stands for an empty type and NOT_DEFINED for
 * a name not in this list.
 */
public enum ContactUrlType {
    GAMEBASE,
    TOAST,
    CUSTOM,
    /**
     * An empty csType.
     */
    NONE,
    /**
     * A csType with no matching constant here.
     */
    NOT_DEFINED
}
