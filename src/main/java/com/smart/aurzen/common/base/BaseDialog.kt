/*
 * A DialogFragment base that removes any earlier fragment with the same tag before showing, and
 * swallows an IllegalStateException from show. It dismisses only while the host activity is alive,
 * allowing state loss, and runs an optional callback after each dismissal.
 */
package com.smart.aurzen.common.base

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 *@Description: DialogFragment基类
 */
open class BaseDialog : DialogFragment() {
    private var mDismissCallback: (() -> Unit)? = null

    override fun dismiss() {
        if (isActive()) {
            dismissAllowingStateLoss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // 如果存在相同tag的fragment，直接删除
        val prev = manager.findFragmentByTag(tag)
        if (prev != null) {
            // This removal is committed before show's own transaction, so the old fragment is
            // queued to go first.
            val ft = manager.beginTransaction()
            ft.remove(prev)
            ft.commit()
        }
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * 是否存活
     */
    fun isActive(): Boolean {
        // The context check comes first, so requireActivity is reached only when attached. A
        // detached dialog is inactive and dismiss does nothing.
        return context != null && !requireActivity().isFinishing && !requireActivity().isDestroyed
    }

    /**
     * 设置消失回调方法
     */
    fun setOnDismissCallback(block: (() -> Unit)?) {
        mDismissCallback = block
    }

    fun showDialog(transaction: FragmentManager) {
        // Using the class name as the tag means showing a second instance of the same class
        // replaces the first.
        show(transaction, javaClass.name)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super<DialogFragment>.onDismiss(dialog)
        // The callback runs after the framework's dismissal handling, on every dismissal.
        mDismissCallback?.invoke()
    }
}
