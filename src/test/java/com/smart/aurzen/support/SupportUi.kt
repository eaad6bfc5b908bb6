/*
 * Drives app screens in Robolectric tests the way a user would, through Compose semantics nodes
 * and views in every attached window. windows() reads the platform's list of window root views by
 * reflection, and composeRoots() finds the Compose hosts inside each root. nodes() then flattens
 * the hosts' unmerged semantics trees, and every query and action goes through that chain. Each
 * action ends in settle(), so the next query sees the updated screen. waitFor() and started() poll
 * for results from real background threads, and when time runs out they fail with the screen's
 * texts.
 */
package com.smart.aurzen.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the support screens as a user would: composables by their text, in every open window. */
object SupportUi {
    /**
     * Runs the main looper for [ms], then lays out what Compose has pending, as the Compose test rule
     * does (after the first test of a run, Robolectric no longer draws the windows, and Compose lays
     * out in its draw pass).
     */
    fun settle(ms: Long = 300) {
        // Publishes state writes made outside a composition, so recomposition is scheduled before
        // the looper runs.
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        windows().flatMap { composeRoots(it) }.filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the app's background work (real threads) answer while the main looper runs, until [done]. */
    fun waitFor(what: String, seconds: Int = 15, done: () -> Boolean) {
        // The deadline is wall-clock time because the awaited work runs on real threads; the
        // default 15 seconds gives 15 000 ms from now.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen: ${texts()}" }
            // The short real sleep lets background threads run, and settle(50) then moves the
            // looper's clock on by 50 ms to deliver what they posted.
            Thread.sleep(20)
            settle(50)
        }
        settle()
    }

    /**
     * setup() takes the activity through create, start and resume before the first settle; a given
     * intent becomes its launch intent.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get().also { settle() }

    /** Hosts [fragment] in a plain FragmentActivity, as a tab host would. */
    fun host(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        return activity
    }

    /** The intent [from] started last (waiting for it). */
    fun started(from: Activity, what: String = "a started activity"): Intent {
        var intent: Intent? = null
        // Each intent is taken off the shadow's list of started activities, so a second call waits
        // for a new start rather than returning the same one.
        waitFor(what) { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * The started intent must name its component, and the new activity receives that same intent,
     * extras included.
     */
    @Suppress("UNCHECKED_CAST")
    fun openStarted(from: Activity): Activity = started(from).let { open(Class.forName(it.component!!.className) as Class<Activity>, it) }

    /** The root views of every window (activities and dialogs), newest last. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // Every window the process adds has its root view in this list, dialogs included; detached
        // views are dropped so closed windows are not searched.
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        return views.filterIsInstance<View>().filter { it.isAttachedToWindow }
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * In the unmerged tree a label's Text stays its own node instead of merging into its clickable
     * parent, which is why click() climbs to a parent.
     */
    fun nodes(): List<SemanticsNode> =
        windows().flatMap { composeRoots(it) }.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * The three kinds are joined with no separator, each list with ", "; Text ["A", "B"] with
     * description ["Icon"] reads "A, BIcon".
     */
    private fun SemanticsNode.text() =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "") +
            (config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() ?: "")

    fun texts() = nodes().map { it.text() }.filter { it.isNotBlank() }

    fun shows(text: String) = texts().any { it.contains(text) }

    /** Taps the node showing [text] (the last one found, i.e. in the newest window), or its nearest clickable parent. */
    fun click(text: String) {
        // An exact match wins, and a substring match is used only when none is exact, so
        // click("Save") picks a "Save" node over "Save all".
        val found = nodes().filter { it.text() == text }.ifEmpty { nodes().filter { it.text().contains(text) } }
        var node: SemanticsNode? = found.lastOrNull()
        assertNotNull("no \"$text\" in ${texts()}", node)
        // Climbs until a node carries an OnClick action; reaching past the root leaves null and
        // fails the next assertion.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        assertNotNull("\"$text\" is not clickable", node)
        // Runs the semantics action directly, with no touch event, so handlers built on raw
        // pointer input never see it; press() covers those.
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Every tappable node on screen, in composition order (for image-only cards). */
    fun tappables() = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    fun tap(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Tappable nodes that show no text (icons, image cards), in composition order; only [activity]'s if given. */
    fun textless(activity: Activity? = null) =
        (if (activity == null) nodes() else composeRoots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) })
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .filter { n -> all(n).all { it.text().isBlank() } }

    /** The confirm button of the view-based tip dialog [activity] shows. */
    fun confirmTip(activity: FragmentActivity) {
        // Takes the last tip dialog in the fragment manager's list; requireDialog() throws if that
        // fragment has no dialog.
        val tip = activity.supportFragmentManager.fragments.filterIsInstance<com.smart.aurzen.common.view.TipMessageDialog>().last()
        tip.requireDialog().findViewById<View>(com.smart.aurzen.R.id.tv_confirm).performClick()
        settle()
    }

    /** The title of the view-based tip dialog [activity] shows. */
    fun tipTitle(activity: FragmentActivity): String =
        activity.supportFragmentManager.fragments.filterIsInstance<com.smart.aurzen.common.view.TipMessageDialog>().last()
            .requireDialog().findViewById<android.widget.TextView>(com.smart.aurzen.R.id.tv_message).text.toString()

    fun <T : View> find(activity: Activity, type: Class<T>): T {
        // Pre-order, decorView included, so the first matching view wins; if none is found, the !!
        // below throws.
        fun walk(v: View): T? = if (type.isInstance(v)) type.cast(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(activity.window.decorView)!!
    }

    /** A real finger press and release on the node showing [text] (for pointer-input handlers). */
    fun press(text: String) {
        // Unlike click(), this takes the first window holding the text, and within it the first
        // node that contains it.
        val root = windows().flatMap { composeRoots(it) }.first { r -> all(r.semanticsOwner.unmergedRootSemanticsNode).any { it.text().contains(text) } }
        // boundsInRoot is in the host view's own coordinates, the frame its dispatchTouchEvent
        // expects.
        val center = all(root.semanticsOwner.unmergedRootSemanticsNode).first { it.text().contains(text) }.boundsInRoot.center
        val now = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            // Both events share one down time and event time; settle(50) between them lets the
            // down be handled before the up arrives.
            root.view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, center.x, center.y, 0))
            settle(50)
        }
        settle()
    }

    /** Presses the keyboard's Done key in the first text field, through the input connection a keyboard uses. */
    fun keyboardDone() {
        val field = nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // The field is focused first so the view will create an input connection for it; a null
        // connection makes the !! below throw.
        field.config[SemanticsActions.RequestFocus].action!!.invoke()
        settle()
        val view = windows().flatMap { composeRoots(it) }.first { r -> all(r.semanticsOwner.unmergedRootSemanticsNode).any { it.id == field.id } }.view
        view.onCreateInputConnection(android.view.inputmethod.EditorInfo())!!.performEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        settle()
    }

    /** The text of the last toast, plain or in the app's own toast layout. */
    fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.let { t ->
        t.view?.findViewById<android.widget.TextView>(com.smart.aurzen.R.id.message)?.text?.toString()
            ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
    }

    /** Types [value] into the [index]th text field on screen. */
    fun type(value: String, index: Int = 0) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        // The index counts text fields in pre-order across all windows, oldest window first.
        check(fields.size > index) { "only ${fields.size} text fields" }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

}
