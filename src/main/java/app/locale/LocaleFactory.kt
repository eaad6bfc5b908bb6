/*
 * Builds SystemLocaleProvider lazily on the first instance() call and returns that same object
 * afterwards.
 */
package app.locale

/**
 * Holds the one locale provider of the app: the system's.
 */
object LocaleFactory {

    private val provider: LocaleProvider by lazy { SystemLocaleProvider() }

    fun instance(): LocaleProvider = provider
}
