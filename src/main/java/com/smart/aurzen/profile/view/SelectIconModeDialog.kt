/*
 * Inflates three text buttons, sends the chosen mode to a single listener and places the window
 * full-width at the bottom of the screen. A later setOnModeSelected replaces the earlier listener.
 * With no listener set, a choice only closes the sheet.
 */
package com.smart.aurzen.profile.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseDialog

/**
 * Bottom sheet that asks where a picture comes from: mode 1 is the camera (tv_take_avatar), mode 2
 * the album (tv_take_photo). tv_cancel only closes it. A choice closes the sheet before the
 * listener runs.
 */
class SelectIconModeDialog : BaseDialog() {

    private var onModeSelected: ((Int) -> Unit)? = null

    fun setOnModeSelected(listener: (Int) -> Unit) {
        onModeSelected = listener
    }

    fun show(manager: FragmentManager) {
        showDialog(manager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.zen_dialog_select_icon_mode, container, false)
        root.findViewById<TextView>(R.id.tv_take_avatar).setOnClickListener { select(1) }
        root.findViewById<TextView>(R.id.tv_take_photo).setOnClickListener { select(2) }
        root.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Size and gravity are set here because the dialog window exists by now. The window and
        // its attributes are null-checked, and when they are absent nothing is changed.
        val window = dialog?.window
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        // Assigning the attributes back is what applies the new width and height.
        window?.attributes = params
    }

    private fun select(mode: Int) {
        // Dismissed first, so the listener can open a camera or picker without this sheet still
        // showing.
        dismiss()
        onModeSelected?.invoke(mode)
    }
}
