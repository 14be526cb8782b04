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
  }
}
