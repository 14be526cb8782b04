/*
 * Maps each backend to one host per API mode, plus the client settings it uses. The host property
 * returns ApiConfig.hostOverride when that is set, otherwise the host for the current
 * ApiConfig.apiMode, otherwise realHost.
 */
package app.board.api

import app.config.ApiConfig
import app.config.ApiConfig.ApiMode
import webservice.ServiceConfig as ClientSettings
import network.DefaultApiConfig as BaseSdkClientSettings
import network.HeaderApiConfig as NngClientSettings

enum class ServerHost(
    private val realHost: String,
    private val rcHost: String,
    private val stageHost: String,
    private val testHost: String,
    private val settings: ClientSettings
) : config.ServiceConfig {
    NNG_WEB("web.example", "web.example", "beta-web.example", "test-web.example", NngClientSettings),
    NNG_API("api.example", "api.example", "stage-api.example", "dev-api.example", NngClientSettings),
    NNG_ANALYTICS_API("analytics.example", "analytics.example", "analytics.example", "test-analytics.example", NngClientSettings),
    PHOTO_INFRA_API("upload.example", "upload.example", "upload.example", "test-upload.example", NngClientSettings),

    JACKPOT("jackpot.example", "jackpot.example", "jackpot.example", "jackpot.example", BaseSdkClientSettings),
    GIPHY("api.giphy.com", "api.giphy.com", "api.giphy.com", "api.giphy.com", BaseSdkClientSettings);

    override val clientSettings: ClientSettings get() = settings

    /**
     * DEV reuses the test host, so NNG_API in DEV mode resolves to dev-api.example.
     */
    private val hostsByPhase: MutableMap<ApiMode, String> = mutableMapOf(
        ApiMode.REAL to realHost,
        ApiMode.RC to rcHost,
        ApiMode.STAGE to stageHost,
        ApiMode.TEST to testHost,
        ApiMode.DEV to testHost,
    )

    /**
     * A non-null override replaces the host for every entry, GIPHY included.
     */
    override val host: String
        get() = ApiConfig.hostOverride ?: hostsByPhase[ApiConfig.apiMode] ?: realHost
}
