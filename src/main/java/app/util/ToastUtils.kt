/*
 * Shows short centered toasts. When LayoutDirections.fromLocale returns 1 for the current locale,
 * a single reusable platform text toast is used; otherwise each call inflates the custom toast
 * layout and replaces the previous custom toast. showToast is synchronized, which also serializes
 * showLegacyToast, since it is only called from there.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.smart.aurzen.R

import androidx.core.content.ContextCompat
import app.display.DisplayUnits
import app.text.LayoutDirections

@SuppressLint("StaticFieldLeak")
object ToastUtils {
    private var toast: Toast? = null
    private var messageView: TextView? = null
    private var legacyToast: Toast? = null

    @Synchronized
    @SuppressLint("InflateParams")
    fun showToast(context: Context, msg: String?) {
        if (LayoutDirections.fromLocale(context.resources.configuration.locale) == 1) {
            showLegacyToast(context, msg)
            return
        }

        val view: View =
            LayoutInflater.from(context).inflate(R.layout.zen_custom_toast_layout, null)
        messageView = view.findViewById(R.id.message)
        if (messageView != null) {
            messageView?.text = msg
        }
        // Any custom toast already shown is cancelled before a fresh one is created, so only the
        // latest message stays on screen.
        if (toast == null) {
            toast = Toast(context)
        } else {
            toast?.cancel()
            toast = Toast(context)
        }
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.duration = Toast.LENGTH_SHORT
        // The toast shows the inflated layout; if the layout has no message view, the text is
        // simply not set.
        toast?.view = view
        toast?.show()
    }

    fun show(context: Context, msg: String?) = showToast(context, msg)

    private fun showLegacyToast(context: Context, msg: String?) {
        // The legacy toast is built once with the application context, so it keeps no activity.
        // Later calls only swap its text and duration.
        if (legacyToast == null) {
            legacyToast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
            legacyToast?.setGravity(Gravity.CENTER, 0, 0)
            // The background, the 15 dp padding and the white 14 sp text are applied only below
            // Android R, on first creation, and later calls keep that styling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                legacyToast?.view?.background = ContextCompat.getDrawable(context, R.drawable.zen_toast_style)
                legacyToast?.view!!.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val padding: Int = DisplayUnits.dpToPx(15).toInt()
                legacyToast?.view?.setPaddingRelative(padding, padding, padding, padding)
                val textView = legacyToast?.view?.findViewById<View>(R.id.message) as TextView
                textView.setTextColor(Color.WHITE)
                textView.textSize = 14.0f
            }
        } else {
            legacyToast?.setText(msg)
            legacyToast?.duration = Toast.LENGTH_SHORT
        }
        legacyToast?.show()
    }
}
