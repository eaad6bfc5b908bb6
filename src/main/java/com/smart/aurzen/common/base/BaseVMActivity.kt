/*
 * Base activity for ViewBinding screens. The binding is built on first access by createBinding and
 * becomes the content view before any hook runs. Then extras, pre-init, bindViews and the subclass
 * observers run, followed by the loading and toast observers. initData and initViews run last.
 */
package com.smart.aurzen.common.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import com.smart.aurzen.MainApplication
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.view.LoadingDialog
import app.base.BaseViewModel
import core.ViewBindingHost
import app.util.ObserverAdapter
import app.util.ToastUtils

abstract class BaseVMActivity<VB : ViewBinding, VM : BaseViewModel> : BaseActivity(),
    ViewBindingHost<VB> {

    /**
     * Public, unlike the Compose base, so subclasses can reach the current loading dialog.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Same logic as the Compose base: repeated true values open one dialog, and false dismisses
     * the last one.
     */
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

    /**
     * The screen's view model: a subclass overrides either this property or getViewModel().
     */
    @Suppress("UNCHECKED_CAST")
    open val viewModel: VM get() = getViewModel() as VM

    open fun getViewModel(): ViewModel = viewModel

    open fun initViews() {}
    open fun initData() {}

    /** Reads the screen's intent extras; runs before the views are set up. */
    open fun initExtras() {}
    open fun readIntentExtras() {}

    /** Registers the screen's own observers, after the views are set up. */
    open fun observeViewModel() {}

    /**
     * NONE skips synchronization, so the first access must stay on one thread, here the main
     * thread in onCreate.
     */
    val binding: VB by lazy(LazyThreadSafetyMode.NONE) { createBinding() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading binding here creates it, so every later hook receives the same instance.
        setContentView(binding.root)

        initExtras()
        readIntentExtras()
        onPreInit()
        bindViews(binding)
        observeViewModel()
        viewModel.getLoading().observe(
            this,
            ObserverAdapter {
                if (it != null) setLoading(it)
            },
        )
        viewModel.getToast().observe(
            this,
            ObserverAdapter {
                if (it != null) showToast(it)
            },
        )
        // initData runs before initViews, the reverse of the Compose base, so a screen moved
        // between the two bases sees the other order.
        initData()
        initViews()
    }
}
