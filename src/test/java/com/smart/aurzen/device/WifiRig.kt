/*
 * Builds each test's environment and the small driver the tests use to work the screens.
 * Constructing WifiRig starts the API server and points the app's system properties at it and at
 * loopback. It also resets the app's device singletons, marks the network as Wi-Fi and pauses
 * frames. Through two file-level hooks, it makes waitUntil answer NSD requests and makes settle
 * take down finished screens; close() clears both hooks again. The driver reads the screen from
 * every Compose root in the window manager's views, using unmerged semantics, and acts by invoking
 * OnClick actions or dispatching finger events. Time runs on two clocks: settle advances
 * Robolectric's main looper, while waitUntil and touch also sleep in real time so that socket,
 * mDNS and HTTP threads make progress.
 */
package com.smart.aurzen.device

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.Lifecycle
import app.support.signedIn
import com.smart.aurzen.MainActivity
import java.net.InetAddress
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNsdManager
import standin.ApiServer
import standin.Projector

/**
 * The Wi-Fi jobs' test rig: the API stand-in with a signed-in account, projectors on loopback
 * (TCP, Wake-on-LAN, mDNS on 127.0.0.1), the phone on Wi-Fi, and the app's device singletons
 * reset, plus a small driver for the screens (texts, clicks, touches, waiting).
 */
class WifiRig {
    /**
     * Started here because the init block below reads baseUrl, and Kotlin runs property
     * initializers and init blocks in the order they are declared.
     */
    val server = ApiServer().start()
    /**
     * Set only by signIn; saveDevice and savedMacs look up the server's device lists by it.
     */
    var uid = ""
        private set
    private val projectors = mutableListOf<Projector>()

    /**
     * Keeps each property's earlier value, or null if it was unset, before init and projector()
     * overwrite it, so that close() can restore or clear it.
     */
    private val settings = listOf("app.api.base_url", "app.mdns.address", "app.wol.address", "app.wol.port")
        .associateWith { System.getProperty(it) }

    init {
        if (System.getProperty("wifi.debug") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        System.setProperty("app.api.base_url", server.baseUrl)
        System.setProperty("app.mdns.address", "127.0.0.1")
        System.setProperty("app.wol.address", "127.0.0.1")
        resetDeviceLayer()
        // Drops the NSD listeners that an earlier test registered on the shared shadow.
        ShadowNsdManager.reset()
        // Frames come when the clock gets to them: unpaused, Robolectric moves the clock on by a
        // frame for each one, so a running spinner would make any idle run through every timeout.
        ShadowChoreographer.setPaused(true)
        // Giving the active network a Wi-Fi transport is what makes the app see the phone as on
        // Wi-Fi.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The driver functions are top-level, so the rig reaches them through these file-level
        // hooks: answerNsd runs on each waitUntil pass and endFinished after each settle.
        whileWaiting = ::answerNsd
        afterSettle = ::endFinished
    }

    /**
     * Declared after init, but only answerNsd reads it, and that runs from waitUntil once
     * construction is over.
     */
    private val nsd = Shadow.extract<ShadowNsdManager>(RuntimeEnvironment.getApplication().getSystemService(NsdManager::class.java))
    /**
     * Remembers each listener and name pair already reported, so repeated passes announce a
     * service only once to each listener, while a new discovery listener is told again.
     */
    private val nsdFound = HashSet<Pair<NsdManager.DiscoveryListener, String>>()
    /**
     * Keyed by identity; once answered, a resolve listener is never answered again, not even for
     * another service.
     */
    private val nsdAnswered = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())

    /**
     * Robolectric's NsdManager finds nothing by itself: the announcing projectors answer the app's
     * NSD discovery and resolve requests here, through the listeners the app registered.
     */
    private fun answerNsd() {
        val type = "_sraf-rc._tcp."
        projectors.forEachIndexed { i, p ->
            if (!p.announcing) return@forEachIndexed
            // The index counts every projector, announcing or not: with projectors "D1 Pro" and
            // "D1 Pro Den", the second announces as "D1 Pro Den (2)".
            val name = if (i == 0) p.name else "${p.name} (${i + 1})" // service names are unique on a network
            // (Android 15 keeps the type of a discovery request without its final dot.)
            for (listener in nsd.getDiscoveryListeners(type.trimEnd('.')).orEmpty() + nsd.getDiscoveryListeners(type).orEmpty()) {
                if (nsdFound.add(listener to name)) listener.onServiceFound(NsdServiceInfo().apply { serviceName = name; serviceType = type })
            }
            // The resolved record points at loopback and the projector's TCP port, and copies its
            // TXT entries as attributes, including keys whose value is null.
            val resolved = NsdServiceInfo().apply {
                serviceName = name; serviceType = type; port = p.port
                hostAddresses = listOf(InetAddress.getLoopbackAddress())
                p.txt.forEach { (k, v) -> setAttribute(k, v) }
            }
            for (listener in nsd.getResolveListeners(resolved).orEmpty()) {
                if (nsdAnswered.add(listener)) listener.onServiceResolved(resolved)
            }
        }
    }

    fun signIn() {
        // Keeps the uid of the account that the server's signedIn helper returns.
        uid = server.signedIn("13800000000").uid
    }

    /** A projector on loopback, announcing itself by mDNS; its Wake-on-LAN port is the app's. */
    fun projector(mac: String, name: String = "D1 Pro", announce: Boolean = true): Projector =
        Projector(name = name, mac = mac, model = name).start().also {
            if (announce) it.announce()
            // Each new projector rewrites this property, so it always holds the port of the
            // projector made last.
            System.setProperty("app.wol.port", it.wolPort.toString())
            projectors += it
        }

    /** A device saved on the server for this account, as the specification report stores it. */
    fun saveDevice(id: String, mac: String, name: String = "D1 Pro", nickname: String = "") {
        // Uses the same field names as the specification report: bssid repeats the MAC and sn is
        // "SN-" plus the id, so dev-1 gives SN-dev-1.
        server.devices.getOrPut(uid) { mutableListOf() } += mutableMapOf<String, Any>(
            "device_id" to id, "mac_addr" to mac, "device_name" to name, "device_nickname" to nickname,
            "device_model" to name, "sn" to "SN-$id", "resolution" to "1920x1080", "device_os_version" to "11",
            "bssid" to mac, "am_version" to "1.0"
        )
    }

    /**
     * A record without mac_addr gives null; an account without a list gives an empty list.
     */
    fun savedMacs() = server.devices[uid].orEmpty().map { it["mac_addr"] }

    /**
     * The started screens, in start order; the last one is in the foreground.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /**
     * Starts a screen (from [intent], e.g. one the app asked for) over the current one, which the
     * system then stops; close() ends them all.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        // Only a resumed top screen is paused and stopped; one already stopped is left as it is.
        screens.lastOrNull()?.let { if (it.state() == Lifecycle.State.RESUMED) it.pause().stop() }
        // setup() takes the new screen to resumed and visible, and settle then runs the work it
        // posted.
        return Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get().also { settle() }
    }

    fun home(): MainActivity = open(MainActivity::class.java)

    /** The screen leaves the foreground and comes back, as when the user switches apps. */
    fun pauseAndResume(activity: Activity) {
        // Found by identity; first() throws if the activity was not opened through the rig.
        screens.first { it.get() === activity }.pause().stop().restart().start().resume()
        settle()
    }

    /**
     * Requires a ComponentActivity, whose lifecycle supplies the current state.
     */
    private fun ActivityController<out Activity>.state() = (get() as ComponentActivity).lifecycle.currentState

    /**
     * Walks down from wherever the screen stands: resumed goes through pause and stop, started
     * through stop, and every screen ends with destroy.
     */
    private fun ActivityController<out Activity>.end() {
        if (state() == Lifecycle.State.RESUMED) pause()
        if (state() == Lifecycle.State.STARTED) stop()
        destroy()
    }

    /** Starts, as the system would, the screen [from] just asked for. */
    inline fun <reified T : Activity> next(from: Activity): T {
        // The intent is consumed, so each call takes the next start; check fails and shows the
        // actual intent if another screen, or none, was asked for.
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == T::class.java.name) { "${T::class.java.simpleName} not started: $intent" }
        return open(T::class.java, intent)
    }

    /** The dashboard with [projector] saved on the account and connected from its Connect button. */
    fun homeConnectedTo(projector: Projector): MainActivity {
        // The id comes from the port, so port 5000 gives dev-5000, and projectors on different
        // ports never share an id.
        saveDevice("dev-${projector.port}", projector.mac)
        return home().also {
            waitUntil(what = "the saved device") { "Connect" in screenTexts() }
            click("Connect")
            waitUntil(what = "the connection") { "Remote control" in screenTexts() }
        }
    }

    /** A screen that finished is taken down, as the system does (Robolectric leaves it running). */
    private fun endFinished() {
        // ifEmpty returns early when nothing has finished, so the top screen is left alone.
        val finished = screens.filter { it.get().isFinishing }.ifEmpty { return }
        finished.forEach { screens -= it; it.end() }
        // The screen now on top, if it is only created, that is stopped, comes back to resumed, as
        // the system does when returning to it.
        screens.lastOrNull()?.let { if (it.state() == Lifecycle.State.CREATED) it.restart().start().resume() }
    }

    /** The app is closed and started again: its screens end and what it kept in memory is gone. */
    fun restartApp() {
        // Screens end from the top down. The server and the projectors keep running, so the next
        // home() loads everything afresh.
        screens.reversed().forEach { it.end() }
        screens.clear()
        resetDeviceLayer()
    }

    fun close() {
        // Clearing the hooks first keeps the final settle from answering NSD or bringing screens
        // back during teardown.
        whileWaiting = {}
        afterSettle = {}
        // runCatching lets the remaining screens end even if one of them throws.
        screens.reversed().forEach { runCatching { it.end() } }
        settle()
        settings.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        projectors.forEach { it.stop() }
        server.stop()
        DeviceSocketConnect.getInstance().closeSocket()
    }

    /** The Wi-Fi network goes away (lost = true) or comes back, as the system reports it. */
    fun wifi(lost: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Runs over a copy, so callbacks that register or unregister while handling the event do
        // not disturb the loop.
        shadowOf(cm).networkCallbacks.toList().forEach {
            if (lost) it.onLost(cm.activeNetwork!!) else it.onAvailable(cm.activeNetwork!!)
        }
        if (!lost) settle(1000) // the app checks the network again 500 ms after it becomes available
    }

    /** Robolectric keeps singletons between tests: the device layer starts empty each time. */
    private fun resetDeviceLayer() {
        // Copies every instance field of a newly built object into the existing singleton, so code
        // that holds the singleton sees a fresh state and the instance stays the same; static
        // fields are left out.
        fun renew(target: Any, fresh: Any) = target.javaClass.declaredFields
            .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(target, it.get(fresh)) }
        // The constructor is made accessible so a fresh instance can be built outside the class.
        val ctor = DeviceDetailRepository::class.java.getDeclaredConstructor().apply { isAccessible = true }
        renew(DeviceDetailRepository.instance, ctor.newInstance())
        DeviceSocketConnect.getInstance().apply { closeSocket(); connectItem = null; callBack = null }
        DeviceSession.getInstance().setBssid(null)
        DeviceManager.getInstance().setSkipAutoConnect(false)
    }
}

// ---------------------------------------------------------------------------------------------
// Driving the screens
// ---------------------------------------------------------------------------------------------

/** Lets [ms] of the app's time pass on the main thread, then a few frames (layout that follows). */
fun settle(ms: Long = 300) {
    // idleFor moves the paused looper's clock and runs whatever is due by then. With frames
    // paused, the two frame delays are what let layout and recomposition run.
    shadowOf(Looper.getMainLooper()).run {
        idleFor(Duration.ofMillis(ms))
        repeat(2) { idleFor(ShadowChoreographer.getFrameDelay()) }
    }
    // Runs last, so endFinished sees the screens that finished during this settle.
    afterSettle()
}

private var afterSettle: () -> Unit = {}

private var whileWaiting: () -> Unit = {}

/** Runs the main looper alongside real time (sockets, mDNS, HTTP) until [done] holds. */
fun waitUntil(seconds: Int = 15, what: String = "condition", done: () -> Boolean) {
    // The deadline is in wall-clock time, because the work being waited on runs on real threads.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen: ${screenTexts()}" }
        // Each pass answers NSD, moves the app's clock 50 ms and sleeps 50 ms in real time, so the
        // default 15 seconds gives about 150 passes.
        whileWaiting()
        settle(50)
        Thread.sleep(50)
    }
}

@Suppress("UNCHECKED_CAST")
private fun windowRoots(): List<View> {
    // Reads the window manager's list of root views through reflection; toList() copies it so
    // later window changes do not affect the caller.
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global)
    return (views as List<View>).toList()
}

/**
 * Unwraps ContextWrapper base contexts until it reaches an Activity, or returns null if there is
 * none.
 */
private fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()

/**
 * Collects the Compose views under a view, skipping views that are not shown and screens below
 * started.
 */
private fun composeIn(view: View): List<ViewRootForTest> = when {
    !view.isShown -> emptyList()
    // A stopped screen's windows are not on screen.
    (view.context.activity() as? ComponentActivity)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == false -> emptyList()
    view is ViewRootForTest -> listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { composeIn(view.getChildAt(it)) }
    else -> emptyList()
}

/** The Compose roots on screen, topmost window last. */
fun composeRoots(): List<ViewRootForTest> =
    windowRoots().flatMap { composeIn(it) }.onEach { it.measureAndLayoutForTest() }

/**
 * Parents come before their children, so the order follows the tree from the top down.
 */
private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

/**
 * Unmerged semantics keep every text node separate instead of folding it into its clickable
 * parent.
 */
private fun nodes(root: ViewRootForTest) = root.semanticsOwner.unmergedRootSemanticsNode.all()

/**
 * Several text parts are joined with no separator; the content description is used only when there
 * is no text.
 */
private fun SemanticsNode.text(): String? =
    config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
        ?: config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")

fun screenTexts(): List<String> = composeRoots().flatMap { r -> nodes(r).mapNotNull { it.text() } }

/**
 * Roots are searched from the topmost window down, taking the last match in each, so text in a
 * dialog wins over the screen beneath it.
 */
private fun find(text: String): Pair<ViewRootForTest, SemanticsNode> =
    composeRoots().reversed().firstNotNullOfOrNull { r -> nodes(r).lastOrNull { it.text() == text }?.let { r to it } }
        ?: error("no \"$text\" on screen: ${screenTexts()}")

/** Taps the element showing [text] (or the nearest clickable element around it). */
fun click(text: String) {
    var node: SemanticsNode? = find(text).second
    // Climbs to the nearest node with a click action, so tapping a label works when only its
    // container is clickable.
    while (node != null && !node.config.contains(SemanticsActions.OnClick)) node = node.parent
    // The action is invoked directly, not through pointer events; settle then runs what it posted.
    checkNotNull(node) { "\"$text\" is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Taps the clickable element furthest right on the row of the element showing [text]. */
fun clickRightOf(text: String) {
    val (root, node) = find(text)
    val row = node.boundsInRoot
    // A row is every clickable node whose centre lies within the text's vertical bounds; maxBy
    // throws if there is none.
    nodes(root).filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.center.y in row.top..row.bottom }
        .maxBy { it.boundsInRoot.right }.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/**
 * A finger down on [at] of [root], held [holdMs], then up, through its window. The hold passes in
 * real time too: Compose times a long press with a real-time delay.
 */
fun touch(root: ViewRootForTest, at: Offset, holdMs: Long = 80) {
    val window = root.view.rootView
    val loc = IntArray(2).also { root.view.getLocationInWindow(it) }
    // Offsets are relative to the Compose root, so the root's position in its window is added: a
    // root at y 80 with an offset of 100 gives 180.
    val x = at.x + loc[0]
    val y = at.y + loc[1]
    // Both events share this down time, as one gesture must.
    val down = SystemClock.uptimeMillis()
    window.dispatchTouchEvent(finger(down, down, MotionEvent.ACTION_DOWN, x, y))
    // One 50 ms step on both clocks per 50 ms held, with at least one step: 80 ms gives one step
    // and 1600 ms gives 32.
    repeat((holdMs / 50).toInt().coerceAtLeast(1)) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
    window.dispatchTouchEvent(finger(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y))
    settle()
}

private fun finger(down: Long, time: Long, action: Int, x: Float, y: Float): MotionEvent {
    // A single pointer with id 0, marked as a finger.
    val props = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER }
    val coords = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f; size = 1f }
    // One pointer, no meta or button state, a precision of 1 and a touchscreen source, so Compose
    // treats it as a plain finger.
    return MotionEvent.obtain(down, time, action, 1, arrayOf(props), arrayOf(coords), 0, 0, 1f, 1f, 0, 0,
        InputDevice.SOURCE_TOUCHSCREEN, 0)
}

/** Touches the middle of the element showing [text]. */
fun touch(text: String, holdMs: Long = 80) {
    val (root, node) = find(text)
    touch(root, node.boundsInRoot.center, holdMs)
}

/** Bounds of the elements taking raw touches (pointerInput), in layout order. */
fun touchTargets(root: ViewRootForTest): List<Rect> {
    @Suppress("UNCHECKED_CAST")
    fun walk(info: LayoutInfo): List<LayoutInfo> = listOf(info) +
        (info.javaClass.getMethod("getChildrenInfo").invoke(info) as List<LayoutInfo>).flatMap { walk(it) }
    val top = root.semanticsOwner.unmergedRootSemanticsNode.layoutInfo
    // Only placed nodes count, and a node is kept when one of its modifiers has a class name
    // containing SuspendPointerInput.
    return walk(top).filter { n -> n.isPlaced && n.getModifierInfo().any { "SuspendPointerInput" in it.modifier.javaClass.name } }
        .map { it.coordinates.boundsInRoot() }
}

