/*
 * Validates login input and gates actions behind a session. An account passes when its digits form
 * 11 digits starting with 1 and then 3–9. A password needs six or more characters that are all
 * printable ASCII once whitespace is removed. requireLogin checks the TokenHelper session and
 * opens the login activity with a slide animation when that session is not valid.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.util.Patterns
import androidx.core.app.ActivityOptionsCompat
import app.network.TokenHelper
import com.smart.aurzen.R
import com.smart.aurzen.login.LoginMainCPActivity

object ValidationUtil {
    fun isValidPassword(str: String): Boolean {
        if (str.isEmpty()) return false
        if (str.length < 6) return false
        return isPrintableAscii(str)
    }

    fun isValidAccount(str: String): Boolean {
        if (str.isEmpty()) return false
        val normalized = str.trim()
        return isValidPhone(normalized)
    }

    fun isValidLogin(account: String, password: String): Boolean {
        return isValidAccount(account) && isValidPassword(password)
    }

    /**
     * 判断是否已登录
     * 未登录则打开登录页面
     * @return 返回是否已登录
     */
    fun requireLogin(context: Context): Boolean {
        return if (TokenHelper.getInstanceHolder().isSessionValid()) {
            true
        } else {
            val options = ActivityOptionsCompat.makeCustomAnimation(
                context, R.anim.zen_in_from_right, R.anim.zen_out_to_left
            )
            val intent = Intent()
            intent.setClass(context, LoginMainCPActivity::class.java)
            context.startActivity(
                intent, options.toBundle()
            )
            // False is returned right after the login screen starts, and the caller does not wait
            // for the login result.
            false
        }
    }

    fun maskPhone(phone: String): String {
        // A valid number has 11 digits once separators are dropped, so range 3..7 is in bounds.
        // For example, "13812345678" and "138-1234-5678" become "138****5678".
        if (!isValidPhone(phone)) return phone
        return phone.filter { it.isDigit() }.replaceRange(3, 7, "****")
    }

    fun isPrintableAscii(password: String?): Boolean {
        if (password == null) return false
        val noWhitespace = removeWhitespace(password)
        // The class [!-~] spans ASCII 0x21 to 0x7E. After whitespace is stripped, any non-ASCII or
        // control character fails the match. An all-whitespace string also fails, because + needs
        // at least one character.
        return noWhitespace.matches(Regex("[!-~]+"))
    }

    fun isValidPhone(phone: String): Boolean {
        val digits = StringBuilder()
        for (ch in phone) {
            // Every non-digit is dropped before matching, so "138 1234 5678" and "138-1234-5678"
            // both pass. A longer run such as "+8613812345678" fails, because 13 digits do not fit
            // the 11-digit pattern.
            if (ch.isDigit()) digits.append(ch)
        }
        val normalized = digits.toString()
        val regex = Regex("^1[3-9]\\d{9}$")
        return regex.matches(normalized)
    }

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Keeps only the printable ASCII characters ('!'..'~') of the input. */
    fun filterPassword(str: String): String = str.filter { it in '!'..'~' }

    fun removeWhitespace(str: String): String {
        if (str.isEmpty()) return str
        return Regex("\\s+").replace(str, "")
    }
}
