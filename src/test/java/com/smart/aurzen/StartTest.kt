/*
 * Drives the first-run flow under Robolectric. A fresh SplashActivity shows the privacy dialog;
 * agreeing stores AGREE_AGREEMENT and starts MainActivity with its two bottom tabs, declining
 * finishes the activity, and a stored agreement skips the dialog. The last two tests check the
 * agreement page's WebView error handling and that the dialog's pages return after recreation.
 * Every step settles the paused main looper for a second, so posted work and fragment transactions
 * run before the assertions.
 */
package com.smart.aurzen

import android.os.Looper
import android.view.View
import app.util.KvStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.smart.aurzen.common.view.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun launch(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { settle() }

    /**
     * single() fails the test if the dialog is missing or shown twice.
     */
    private fun privacyDialog(splash: SplashActivity) =
        splash.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().single()

    @Test
    fun firstLaunchAsksConsentThenOpensBothTabs() {
        val splash = launch()
        // requireDialog throws if the fragment has no dialog yet.
        val dialog = privacyDialog(splash).requireDialog()
        assertEquals(2, dialog.findViewById<TabLayout>(R.id.tab_layout_privacy).tabCount)

        dialog.findViewById<View>(R.id.tv_agree_positive).performClick()
        settle()

        assertTrue(KvStore.getBoolean("AGREE_AGREEMENT", false))
        // Robolectric records started intents instead of launching them, so MainActivity is built
        // from that intent by hand.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // The bottom navigation holds exactly the control and profile items, in that order.
        assertEquals(listOf(R.id.zen_controllerFragment, R.id.zen_profileFragment), (0 until nav.menu.size()).map { nav.menu.getItem(it).itemId })
        // The control page is the one resumed at start.
        assertTrue(main.supportFragmentManager.fragments.any { it is ControlFragment && it.isResumed })

        nav.selectedItemId = R.id.zen_profileFragment
        settle()
        assertTrue(main.supportFragmentManager.fragments.any { it is ProfileFragment && it.isResumed })
    }

    @Test
    fun decliningClosesTheApp() {
        val splash = launch()
        privacyDialog(splash).requireDialog().findViewById<View>(R.id.tv_agree_negative).performClick()
        settle()

        assertTrue(splash.isFinishing)
        assertFalse(KvStore.getBoolean("AGREE_AGREEMENT", false))
        // Declining starts nothing.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun secondLaunchGoesStraightToMain() {
        // Stored before launch so the splash takes the returning-user path.
        KvStore.put("AGREE_AGREEMENT", true)
        val splash = launch()

        assertTrue(splash.supportFragmentManager.fragments.none { it is PrivacyDialog })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    /** The web view of the privacy dialog's first page (the user agreement). */
    private fun agreementPage(splash: SplashActivity): android.webkit.WebView {
        val page = splash.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().first()
            .childFragmentManager.fragments.filterIsInstance<com.smart.aurzen.common.view.WebSiteFragment>().first()
        // The WebView is the first child placed inside fl_web_view.
        return page.requireView().findViewById<android.view.ViewGroup>(R.id.fl_web_view).getChildAt(0) as android.webkit.WebView
    }

    /**
     * A GET for an image under the agreement URL; only isForMainFrame varies between calls.
     */
    private fun request(mainFrame: Boolean) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(app.network.ApiConfig.serviceAgreementUrl + "/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun agreementPageShowsPicturesAndOnlyAFailedPageReplacesIt() {
        val page = agreementPage(launch())
        val loaded = app.network.ApiConfig.serviceAgreementUrl
        // The agreement page is loaded on its own URL with images enabled.
        assertEquals(loaded, shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.loadsImagesAutomatically)
        // A failed sub-resource leaves the loaded page alone.
        shadowOf(page).webViewClient.onReceivedError(page, request(mainFrame = false), null)
        assertEquals(loaded, shadowOf(page).lastLoadedUrl)
        shadowOf(page).webViewClient.onReceivedError(page, request(mainFrame = true), null)
        // A failed main frame replaces the page by loading a javascript: URL.
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("javascript:"))
    }

    @Test
    fun privacyDialogPagesComeBackAfterRecreation() {
        // Keeping the controller is what allows recreate on the same activity.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        controller.recreate()
        settle()
        // The recreated splash's restored dialog has loaded the agreement URL again.
        assertEquals(app.network.ApiConfig.serviceAgreementUrl, shadowOf(agreementPage(controller.get())).lastLoadedUrl)
    }
}
