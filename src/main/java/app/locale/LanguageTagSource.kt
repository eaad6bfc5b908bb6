/*
 * A single method returns the tag, and implementers decide where it comes from.
 */
package app.locale

/**
 * A locale seen through its IETF BCP 47 language tag, e.g. "en-US".
 */
interface LanguageTagSource {
    fun languageTag(): String
}
