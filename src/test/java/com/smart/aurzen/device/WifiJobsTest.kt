/*
 * Drives the app's Wi-Fi device flows from start to finish under Robolectric. Each test signs an
 * account in on the rig's API server, starts loopback projectors, saves devices on the server and
 * opens screens. It then acts only through the screen driver (click, touch, waitUntil) and checks
 * what the projectors received, what the server stores and which activities were started. All
 * state goes through one WifiRig per test, which @After closes. Order matters: signIn must come
 * before saveDevice, because devices are filed under the uid that signIn sets, and projectors must
 * exist before the screen that searches for them.
 */
package com.smart.aurzen.device

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.recyclerview.widget.RecyclerView
import com.smart.aurzen.R
import com.smart.aurzen.activity.DeviceDetailsActivity
import com.smart.aurzen.activity.DeviceListActivity
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.common.view.DeviceListDialog
import app.util.KvStore
import app.control.ControlViewModel
import app.state.DeviceState
import androidx.lifecycle.ViewModelProvider
import com.smart.aurzen.ControlFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Wi-Fi jobs, each from its start, against the API and projector stand-ins. */
@RunWith(RobolectricTestRunner::class)
class WifiJobsTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets a fresh rig: a new
     * server, reset device singletons and a phone on Wi-Fi again.
     */
    private val rig = WifiRig()

    /**
     * Runs after every test, failed ones included, so projector sockets, the server and the
     * changed system properties never reach the next test.
     */
    @After
    fun tearDown() = rig.close()

    @Test
    fun dashboardShowsTheSavedDeviceConnectsItAndSendsShortcutKeys() {
        rig.signIn()
        val projector = rig.projector("a1:b2:c3:d4:e5:f6")
        rig.saveDevice("dev-1", projector.mac)
        val main = rig.home()
        // The device list arrives over HTTP on other threads, so the test polls in real time
        // instead of settling once.
        waitUntil(what = "the saved device") { "D1 Pro" in screenTexts() && "Connect" in screenTexts() }
        assertTrue("The projector is not connected" in screenTexts())
        clickRightOf("D1 Pro") // the device-list menu
        // nextStartedActivity removes the intent it returns, so each check consumes one start; the
        // tap on the right of the name row must have asked for the device list.
        assertEquals(DeviceListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The check only needs the projector's MAC somewhere in the text cached under this key,
        // not any particular format.
        assertTrue(KvStore.getString("SELECT_CONTROL_LIST").orEmpty().contains(projector.mac))
        waitUntil(what = "cached recommendations") { KvStore.getString("SP_DEVICE_RECOMMEND").orEmpty().isNotEmpty() }

        click("Connect")
        waitUntil(what = "the connection") { "Remote control" in screenTexts() }
        // touch sends a real finger down and up through the window, rather than calling a
        // semantics click action as click() does.
        touch("Netflix")
        touch("YouTube")
        waitUntil(what = "the keys") { projector.keys.size == 2 }
        // The projector records keys in the order they arrive, so this also proves that Netflix
        // was sent before YouTube.
        assertEquals(listOf("SRAF_KEY_RC_PAGE_UP", "SRAF_KEY_RC_PAGE_DOWN"), projector.keys)
    }

    @Test
    fun addingAWifiDeviceDiscoversConnectsStoresAndReportsIt() {
        rig.signIn()
        val projector = rig.projector("a1:b2:c3:d4:e5:f7")
        val main = rig.home()
        // With no saved device, the dashboard offers only the add entry.
        waitUntil(what = "the empty dashboard") { "Add a projector" in screenTexts() }
        click("Add a projector")
        // Robolectric does not start the screen that the dashboard asked for, so rig.next takes
        // that intent and opens it.
        val select = rig.next<WifiAndBleSelectActivity>(main)
        waitUntil(what = "the supported models") { "D1 Pro" in screenTexts() }
        assertTrue("ZIP" in screenTexts() && "D1" in screenTexts())

        click("D1 Pro")
        // Projectors are found through answerNsd, which runs on every waitUntil pass, so the count
        // can only appear while polling.
        waitUntil(what = "the found projector") { "1 projector found" in screenTexts() }
        click("Confirm")
        // connections counts the TCP links open at the projector; Confirm must both connect and
        // finish the selection screen.
        waitUntil(what = "the connection") { select.isFinishing && projector.connections == 1 }
        waitUntil(what = "the specification report") { projector.mac in rig.savedMacs() }
        // single() also fails if the report saved the device twice.
        assertEquals("D1 Pro", rig.server.devices[rig.uid]!!.single()["device_model"])
        waitUntil(what = "the remote button") { "Remote control" in screenTexts() }
    }

    @Test
    fun theRememberedDeviceConnectsAndReconnectsByItsKnownAddressWhenWifiReturns() {
        rig.signIn()
        val living = rig.projector("a1:b2:c3:d4:e5:01")
        val bedroom = rig.projector("a1:b2:c3:d4:e5:02")
        rig.saveDevice("dev-l", living.mac, nickname = "Living")
        rig.saveDevice("dev-b", bedroom.mac, nickname = "Bedroom")
        // Set before home() so the dashboard picks Bedroom rather than Living as the current
        // device.
        KvStore.put("SELECT_CURRENT_MAC", bedroom.mac)
        rig.home()
        waitUntil(what = "the remembered device") { "Bedroom" in screenTexts() && "Connect" in screenTexts() }
        // With lost = false, the rig also settles 1000 ms, covering the app's delayed network
        // check.
        rig.wifi(lost = false)

        click("Connect")
        waitUntil(what = "the connection") { "Remote control" in screenTexts() }
        assertEquals(1, bedroom.accepted)
        assertEquals(bedroom.mac, KvStore.getString("SELECT_CURRENT_MAC"))

        // The projector stops announcing, so the reconnect below cannot come from a new discovery
        // and must use the address already known.
        bedroom.silence()
        rig.wifi(lost = true)
        waitUntil(what = "the device marked not connected") { "Connect" in screenTexts() }
        assertTrue("Wi-Fi is off. Connect to Wi-Fi to control the projector." in screenTexts())
        rig.wifi(lost = false)
        waitUntil(what = "the reconnection") { "Remote control" in screenTexts() }
        // A second accepted link on Bedroom, and none ever on Living, show that the reconnect went
        // only to the remembered device.
        assertEquals(2, bedroom.accepted)
        assertEquals(0, living.accepted)
    }

    @Test
    fun quickSwitchListsTheDevicesSwitchesAndOpensManagementOrAdd() {
        rig.signIn()
        val living = rig.projector("a1:b2:c3:d4:e5:11")
        val bedroom = rig.projector("a1:b2:c3:d4:e5:12")
        rig.saveDevice("dev-l", living.mac, nickname = "Living")
        rig.saveDevice("dev-b", bedroom.mac, nickname = "Bedroom")
        KvStore.put("SELECT_CURRENT_MAC", living.mac)
        val main = rig.home()
        waitUntil(what = "the selected device") { "Living" in screenTexts() }

        // Reopens the quick-switch dialog by tapping the current name, then returns the parent of
        // the list, whose direct children include the manage and add rows.
        fun quickSwitch(): ViewGroup {
            click("Living")
            val dialog = main.supportFragmentManager.findFragmentByTag("DeviceListDialog") as DeviceListDialog
            val decor = dialog.requireDialog().window!!.decorView
            return decor.findViewById<View>(R.id.rlv_dev_list).parent as ViewGroup
        }
        // Searches direct children only, because rl_dev_manager also appears inside each list
        // item; first() throws if no child has the id.
        fun ViewGroup.row(id: Int) = (0 until childCount).map { getChildAt(it) }.first { it.id == id }
        val rows = quickSwitch().findViewById<RecyclerView>(R.id.rlv_dev_list)
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_item_name).text.toString() }
        assertEquals(listOf("Living", "Bedroom"), names)
        // The check mark is shown only on the current device, Living, chosen through
        // SELECT_CURRENT_MAC before home().
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.iv_select).visibility)
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById<View>(R.id.iv_select).visibility)

        quickSwitch().row(R.id.rl_dev_manager).performClick()
        assertEquals(DeviceListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        quickSwitch().row(R.id.rl_add_dev).performClick()
        assertEquals(WifiAndBleSelectActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The rl_dev_manager view inside the second item, Bedroom, is what selects that device;
        // selecting it must also connect it.
        quickSwitch().findViewById<RecyclerView>(R.id.rlv_dev_list).getChildAt(1).findViewById<View>(R.id.rl_dev_manager).performClick()
        waitUntil(what = "the switch") { "Remote control" in screenTexts() && bedroom.accepted == 1 }
        assertEquals(0, living.accepted)
        assertEquals(bedroom.mac, KvStore.getString("SELECT_CURRENT_MAC"))
    }

    @Test
    fun manageDevicesListsOpensDeletesAndAdds() {
        rig.signIn()
        rig.saveDevice("dev-l", "a1:b2:c3:d4:e5:21", nickname = "Living")
        rig.saveDevice("dev-b", "a1:b2:c3:d4:e5:22", nickname = "Bedroom")
        val list = rig.open(DeviceListActivity::class.java)
        waitUntil(what = "the saved devices") { "Living" in screenTexts() && "Bedroom" in screenTexts() }

        click("Bedroom")
        // The details intent carries the server's device_id, the one given to saveDevice, as
        // DEVICE_ID.
        val details = shadowOf(list).nextStartedActivity
        assertEquals(DeviceDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("dev-b", details.getStringExtra("DEVICE_ID"))
        click("Add device")
        assertEquals(WifiAndBleSelectActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        click("Delete device") // on the last row: Bedroom
        // The delete asks first through a TipMessageDialog under the tag tip_message; its
        // tv_confirm carries out the deletion.
        val confirm = list.supportFragmentManager.findFragmentByTag("tip_message") as TipMessageDialog
        assertEquals("Delete this device?", confirm.requireDialog().findViewById<TextView>(R.id.tv_message).text.toString())
        confirm.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil(what = "the list without Bedroom") { "Bedroom" !in screenTexts() && "Living" in screenTexts() }
        // Only Living's MAC is left on the server, so the deletion reached the server and not only
        // the list on screen.
        assertEquals(listOf("a1:b2:c3:d4:e5:21"), rig.savedMacs())
    }

    @Test
    fun deviceDetailsShowTheServersRecordAndOpenItsFaqAndManual() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:31", nickname = "Living")
        val main = rig.home()
        waitUntil(what = "the selected device") { "Living" in screenTexts() }
        // productImg is matched through its content description, which screenTexts and find read
        // when a node has no text.
        click("productImg")
        val details = rig.next<DeviceDetailsActivity>(main)
        // saveDevice stores sn as "SN-" plus the id, so SN-dev-1 shows the record was fetched from
        // the server.
        waitUntil(what = "the details") { "SN-dev-1" in screenTexts() }
        assertTrue(screenTexts().containsAll(listOf("Living", "D1 Pro", "a1:b2:c3:d4:e5:31", "1920x1080", "11")))

        click("Common questions")
        val faq = shadowOf(details).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, faq.component!!.className)
        // The page address is the server's base URL, the page name, the model with its space left
        // as is, and language=en.
        assertEquals("${rig.server.baseUrl}faq?model=D1 Pro&language=en", faq.getStringExtra("WEB_VIEW_KEY"))
        click("User manual")
        assertEquals("${rig.server.baseUrl}manual?model=D1 Pro&language=en", shadowOf(details).nextStartedActivity.getStringExtra("WEB_VIEW_KEY"))
    }

    @Test
    fun theRemoteSendsKeysInOrderRepeatsHeldFocusAndPowersOffAfterConfirm() {
        rig.signIn()
        val projector = rig.projector("a1:b2:c3:d4:e5:41")
        val main = rig.homeConnectedTo(projector)
        click("Remote control")
        val remote = rig.next<DeviceControllerActivity>(main)

        val root = composeRoots().last()
        // touchTargets gives the pointer-input elements in layout order, and the remote's first
        // eight are taken by position; the sixth to eighth come from the componentN operators at
        // the end of this file.
        val (volumeDown, volumeUp, power, pad, ok, focus, back, menu) = touchTargets(root)
        // Up and right are touched one eighth of the pad's size in from its top and right edges,
        // away from the OK area at the centre; for a 400-pixel pad that is 50 pixels in.
        listOf(volumeUp.center, Offset(pad.center.x, pad.top + pad.height / 8), Offset(pad.right - pad.width / 8, pad.center.y),
            ok.center, back.center, menu.center, volumeDown.center).forEach { touch(root, it) }
        val pressed = listOf("VOLUME_UP", "UP", "RIGHT", "ENTER", "BACK", "MENU", "VOLUME_DOWN").map { "SRAF_KEY_RC_$it" }
        waitUntil(what = "the keys") { projector.keys.size == pressed.size }
        assertEquals(pressed, projector.keys)

        // Focus opens a sheet in a window of its own, so the topmost Compose root is now the
        // sheet's.
        touch(root, focus.center)
        val sheet = composeRoots().last()
        touch(sheet, touchTargets(sheet).first().center, holdMs = 1600) // focus minus, held: the key repeats
        // Three keys beyond the seven pressed prove the key repeats while held, not just once.
        waitUntil(what = "the repeated key") { projector.keys.size >= pressed.size + 3 }
        val held = projector.keys.size
        settle(2000) // released: it stops
        // This real-time pause lets any key already on the socket arrive before the count is
        // compared.
        Thread.sleep(300)
        assertEquals(held, projector.keys.size)
        // Every key after the first seven is the held one, so the hold sent nothing else.
        assertEquals(listOf("SRAF_KEY_RC_CHANNEL_LIST"), projector.keys.drop(pressed.size).distinct())
        touch(sheet, touchTargets(sheet)[1].center) // focus plus
        waitUntil(what = "the focus-plus key") { projector.keys.last() == "SRAF_KEY_RC_PIP" }
        touch(sheet, Offset(sheet.view.width / 2f, 10f)) // above the panel: the sheet closes
        // With the sheet gone, the remote's root is the topmost again.
        assertEquals(root, composeRoots().last())

        touch(root, power.center)
        click("Confirm")
        waitUntil(what = "the power-off") { projector.connections == 0 && remote.isFinishing }
        // Power asks for confirmation first; after Confirm, the last three keys received are power
        // keys and the link is closed.
        assertEquals(List(3) { "SRAF_KEY_RC_POWER" }, projector.keys.takeLast(3))
        waitUntil(what = "the dashboard") { "Connect" in screenTexts() }
    }

    @Test
    fun theDashboardActsOnceOnATapAfterItsViewIsMadeAgain() {
        rig.signIn()
        rig.saveDevice("dev-1", "a1:b2:c3:d4:e5:81")
        val main = rig.home()
        waitUntil(what = "the saved device") { "Connect" in screenTexts() }
        // single() fails if the dashboard fragment was added more than once.
        val dashboard = main.supportFragmentManager.fragments.filterIsInstance<ControlFragment>().single()
        main.supportFragmentManager.beginTransaction().detach(dashboard).commitNow() // the view goes, the fragment stays
        main.supportFragmentManager.beginTransaction().attach(dashboard).commitNow()
        settle()

        // This is the same call the device menu makes, sent straight to the view model that
        // outlived the view.
        ViewModelProvider(dashboard)[ControlViewModel::class.java].onDeviceMenuClick(DeviceState.DEVICE_NOT_CONNECT)
        settle()
        assertEquals(DeviceListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A second start here would mean that one tap was acted on twice after the view was made
        // again.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun powerOnWakesTheProjectorFindsItAgainAndConnects() {
        rig.signIn()
        // A sleeping projector does not announce, so the dashboard offers Power on instead of
        // Connect.
        val projector = rig.projector("a1:b2:c3:d4:e5:51").sleep()
        rig.saveDevice("dev-1", projector.mac)
        rig.home()
        waitUntil(what = "the power button") { "Power on" in screenTexts() }
        click("Power on")
        waitUntil(what = "the connection") { "Remote control" in screenTexts() }
        // wakes records the MAC in each Wake-on-LAN packet received; the rig points the app's WoL
        // port at the most recently made projector.
        assertEquals(listOf(projector.mac), projector.wakes)
        assertEquals(1, projector.accepted)
    }
}

/**
 * Kotlin's List supplies destructuring only up to component5; these private operators let the
 * remote test take eight touch targets at once.
 */
private operator fun <T> List<T>.component6() = this[5]
private operator fun <T> List<T>.component7() = this[6]
private operator fun <T> List<T>.component8() = this[7]
