/*
 * Hosts the profile screen as a Compose view backed by ProfileViewModel, and turns the menu action
 * strings that the view model publishes into screen launches. The Compose content renders from the
 * view model and calls loadProfileInfo, and onResume calls it again, so each resume reloads the
 * profile data. Menu taps arrive through the menuSelection observer. It passes each action to
 * handleMenuAction and then resets the value.
 */
package com.smart.aurzen

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.profile.view.UserProfileView
import app.util.ValidationUtil
import app.viewmodel.ProfileViewModel
import com.smart.aurzen.activity.AboutActivity
import com.smart.aurzen.activity.FeedBackActivity
import com.smart.aurzen.activity.HelpCenterActivity
import com.smart.aurzen.activity.LanguageSetActivity
import com.smart.aurzen.fragment.BaseFragment
import com.smart.aurzen.profile.activity.AccountSecurityActivity
import com.smart.aurzen.profile.activity.UserInformationActivity

/**
 * 个人详情
 */
class ProfileFragment : BaseFragment() {

    /**
     * Scoped to the fragment by viewModels(), so the instance survives view recreation and is the
     * same one used by the observer and the Compose content.
     */
    val viewModel: ProfileViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Observes with the view as owner, so a recreated view replaces the observer. A handled
        // action is cleared so a new view does not replay it; null is skipped.
        viewModel.menuSelection.observe(viewLifecycleOwner) { action ->
            action ?: return@observe
            handleMenuAction(action)
            viewModel.menuSelection.value = null
        }
        return ComposeView(
            requireContext()
        ).apply {
            setContent {
                UserProfileView.showUserProfileMain(viewModel)
                // Called inside the composable content, so it runs on first composition and again
                // each time this content lambda is recomposed.
                viewModel.loadProfileInfo()
            }
        }
    }

    //加载用户数据
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including when the user returns from any screen opened by
        // handleMenuAction.
        viewModel.loadProfileInfo()
    }

    /**
     * Maps an action string to a target screen. Personal information, account security and
     * feedback open only when requireLogin returns true. Language, contact us and about open
     * without that check. An unrecognised string does nothing.
     */
    private fun handleMenuAction(action: String) {
        when (action) {
            "personal_information" -> {
                if (ValidationUtil.requireLogin(requireContext())) {
                    startActivityWithAnimation(requireContext(), UserInformationActivity::class.java)
                }
            }
            "account_security" -> {
                if (ValidationUtil.requireLogin(requireContext())) {
                    val bundle = Bundle()
                    // A phone not loaded yet leaves the extra out, so the screen uses the signed-in account.
                    bundle.putString("USER_ACCOUNT",viewModel.phone2.value)
                    // This is the only entry that passes extras, so it uses
                    // startActivityWithBundle instead of startActivityWithAnimation.
                    startActivityWithBundle(requireContext(), AccountSecurityActivity::class.java,bundle)
                }
            }
            "feedback" -> {
                if (ValidationUtil.requireLogin(requireContext())) {
                    startActivityWithAnimation(requireContext(), FeedBackActivity::class.java)
                }
            }
            "language" -> {
                startActivityWithAnimation(requireContext(), LanguageSetActivity::class.java)
            }
            "contact_us" -> {
                startActivityWithAnimation(requireContext(), HelpCenterActivity::class.java)
            }
            "about" -> {
                startActivityWithAnimation(requireContext(), AboutActivity::class.java)
            }

        }
    }

    companion object
}
