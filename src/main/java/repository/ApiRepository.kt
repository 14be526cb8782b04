/*
 * Keeps one ServiceInfo per service type and remembers the last registered type as the current
 * one. Every lookup goes through getServiceInfo, which throws when that type was never registered.
 */
package repository

import game.sdk.core.base.impl.session.type.ServiceType

/**
 * The client settings the SDK was initialized with (NNGLink.initialize), looked up per service.
 */
class ApiRepository {

    class ServiceInfo(
        val id: String,
        val serviceId: String,
        val clientId: String,
        val clientSecret: String,
        val loungeId: String,
        val endpoint: String,
    ) {
        /**
         * gameId returns the lounge id under another name.
         */
        val gameId: String get() = loungeId
    }

    private val services = HashMap<ServiceType, ServiceInfo>()

    /** The service the lounge screens work with. */
    var service: ServiceType = ServiceType.NNG

    fun register(type: ServiceType, info: ServiceInfo) {
        // Registering a type again replaces its settings and also makes it the current service.
        services[type] = info
        service = type
    }

    fun getServiceInfo(type: ServiceType): ServiceInfo =
        services[type] ?: throw IllegalStateException("NNGLink is not initialized")

    fun getService(type: ServiceType): ServiceInfo = getServiceInfo(type)
    fun getClientInfo(type: ServiceType): ServiceInfo = getServiceInfo(type)
    fun serviceConfig(type: ServiceType): ServiceInfo = getServiceInfo(type)
    fun db(type: ServiceType): ServiceInfo = getServiceInfo(type)
    /**
     * Looks up the current service, which is NNG until a registration or an assignment changes it.
     * It throws like any other lookup if that type has no settings.
     */
    fun currentSession(): ServiceInfo = getServiceInfo(service)
}
