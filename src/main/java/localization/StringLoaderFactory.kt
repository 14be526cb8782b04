package localization

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.a_2

internal class StringLoaderFactory {

    companion object StringLoaderFactoryCompanion {
        fun create(gamebaseStringSourceType: GamebaseStringSourceType): a_2 {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> RawResourceStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> IdentityStringLoader
            }
        }

        fun createFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): a_2 {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> RawResourceStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> IdentityStringLoader
            }
        }
    }
}
