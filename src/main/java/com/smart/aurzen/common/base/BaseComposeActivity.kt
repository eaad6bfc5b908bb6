/*
 * Base activity for Compose screens. onCreate runs the hooks in a fixed order: extras, pre-init,
 * initViews, setting the composed content, initData and the subclass's observers. Last, it listens
 * to the view model's loading and toast streams. The `loading` flag and `loadingDialog` persist
 * between setLoading calls, so repeated true values open only one dialog.
 */
package com.smart.aurzen.common.base

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import com.smart.aurzen.MainApplication
import com.smart.aurzen.activity.BaseActivity
import com.smart.aurzen.common.view.LoadingDialog
import app.base.BaseViewModel
import app.util.ObserverAdapter
import app.util.ToastUtils

abstract class BaseComposeActivity<VM : BaseViewModel> : BaseActivity() {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Example: true, true, false, true opens a dialog, skips the second, dismisses it, then opens
     * a new one. A false value dismisses the last dialog shown but keeps the reference.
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
        // The flag is updated last, so the check above sees the previous state.
        loading = it
    }

    private var loading = false

    fun showToast(it: String) {
        if (it.isNotEmpty()) {
            ToastUtils.showToast(MainApplication.appContext, it)
        }
    }

    /**
     * The screen's view model: a subclass overrides either this property or getViewModel().
     */
    @Suppress("UNCHECKED_CAST")
    open val viewModel: VM get() = getViewModel() as VM

    /**
     * Without an override of either member, the default property and this method call each other
     * without end.
     */
    open fun getViewModel(): ViewModel = viewModel

    open fun initViews() {}
    open fun initData() {}

    /** The screen's content: a subclass overrides one of renderContent / RenderContent / setComposeView. */
    @Composable
    open fun renderContent() = RenderContent()

    /**
     * The default chain runs renderContent, then RenderContent, then setComposeView. Overriding
     * one level replaces every level below it, and by default nothing is drawn.
     */
    @Composable
    open fun RenderContent() = setComposeView()

    @Composable
    open fun setComposeView() {}

    open fun onPreInit() {
    }

    /** Reads the screen's intent extras; runs first. */
    open fun initExtras() {}
    /**
     * Runs right after initExtras. Both hooks run before onPreInit.
     */
    open fun readIntentExtras() {}

    /** Registers the screen's own observers, after initData. */
    open fun observeViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initExtras()
        readIntentExtras()
        onPreInit()
        initViews()
        setContent { renderContent() }
        initData()
        observeViewModel()
        // These built-in observers are added after observeViewModel, and null values are ignored.
        viewModel.getLoading().observe(this, ObserverAdapter {
            if (it != null) {
                setLoading(it)
            }
        })
        viewModel.getToast().observe(this, ObserverAdapter {
            if (it != null) {
                showToast(it)
            }
        })
    }
}
