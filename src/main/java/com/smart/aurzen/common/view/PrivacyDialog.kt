/*
 * Shows a full-screen bottom dialog with two tabs of web pages, the user agreement and the privacy
 * policy, and asks the user to accept or refuse. newInstance stores the starting tab in the
 * arguments, and onCreateDialog copies it into selectPos before onViewCreated selects that tab.
 * Either button reports its choice once through the Boolean callback and then dismisses.
 */
package com.smart.aurzen.common.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.network.ApiConfig
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseDialog

class PrivacyDialog : BaseDialog() {
    companion object {
        fun newInstance(selectPos: Int) = PrivacyDialog().apply {
            arguments = Bundle().apply {
                putInt("SELECT_POS", selectPos)
            }
        }
    }

    private var onResultListener: ((Boolean) -> Unit)? = null

    private var decorView: View? = null

    /**
     * 0 opens on the user agreement and 1 on the privacy policy.
     */
    var selectPos: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.zen_dialog_privacy, container, false)
    }

    /**
     * Stretches the window to full screen once the dialog is showing.
     */
    override fun onStart() {
        super.onStart()
        requireDialog().window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_agree_negative).setOnClickListener {
            onResultListener?.invoke(false)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_agree_positive).setOnClickListener {
            onResultListener?.invoke(true)
            dismiss()
        }

        val vpPrivacy: ViewPager2 = view.findViewById<ViewPager2>(R.id.vp_privacy)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout_privacy)
        // Passing the dialog fragment makes the pages its child fragments, so they live and are
        // destroyed with it.
        vpPrivacy.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 2
            }

            // Position 0 and any out-of-range position give the user agreement, and 1 gives the
            // privacy policy, matching the tab titles set below.
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    1 -> {
                        createPrivacyFragment()
                    }

                    0 -> {
                        createUserAgreementFragment()
                    }

                    else -> {
                        createUserAgreementFragment()
                    }
                }
            }
        }
        // attach creates one tab per page and keeps tab selection and swiping in step.
        TabLayoutMediator(tabLayout, vpPrivacy) { tab, position ->
            when (position) {
                1 -> {
                    tab.text = resources.getString(R.string.zen_login_privacy_agreement)
                }

                0 -> {
                    tab.text = resources.getString(R.string.zen_login_user_agreement)
                }
            }
            // Clearing the tooltip stops a long press on a tab from popping up its title.
            TooltipCompat.setTooltipText(tab.view, null)
        }.attach()
        // Runs after attach, since the tabs exist only from then on; selecting a tab moves the
        // pager to that page.
        tabLayout.selectTab(tabLayout.getTabAt(selectPos))

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads the start tab here because onCreateDialog runs before the view is built; a missing
        // argument gives tab 0.
        selectPos = arguments?.getInt("SELECT_POS", 0) ?: 0
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.let { window ->
            decorView = window.decorView
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialogAnimation)
        }
        return dialog
    }

    /**
     * Each call builds a new page for the privacy policy URL held in ApiConfig.
     */
    fun createPrivacyFragment(): WebSiteFragment {
        return WebSiteFragment(ApiConfig.privacyPolicyUrl)
    }

    fun setOnResultListener(listener: ((Boolean) -> Unit)?) {
        this.onResultListener = listener
    }

    /**
     * Each call builds a new page for the service agreement URL held in ApiConfig.
     */
    fun createUserAgreementFragment(): WebSiteFragment {
        return WebSiteFragment(ApiConfig.serviceAgreementUrl)
    }
}
