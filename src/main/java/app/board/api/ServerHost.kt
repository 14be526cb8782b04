package app.board.api

import app.config.ApiConfig
import app.config.ApiConfig.ApiMode
import config.ClientSettings
import settings.BaseSdkClientSettings
import settings.NngClientSettings

enum class ServerHost(
    private val realHost: String,
    private val rcHost: String,
    private val stageHost: String,
    private val testHost: String,
    private val clientSettings: ClientSettings
) : network.ServiceConfig {
    /**
     * Hosts are given in the order real, RC, stage, test. The test host also serves DEV.
     */
    NNG_WEB("web.example", "web.example", "beta-web.example", "test-web.example", NngClientSettings.instance),
    NNG_API("api.example", "api.example", "stage-api.example", "dev-api.example", NngClientSettings.instance),
    NNG_ANALYTICS_API("analytics.example", "analytics.example", "analytics.example", "test-analytics.example", NngClientSettings.instance),
    PHOTO_INFRA_API("upload.example", "upload.example", "upload.example", "test-upload.example", NngClientSettings.instance),

    /**
     * These hosts are the same in every phase and use BaseSdkClientSettings instead of the NNG
     * settings.
     */
    JACKPOT("jackpot.example", "jackpot.example", "jackpot.example", "jackpot.example", BaseSdkClientSettings.instance),
    GIPHY("api.giphy.com", "api.giphy.com", "api.giphy.com", "api.giphy.com", BaseSdkClientSettings.instance);

    override fun getClientSettings(): ClientSettings = clientSettings

    /**
     * This map is built per constant from the constructor hosts, and DEV maps to testHost.
     */
    private val hostsByPhase: MutableMap<ApiMode, String> = mutableMapOf(
        ApiMode.REAL to realHost,
        ApiMode.RC to rcHost,
        ApiMode.STAGE to stageHost,
        ApiMode.TEST to testHost,
        ApiMode.DEV to testHost,
    )

    override fun getHost(): String {
        // Any mode missing from the map falls back to realHost.
        return hostsByPhase[ApiConfig.apiMode] ?: realHost
    }
}
