/*
 * Builds the store module for one store code, always as IapModuleImpl.
 */
package iap.module

import android.content.Context

internal fun createIapStore(context: Context, appKey: String, storeCode: String, serviceZone: String): IapModule {
    return IapModuleImpl(context, appKey, storeCode, serviceZone)
}
