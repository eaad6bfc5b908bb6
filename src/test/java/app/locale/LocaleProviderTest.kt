/*
 * Checks that the locale provider mirrors LocaleList's default and caches it until the default
 * changes. It also checks that LocaleItem normalises BCP 47 tags and compares them
 * case-insensitively.
 */
package app.locale

import android.os.LocaleList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocaleProviderTest {
    /**
     * Captured at construction and restored after each test, since setDefault changes a
     * process-wide value.
     */
    private val saved = LocaleList.getDefault()

    @After
    fun restore() = LocaleList.setDefault(saved)

    @Test
    fun localesFollowTheSystemListInItsOrder() {
        val provider = LocaleFactory.instance()
        LocaleList.setDefault(LocaleList.forLanguageTags("fr-CA,zh-Hant-TW,en"))
        val first = provider.locales
        assertEquals(listOf("fr-CA", "zh-Hant-TW", "en"), first.localeList.map { it.languageTag })
        // The provider returns the same object while the system list is unchanged.
        assertSame(first, provider.locales)

        LocaleList.setDefault(LocaleList.forLanguageTags("de-DE"))
        // After setDefault, the provider rebuilds the list rather than returning the cached one.
        assertEquals(listOf("de-DE"), provider.locales.localeList.map { it.toString() })
    }

    @Test
    fun tagsAreParsedAsBcp47() {
        assertEquals("zh-Hant-TW", LocaleItem("zh-hant-tw").languageTag)
        // Equality and hash code ignore case, as BCP 47 tags do.
        assertEquals(LocaleItem("en-US"), LocaleItem("EN-us"))
        assertEquals(LocaleItem("en-US").hashCode(), LocaleItem("EN-us").hashCode())
        assertNotEquals(LocaleItem("en-US"), LocaleItem("en-GB"))
        // An underscore is no BCP 47 separator: the tag is ill-formed and gives the root locale.
        assertEquals("und", LocaleItem("en_US").languageTag)
    }
}
