/*
 * Exposes the system default LocaleList as LocaleItems, caching the converted list under a lock
 * and rebuilding it only when the platform hands back a different LocaleList instance.
 */
package app.locale

import android.os.LocaleList
import sync.Locks
import java.util.Locale

class SystemLocaleProvider : LocaleProvider {

    private val lock = Locks.syncLock()
    private var lastLocaleList: LocaleList? = null
    private var cachedLocales: LocaleItemList? = null

    // The cached list is rebuilt only when the default LocaleList instance changes.
    override val locales: LocaleItemList
        get() {
            // Read outside the lock; the identity check below treats any new instance as a change,
            // even one with equal contents.
            val lastList = LocaleList.getDefault()
            synchronized(lock) {
                val lastCaches = cachedLocales
                if (lastCaches != null && lastList === lastLocaleList) {
                    return lastCaches
                }
                val size = lastList.size()
                val items = ArrayList<LocaleItem>(size)
                for (index in 0 until size) {
                    items.add(LocaleItem(LocaleWrapper(lastList[index])))
                }
                val newCaches = LocaleItemList(items)
                // Both fields are written together inside the lock, so a reader never pairs one
                // list with another list's cache.
                lastLocaleList = lastList
                cachedLocales = newCaches
                return newCaches
            }
        }

    override fun forLanguageTag(tags: String): LanguageTagSource =
        LocaleWrapper(Locale.forLanguageTag(tags))
}
