/*
 * Shows a centred, wrap-content tip dialog with a title, an optional message and confirm and
 * cancel buttons. Callers set texts and listeners through the setters after newInstance and before
 * the view is created. updateViews copies the fields into the binding only once, in onCreateView,
 * so later setter calls do not change a dialog already shown.
 */
package com.smart.aurzen.common.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.smart.aurzen.R
import viewbinding.TipMessageDialogBinding
import app.common.ext.setVisible

class TipMessageDialog : DialogFragment() {
    companion object {
        fun newInstance() = TipMessageDialog()
    }

    private lateinit var binding: TipMessageDialogBinding
    private var context: Context? = null

    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var showButtons: Boolean = true
    private var cancelable: Boolean = false
    /**
     * The JvmName on the setter stops the generated property setter from clashing on the JVM with
     * the setTitle(String) function; the same holds for confirmText and setConfirmText.
     */
    @set:JvmName("assignTitle") var title: String = ""
    private var message: String = ""
    @set:JvmName("assignConfirmText") var confirmText: String = ""
    private var cancelText: String = ""

    /**
     * An empty message hides the content text and shows the top divider instead, so exactly one of
     * the two is visible.
     */
    private fun updateViews() {
        binding.contentText.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        // Shown only when there is no message
        binding.topDivider.visibility = if (message.isNotEmpty()) View.GONE else View.VISIBLE
        binding.messageText.text = title
        binding.contentText.text = message
        binding.confirmButton.text = confirmText
        // With an empty cancelText, the button keeps the text from the layout.
        if (cancelText.isNotEmpty()) {
            binding.cancelButton.text = cancelText
        }
        // showButtons hides only the cancel button and its divider. The confirm button always stays.
        binding.cancelButton.setVisible(showButtons)
        binding.functionDivider.setVisible(showButtons)
        // Without a cancel listener, the cancel button just dismisses. A set listener replaces
        // that, so it must dismiss by itself if the dialog should close.
        if (cancelListener != null) {
            binding.cancelButton.setOnClickListener(cancelListener)
        } else {
            binding.cancelButton.setOnClickListener { dismiss() }
        }
        // Unlike cancel, the confirm button gets no default action here.
        if (confirmListener != null) {
            binding.confirmButton.setOnClickListener(confirmListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TipMessageDialogBinding.inflate(inflater)
        updateViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = this.dialog
        val window = dialog?.window
        dialog?.setCanceledOnTouchOutside(false)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.CENTER)
        window?.attributes = params
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window
        window?.setBackgroundDrawableResource(R.drawable.zen_bg_dialog_tip)
        dialog.setCanceledOnTouchOutside(cancelable)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    fun setCancelListener(click: View.OnClickListener) {
        cancelListener = click
    }

    fun setTitle(str: String) {
        title = str
    }

    fun setMessage(str: String) {
        message = str
    }

    fun setConfirmText(str: String) {
        confirmText = str
    }

    fun setConfirmListener(click: View.OnClickListener) {
        confirmListener = click
    }
}
