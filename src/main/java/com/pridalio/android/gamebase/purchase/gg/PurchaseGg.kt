package com.pridalio.android.gamebase.purchase.gg

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.purchase.Purchasable

/**
 * The object for the GG Purchase extension module
 */
@Keep
object PurchaseGg : Purchasable {
    /**
     * Gets the current version name of this adapter.
     *
     * @return current version name of this adapter
     */
    override fun getAdapterVersion(): String {
        // The version string is returned as a literal, so it changes only when this line is
        // edited.
        return "2.65.0"
    }
}
