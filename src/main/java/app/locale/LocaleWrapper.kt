/*
 * Adapts a java.util.Locale to the tag-source interface through its BCP 47 language tag.
 */
package app.locale

import java.util.Locale

class LocaleWrapper(val locale: Locale) : LanguageTagSource {
    override fun languageTag() = locale.toLanguageTag()
}
