/*
 * Enum mapping an error name to a numeric code; it has a single entry.
 */
package a.b.a.a.b.i0.error

enum class ErrorCode(val code: Int) {
    COMMON_ERROR(90000)
}
