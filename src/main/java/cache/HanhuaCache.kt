/*
 * Clears the language-dependent content both in stored preferences and in memory. After flush, the
 * next screen load finds nothing cached and requests fresh data.
 */
package cache

import app.util.AppCacheUtil
import com.smart.aurzen.MainApplication

/**
 * The server content the app keeps between visits that was fetched in the app's language: the
 * shop and community home pages (SP_MALL_DATA / SP_COMMUNITY_DATA and their in-memory copies in
 * [MallLocalCache]) and the feedback product and category lists (SP_DEVICE_DATA /
 * SP_CATEGORY_DATA).
 */
object HanhuaCache {

    private val languageKeys = listOf("SP_MALL_DATA", "SP_COMMUNITY_DATA", "SP_DEVICE_DATA", "SP_CATEGORY_DATA")

    /**
     * Drops that content after a language change, so no screen shows the old language's texts; each
     * screen fetches its content again in the new language.
     */
    fun flush() {
        val context = MainApplication.AppState.MainAppContext
        for (key in languageKeys) {
            AppCacheUtil.putStringSync(context, key, "")
        }
        // The in-memory copies are emptied as well; otherwise the shop and community pages would
        // keep drawing the old language from MallLocalCache.
        MallLocalCache.updateMallData("")
        MallLocalCache.updateCommunityData("")
    }
}
