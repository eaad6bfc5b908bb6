/*
 * Small View helpers for visibility and clicks. setVisible hides with GONE, so a hidden view gives
 * up its space, while initRootView and show only ever make a view visible.
 */
package app.common.ext

import android.view.View

/** Shows the view, or hides it (GONE). */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Replaces any click listener set before.
 */
fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** Makes a screen's root layout visible when the screen sets up its views. */
fun View.initRootView() {
    visibility = View.VISIBLE
}

/** The same as [initRootView]. */
fun View.show() {
    initRootView()
}
