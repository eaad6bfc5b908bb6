/*
 * Shows a row of digit cells that mirror what is typed into one hidden numeric EditText placed
 * first in a horizontal layout. initView reads the styled attributes, raises the cell count to at
 * least two, sets up the EditText and then adds one equally weighted TextView per cell. The text
 * watcher copies inserted digits into the cells at the edit position, clears a cell on deletion
 * and moves the selected border to the next empty cell. The completion listener fires whenever the
 * text length reaches the cell count. Tapping the row, or calling focusInput, focuses the EditText
 * and opens the keyboard.
 */
package com.smart.aurzen.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.smart.aurzen.R
import androidx.core.content.ContextCompat
import listener.InputCompleteListener
import app.util.DensityUtil

/**
 * 可设置格数的验证码输入框
 *
 *
 * 将[.mEditText] 添加在布局最前面，将[.textViews]中第一个TextView添加在[.mEditText]的右边
 * 并刚好和[.mEditText]位置重合，在[.mEditText]上监听输入，根据输入则改变[.textViews]中的内容和边框
 */
class VerifyInputView : LinearLayout {

    /**
     * Set in initView and used only to look up the InputMethodManager.
     */
    private lateinit var mContext: Context
    /**
     * 实际接收输入的EditText
     */
    private lateinit var mEditText: EditText
    /**
     * 输入完成时的监听
     */
    private var completeListener: InputCompleteListener? = null
    /**
     * 记录被输入的TextView，用来修改内容以及背景
     */
    private val textViews: MutableList<TextView>

    /**
     * 正常状态的边框
     */
    private var normalBackground: Drawable? = null
    /**
     * 聚焦状态的边框
     */
    private var selectedBackground: Drawable? = null

    /**
     * 验证码的总数
     */
    private val defaultCount = 5
    /**
     * 每个验证码的宽度
     */
    private val defaultWidth = 100
    /**
     * 每个验证码的间隔
     */
    private val defaultMargin = 50
    /**
     * 验证码的文字大小
     */
    private val defaultTextSize = 14

    /**
     * 最小格数
     */
    private val minCount = 2

    constructor(context: Context) : super(context) {
        // Must be assigned before initView runs, because initView fills this list with the cells.
        textViews = ArrayList()
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        textViews = ArrayList()
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        textViews = ArrayList()
        initView(context, attrs)
    }

    /**
     * 设置输入完成的监听
     */
    fun addInputCompleteListener(inputCompleteListener: InputCompleteListener) {
        this.completeListener = inputCompleteListener
        val result = mEditText.text
        // If the code is already complete when the listener is attached, the listener is told at
        // once instead of waiting for the next edit.
        if (!TextUtils.isEmpty(result) && result.toString().length == textViews.size) {
            completeListener?.onInputComplete(result.toString())
        }
    }

    /**
     * 清除输入内容
     */
    fun clearInput() {
        // Setting empty text already triggers onTextChanged, which blanks every cell and resets
        // the borders; the loop below repeats the blanking.
        mEditText.setText("")
        for (i in textViews.indices) {
            textViews[i].text = ""
        }
        // Losing focus runs onEditFocusChange, which hides the keyboard.
        mEditText.clearFocus()
    }

    /**
     * 开启手机软键盘
     */
    fun showKeyboard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The input method targets the focused view, so callers request focus on mEditText before
        // this call.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 隐藏软键盘的代码
        if (imm.isActive) {
            // HIDE_IMPLICIT_ONLY hides the keyboard only if it was opened implicitly, as
            // showKeyboard does with SHOW_IMPLICIT.
            imm.hideSoftInputFromWindow(mEditText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        mContext = context
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val a = context.obtainStyledAttributes(attrs, R.styleable.verify_InputView)

        // 输入框的正常样式。
        normalBackground = a.getDrawable(R.styleable.verify_InputView_verify_background_normal)
        // 输入框的选中时样式。
        selectedBackground =
            a.getDrawable(R.styleable.verify_InputView_verify_background_selected)
        // 输入框文字颜色
        val textColor = a.getColor(
            R.styleable.verify_InputView_verify_textColor,
            ContextCompat.getColor(context, R.color.zen_black)
        )

        // 输入格数
        var count = a.getInt(R.styleable.verify_InputView_verify_count, defaultCount)

        // 每一格的宽度（读取后未使用，格宽由 weight 决定）
        a.getDimension(R.styleable.verify_InputView_verify_width, defaultWidth.toFloat())
        // 每一格的高度
        val height = a.getDimension(R.styleable.verify_InputView_verify_height, 0f).toInt()
        // 每一格之间的间隔
        val margin = a.getDimension(R.styleable.verify_InputView_verify_margin, defaultMargin.toFloat()).toInt()
        // 字体大小
        val textSize = spToPx(
            context, a.getDimension(
                R.styleable.verify_InputView_verify_textSize,
                getDefaultTextSize(context).toFloat()
            )
        )

        // Every attribute is read before this point; the typed array must not be used after it is
        // recycled.
        a.recycle()
        // 格数不少于最小格数
        if (count < minCount) {
            // For example, a verify_count of 1 or 0 still produces two cells.
            count = minCount
        }

        //初始化mEditText
        mEditText = EditText(context)
        // Runs before the cells are created, so the LengthFilter caps the text at the final cell
        // count.
        setupEditText(height, count)

        // Added first so that it sits at the far left, where the first cell overlaps it through a
        // -1 left margin.
        addView(mEditText)

        // A tap anywhere in the row sends input to the hidden EditText.
        setOnClickListener { view -> onContainerClick(view) }

        for (i in 0 until count) {
            val textView = TextView(context)
            textView.setTextSize(textSize.toFloat())
            textView.gravity = Gravity.CENTER
            textView.setTextColor(textColor)

            // Zero width with weight 1 splits the row's remaining width equally among the cells. A
            // height attribute of 0 means wrap content.
            val params = LayoutParams(
                0,
                if (height == 0) LayoutParams.WRAP_CONTENT else height
            )
            // At the start only the first cell can be the insertion point, so only it may take the
            // selected border.
            if (i == 0) {
                // 例外第一个左边没有，和 editText 重合
                params.leftMargin = -1
                // 第一个位置的背景
                setBoxBackground(
                    textView,
                    if (mEditText.hasFocus()) selectedBackground else normalBackground
                )
            } else {
                params.leftMargin = margin
                setBoxBackground(textView, normalBackground)
            }
            params.weight = 1f
            textView.layoutParams = params

            addView(textView, params)
            // The list order matches the on-screen order, so index i always shows character i of
            // the EditText text.
            textViews.add(textView)
        }
    }

    private fun spToPx(context: Context, spVal: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Turns a pixel size back into sp for setTextSize. For example, the default 14 sp at
        // scaledDensity 2 is read as 28 px, and (28 / 2 + 0.5) gives 14.
        return (spVal / fontScale + 0.5f).toInt()
    }

    private fun setupEditText(height: Int, count: Int) {
        //EditText也是为了设置软键盘状态。
        val editTextWidth = DensityUtil.dpToPx(mEditText.context, 1.0f)
        // At 1 dp by 1 px, with no cursor and no background, the EditText is practically invisible
        // but can still take focus and keyboard input.
        mEditText.layoutParams = LayoutParams(editTextWidth, 1)
        mEditText.inputType = InputType.TYPE_CLASS_NUMBER
        mEditText.isCursorVisible = false
        mEditText.background = null
        // Stops the keyboard from switching to fullscreen extract mode in landscape, which would
        // cover the cells.
        mEditText.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        // Capping the length at count keeps every edit position that onTextChanged uses as an
        // index inside textViews.
        mEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(count))
        mEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(result: Editable) {
                // This fires each time the text reaches full length, including when the last digit
                // is deleted and typed again.
                if (completeListener != null
                    && result.length == textViews.size
                ) {
                    completeListener?.onInputComplete(result.toString())
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
                // Empty text covers clearInput and deleting the only character. Both go to a full
                // reset, not to the deletion branch.
                if (s.toString().length == 0) {
                    // 重置所有的位置
                    for (textView in textViews) {
                        // 清空输入框
                        textView.text = ""
                    }
                    refreshBackgrounds()
                } else {
                    // start is where the edit happened in the text, which is also the first
                    // affected cell.
                    val textView = textViews[start]
                    // lengthBefore 0 means a pure insertion. For example, with "12" entered,
                    // typing "3" gives start 2 and lengthAfter 1, so cell 2 shows "3" and cell 3
                    // becomes selected.
                    if (lengthBefore == 0) {
                        // 如果是添加文字: each inserted digit (several when pasted) gets its own cell
                        for (i in start until start + lengthAfter) textViews[i].text = s.subSequence(i, i + 1)
                        setBoxBackground(
                            textView,
                            normalBackground
                        )
                        // When the last cell has just been filled, there is no next cell to
                        // select.
                        if (start + lengthAfter < textViews.size) {
                            // 如果当前添加文字未达到最大长度
                            // 下一个位置的背景
                            setBoxBackground(
                                textViews[start + lengthAfter],
                                if (mEditText.hasFocus()) selectedBackground else normalBackground
                            )
                        }
                    } else {
                        // The deletion case clears only the cell at start and makes it the
                        // insertion point. For example, backspace on "123" gives start 2, so cell
                        // 2 is cleared and selected.
                        textView.text = ""
                        setBoxBackground(
                            textView,
                            if (mEditText.hasFocus()) selectedBackground else normalBackground
                        )
                        // The cell after start was the previous insertion point, so its selected
                        // border is reset.
                        if (start + 1 < textViews.size) {
                            setBoxBackground(
                                textViews[start + 1],
                                normalBackground
                            )
                        }
                    }
                }
            }
        })

        mEditText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            onEditFocusChange(v, hasFocus)
        }
    }

    private fun setBoxBackground(textView: TextView, selectedBackground: Drawable?) {
        // If a border attribute was not set, the drawable is null and the cell keeps its current
        // background rather than losing it.
        if (selectedBackground != null) {
            textView.background = selectedBackground
        }
    }

    /**
     * 设置容器点击事件
     */
    private fun onContainerClick(view: View) {
        mEditText.requestFocus()
        showKeyboard()
    }

    private fun refreshBackgrounds() {
        // After a reset the first cell is the insertion point again, and every other cell returns
        // to the normal border.
        for (i in textViews.indices) {
            if (i == 0) {
                setBoxBackground(
                    textViews[i],
                    if (mEditText.hasFocus()) selectedBackground else normalBackground
                )
            } else {
                setBoxBackground(
                    textViews[i],
                    normalBackground
                )
            }
        }
    }

    fun focusInput() {
        // Posts the request to run 200 ms later on the EditText's queue, so this method returns at
        // once.
        mEditText.postDelayed({ requestFocusAndShowKeyboard() }, 200)
    }

    private fun requestFocusAndShowKeyboard() {
        mEditText.requestFocus()
        showKeyboard()
    }

    private fun onEditFocusChange(v: View, hasFocus: Boolean) {
        // The text length is the index of the next empty cell. When every cell is filled it equals
        // the cell count, and no cell's border changes.
        val position = mEditText.text.length
        if (position < textViews.size) {
            // 当前输入位置的背景
            setBoxBackground(
                textViews[position],
                if (hasFocus) selectedBackground else normalBackground
            )
        }
        // For example, the clearFocus call in clearInput closes the keyboard through this path.
        if (!hasFocus) {
            hideKeyboard()
        }
    }

    private fun getDefaultTextSize(context: Context): Int {
        val scale = context.resources.displayMetrics.scaledDensity
        // Gives the default text size in pixels, for example 14 × 2.0 + 0.5 rounded down to 28,
        // which spToPx later turns back into sp.
        return (defaultTextSize * scale + 0.5f).toInt()
    }
}
