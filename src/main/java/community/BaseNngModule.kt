/*
 * Base for modules that read the shared SdkState store, with the service type set to NNG at
 * construction.
 */
package community

import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType

abstract class BaseNngModule() {
    val config = SdkState.store
    var serviceType: ServiceType

    init {
        serviceType = ServiceType.NNG
    }
}
