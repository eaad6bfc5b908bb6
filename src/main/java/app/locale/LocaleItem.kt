/*
 * Wraps a language-tag source as a value whose equality, hash and string form all come from its
 * tag alone, so items built from different sources compare by tag.
 */
package app.locale

class LocaleItem(val source: LanguageTagSource) {
    constructor(tag: String) : this(LocaleFactory.instance().forLanguageTag(tag))

    val languageTag: String get() = source.languageTag()

    // Two items are equal when their language tags are equal.
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is LocaleItem) return false
        if (this === other) return true
        return languageTag == other.languageTag
    }

    override fun hashCode(): Int = languageTag.hashCode()

    override fun toString(): String = languageTag

    companion object
}
