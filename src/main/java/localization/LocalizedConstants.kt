/*
 * Holds the placeholder text LocalizedString returns for keys it lacks.
 */
package localization

internal object LocalizedConstants {

    const val DEFAULT_VALUE = "-"
}
