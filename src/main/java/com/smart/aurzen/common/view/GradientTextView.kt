/*
 * Paints text with a fixed two-color horizontal gradient when enabled. The width is captured in
 * onSizeChanged and the shader is rebuilt in every onDraw, so toggling the switch needs only an
 * invalidate to take effect.
 */
package com.smart.aurzen.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var textWidth: Int = 0
    private var enableGradient: Boolean = false

    private fun applyGradient() {
        if (!enableGradient) {
            paint.shader = null
            return
        }
        // Before the first size change the width is 0, so no shader is set and the text draws with
        // the plain paint.
        if (textWidth > 0) {
            // The gradient runs from x 0 to the view width and from y 0 to the text size, and it
            // is clamped beyond its ends.
            val textShader: Shader = LinearGradient(
                0f, 0f, textWidth.toFloat(), textSize,
                intArrayOf(0xFFDC8573.toInt(), 0xFFFEB869.toInt()),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = textShader
        }
    }

    fun setGradientEnabled(enabled: Boolean) {
        enableGradient = enabled
        invalidate()
    }

    /** The same switch as a property, as callers write it. */
    @set:JvmName("gradientEnabled")
    var isGradientEnabled: Boolean
        get() = enableGradient
        set(value) = setGradientEnabled(value)

    override fun onDraw(canvas: Canvas) {
        applyGradient()
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) {
            textWidth = w
        }
    }
}
