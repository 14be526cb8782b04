/*
 * Describes a service's host and the web-service client settings used to build its client.
 */
package config

interface ServiceConfig {
    val host: String
    val clientSettings: webservice.ServiceConfig
}
