/*
 * Tracks whether the last scroll hit a horizontal edge and uses that flag in touch handling to
 * decide, on each event, whether the grandparent view may intercept the gesture.
 */
package com.smart.aurzen.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView


class ExtendedWebView : WebView {
    private var clampedX = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Set after each over-scroll and read on the next ACTION_MOVE.
        this.clampedX = clampedX
    }

    // Single-finger drags stay in the web view until it hits a horizontal edge, then the outer parent may take over.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.pointerCount == 1) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Reset for each gesture so an edge hit from a previous drag does not release
                    // the new one.
                    clampedX = false
                    parent.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> parent.parent.requestDisallowInterceptTouchEvent(!clampedX)
                else -> parent.parent.requestDisallowInterceptTouchEvent(false)
            }
        } else {
            // Multi-touch gestures such as a pinch always stay with this view.
            parent.parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)
    }
}
