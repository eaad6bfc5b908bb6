/*
 * bindViews runs the extension form before initViews, so a screen that overrides both has its
 * initView setup done first. Both default to doing nothing, and createBinding just calls
 * inflateBinding.
 */
package core

import androidx.viewbinding.ViewBinding

/**
 * A screen built on a view binding: inflateBinding creates it, then bindViews hands it to the
 * screen's view setup (either the `VB.initView()` or the `initViews(binding)` form).
 */
interface ViewBindingHost<VB : ViewBinding> {
    fun inflateBinding(): VB

    fun VB.initView() {}

    fun initViews(viewBinding: VB) {}

    fun createBinding(): VB = inflateBinding()

    fun bindViews(binding: VB) {
        binding.initView()
        initViews(binding)
    }
}
