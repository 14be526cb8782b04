/*
 * Describes a purchase request built through Builder. Construction checks that productId is not
 * empty, so build() only succeeds after setProductId has been given a non-empty value.
 */
package purchase

import app.validation.ArgumentChecks

class PurchaseInfo private constructor(
    val productId: String,
    val gamebasePayload: String?,
    val developerPayload: String?,
) {
    /**
     * Runs on every build() call, since the private constructor is reached only through Builder.
     */
    init {
        // validate
        ArgumentChecks.assertNotEmpty(productId, "productId")
    }
    /**
     * Setters return the same builder so calls can be chained.
     */
    data class Builder(
        private var productId: String = "",
        private var gamebasePayload: String? = null,
        private var developerPayload: String? = null,
    ) {

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setDeveloperPayload(developerPayload: String?): Builder {
            this.developerPayload = developerPayload
            return this
        }

        fun setGamebasePayload(gamebasePayload: String?): Builder {
            this.gamebasePayload = gamebasePayload
            return this
        }

        /**
         * Each call creates a new PurchaseInfo from the current fields, so a builder can be reused
         * after further setter calls.
         */
        fun build(): PurchaseInfo {
            return PurchaseInfo(
                productId = productId,
                gamebasePayload = gamebasePayload,
                developerPayload = developerPayload,
            )
        }

    }

}
