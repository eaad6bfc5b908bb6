/*
 * Runs the app's BLE jobs end to end under Robolectric, against BleProjector objects built on the
 * Bluetooth shadows and a local API server that the whole class shares. The jobs are adding a ZIP
 * from the select screen, the BLE remote, the AM update from the details screen, and connecting
 * from the dashboard. A test sets up the phone with phoneReady and powers a projector on so that
 * scans find it. It then drives screens by their visible texts and lets app time pass only through
 * settle. Finally it checks what the projector recorded (frames, keys, link, AM state) and what
 * the app stored or started.
 */
package com.smart.aurzen.ble

import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import android.content.Intent
import android.view.View
import com.smart.aurzen.activity.DeviceDetailsActivity
import com.smart.aurzen.activity.DeviceListActivity
import com.smart.aurzen.ControlFragment
import com.smart.aurzen.device.WifiRig
import com.smart.aurzen.device.click as clickOnScreen
import com.smart.aurzen.device.screenTexts
import com.smart.aurzen.device.waitUntil
import com.smart.aurzen.activity.WebViewActivity
import bluetooth.BluetoothHelper
import com.smart.aurzen.login.LoginMainCPActivity
import com.smart.aurzen.R
import com.smart.aurzen.ble.support.BleProjector
import com.smart.aurzen.ble.support.BleUi.BLE_PERMISSIONS
import com.smart.aurzen.ble.support.BleUi.app
import com.smart.aurzen.ble.support.BleUi.click
import com.smart.aurzen.ble.support.BleUi.node
import com.smart.aurzen.ble.support.BleUi.tap
import com.smart.aurzen.ble.support.BleUi.holdEndlessAnimations
import com.smart.aurzen.ble.support.BleUi.releaseAnimations
import com.smart.aurzen.ble.support.BleUi.phoneReady
import com.smart.aurzen.ble.support.BleUi.settle
import app.support.signedIn
import app.support.startApiServer
import com.smart.aurzen.ble.support.BleUi.str
import com.smart.aurzen.ble.support.BleUi.texts
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.device.BleControllerActivity
import com.smart.aurzen.device.BleDeviceConnect
import androidx.compose.ui.unit.Density
import app.util.ScaleUtil
import com.smart.aurzen.device.DeviceDetailRepository
import com.smart.aurzen.device.WifiAndBleSelectActivity
import app.network.TokenHelper
import app.state.DeviceState
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ApiServer

@RunWith(RobolectricTestRunner::class)
class BleJobsTest {
    /**
     * One server serves every test: it is started before the first test and stopped after the
     * last, and each test signs in and seeds devices on it as needed.
     */
    companion object {
        private lateinit var server: ApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = startApiServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * A getter, so each use reads the singleton's current instance.
     */
    private val repository get() = DeviceDetailRepository.instance

    @Before
    fun freshPhone() {
        // This must run before any activity is built, so that the windows created later pick up
        // the policy that holds endless animations.
        holdEndlessAnimations()
        // The connection is a singleton that outlives a test, so a link left by the previous test
        // is dropped first.
        BleDeviceConnect.getInstance().disconnectDevice()
        BleDeviceConnect.getInstance().setCharacteristicCallback(null) // as a closed details screen leaves it
        // Every test starts signed out, so a test that needs an account calls server.signedIn
        // itself, and the gate test reaches the login screen.
        TokenHelper.clearSession()
        repository.clearAllLiveData()
    }

    @After
    fun tearDown() = releaseAnimations()

    @Test
    fun addZip_asksPermissionsThenScansConnectsAndStoresTheDevice() {
        server.signedIn("13800000009")
        // With permissions withheld, tapping ZIP first shows the rationale dialog, and confirming
        // it makes the request.
        phoneReady(permissions = false)
        val projector = BleProjector().powerOn()
        val activity = Robolectric.buildActivity(WifiAndBleSelectActivity::class.java).setup().get()
        settle()

        click(activity, "ZIP")
        // The rationale is a TipMessageDialog found by the tag tip_message, and its confirm button
        // leads to the permission request.
        val rationale = activity.supportFragmentManager.findFragmentByTag("tip_message") as TipMessageDialog
        rationale.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The permissions are requested in exactly the order of BLE_PERMISSIONS, which is why the
        // lists are compared as lists.
        assertEquals(BLE_PERMISSIONS.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // IntArray(5) is all zeros, which is PERMISSION_GRANTED for each of the five permissions,
        // so the app resumes the scan.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(5))
        settle()
        assertTrue(texts(activity).contains(str(R.string.zen_dicovery_found)))

        click(activity, str(R.string.zen_confirm))
        settle(2)
        // The first frame is the info request: AC 69, length 0a 00 (10 bytes), 00, command b2,
        // payload length 01, payload 01. The sum of those eight bytes is 0x1d3, sent as d3 01.
        assertEquals("ac690a0000b20101d301", projector.frames.first())
        // single() also proves that the device was stored once, not once per scan or reply.
        val stored = repository.getSearchDeviceList().value!!.single()
        assertEquals(DeviceState.DEVICE_CONNECTED, stored.devState)
        // These are the projector's defaults, which reach the app only through its info reply.
        assertEquals(listOf("11:22:33:44:55:66", "SN2024000001", "DZ001", "1.2.3", "25400000"),
            listOf(stored.macAddress, stored.sn, stored.deviceModel, stored.deviceOsVersion, stored.deviceAmVersion))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addZip_nothingFoundOffersRetry_retryListsSeveralAndConnectsThePickedOne() {
        server.signedIn("13800000009")
        phoneReady()
        val activity = Robolectric.buildActivity(WifiAndBleSelectActivity::class.java).setup().get()
        click(activity, "ZIP")
        // Lets 21 s pass, long enough for the search to end empty, as the next assertion checks.
        settle(21)
        assertTrue(texts(activity).contains(str(R.string.zen_search_no_found)))

        // These projectors are powered on only after the empty search, so only the retry can find
        // them.
        val first = BleProjector(mac = "11:22:33:44:55:01", advertisedName = "ZIP(BLE)01").powerOn()
        val second = BleProjector(mac = "11:22:33:44:55:02", advertisedName = "ZIP(BLE)02").powerOn()
        click(activity, str(R.string.zen_search_retry))
        // The plural text is formatted with the count, and here both projectors were found.
        assertTrue(texts(activity).contains(str(R.string.zen_dicovery_found_more, 2)))
        // The screen lists this projector as ZIP02, not under its advertised name ZIP(BLE)02.
        click(activity, "ZIP02")
        click(activity, str(R.string.zen_confirm))
        settle(2)

        assertTrue(second.linked)
        assertEquals(listOf("ac690a0000b20101d301"), second.frames)
        // Only the picked projector got a frame; the other was found but never written to.
        assertEquals(emptyList<String>(), first.frames)
        assertEquals("11:22:33:44:55:02", repository.getSearchDeviceList().value!!.single().macAddress)
    }

    @Test
    fun addZip_eachGateStopsTheScanUntilItIsMet() {
        phoneReady(permissions = false)
        val activity = Robolectric.buildActivity(WifiAndBleSelectActivity::class.java).setup().get()
        // Each call pops the next started intent, so every assertion sees the intent started by
        // the click just before it.
        val started = { shadowOf(activity).nextStartedActivity }

        click(activity, "ZIP")
        (activity.supportFragmentManager.findFragmentByTag("tip_message") as TipMessageDialog)
            .requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Every result is -1 (PERMISSION_DENIED), so the app shows the dialog that sends the user
        // to the app settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(4) { -1 })
        settle()
        assertTrue(texts(activity).contains(str(R.string.zen_location_get_ble_above12)))
        click(activity, str(R.string.zen_confirm))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().action)

        phoneReady()
        // Turns Bluetooth off after phoneReady turned it on, so this gate is met by everything
        // except Bluetooth.
        BleProjector.phoneBluetooth(false)
        click(activity, "ZIP")
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started().action)

        // Permissions and Bluetooth are restored here, and only location stays off.
        phoneReady(location = false)
        click(activity, "ZIP")
        assertTrue(texts(activity).contains(str(R.string.zen_permission_to_gps)))
        click(activity, str(R.string.zen_confirm))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().action)

        // Every phone gate is met, but freshPhone cleared the session, so the app opens the login
        // screen and starts no scan.
        phoneReady()
        click(activity, "ZIP")
        assertEquals(LoginMainCPActivity::class.java.name, started().component!!.className)
        assertFalse(BluetoothHelper.getInstance().isScanning())

        // Signing in meets the last gate, and the same tap now starts scanning.
        server.signedIn("13800000009")
        click(activity, "ZIP")
        assertTrue(BluetoothHelper.getInstance().isScanning())
    }

    /** Scans and connects projector through the app's BLE layer (as the add-device sheet does). */
    private fun connect(projector: BleProjector) {
        val ble = BleDeviceConnect.getInstance()
        settle()
        ble.scanBleDevice()
        settle()
        // The device is picked from the scanned list by MAC, so when several projectors advertise
        // only the given one is connected.
        ble.connectDevice(repository.getViewStatusLiveData().value!!.deviceList!!.first { it.bleAddress == projector.mac })
        // Two seconds cover the GATT connection, service discovery, enabling notifications and the
        // info exchange.
        settle(2)
        assertTrue(ble.isConnectSuccess())
    }

    @Test
    fun bleRemote_writesEachKeyThenPowerThreeTimesAndDisconnects() {
        phoneReady()
        val projector = BleProjector().powerOn()
        connect(projector)
        val remote = Robolectric.buildActivity(BleControllerActivity::class.java).setup().get()
        settle()
        // Converts layout units to pixels the way the screen sizes itself (ScaleUtil, then the
        // activity's density), so taps land at the drawn positions.
        val px = { n: Int -> with(Density(remote)) { ScaleUtil.scaleToFloat(n).toPx() } }
        val ok = node(remote, str(R.string.zen_ctr_ok)).boundsInRoot.center
        tap(remote, ok.x, ok.y)
        // The second key lies 100 units above OK.
        tap(remote, ok.x, ok.y - px(100))
        val width = remote.window.decorView.width.toFloat()
        // This taps near the top right corner: 55 units in from the right edge and 50 down from
        // the top.
        tap(remote, width - px(30) - px(25), px(25) + px(25))
        settle(2)

        // The first two entries come from the two taps; the last tap's code arrives three times
        // before the app disconnects.
        assertEquals(listOf(0x06, 0x05, 0x07, 0x07, 0x07), projector.keys)
        // This third valid frame carries command b0 (a key) with the two-byte payload 05 01, and
        // only 05 goes into keys. It has length 0b and sum 0x1d8, sent as d8 01.
        assertEquals("ac690b0000b0020501d801", projector.frames[2])
        assertFalse(projector.linked)
        assertTrue(remote.isFinishing)
    }

    @Test
    fun bleRemote_aKeyAfterTheLinkDroppedClosesTheRemote() {
        phoneReady()
        val projector = BleProjector().powerOn()
        connect(projector)
        val remote = Robolectric.buildActivity(BleControllerActivity::class.java).setup().get()
        // The link drops after the remote opened but before any key, so the key press finds no
        // connection.
        projector.dropLink()
        settle()
        val ok = node(remote, str(R.string.zen_ctr_ok)).boundsInRoot.center
        tap(remote, ok.x, ok.y)

        assertEquals(emptyList<Int>(), projector.keys)
        assertTrue(remote.isFinishing)
    }

    /** The ZIP saved on the server (AM 25400000; the server's newest is 25600000), connected, its details open. */
    private fun openDetails(projector: BleProjector): DeviceDetailsActivity {
        val account = server.signedIn("13800000009")
        // The server's devices are keyed by account uid, and this record carries the same MAC as
        // the default projector.
        server.devices[account.uid] = mutableListOf(mutableMapOf<String, Any>("device_id" to "zip-1", "mac_addr" to "11:22:33:44:55:66",
            "device_name" to "ZIP", "device_model" to "DZ001", "am_version" to "25400000"))
        phoneReady()
        connect(projector)
        // The extras name the saved device, so the details screen loads zip-1 and matches it to
        // the connected projector by MAC.
        val intent = Intent(app, DeviceDetailsActivity::class.java).putExtra("DEVICE_ID", "zip-1")
            .putExtra("DEVICE_MAC", "11:22:33:44:55:66").putExtra("DEVICE_NAME", "ZIP").putExtra("DEVICE_SELECT", true)
        val details = Robolectric.buildActivity(DeviceDetailsActivity::class.java, intent).setup().get()
        settle(2)
        return details
    }

    @Test
    fun amUpdate_updateRunsTheCommandSequenceAndOpensTheGuide() {
        val projector = BleProjector().powerOn()
        val details = openDetails(projector)

        click(details, str(R.string.zen_update_button))
        settle(2)
        // drop(3) skips the frames sent before the update. Characters 14 to 16 of the hex are byte
        // 7, the first payload byte, on which BleProjector.am dispatches.
        assertEquals(listOf("0f", "12", "11", "0c"), projector.frames.drop(3).map { it.substring(14, 16) })
        assertTrue(projector.inAmOta)
        // FF is the region that the app writes for firmware at this AM version.
        assertEquals("FF", projector.region)
        val guide = shadowOf(details).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, guide.component!!.className)
        // Guide type 1 goes with the full command sequence; the legacy test expects 2.
        assertEquals(1, guide.getIntExtra("WEB_VIEW_TYPE", 0))
    }

    @Test
    fun amUpdate_lowBatteryWithoutChargingWarnsAndStaysOutOfAmMode() {
        // At battery 80 and not charging, the projector would refuse too, since it needs charging
        // or more than 80.
        val projector = BleProjector(battery = 80).powerOn()
        val details = openDetails(projector)
        click(details, str(R.string.zen_update_button))
        settle(2)

        assertTrue(texts(details).contains(str(R.string.zen_device_am_ota_no_battery)))
        // The app stops after reading the battery and never sends 0c.
        assertEquals(listOf("0f", "12", "11"), projector.frames.drop(3).map { it.substring(14, 16) })
        assertFalse(projector.inAmOta)
    }

    @Test
    fun amUpdate_projectorGoneAsksToTryAgainAfterTenSeconds() {
        val projector = BleProjector().powerOn()
        val details = openDetails(projector)
        // The link is gone before the update is pressed, so no command gets an answer.
        projector.dropLink()
        settle()
        click(details, str(R.string.zen_update_button))
        // Eleven seconds pass, beyond the ten seconds the test name gives for the retry hint.
        settle(11)

        assertEquals(str(R.string.zen_device_am_ota_try), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(details).nextStartedActivity)
    }

    @Test
    fun amUpdate_aProjectorAlreadyOnTheNewestVersionIsLeftAsItIsWithoutARetryHint() {
        val projector = BleProjector().powerOn()
        val details = openDetails(projector)
        // The projector's AM version now equals the server's newest, 25600000.
        projector.amVersion = "25600000" // updated since the details were read
        click(details, str(R.string.zen_update_button))
        settle(11)

        assertNotEquals(str(R.string.zen_device_am_ota_try), ShadowToast.getTextOfLatestToast())
        assertFalse(projector.inAmOta)
    }

    @Test
    fun amUpdate_legacyFirmwareSkipsThePowerChecksAndGetsACountryNotFF() {
        // Firmware older than the details' 25400000; the app sends only 0f and 0c to it.
        val projector = BleProjector(amVersion = "25300000").powerOn()
        val details = openDetails(projector)
        click(details, str(R.string.zen_update_button))
        settle(2)
        assertEquals(listOf("0f", "0c"), projector.frames.drop(3).map { it.substring(14, 16) })
        // The projector's battery of 90 passes its own check, so it accepts the country code.
        assertEquals("US", projector.region) // the screens set a language-only default locale: no country, so "US"
        assertEquals(2, shadowOf(details).nextStartedActivity.getIntExtra("WEB_VIEW_TYPE", 0))
    }

    @Test
    fun amUpdate_leavingTheGuideTakesTheProjectorOutOfAmMode() {
        val projector = BleProjector().powerOn()
        val details = openDetails(projector)
        click(details, str(R.string.zen_update_button))
        settle(2)
        val guide = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        guide.onBackPressedDispatcher.onBackPressed() // in its first ten seconds: it says how long to wait
        settle()
        // Matches on the text before the number, so the assertion holds whatever seconds remain in
        // the message.
        assertTrue(texts(guide).any { it.startsWith(str(R.string.zen_device_am_ota_exit, 9).substringBefore("9")) })
        assertFalse(guide.isFinishing)

        // After ten more seconds the wait is over, and back sends the exit command.
        settle(10)
        guide.onBackPressedDispatcher.onBackPressed()
        settle(2)
        // 0d asks the projector to leave AM OTA, and it answers 01 because it was in that mode.
        assertEquals("0d", projector.frames.last().substring(14, 16))
        assertFalse(projector.inAmOta)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun dashboardConnectsTheSavedZipByMacAndRemovingItDropsTheLink() {
        val rig = WifiRig()
        // The rig is closed in finally, so a failed wait does not leave it running for later
        // tests.
        try {
            rig.signIn()
            phoneReady()
            val projector = BleProjector().powerOn()
            rig.saveDevice("zip-1", projector.mac, name = "ZIP")
            rig.home()
            waitUntil(what = "the saved ZIP") { "ZIP" in screenTexts() && "Connect" in screenTexts() }
            clickOnScreen("Connect")
            // Remote control appears only once the app holds the link.
            waitUntil(what = "the BLE link") { projector.linked && "Remote control" in screenTexts() }

            val list = rig.open(DeviceListActivity::class.java)
            waitUntil(what = "the device list") { "ZIP" in screenTexts() }
            clickOnScreen("Delete device")
            (list.supportFragmentManager.findFragmentByTag("tip_message") as TipMessageDialog)
                .requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
            // The removal must both empty the saved list on the server and drop the BLE link.
            waitUntil(what = "the removal") { rig.savedMacs().isEmpty() && !projector.linked }
        } finally {
            rig.close()
        }
    }

    @Test
    fun dashboardAsksForCoarseWithFineLocationThenConnectsTheZip() {
        val rig = WifiRig()
        try {
            rig.signIn()
            phoneReady(permissions = false)
            val projector = BleProjector().powerOn()
            rig.saveDevice("zip-1", projector.mac, name = "ZIP")
            val main = rig.home()
            waitUntil(what = "the saved ZIP") { "ZIP" in screenTexts() && "Connect" in screenTexts() }
            clickOnScreen("Connect")
            // On this screen the rationale dialog belongs to ControlFragment's child fragment
            // manager, not to the activity's.
            val dashboard = main.supportFragmentManager.fragments.filterIsInstance<ControlFragment>().single()
            (dashboard.childFragmentManager.findFragmentByTag("tip_message") as TipMessageDialog)
                .requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
            val request = shadowOf(main).lastRequestedPermission // Android 12+ grants fine location only with coarse
            assertEquals(BLE_PERMISSIONS.toList(), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // All zeros means all five permissions are granted, after which the dashboard goes on
            // to connect.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(5))
            waitUntil(what = "the BLE link") { projector.linked && "Remote control" in screenTexts() }
        } finally {
            rig.close()
        }
    }
}
