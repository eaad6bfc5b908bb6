/*
 * Help screen whose Compose content is the HelpCenterView held in callHelper. onCreate routes the
 * view's contact clicks either to its call prompt or to an email draft, and its show callback
 * either to the dialer or to closing the screen. It loads the common problems, and each selected
 * problem opens its FAQ link in WebViewActivity.
 */
package com.smart.aurzen.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.smart.aurzen.R
import com.smart.aurzen.profile.bean.CommonProblemBean
import timber.log.Timber
import app.login.ui.HelpCenterView
import app.viewmodel.ProfileViewModel

class HelpCenterActivity : BaseActivity() {
    /**
     * Kept as a field so handleContactAction calls show on the same instance that setContent
     * renders.
     */
    val callHelper = HelpCenterView()

    private val helpViewModel: ProfileViewModel by viewModels()

    private fun handleContactAction(action: String) {
        // Compared with the localized string, so the action must carry the current language's
        // text; any other action sends email.
        if (action == getString(R.string.zen_contact_telephone_call)) {
            callHelper.show()
        } else {
            sendEmail()
        }
    }
    /**
     * 拨打电话
     */
    private fun dialPhone() {
        // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:" + "555-0100")
        intent.setData(data)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // No dialer on this device (a tablet): the tap does nothing.
        }
    }

    /**
     * 功能描述: 跳转网页详情
     */
    fun openProblemWeb(bean: CommonProblemBean) {
        val bundle = Bundle()
        Timber.tag("MainActivity").d("openH5Problem -%s--", bean.faqLink)
        bundle.putString("WEB_VIEW_KEY", bean.faqLink)
        bundle.putString("WEB_VIEW_TITLE", bean.title)
        startActivityWithBundle(this, WebViewActivity::class.java, bundle)
    }
    fun sendEmail() {
        try {
            // Any exception, including no app handling mailto, is swallowed and the tap does
            // nothing.
            val intent = Intent(Intent.ACTION_SENDTO)
            val data = Uri.parse("mailto:" + "support@company.example")
            intent.setData(data)
            startActivity(intent)
        } catch (ex: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            callHelper.setOnClickListener { action -> handleContactAction(action) }
            // true opens the dialer and false closes the screen with the slide transition.
            callHelper.SetShowView(helpViewModel, { show ->
                if (show) dialPhone() else finishWithTransition()
            })
        }

        helpViewModel.loadCommonProblem()
        // Each new selected problem opens a web page.
        helpViewModel.selectedProblem.observe(this){
            openProblemWeb(it)
        }
    }
}
