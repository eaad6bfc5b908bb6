/*
 * Hosts the settings screen, drawing its Compose content from SettingProfileView bound to a
 * ProfileViewModel and turning that view model's events into actions. String keys from actionEvent
 * open the personal-information, account-security, language or about screens, close this screen,
 * or ask the user to confirm signing out. Confirming calls logout on the view model. When logoutOk
 * later reports true, the stored session is cleared and the activity finishes.
 */
package com.smart.aurzen.profile.activity

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import app.profile.view.SettingProfileView
import app.viewmodel.ProfileViewModel
import com.smart.aurzen.R
import com.smart.aurzen.activity.AboutActivity
import com.smart.aurzen.activity.LanguageSetActivity
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.view.TipMessageDialog
import app.util.ObserverAdapter
import app.network.TokenHelper

class SettingActivity : BaseComposeActivity<ProfileViewModel>() {

    override val viewModel: ProfileViewModel by viewModels()

    @Composable
    override fun setComposeView() {
        SettingProfileView.instance.settingMainView(
            viewModel = viewModel
        )
    }

    override fun initData() {
        // Events arrive typed as Any?. Only String values are acted on, and a string that matches
        // none of the keys below is ignored.
        viewModel.actionEvent.observe(
            this,
            ObserverAdapter<Any?> {
                when (it) {
                    is String -> {
                        when (it) {
                            "personal_information" -> {
                                startActivityAnimated(this, UserInformationActivity::class.java)
                            }

                            "account_security" -> {
                                startActivityAnimated(this, AccountSecurityActivity::class.java)
                            }

                            "language" -> {
                                startActivityAnimated(this, LanguageSetActivity::class.java)
                            }

                            "about" -> {
                                startActivityAnimated(this, AboutActivity::class.java)
                            }

                            "sign_out" -> {
                                showSignOutDialog()
                            }
                            "return" -> {
                                finishWithTransition()
                            }
                        }
                    }
                }
            }
        )

        // Only a true Boolean leaves the screen. False or any non-Boolean value changes nothing.
        // The session is cleared only after the view model reports success, not when the dialog is
        // confirmed.
        viewModel.logoutOk.observe(this, ObserverAdapter<Any?>{
            when(it) {
                is Boolean -> {
                    if (it) {
                        TokenHelper.getInstanceHolder().clearSession()
                        finish()
                    }
                }
            }
        })
    }

    /**
     *  show dialog
     */
    private fun showSignOutDialog() {
        val tipDialog = TipMessageDialog.newInstance()
        tipDialog.setTitle(
            resources.getString(
                R.string.zen_profile_sign_out_tip
            )
        )
        tipDialog.setConfirmText(resources.getString(R.string.zen_confirm))
        // The dialog is closed before logout starts. Leaving the screen waits for logoutOk to emit
        // true.
        tipDialog.setConfirmListener {
            tipDialog.dismiss()
            viewModel.logout()
        }
        tipDialog.show(supportFragmentManager, "tip_message")
    }
}
