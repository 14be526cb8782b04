package app.config

class ApiConfig {

  enum class ApiMode {
    REAL, RC, STAGE, TEST, DEV;

    companion object ApiModeParser {
      /**
       * Matching ignores case, and any unknown or empty string falls back to REAL rather than
       * failing.
       */
      fun parse(apiModeStr: String) =
        values().firstOrNull { it.name.equals(apiModeStr, true) } ?: REAL
    }
  }

  companion object {
    val instance = ApiConfig()

    var apiMode: ApiMode = ApiMode.parse("real")

    /**
     * Settings that point the community hosts elsewhere (e.g. "127.0.0.1:8080"), since the hosts
     * in ServerHost are placeholders; read from the system property "nng.api.host" unless set.
     */
    var hostOverride: String? = System.getProperty("nng.api.host")

    var protocol: Protocol = Protocol.valueOf(System.getProperty("nng.api.protocol", "HTTPS").uppercase())
  }
}
