/*
 * Shows a full-screen, undimmed, transparent dialog laid out from the bottom that asks the user to
 * accept privacy terms. Taps are reported through one Int callback. Codes 0 and 1 are the two
 * privacy links and leave the dialog open; code 2 is agreement and then dismisses it.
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
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseDialog

class PrivacyAgreeDialog : BaseDialog() {
    companion object {
        fun newInstance() = PrivacyAgreeDialog()
    }

    private var onSelectListener: ((Int) -> Unit)? = null

    private var decorView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.zen_dialog_privacy_agree, container, false)
    }

    /**
     * Setting the size in onStart applies it once the dialog window exists, so root_layout covers
     * the whole screen and catches taps outside the content.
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
        view.findViewById<TextView>(R.id.tv_agree_positive).setOnClickListener {
            onSelectListener?.invoke(2)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_privacy1).setOnClickListener {
            onSelectListener?.invoke(0)
        }
        view.findViewById<TextView>(R.id.tv_privacy2).setOnClickListener {
            onSelectListener?.invoke(1)
        }

        // A tap on the background closes the dialog without calling the listener.
        view.findViewById<View>(R.id.root_layout).setOnClickListener {
            dismiss()
        }
        // The empty listener consumes taps on the content, so they do not reach root_layout and
        // close the dialog.
        view.findViewById<View>(R.id.root_layout2).setOnClickListener { }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.let { window ->
            decorView = window.decorView
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.BOTTOM)
            window.setDimAmount(0f)
        }
        return dialog
    }

    /**
     * With a null listener, link and agree taps report nothing, though agree and background taps
     * still dismiss.
     */
    fun setOnSelectListener(listener: ((Int) -> Unit)?) {
        this.onSelectListener = listener
    }
}
