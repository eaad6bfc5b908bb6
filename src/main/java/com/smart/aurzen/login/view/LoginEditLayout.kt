/*
 * Wraps an account field and a password field in one layout, reading XML attributes that set which
 * fields show, whether the password is masked and whether rule checks run. Each constructor
 * inflates the binding and then wires listeners, so every later call assumes the binding exists.
 * Typing, focus changes and IME done feed into validateEmail and validatePassword, which update
 * the error icon, hints and rule tips. Results go out through the optional callback fields.
 */
package com.smart.aurzen.login.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.decoration.addLengthAndPatternFilter
import app.common.decoration.applyHintColors
import app.common.decoration.setOnImeDoneListener
import app.common.ext.setVisible
import androidx.core.content.ContextCompat
import app.util.ValidationUtil
import com.smart.aurzen.R
import com.smart.aurzen.common.view.GradientTextView
import viewbinding.LoginEditBinding

class LoginEditLayout : ConstraintLayout {
    /**
     * Assigned in initAttributes, which every constructor calls, so it is set before any public
     * method can run.
     */
    lateinit var binding:LoginEditBinding
    /**
     * When true, validatePassword shows the rule-tip panel for non-empty input; otherwise the tips
     * are still updated but stay hidden.
     */
    var enablePassCheck = false
    /**
     * Gates only showing the account error icon; validateEmail still returns its result when this
     * is false.
     */
    var enableAccountCheck = true
    var focusEmptyHint = false
    var accountFocusedListener: ((Boolean) -> Unit)? = null
    var passFocusedListener: ((Boolean) -> Unit)? = null
    /**
     * Receives (hasMinLength, hasAscii) after each password check, including (false, false) for
     * empty input.
     */
    var passCheckListener:((Boolean,Boolean) -> Unit)? = null
    var passTextListener:((String) -> Unit)? = null
    var accountCheckListener:((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context) {
        // With null attrs the styled attributes fall back to the defaults given in initAttributes,
        // so both fields show and the password is masked.
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // The binding must be inflated before the attributes are applied, because the next steps
        // change views inside it.
        binding = LoginEditBinding.inflate(inflater, this, true)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LoginEditLayout
        )
        val showUserName = typedArray.getBoolean(R.styleable.LoginEditLayout_showAccount,true)
        val showPassword = typedArray.getBoolean(R.styleable.LoginEditLayout_showPassword,true)
        val showLaws =typedArray.getBoolean(R.styleable.LoginEditLayout_showLaws,false)
        enablePassCheck = typedArray.getBoolean(R.styleable.LoginEditLayout_enablePassCheck,false)
        enableAccountCheck = typedArray.getBoolean(R.styleable.LoginEditLayout_enableAccountCheck,true)
        typedArray.recycle()
        binding.tlUsername.setVisible(showUserName)
        binding.tlPassword.setVisible(showPassword)
        // When showLaws is true the password is shown as plain text; otherwise the password
        // variation masks it.
        binding.tiePassword.inputType = if (showLaws) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setupListeners()
    }

    /**
     * Shows the "enter password" hint only when the field is unfocused and holds nothing but
     * whitespace; otherwise it shows the plain password label.
     */
    private fun setPassword(hasFocus: Boolean) {
        val value = binding.tlPassword.editText?.text.toString().trim()
        binding.tlPassword.setHint(if (!hasFocus && value.isEmpty()) R.string.zen_login_enter_password else R.string.zen_login_password)
    }

    /**
     * Returns true only for non-empty trimmed text that ValidationUtil.isValidPhone accepts. Empty
     * text returns false and always hides the error icon, even when account checks are off.
     */
    fun validateEmail():Boolean{
        val email = binding.tieUsername.text.toString().trim()
        if (email.isNotEmpty()) {
            val hasPhone = ValidationUtil.isValidPhone(email)
            if (enableAccountCheck){
                binding.accountErrorIcon.visibility = if (hasPhone) GONE else VISIBLE
            }
            return hasPhone
        } else {
            binding.accountErrorIcon.visibility = GONE
        }
        return false
    }

    /**
     * Checks the trimmed password against two rules and maps each to a tip state: 0 is neutral, 1
     * is failed, 2 is passed. For "abcdefghijk" (11 chars) the length tip goes to 1, so the method
     * returns false.
     */
    fun validatePassword():Boolean{
        var isPassNormal = false
        var hasAscii = false
        var hasMinLength = false
        val pass = binding.tiePassword.text.toString().trim()
        if (pass.isEmpty()){
            binding.llPasswordTip.setVisible(false)
            updateRuleTip(0,binding.tvResetPasswordTip2)
            updateRuleTip(0,binding.tvResetPasswordTip3)
        }else{
            binding.llPasswordTip.setVisible(enablePassCheck)
            // Leading and trailing spaces are trimmed first, so "  abcdefghijk  " still counts as
            // 11 characters and fails.
            hasMinLength = pass.length >=12
            hasAscii = ValidationUtil.isPrintableAscii(pass)
            updateRuleTip(if (hasMinLength) 2 else 1,binding.tvResetPasswordTip2)
            updateRuleTip(if (hasAscii) 2 else 1,binding.tvResetPasswordTip3)
            isPassNormal = hasMinLength && hasAscii
        }
        //通知密码规则校验结果
        passCheckListener?.let { it(hasMinLength,hasAscii) }
        return isPassNormal
    }

    fun setupListeners() {
        binding.tieUsername.addLengthAndPatternFilter()
        // Validates the account when the keyboard's done action fires; the result is discarded and
        // only the error icon changes.
        binding.tieUsername.setOnImeDoneListener {
            validateEmail()
        }
        binding.tiePassword.addLengthAndPatternFilter()

        binding.tlUsername.applyHintColors()
        binding.tlPassword.applyHintColors()

        // register focus listeners
        binding.tieUsername.focusedListener = { hasFocus ->
            setEmailFocusView(hasFocus)
            accountFocusedListener?.let { it(hasFocus) }
        }
        binding.tiePassword.focusedListener = { hasFocus ->
            setPassword(hasFocus)
            passFocusedListener?.let { it(hasFocus) }
        }

        // register account TextWatcher
        binding.tieUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // Hiding the icon here matters when account checks are off, because validateEmail
                // then never clears it. With checks on, validateEmail below shows it again if the
                // text is still invalid.
                if (binding.accountErrorIcon.visibility == VISIBLE) binding.accountErrorIcon.visibility =
                    GONE
                hideClearButton()
                // Validation runs on every edit, but only reports to accountCheckListener when
                // that listener is set.
                accountCheckListener?.let { it(validateEmail()) }
            }
        })

        // register password TextWatcher
        binding.tiePassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                hideClearButton()
                // Validates before the raw text goes to passTextListener, so passCheckListener
                // fires first. The listener gets the untrimmed text.
                validatePassword()
                passTextListener?.let { it(s.toString()) }
            }
        })
    }

    fun hideClearButton() {
        if (binding.accountClearIcon.visibility == VISIBLE) binding.accountClearIcon.visibility =
            GONE
    }

    /**
     * Any state other than 1 or 2, such as 0, restores the neutral icon and grey text. State 2
     * turns on the gradient and leaves the text color as it is.
     */
    fun updateRuleTip(state: Int, textView: GradientTextView) {
        when (state) {
            1 -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.circle_error_6
                    ), null, null, null
                )
                textView.isGradientEnabled = false
                textView.setTextColor(resources.getColor(R.color.zen_fd0404, null))
            }

            2 -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.check_mark
                    ), null, null, null
                )
                textView.isGradientEnabled = true
            }

            else -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.circle_normal_6
                    ), null, null, null
                )
                textView.isGradientEnabled = false
                textView.setTextColor(resources.getColor(R.color.zen_d8d8d8, null))
            }
        }
    }

    /**
     * Also clears both inner fields, which fires their focus listeners and so refreshes hints and
     * runs account validation.
     */
    override fun clearFocus() {
        super.clearFocus()
        binding.tieUsername.clearFocus()
        binding.tiePassword.clearFocus()
    }

    /**
     * Has the same side effects as validateEmail, so calling it can show or hide the error icon.
     */
    fun getCorrectEmail():Boolean{
        return validateEmail()
    }

    fun getAccountEmail():String{
        // Returns the untrimmed text, while validation works on the trimmed value.
        return binding.tieUsername.text.toString()
    }

    fun setAccountEmail (email:String){
        // Empty input is ignored, so the field and its hint stay as they were.
        if (email.isEmpty()){
            return
        }
        // Switches to the second account hint before filling the text, matching the hint
        // setEmailFocusView picks for a non-empty field.
        binding.tlUsername.setHint(R.string.zen_login_account_hint2)
        binding.tieUsername.setText(email)
    }

    fun getPassword():String {
        return binding.tiePassword.text.toString()
    }

    fun setEmailFocusView(hasFocus: Boolean) {
        val value = binding.tlUsername.editText?.text.toString().trim()
        // The hint and its color come from focus and trimmed emptiness. Unfocused and empty gives
        // the first hint in red. Unfocused and filled gives the second hint in grey. Focused gives
        // the second hint in the third color.
        binding.tlUsername.setHint(if (!hasFocus && value.isEmpty()) R.string.zen_login_account_hint else R.string.zen_login_account_hint2)
        binding.tlUsername.setDefaultHintTextColor(
            ColorStateList.valueOf(
                resources.getColor(
                if (!hasFocus && value.isNotEmpty()) R.color.zen_c9ced6
            else if (!hasFocus && value.isEmpty()) R.color.zen_fd0404
                else R.color.zen_dc8573,null))
        )
        // Validates only on focus loss, so the error icon does not flash while the user is still
        // in the field.
        if (!hasFocus) {
            validateEmail()
        }
    }
}
