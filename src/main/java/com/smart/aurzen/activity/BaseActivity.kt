/*
 * Base screen that rebuilds its context before attaching, with the chosen language and a font
 * scale of 1.0, so resources resolve in the app language whatever the system settings are. The
 * start helpers open other screens with a slide in from the right, and finishWithTransition closes
 * with the mirror slide. The activity registers itself with AppActivityManager in onCreate and
 * removes itself in onDestroy. Subclasses get the results of launchIntent by overriding
 * handleResult, because the shared launcher forwards every result there.
 */
package com.smart.aurzen.activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.smart.aurzen.MainActivity
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import manager.AppActivityManager
import app.util.AppCacheUtil
import java.util.Locale

open class BaseActivity : AppCompatActivity() {

    /**
     * Registered in a property initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires.
     */
    val intentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleResult(result)
        }

    /**
     * Empty by default, so results of screens opened through launchIntent are dropped unless a
     * subclass overrides this.
     */
    open fun handleResult(result: ActivityResult) {}

    /**
     * 结束当前页面并播放过渡动画
     */
    fun finishWithTransition() {
        finish()
        // overrideActivityTransition exists only from API 34; older versions use
        // overridePendingTransition, which takes effect when called right after finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                R.anim.zen_in_from_left,
                R.anim.zen_out_to_right
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.zen_in_from_left, R.anim.zen_out_to_right)
        }
    }

    /**
     * 结束当前页面并返回主页面
     */
    fun finishAllToMain() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, and then MainActivity is started with NEW_TASK and CLEAR_TOP.
        finishAffinity()
        startActivityWithFlags(
            this,
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
            MainActivity::class.java
        )
    }

    /**
     * 创建本地化上下文
     */
    fun createLocalizedContext(context: Context, languageCode: String): ContextWrapper {
        val config = context.resources.configuration
        // Pinned to 1.0 so the system font-size setting does not scale text.
        config.fontScale = 1.0f

        val systemLocale = Locale(languageCode)
        val localeList = LocaleList(systemLocale)
        // setDefault also changes the process-wide default list, so Locale-dependent formatting
        // elsewhere follows the same language; "de" gives a locale with no country.
        LocaleList.setDefault(localeList)
        config.setLocales(localeList)
        return ContextWrapper(context.createConfigurationContext(config))
    }

    // 公共Intent启动方法
    fun startActivityWithFlags(context: Context, flags: Int, activity: Class<*>) {
        val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        val intent = Intent().apply {
            // startActivityAnimated passes 0, which adds no flags.
            addFlags(flags)
            setClass(context, activity)
        }
        startActivity(intent, options.toBundle())
    }


    fun startIntentWithAnimation(context: Context, intent: Intent) {
        val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        startActivity(intent, options.toBundle())
    }

    fun startActivityAnimated(context: Context, activity: Class<*>) {
        startActivityWithFlags(context, 0, activity)
    }

    fun launchIntent(intent: Intent) {
        val options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        // Whatever the started screen returns comes back through intentLauncher to handleResult.
        intentLauncher.launch(intent, options)
    }

    fun startActivityWithBundle(
        context: Context,
        activity: Class<*>,
        bundle: Bundle
    ) {
        val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        val intent = Intent().apply {
            putExtras(bundle)
            setClass(context, activity)
        }
        startActivity(intent, options.toBundle())
    }

    override fun attachBaseContext(baseContext: Context) {
        // Priority: the in-memory selectedLanguage if non-empty, else the cached "SP_APP_LANGUAGE"
        // value, else defaultLanguage when the cache returns null.
        val languageCode = MainApplication.AppState.selectedLanguage.ifEmpty {
            val defaultSystemLanguage = MainApplication.AppState.defaultLanguage
            AppCacheUtil.getAppCache(baseContext, "SP_APP_LANGUAGE", defaultSystemLanguage)
                ?: defaultSystemLanguage
        }
        // attachBaseContext runs before onCreate, which makes it the point where the localized
        // context replaces the base one.
        super.attachBaseContext(createLocalizedContext(baseContext, languageCode))
    }


    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)
        AppActivityManager.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppActivityManager.removeActivity(this)
    }


}
