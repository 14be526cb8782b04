package com.pridalio.android.gamebase.language

/**
 * Where a string resource comes from: FILE a raw resource, ASSET an asset file, NETWORK a URL, RAW
 * the text itself.
 */
enum class GamebaseStringSourceType {
    /**
     * A raw resource.
     */
    FILE,
    ASSET,
    NETWORK,
    /**
     * The text itself, with nothing to load.
     */
    RAW
}
