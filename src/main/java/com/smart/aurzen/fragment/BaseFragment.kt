/*
 * Gives fragments shared navigation helpers: starting activities with a right-to-left custom
 * slide, opening this app's system details page or the location settings, and showing a guide web
 * page built from the selected language. showDeviceOpenGuide goes through startActivityWithBundle,
 * so the guide opens with the same slide animation as the other screens.
 */
package com.smart.aurzen.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.activity.WebViewActivity
import app.logging.AppLogger
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat

open class BaseFragment : Fragment() {
    fun startActivityWithAnimation(context: Context, activity: Class<*>) {
        // The enter and exit animations travel in the options bundle given to startActivity, not
        // in the Intent itself.
        val activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        val intent = Intent()
        intent.setClass(context, activity)
        startActivity(intent, activityOptionsCompat.toBundle())
    }

    fun openAppSettings() {
        // This action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
        // package Uri built from this app's package name selects this app's page. requireContext
        // throws if the fragment is not attached.
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            .setData(
                Uri.fromParts(
                    "package",
                    requireContext().packageName,
                    null
                )
            )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun startActivityWithBundle(context: Context, activity: Class<*>, bundle: Bundle) {
        val activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        val intent = Intent()
        // The caller's extras are copied onto the Intent before the target class is set; the order
        // of these two calls does not matter.
        intent.putExtras(bundle)
        intent.setClass(context, activity)
        startActivity(intent, activityOptionsCompat.toBundle())
    }

    /**
     * Launching through the caller's result launcher lets that caller's registered callback run
     * when the user returns from location settings.
     */
    fun openLocationSettings(locationSettingsLauncher: ActivityResultLauncher<Intent>) {
        locationSettingsLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    fun showDeviceOpenGuide() {
        val deviceManagerUrl: String =
            "https://api.projector.example/not-turned-on/language/" + MainApplication.AppState.selectedLanguage
        AppLogger.tag("ControlFragment")
            .log("openWebViewActivity url : $deviceManagerUrl")
        val bundle = Bundle()
        // Both values go into one Bundle, which startActivityWithBundle copies onto the Intent.
        bundle.putBoolean("WEB_VIEW_NO_RIGHT_CLICK", true)
        bundle.putString("WEB_VIEW_KEY", deviceManagerUrl)
        startActivityWithBundle(
            requireContext(),
            WebViewActivity::class.java, bundle
        )
    }
}
