/*
 * Shows a centred, wrap-content dialog whose loading icon spins without end. The spin starts when
 * the view is inflated in onCreateView and is held in rotateAnimator. Both dismiss and
 * onDestroyView cancel it and clear the field, so a later view starts a fresh animator instead of
 * being skipped by the null check.
 */
package com.smart.aurzen.common.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.smart.aurzen.R
import viewbinding.LoadingDialogBinding

class LoadingDialog : DialogFragment() {
    companion object {
        fun newInstance() = LoadingDialog()
    }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: LoadingDialogBinding
    private var context: Context? = null
    private var rotateAnimator: ObjectAnimator? = null

    /**
     * The null check stops a second animator from starting while one is already running.
     */
    private fun startLoadingAnimation() {
        if (rotateAnimator == null) {
            rotateImage(binding.loadingIcon)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoadingDialogBinding.inflate(inflater)
        startLoadingAnimation()
        return binding.root
    }

    override fun dismiss() {
        rotateAnimator?.cancel()
        rotateAnimator = null
        super.dismiss()
    }

    override fun onDestroyView() {
        // Closing by the back key or destroying the fragment skips dismiss(), so the rotation
        // stops here too and the next view gets its own.
        rotateAnimator?.cancel()
        rotateAnimator = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = this.dialog
        val window = dialog?.window
        // Taps outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)
        // The attributes object is edited and then assigned back, because the window applies the
        // new size and gravity on that assignment.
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
        return dialog
    }


    @Suppress("SameParameterValue")
    fun rotateImage(view: ImageView) {
        // Any previous animator is cancelled first, so at most one rotation drives the view.
        rotateAnimator?.cancel()
        rotateAnimator = null
        val duration = 1000L
        val direction = 360f
        // Turns the rotation property from 0 to 360 degrees in 1000 ms and repeats without end.
        // The linear interpolator keeps the speed constant through each turn, so the wrap from 360
        // back to 0 shows no jump.
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, direction).apply {
            this.duration = duration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }
}
