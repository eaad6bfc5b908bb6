package app.locale

/**
 * An ordered list of locales, most preferred first, as the system lists them.
 */
class LocaleItemList(val localeList: List<LocaleItem>)
