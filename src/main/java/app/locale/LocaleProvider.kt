/*
 * Supplies the current locale list and turns a tag string into a tag source.
 */
package app.locale

interface LocaleProvider {
    val locales: LocaleItemList
    fun forLanguageTag(tags: String): LanguageTagSource
}
