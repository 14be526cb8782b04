/*
 * Chooses the loader for each GamebaseStringSourceType: raw resource, asset, network URL, or the
 * target string itself. The when has no else branch, so adding a source type breaks compilation
 * until it is mapped here. getLoader and load only forward to create and createFromPair.
 */
package localization

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringsLoader

internal class StringLoaderFactory {

    companion object {
        /**
         * Each call builds a new loader, except RAW, which returns the single shared
         * IdentityStringLoader.
         */
        fun create(gamebaseStringSourceType: GamebaseStringSourceType): LocalizedStringsLoader {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> RawResourceStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> IdentityStringLoader
            }
        }

        /**
         * Only the pair's type selects the loader; its string half is not read here.
         */
        fun createFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): LocalizedStringsLoader {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> RawResourceStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> IdentityStringLoader
            }
        }

        // The names the callers use for the same factories.
        fun getLoader(gamebaseStringSourceType: GamebaseStringSourceType): LocalizedStringsLoader = create(gamebaseStringSourceType)

        /**
         * Despite its name, this returns a loader and reads no content.
         */
        fun load(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): LocalizedStringsLoader =
            createFromPair(gamebaseStringSourcePair)
    }
}
