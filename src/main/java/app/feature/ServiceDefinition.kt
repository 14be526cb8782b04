/*
 * Describes a service by its protocol, config panel and target class.
 */
package app.feature

import app.config.Protocol
import config.ServiceConfig

interface ServiceDefinition<T> {
    val request: Protocol
    val panel: ServiceConfig
    val targetType: Class<T>
}
