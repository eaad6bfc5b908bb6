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

    val viewModel: ProfileViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Observes with the fragment as owner. A null action is skipped rather than treated as a
        // menu choice.
        viewModel.menuSelection.observe(this) { action ->
            action ?: return@observe
            handleMenuAction(action)
        }
        return ComposeView(
            requireContext()
        ).apply {
            setContent {
                UserProfileView.showUserProfileMain(viewModel)
                // Loads on composition as well as in onResume, so the first open shows data.
                viewModel.loadProfileInfo()
            }
        }
    }

    //加载用户数据
    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment comes back to the foreground, so changes made in the
        // opened screens show on return.
        viewModel.loadProfileInfo()
    }

    /**
     * Unknown action keys are ignored. Language, contact and about open without a login; the other
     * entries go through ValidationUtil.requireLogin first.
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
                    // toString() turns a null value into the text "null" instead of leaving the
                    // extra out.
                    bundle.putString("USER_ACCOUNT",viewModel.phone2.value.toString())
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
