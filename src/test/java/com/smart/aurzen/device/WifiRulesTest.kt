/*
 * Checks one at a time the rules and error paths under the Wi-Fi flows: the cached dashboard
 * without a server, search results and retries, discovery reports and mDNS instances, connect
 * timeouts, when the app connects or reconnects, the remote's network loss, power-on failures,
 * unknown models and the sign-in requirement. Each test builds its own WifiRig and closes it
 * afterwards. Some tests skip the screens and go straight to DeviceSocketConnect or to a
 * DeviceNsdManager of their own. Timings are checked on the app's clock through settle; real-time
 * waits cover what sockets must deliver.
 */
package com.smart.aurzen.device

import android.content.Intent
import com.smart.aurzen.activity.DeviceDetailsActivity
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.login.LoginMainCPActivity
import app.util.KvStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules and error paths the Wi-Fi jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class WifiRulesTest {
    private val rig = WifiRig()

    @After
    fun tearDown() = rig.close()

    /**
     * Opens the add screen directly and waits until the model list has loaded.
     */
    private fun addScreen(): WifiAndBleSelectActivity =
        rig.open(WifiAndBleSelectActivity::class.java).also { waitUntil(what = "the models") { "D1 Pro" in screenTexts() } }

    /** The remote, on a connection the app made to [projector]. */
    private fun remoteOn(projector: standin.Projector): DeviceControllerActivity {
        // Connects the app's socket singleton to the projector without any discovery, then opens
        // the remote; the wait confirms that the projector holds that link.
        DeviceSocketConnect.getInstance().establishTcpConnection("127.0.0.1", projector.port) {}
        return rig.open(DeviceControllerActivity::class.java).also { waitUntil(what = "the remote's connection") { projector.connections == 1 } }
    }

    /** Taps the remote's OK button or the top of its pad. */
    private fun press(ok: Boolean) {
        val root = composeRoots().last()
        // In layout order the remote's first three targets are volume down, volume up and power,
        // so pad and OK come next.
        val (pad, okButton) = touchTargets(root).drop(3)
        // Up is touched one eighth of the pad's height below its top, away from the OK area.
        touch(root, if (ok) okButton.center else pad.center.copy(y = pad.top + pad.height / 8))
    }

    @Test
    fun theDashboardShowsTheCachedDevicesWhenTheServerCannotBeReached() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:60", nickname = "Living")
        rig.home()
        waitUntil(what = "the saved device") { "Living" in screenTexts() }
        // The restart drops what the app held in memory and the server then goes away, so only
        // what the app stored can show Living.
        rig.restartApp()
        rig.server.stop()
        rig.home()
        waitUntil(what = "the cached device") { "Living" in screenTexts() && "Connect" in screenTexts() }
    }

    @Test
    fun theSearchListsOnlyProjectorsNotSavedYetAndConnectsThePickedOne() {
        rig.signIn()
        val saved = rig.projector("a1:b2:c3:d4:e5:61")
        val den = rig.projector("a1:b2:c3:d4:e5:62", name = "D1 Pro Den")
        val loft = rig.projector("a1:b2:c3:d4:e5:63", name = "D1 Pro Loft")
        rig.saveDevice("dev-1", saved.mac)
        rig.home()
        waitUntil(what = "the saved device") { "Connect" in screenTexts() }
        addScreen()
        click("D1 Pro")
        // Three projectors are announcing, but the saved one is not counted, which leaves two.
        waitUntil(what = "the found projectors") { "2 projectors found" in screenTexts() }
        click("D1 Pro Loft")
        click("Confirm")
        waitUntil(what = "the connection") { loft.accepted == 1 }
        // The two projectors not picked never accepted a connection.
        assertEquals(0, saved.accepted + den.accepted)
    }

    @Test
    fun aSearchThatFindsNothingSaysSoAndCanSearchAgain() {
        rig.signIn()
        addScreen()
        click("D1 Pro")
        // 21 seconds of app time pass with no projector present, which lets the search end empty.
        settle(21_000)
        assertTrue("No projector found" in screenTexts())
        // Made only after the failure, so only the search started again can find it.
        val projector = rig.projector("a1:b2:c3:d4:e5:64")
        click("Search again")
        waitUntil(what = "the found projector") { "1 projector found" in screenTexts() }
        click("Confirm")
        waitUntil(what = "the connection") { projector.accepted == 1 }
    }

    @Test
    fun aProjectorAdvertisingAKeyWithoutAValueIsFoundAndConnected() {
        rig.signIn()
        // Made without announcing so that the TXT key without a value is in place before the first
        // announcement.
        val projector = rig.projector("a1:b2:c3:d4:e5:74", announce = false).apply { txt["standby"] = null }.announce()
        addScreen()
        click("D1 Pro")
        waitUntil(what = "the found projector") { "1 projector found" in screenTexts() }
        click("Confirm")
        waitUntil(what = "the connection") { projector.accepted == 1 }
    }

    /** A device finder of its own; each list it reports is added to [reports]. */
    private fun finder(reports: MutableList<List<app.device.DeviceInfo>>) =
        app.device.DeviceNsdManager().apply { attach(RuntimeEnvironment.getApplication()); setCallBack { reports += it } }

    @Test
    fun aReportedListOfProjectorsStaysAsReportedWhenMoreAreFound() {
        // A thread-safe list, because reports may arrive off the main thread.
        val reports = java.util.concurrent.CopyOnWriteArrayList<List<app.device.DeviceInfo>>()
        rig.projector("a1:b2:c3:d4:e5:75")
        val finder = finder(reports).apply { restartDiscovery() }
        waitUntil(what = "the first projector") { reports.isNotEmpty() }
        rig.projector("a1:b2:c3:d4:e5:76", name = "D1 Pro Den")
        waitUntil(what = "the second projector") { reports.last().size == 2 }
        // The first report still holds one device after the second projector is found.
        assertEquals(1, reports.first().size)
        finder.stopDiscovery()
    }

    @Test
    fun mdnsDiscoveryStartedAgainOrStoppedEarlyKeepsOneInstanceAndReleasesTheLock() {
        rig.projector("a1:b2:c3:d4:e5:77")
        // The threads alive now, so that only threads started by this test are counted later.
        val earlier = Thread.getAllStackTraces().keys
        fun instances() = Thread.getAllStackTraces().keys.count { it !in earlier && it.isAlive && it.name.startsWith("SocketListener(") }
        // The Wi-Fi shadow counts held locks, which must return to zero after every stop.
        val wifi = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager::class.java))
        val reports = java.util.concurrent.CopyOnWriteArrayList<List<app.device.DeviceInfo>>()
        val finder = finder(reports)
        finder.startJmdns()
        finder.stopDiscovery() // before the start has made its instance
        // The early stop still released the lock, even though no instance existed yet.
        assertEquals(0, wifi.activeLockCount)
        finder.startJmdns()
        finder.startJmdns() // again while the first one runs
        waitUntil(what = "the projector") { reports.isNotEmpty() }
        finder.stopDiscovery()
        finder.startJmdns() // right after a stop
        val den = rig.projector("a1:b2:c3:d4:e5:78", name = "D1 Pro Den")
        waitUntil(what = "the projector announced after the restart") { reports.last().size == 2 }
        finder.stopDiscovery()
        den.silence()
        // Polls until no listener thread started by this test is left alive.
        waitUntil(what = "every instance closed") { instances() == 0 }
        assertEquals(0, wifi.activeLockCount)
    }

    @Test
    fun aSavedDeviceThatCannotBeFoundFailsAfterTheConnectTimeout() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:65")
        rig.home()
        waitUntil(what = "the saved device") { "Connect" in screenTexts() }
        click("Connect")
        // Connecting… is already shown after click's 300 ms settle.
        assertTrue("Connecting…" in screenTexts())
        // Counting click's 300 ms, the failure must not appear by 14.3 seconds of app time but
        // must appear by 16.3.
        settle(14_000)
        assertFalse("Connection failed" in screenTexts())
        settle(2_000)
        assertTrue("Connection failed" in screenTexts() && "Connect" in screenTexts())
    }

    @Test
    fun autoConnectOnlyFollowsAnExplicitConnect() {
        rig.signIn()
        val projector = rig.projector("a1:b2:c3:d4:e5:66")
        rig.saveDevice("dev-1", projector.mac)
        val home = rig.home()
        waitUntil(what = "the saved device") { "Connect" in screenTexts() }
        rig.wifi(lost = false)
        rig.wifi(lost = true)
        rig.wifi(lost = false)
        rig.pauseAndResume(home)
        // Two seconds on both clocks give any automatic connect time to reach the projector.
        repeat(20) { settle(100); Thread.sleep(100) }
        assertEquals(0, projector.accepted)
        assertTrue("Connect" in screenTexts())
    }

    @Test
    fun aProjectorPoweredOffFromTheRemoteIsNotReconnectedWhenWifiReturns() {
        rig.signIn()
        val projector = rig.projector("a1:b2:c3:d4:e5:66")
        val home = rig.homeConnectedTo(projector)
        rig.wifi(lost = false)
        click("Remote control")
        rig.next<DeviceControllerActivity>(home)
        val accepted = projector.accepted
        // The third touch target on the remote is power.
        touch(composeRoots().last(), touchTargets(composeRoots().last())[2].center)
        click("Confirm")
        waitUntil(what = "the dashboard") { "Connect" in screenTexts() }
        rig.wifi(lost = true)
        rig.wifi(lost = false)
        // A real-time pause lets any reconnect attempt reach the projector before the count is
        // compared.
        Thread.sleep(2000)
        settle()
        assertEquals(accepted, projector.accepted)
        assertTrue("Connect" in screenTexts())
    }

    @Test
    fun aKeyAfterTheProjectorDroppedTheLinkGoesOverOneReconnect() {
        val projector = rig.projector("a1:b2:c3:d4:e5:67", announce = false)
        remoteOn(projector)
        // The projector closes its links itself, and the wait confirms that none is left.
        projector.dropConnections()
        waitUntil(what = "the drop") { projector.connections == 0 }
        press(ok = true)
        Thread.sleep(300)
        press(ok = false)
        // The UP key must arrive, and with exactly one link open the keys after the drop went over
        // a single new connection.
        waitUntil(what = "the key over a new connection") { projector.keys.lastOrNull() == "SRAF_KEY_RC_UP" }
        assertEquals(1, projector.connections)
    }

    @Test
    fun theRemoteClosesSixSecondsAfterTheNetworkIsLost() {
        val projector = rig.projector("a1:b2:c3:d4:e5:68", announce = false)
        val remote = remoteOn(projector)
        rig.wifi(lost = true)
        // The notice text is read from the app's resources, so the comparison holds in any
        // language the resources provide.
        val notice = RuntimeEnvironment.getApplication().getString(com.smart.aurzen.R.string.zen_dis_connect_toast)
        waitUntil(what = "the notice") { ShadowToast.getTextOfLatestToast() == notice }
        // After 5 seconds the remote is still running; by 6.5 seconds it has finished, and
        // endFinished has destroyed it.
        settle(5_000)
        assertFalse(remote.isFinishing)
        settle(1_500)
        assertTrue(remote.isDestroyed)
    }

    @Test
    fun powerOnThatFindsNothingAsksAndOffersTheGuide() {
        rig.signIn()
        // The only projector sleeps and has a different MAC; because the WoL port is its own, it
        // still receives the wake packet for the saved MAC.
        val other = rig.projector("a1:b2:c3:d4:e5:69").sleep()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:70")
        val home = rig.home()
        waitUntil(what = "the power button") { "Power on" in screenTexts() }
        click("Power on")
        waitUntil(what = "the wake-up packet") { other.wakes.isNotEmpty() }
        assertEquals(listOf("a1:b2:c3:d4:e5:70"), other.wakes)
        // A wake packet for another MAC leaves it asleep, so the search finds nothing.
        assertFalse(other.announcing)
        // 10.5 seconds of app time with nothing found brings up the question.
        settle(10_500)
        assertTrue("Is the projector turned on?" in screenTexts())
        click("No, show me how")
        val guide = shadowOf(home).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, guide.component!!.className)
        assertTrue(guide.getStringExtra("WEB_VIEW_KEY")!!.contains("/not-turned-on/"))
    }

    @Test
    fun aModelThisAppDoesNotKnowAsksForAnUpdate() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:71", name = "X9")
        val home = rig.home()
        waitUntil(what = "the update prompt") { "This projector needs a newer app version" in screenTexts() }
        click("Update the app")
        assertEquals("market", shadowOf(home).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun withoutAnAppStoreTheUpdateButtonsLeaveTheAppRunning() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:74", name = "X9")
        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // phone without an app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // nothing here opens market: links
        val home = rig.home()
        waitUntil(what = "the update prompt") { "This projector needs a newer app version" in screenTexts() }
        click("Update the app")
        assertFalse(home.isFinishing)

        // A cached model list, with the server stopped, makes the add screen show the X9 model
        // from the cache.
        KvStore.put("SP_DEVICES_SELECT_LIST", """{"code":"200","data":[{"device_model":"X9","product_name":"X9"}]}""")
        rig.server.stop()
        val add = rig.open(WifiAndBleSelectActivity::class.java)
        waitUntil(what = "the cached models") { "X9" in screenTexts() }
        click("X9")
        click("Update now")
        assertFalse(add.isFinishing)
    }

    @Test
    fun addingAWifiProjectorNeedsASignedInAccount() {
        rig.projector("a1:b2:c3:d4:e5:72")
        val add = addScreen()
        click("D1 Pro")
        // Without an account, tapping a model opens sign-in instead of starting a search.
        assertEquals(LoginMainCPActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        assertFalse("Searching for projectors…" in screenTexts())
    }

    @Test
    fun detailsAreFoundByMacWhenTheDeviceIdIsUnknown() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:73", nickname = "Living")
        // The intent has a MAC and a name but no DEVICE_ID, so the screen must find the record by
        // MAC.
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity::class.java)
            .putExtra("DEVICE_MAC", "a1:b2:c3:d4:e5:73").putExtra("DEVICE_NAME", "D1 Pro")
        rig.open(DeviceDetailsActivity::class.java, intent)
        waitUntil(what = "the details") { "SN-dev-1" in screenTexts() && "Living" in screenTexts() }
        // The intent still carries no DEVICE_ID after the lookup.
        assertNull(intent.getStringExtra("DEVICE_ID"))
    }
}
