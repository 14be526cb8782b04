/*
 * Enum of service kinds, of which NNG has a user lookup.
 */
package game.sdk.core.base.impl.session.type

enum class ServiceType {
  CAFE,
  MOOT,
  NNG,
}
