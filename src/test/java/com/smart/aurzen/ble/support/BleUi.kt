/*
 * Provides test helpers that set up the phone, let app time pass on Robolectric's main looper, and
 * drive Compose screens through their semantics trees. Texts are gathered from the activity's
 * Compose roots and the roots of its shown dialogs, and click and node look a node up by its exact
 * text. holdEndlessAnimations must run before screens are built and releaseAnimations after the
 * test, because the recomposer factory is global. Each click and tap ends with settle, so the app
 * has reacted before the next assertion.
 */
package com.smart.aurzen.ble.support

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.awaitCancellation
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Drives the app's screens (views and composables) the way a user would, and sets up the phone. */
object BleUi {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * The args fill the string's format placeholders, for example the count in the found-more
     * text.
     */
    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Robolectric runs a frame whenever the looper idles, so an endless animation (the search
     * spinner) would run the clock away. As Compose's own test rule does, endless animations wait
     * instead; finite ones run. Undone by [releaseAnimations].
     */
    @OptIn(InternalComposeUiApi::class)
    fun holdEndlessAnimations() = WindowRecomposerPolicy.setFactory { root ->
        root.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
            // The animation's block never runs; the call just suspends until its scope is
            // cancelled.
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
        })
    }

    /**
     * Restores Compose's default recomposer factory, so the held animations do not leak into other
     * tests.
     */
    @OptIn(InternalComposeUiApi::class)
    fun releaseAnimations() = WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)

    /** Lets seconds of app time pass in 100 ms steps, giving the app's IO threads (HTTP, coroutines) real time between them. */
    fun settle(seconds: Long = 1) = repeat(maxOf(1, seconds.toInt() * 10)) {
        // Real time, so that work on the app's other threads can post its results before the
        // looper runs again.
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (seconds == 0L) 0 else 100))
    }

    /** The phone as the BLE jobs need it: Bluetooth and location on, BLE and location permissions granted. */
    fun phoneReady(permissions: Boolean = true, location: Boolean = true) {
        // This only grants: with false, a fresh test holds none of the permissions until one is
        // granted.
        if (permissions) shadowOf(app).grantPermissions(*BLE_PERMISSIONS)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(location)
        // Both the location switch and the GPS provider follow the flag, so either check the app
        // makes sees the same state.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location)
        BleProjector.phoneBluetooth(true)
    }

    /**
     * Tests compare requested permissions with this array in order, so the order here must match
     * the app's request.
     */
    val BLE_PERMISSIONS = arrayOf(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )

    /** Compose roots on screen: the activity's and those of open dialogs (Compose or fragment dialogs). */
    fun roots(activity: Activity): List<ViewRootForTest> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
            .flatMap { composeViews(it) }

    /**
     * Hidden views are skipped with their whole subtree, and the search stops at the first Compose
     * root on each branch.
     */
    private fun composeViews(view: View): List<ViewRootForTest> = when {
        !view.isShown -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lists nodes depth first, parents before children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** Robolectric does not lay a dialog window out again after it opened; as Compose's test rule does, roots are laid out before reading. */
    private fun allNodes(activity: Activity) =
        roots(activity).onEach { if (it.hasPendingMeasureOrLayout) it.measureAndLayoutForTest() }.flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Joins a node's text parts into one string, and gives null for nodes without text.
     */
    private fun textOf(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    /** Every text shown by the activity's composables and its dialogs' composables. */
    fun texts(activity: Activity): List<String> = allNodes(activity).mapNotNull { textOf(it) }

    fun node(activity: Activity, text: String): SemanticsNode =
        allNodes(activity).lastOrNull { textOf(it) == text } ?: error("no \"$text\" on screen: ${texts(activity)}")

    /** Clicks the clickable element holding text (the text itself or the nearest clickable around it). */
    fun click(activity: Activity, text: String) {
        var node: SemanticsNode? = node(activity, text)
        // Walks up to the nearest ancestor with a click action; the !! fails the test if none
        // exists.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** A finger press and release at (x, y) of the activity's own Compose root: for pointer-input buttons. */
    fun tap(activity: Activity, x: Float, y: Float) {
        // Only the activity's own first Compose root receives the touch, not dialogs.
        val view = composeViews(activity.window.decorView).first().view
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Runs what is due between press and release, so pointer input sees the press before the
        // lift 50 ms later.
        settle(0)
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }
}
