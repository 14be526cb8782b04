/*
 * Immutable community settings built only through a chained Builder that holds the defaults and
 * collects the entries of both maps.
 */
package com.pridalio.android.gamebase.community

import android.graphics.Color
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

class CommunityConfiguration private constructor(
    val forcedURL: String?,
    val backgroundColor: Int,
    val extraData: Map<String, String>,
    val additionalURL: String?,
    val additionalParameters: Map<String, String>) : ValueObject() {

	@Keep
	class Builder internal constructor() {
        private var forcedURL: String? = null

        /**
         * Parsed by Color.parseColor from an #AARRGGBB string; it is used unless
         * setBackgroundColor is called.
         */
        private var backgroundColor: Int = Color.parseColor("#CC000000")

        private var extraData: MutableMap<String, String> = HashMap()

        private var additionalURL: String? = null

        private var additionalParameters: MutableMap<String, String> = HashMap()

		/**
		 * Hands the builder's own maps to the constructor, and build may be called more than once.
		 */
		fun build(): CommunityConfiguration {
            return CommunityConfiguration(forcedURL = forcedURL,
                extraData = extraData,
                backgroundColor = backgroundColor,
                additionalURL = additionalURL,
                additionalParameters = additionalParameters)
        }

		/**
		 * Merges into the collected map instead of replacing it: calls with {a=1} then {a=2, b=3}
		 * leave {a=2, b=3}.
		 */
		fun setAdditionalParameters(additionalParameters: Map<String, String>): Builder {
            this.additionalParameters.putAll(additionalParameters)
            return this
        }

		fun setAdditionalURL(additionalURL: String?): Builder {
            this.additionalURL = additionalURL
            return this
        }

		fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

		/**
		 * Merges like setAdditionalParameters, so repeated calls add keys and a repeated key keeps
		 * its last value.
		 */
		fun setExtraData(extraData: Map<String, String>): Builder {
            this.extraData.putAll(extraData)
            return this
        }

		fun setForcedURL(forcedURL: String?): Builder {
            this.forcedURL = forcedURL
            return this
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
