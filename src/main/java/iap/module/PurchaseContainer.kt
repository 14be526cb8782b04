package iap.module

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration

internal class PurchaseContainer private constructor(
    stores: Map<String, IapModule>
) {

    private val stores: Map<String, IapModule> = stores

    val modules: Collection<IapModule>
        get() = stores.values


    /**
     * Unknown codes get a new uncached UninitializedIapStore on each call. A listener set on one
     * is therefore lost on the next getModule.
     */
    fun getModule(storeCode: String): IapModule {
        return stores[storeCode] ?: UninitializedIapStore(storeCode)
    }

    /**
     * PurchaseContainer 클래스의 빌더 클래스이다.
     */
    companion object Builder {

        /**
         * Only configuration.storeCode is built, so the map holds exactly one store.
         */
        fun create(configuration: GamebaseToastIapConfiguration): PurchaseContainer {
            // 설정된 스토어 코드 하나로 스토어를 구성한다.
            val list = ArrayList<String>();
            list.add(configuration.storeCode)

            val stores = HashMap<String, IapModule>()
            for (storeCode in list) {
                // Passes the application context, so stores don't keep the activity.
                val store = createIapStore(configuration.activity.applicationContext,
                        configuration.appKey, storeCode, configuration.zoneType)
                stores[storeCode] = store
            }

            return PurchaseContainer(stores)
        }

    }

}
