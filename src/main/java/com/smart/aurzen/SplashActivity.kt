/*
 * Shows the splash layout and then, after a short delay, opens either the privacy agreement dialog
 * or the main screen, depending on the stored AGREE_AGREEMENT flag. Agreeing in the dialog saves
 * the flag and goes on to the main screen. Declining or dismissing the dialog closes the splash.
 */
package com.smart.aurzen

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.util.AppUtils
import app.util.KvStore
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.view.PrivacyDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import viewbinding.SplashActivityBinding

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    private lateinit var binding: SplashActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)


        CoroutineScope(Dispatchers.Main).launch {

            // Suspends the coroutine for 100 ms before reading the flag, without blocking the main
            // thread.
            delay(100)

            // Defaults to false, so a first launch with no stored value takes the dialog path.
            val agreed = KvStore.getBoolean("AGREE_AGREEMENT", false)

            if (!agreed) {
                //网络检测
                AppUtils.checkNetworkOrToast()
                showPrivacyDialog(0, this@SplashActivity)
            }else {
                navigateToMain()
            }
        }
    }

    fun showPrivacyDialog(initialTab: Int, activity: FragmentActivity) {
        // Only tabs 0 and 1 are accepted; any other value, such as 5 or -1, falls back to 0.
        val safeTab = if (initialTab in 0..1) initialTab else 0

        val dialog =  PrivacyDialog.newInstance(safeTab)
        dialog.setOnResultListener { agreed ->
            if (agreed) {
                // Saved before navigating, so later launches go straight to the main screen.
                KvStore.put("AGREE_AGREEMENT", true)
                navigateToMain()
            } else {
                finishWithTransition()
            }
        }
        dialog.setOnDismissCallback { finishWithTransition() }
        dialog.showDialog(activity.supportFragmentManager)
    }

    private fun navigateToMain() {
        startActivityAnimated(this, MainActivity::class.java)
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // does not return here.
        finish()
    }

    companion object
}
