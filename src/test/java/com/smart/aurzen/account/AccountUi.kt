/*
 * Test helpers that operate Compose screens, classic views and started activities the way a user
 * would, on Robolectric's paused main looper. Compose content is found by walking the decor view
 * for ViewRootForTest roots and flattening each root's unmerged semantics tree. click, type, shows
 * and textColor all match nodes by their text joined with their content description. Every action
 * ends with settle, and waitFor alternates real sleeps with looper idling so background work can
 * finish and post back. next and startedNext pop Robolectric's queue of started intents, so each
 * intent is seen once.
 */
package com.smart.aurzen.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the account screens as a user would: compose nodes by text, views, the activities they start. */
object AccountUi {
    /**
     * idleFor runs due tasks while moving the looper clock ms ahead, so delayed posts such as
     * countdowns fire without real waiting.
     */
    fun settle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the app's IO coroutines answer (real threads) while the main looper runs, until [done]. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Ten seconds of real time; the failure message names what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            settle(20)
        }
        // One more settle lets the UI react to the condition that just became true.
        settle()
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get().also { settle() }

    /** The activity [from] started last, opened. */
    fun next(from: Activity, what: String = "next screen"): Activity {
        var intent: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity pops it from the
        // queue.
        waitFor(what) { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    fun startedNext(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /**
     * Compose hosts can sit at any depth, so the search descends through every ViewGroup.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first, with each node listed before its children.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    fun nodes(activity: Activity): List<SemanticsNode> =
        roots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Text and content description are joined, so an icon described as "user_icon" can be matched
     * like visible text.
     */
    private fun SemanticsNode.text() =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() ?: "")

    fun texts(activity: Activity) = nodes(activity).map { it.text() }.filter { it.isNotBlank() }

    fun shows(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /** Taps the node showing [text] (or its nearest clickable parent). */
    fun click(activity: Activity, text: String) {
        // An exact match is tried first, so a longer text that merely contains the wanted words is
        // only used when nothing matches exactly.
        var node: SemanticsNode? = nodes(activity).firstOrNull { it.text() == text } ?: nodes(activity).firstOrNull { it.text().contains(text) }
        assertNotNull("no \"$text\" in ${texts(activity)}", node)
        // Walks up to the nearest ancestor that has a click action.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        assertNotNull("\"$text\" is not clickable", node)
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types [value] into the [index]th text field of the screen. */
    fun type(activity: Activity, index: Int, value: String) {
        // Fields are counted in tree order, so index 0 is the first editable field in the tree.
        val fields = nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        check(fields.size > index) { "only ${fields.size} text fields" }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
        // Lays the changed text out, as a frame would (the compose test rule does the same).
        roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
    }

    fun string(activity: Activity, id: Int): String = activity.getString(id)

    /** The ARGB colour the node showing [text] is laid out in. */
    fun textColor(activity: Activity, text: String): Int {
        val layouts = mutableListOf<TextLayoutResult>()
        // Invoking the action fills the list with the node's text layout, and single() fails
        // unless there is exactly one.
        nodes(activity).first { it.text() == text }.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        return layouts.single().layoutInput.style.color.toArgb()
    }

    /** Types a code digit by digit into a VerifyInputView's hidden field. */
    fun enterCode(view: ViewGroup, code: String) {
        // The view must have exactly one EditText child, and each digit is appended separately as
        // typing would.
        val edit = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<EditText>().single()
        code.forEach { edit.append(it.toString()) }
        settle()
    }

    /**
     * Returns the last dialog in the fragment manager's list, or null when none is shown; the cast
     * fails for activities that are not FragmentActivity.
     */
    fun dialog(activity: Activity): DialogFragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
}
