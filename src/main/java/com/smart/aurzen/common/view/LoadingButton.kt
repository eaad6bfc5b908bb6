/*
 * Builds a ConstraintLayout that stacks a label and a hidden image, both pinned to all four parent
 * edges so they sit centred on top of each other. Text, colour, size, style and image come from
 * the LoadingButton styleable attributes, read once at construction. After that, setText replaces
 * the label and setEnabled passes the enabled state on to both children.
 */
package com.smart.aurzen.common.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.smart.aurzen.R
import app.common.ext.setVisible

class LoadingButton : ConstraintLayout {
    private lateinit var loadingText: TextView
    private lateinit var loadingImage: ImageView

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)
    }

    /**
     * Every constructor routes here, so both children exist before any other method runs; the
     * lateinit fields would throw if touched earlier.
     */
    private fun initViews(context: Context, attrs: AttributeSet?) {
        loadingText = TextView(context)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)
        val text = typedArray.getString(R.styleable.LoadingButton_text)
        // -1 marks a missing image attribute and is checked before setImageResource below.
        val srcResId = typedArray.getResourceId(R.styleable.LoadingButton_srcCompat, -1)
        val textColors = typedArray.getColorStateList(R.styleable.LoadingButton_textColor)
        // getDimension returns pixels, or 1 px when the attribute is unset; pxToSp turns this back
        // into sp because TextView.textSize is set in sp.
        val textSizePx = typedArray.getDimension(R.styleable.LoadingButton_textSize, 1.0f)
        // 1 gives bold, 2 gives monospace, and 0 or any other value gives the default face.
        val textStyle = typedArray.getInt(R.styleable.LoadingButton_textStyle, 0)

        // All values are copied out first, since the array must not be read after recycle.
        typedArray.recycle()
        loadingText.text = text ?: ""
        loadingText.setTextColor(textColors)
        loadingText.textSize = pxToSp(textSizePx)
        loadingText.setTypeface(
            when (textStyle) {
                1 -> Typeface.DEFAULT_BOLD
                2 -> Typeface.MONOSPACE
                else -> Typeface.DEFAULT
            }
        )
        // addView must come first: it gives the child ConstraintLayout.LayoutParams, which the
        // cast below relies on.
        this.addView(loadingText)
        (loadingText.layoutParams as LayoutParams).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }
        loadingImage = ImageView(context)
        if (srcResId != -1) {
            loadingImage.setImageResource(srcResId)
        }
        loadingImage.setVisible(false)
        this.addView(loadingImage)
        (loadingImage.layoutParams as LayoutParams).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }
    }

    /**
     * Divides by the system scaled density; for example, 48 px at a density of 3.0 gives 16 sp,
     * which setting textSize multiplies back to 48 px.
     */
    fun pxToSp(px: Float): Float {
        return px / Resources.getSystem().displayMetrics.scaledDensity
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        loadingImage.isEnabled = enabled
        loadingText.isEnabled = enabled
    }

    // 设置文本内容
    fun setText(text: String) {
        loadingText.text = text
    }
}
