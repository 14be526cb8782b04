package app.config

/**
 * HTTP protocol enumeration
 */
enum class Protocol {
  /**
   * Only these two schemes are listed, so each new scheme needs its own entry.
   */
  HTTP, HTTPS
}
