package com.smart.aurzen.common.base

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import com.smart.aurzen.MainApplication
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.view.LoadingDialog
import core.BaseViewModel
import observer.ObserverAdapter
import app.util.ToastUtils

/**
 * Base for Compose screens: routes the view model's loading and toast streams to a single loading
 * dialog and to toasts.
 */
abstract class BaseComposeActivity<VM : BaseViewModel> : BaseActivity() {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Only one dialog exists per loading phase. A repeated true while already loading shows
     * nothing new, and false dismisses whichever dialog was last shown.
     */
    fun setLoading(it: Boolean) {
        if (it) {
            if (!loading) {
                val dialog = LoadingDialog.newInstance()
                dialog.show(supportFragmentManager, "loading")
                loadingDialog = dialog
            }
        } else {
            loadingDialog?.dismiss()
        }
        loading = it
    }

    private var loading = false

    fun showToast(it: String) {
        if (it.isNotEmpty()) {
            ToastUtils.showToast(MainApplication.appContext, it)
        }
    }

    abstract fun getViewModel(): VM

    abstract fun initViews()
    abstract fun initData()
    abstract fun renderContent(composer: Composer?, changed: Int)

    open fun onPreInit() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order: onPreInit and initViews run before the content is set, and initData runs after
        // it.
        onPreInit()
        initViews()
        setContent { renderContent(currentComposer, 8) }
        initData()
        // Observers are registered last. Null values are ignored, so they neither show nor hide
        // the dialog.
        getViewModel().getLoading().observe(this, ObserverAdapter {
            if (it != null) {
                setLoading(it)
            }
        })
        getViewModel().getToast().observe(this, ObserverAdapter {
            if (it != null) {
                showToast(it)
            }
        })
    }
}
