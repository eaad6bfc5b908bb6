package com.smart.aurzen.common.base

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.smart.aurzen.MainApplication
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.view.LoadingDialog
import core.BaseViewModel
import core.ViewBindingHost
import observer.ObserverAdapter
import app.util.ToastUtils

/**
 * Base for ViewBinding screens with the same loading-dialog and toast handling as the Compose
 * base.
 */
abstract class BaseVMActivity<VB : ViewBinding, VM : BaseViewModel> : BaseActivity(),
    ViewBindingHost<VB> {

    var loadingDialog: LoadingDialog? = null
    private fun setLoading(it: Boolean) {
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
    private fun showToast(it: String) {
        if (it.isNotEmpty()) {
            ToastUtils.showToast(MainApplication.appContext, it)
        }
    }

    open fun onPreInit() {
    }

    abstract fun getViewModel(): VM

    /**
     * Created on first access with no synchronization, so it must only be touched from the main
     * thread.
     */
    val binding: VB by lazy(LazyThreadSafetyMode.NONE) { createBinding() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accessing the binding here inflates it, so the root is set before bindViews uses it.
        setContentView(binding.root)

        onPreInit()
        bindViews(binding)
        // Unlike the Compose base, observers are registered before initData and initViews, and
        // initData runs before initViews.
        getViewModel().getLoading().observe(
            this,
            ObserverAdapter {
                if (it != null) setLoading(it)
            },
        )
        getViewModel().getToast().observe(
            this,
            ObserverAdapter {
                if (it != null) showToast(it)
            },
        )
        initData()
        initViews()
    }
}
