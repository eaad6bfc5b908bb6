package app.locale

/**
 * Supplies the current locale list and builds tag sources from tag strings.
 */
interface LocaleProvider {
    val locales: LocaleList2
    fun forLanguageTag(tags: String): LanguageTagSource
}
