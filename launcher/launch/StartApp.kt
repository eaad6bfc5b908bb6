/*
 * Walks the app from its launcher activity to the main screen's profile tab and records each
 * screen it reaches. start() finds the launcher activity through the package manager and builds
 * it. After every step, settle() lets the main looper run before anything is captured. Any
 * activity started by the agree tap replaces the current one. show() prints the visible texts of
 * both classic views and Compose semantics trees and saves a bitmap through save(), handling an
 * open dialog fragment the same way; the shot counter numbers the files in capture order.
 */
package launch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host's part for a run here: Robolectric boots MainApplication and starts the manifest's
 * launcher activity, as a phone would. Each screen's texts are printed and a PNG of it is saved in
 * the folder given by -Dout (default: out/). The walk: launch, agree to the privacy dialog when it is
 * shown, then both tabs of the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * mkdirs creates the folder and any missing parents when the instance is made, so save() can
     * write into it.
     */
    private val out = File(System.getProperty("out", "out")).apply { mkdirs() }
    /**
     * Incremented before each screen is printed, so the first screen is 1 and the page and dialog
     * files of one screen share a number.
     */
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // With no launch intent from the package manager, an explicit MAIN/LAUNCHER intent limited
        // to the app's package is resolved instead.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when no activity answers the intent; when several do, the first listed is
        // used.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        // setClassName pins the intent to the resolved activity; setup() drives it through create,
        // start and resume and makes it visible.
        var activity: Activity = Robolectric.buildActivity(cls, launch.setClassName(app, info.name)).setup().get()
        // Lets messages posted during start run, such as showing a dialog, before the first
        // capture.
        settle()
        show(activity, "launch")
        val dialog = openDialog(activity)
        if (dialog != null) {
            val agree = dialog.window!!.decorView.findViewById<View>(com.smart.aurzen.R.id.tv_agree_positive)
            // The safe cast prints null rather than failing when the button is not a TextView.
            println("== tap: ${(agree as? TextView)?.text}")
            agree.performClick()
            settle()
        }
        // Robolectric records started activities instead of launching them; the next recorded one,
        // if any, is built here by hand as the main screen.
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            // The intent must name its component; the same intent is passed on, so its extras
            // reach the new activity.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            settle()
        }
        show(activity, "main")
        // Nullable lookup: a screen without the bottom bar skips the profile tab step.
        val nav = activity.window.decorView.findViewById<BottomNavigationView?>(com.smart.aurzen.R.id.bottomNavigationView)
        if (nav != null) {
            // Setting selectedItemId acts like a tap on that tab, so the bar's selection listener
            // switches the content.
            nav.selectedItemId = com.smart.aurzen.R.id.zen_profileFragment
            settle()
            show(activity, "profile tab")
        }
    }

    /**
     * Runs the queued tasks and moves the clock on by two seconds, so delayed posts within that
     * span fire too.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Only FragmentActivity hosts are searched; the first DialogFragment whose dialog exists is
     * returned, or null if there is none.
     */
    private fun openDialog(activity: Activity): Dialog? =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.firstNotNullOfOrNull { it.dialog }

    private fun show(activity: Activity, name: String) {
        println("== screen ${++shot}: $name (${activity.javaClass.simpleName})")
        texts(activity.window.decorView).forEach { println("  $it") }
        // Spaces become dashes, e.g. screen 3 named "profile tab" is saved as 3-profile-tab.png.
        save(activity.window.decorView, "$shot-${name.replace(' ', '-')}")
        openDialog(activity)?.let { dialog ->
            println("  -- dialog ${dialog.javaClass.simpleName}")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
            save(dialog.window!!.decorView, "$shot-${name.replace(' ', '-')}-dialog")
        }
    }

    /**
     * Depth-first in child order; a hidden or fully off-screen view is skipped together with its
     * whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // A view implementing ViewRootForTest hosts Compose content, so its texts come from the
        // semantics tree rather than from child views.
        view is ViewRootForTest -> composeTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unmerged nodes keep each Text entry separate; a node's own texts come before its children's.
     */
    private fun composeTexts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { composeTexts(it) }

    private fun save(view: View, name: String) {
        // A view not laid out yet has width 0, so a 1080 by 1920 bitmap is used to still produce a
        // PNG.
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // A white background keeps areas the view leaves undrawn from being saved as transparent
        // pixels.
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        // use closes the stream even when compress throws; PNG is lossless, so the quality value
        // has no effect.
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  [screenshot ${File(out, "$name.png")}]")
    }
}
