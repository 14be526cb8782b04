package oe

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import gamebase.websocket.WebSocketRequest

/**
 * The gateway's product APIs (product "iap") that GamebaseToastIap asks for the Gamebase products
 * registered for the app's store: every request names the app and its store code.
 */
abstract class ProductApiRequest(apiId: String) : WebSocketRequest(
    "iap", apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
    GamebaseSystemInfo.getInstance().getAppId(), Gamebase.getAccessToken(), 10
) {
    init {
        // This runs before any subclass's init, so storeCode is always the first body parameter.
        addBodyParam("storeCode", GamebaseSystemInfo.getInstance().getStoreCode())
    }
}

/** One product by its Gamebase product id; the result holds "product". */
class ProductRequest(gamebaseProductId: String) : ProductApiRequest("getProduct") {
    init {
        addBodyParam("gamebaseProductId", gamebaseProductId)
    }
}

/** The products mapped to one store item id; the result holds "products". */
class ProductsByIdRequest(marketItemId: String?) : ProductApiRequest("getProductsByMarketItemId") {
    init {
        // A null id is passed on as it is.
        addBodyParam("marketItemId", marketItemId)
    }
}

/** Every product of the store; the result holds "products" and "invalidProducts". */
class ProductListRequest : ProductApiRequest("getProducts")
