/*
 * A Compose screen that lists three language choices (automatic, Simplified Chinese, English),
 * marks the stored one and lets the user pick and save another. onCreate reads the app's default
 * language, builds the list from the "SP_KEY_LANGUAGE" preference, then renders SetShowView. Each
 * row tap goes through onLanguageSelected, which replaces the list state and sets the isSaving
 * flag. Saving writes the preferences, sets MainApplication.AppState.selectedLanguage, flushes
 * HanhuaCache and finishes back to the main activity.
 */
package com.smart.aurzen.activity

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.smart.aurzen.MainActivity
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

import cache.HanhuaCache
import app.util.AppCacheUtil
import app.login.ui.setTitleViewWithSave
import app.login.ui.showLocalImage
import app.login.ui.showNoPaddingText

import androidx.compose.ui.graphics.Color

class LanguageSetActivity: BaseActivity() {
    /**
     * Read once when the activity is constructed; every dp size on this screen is multiplied by
     * it.
     */
    private var density = MainApplication.AppState.density

    private var languages = mutableListOf<Language>()
    /**
     * The single English entry is only shown until onCreate replaces this state with the built
     * list; assigning a new list is what triggers recomposition.
     */
    private val languagesState = mutableStateOf<List<Language>>(listOf(Language("English", "English", true)))

    /**
     * Stays empty until the first tap, and saveLanguage skips applyLanguage while it is empty.
     */
    private var selectedId = ""
    /**
     * Holds "auto_tag" rather than an empty string when no preference is stored, so it can be
     * compared directly with row ids.
     */
    private var savedLanguage = ""

    // true while the selection matches the saved language; saving is skipped then
    private val isSaving = mutableStateOf(true)

    /**
     * Starts as "en" and is overwritten in onCreate with the app default; applyLanguage uses it
     * for the automatic choice and for unknown ids.
     */
    private var appLanguage = "en"

    /**
     * Builds a new list with copy() instead of mutating isSelected, so the state gets a new value
     * and exactly one row is marked. Example: saved English, tap 简体中文 gives isSaving false and
     * flags [false, true, false].
     */
    private val onLanguageSelected: (Language) -> Unit = { selected ->
        selectedId = selected.id
        setIsSaving(selectedId == savedLanguage)
        setLanguages(getLanguages().map { language ->
            language.copy(isSelected = language.id == selected.id)
        })
    }

    @Composable
    fun SetShowView() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(id = R.color.zen_111111))
                .padding(top = 3.dp * density)
        ) {

            setTitleViewWithSave(text = stringResource(id = R.string.zen_profile_language),
                saveText = stringResource(id = R.string.zen_save), saveEnable = getIsSaving(),
                cancel = {
                    finishWithTransition()
                }) {
                // saveLanguage returns at once while isSaving is true, so saving only proceeds
                // after a different language has been picked.
                saveLanguage()
            }

            Spacer(modifier = Modifier.height(height = 10.dp * density))
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(weight = 1f).background(
                    color = colorResource(id = R.color.zen_ff2c2c2c),
                    shape = RoundedCornerShape(topStart = 20.dp * density, topEnd = 20.dp * density))
            ) {
                // Reads languagesState, so each list replacement from a tap redraws the rows.
                items(getLanguages()) { language ->
                    ShowLanguageItem(language = language, onLanguageSelected = onLanguageSelected)

                    // divider line
                    Spacer(modifier = Modifier.fillMaxWidth()
                        .height(height = (density * 0.5).dp)
                        .padding(start = 25.dp * density, end = 25.dp * density)
                        .background(color = colorResource(id = R.color.zen_222222)))
                }
            }
        }
    }

    @Composable
    fun ShowLanguageItem(language: Language, onLanguageSelected: (Language) -> Unit) {
        Row(modifier = Modifier.fillMaxWidth()
            .height(height = 65.dp * density)
            .padding(start = 30.dp * density, end = 30.dp * density)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                onLanguageSelected(language)
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically)
        {

            Box(
                modifier = Modifier.fillMaxHeight().weight(weight = 1f),
                contentAlignment = Alignment.CenterStart
            ) {
                showNoPaddingText(text = language.name, color = Color.White, fontSize = 16.sp,
                    maxLines = 1
                )
            }

            when {
                // Only the selected row gets the check mark.
                language.isSelected -> showLocalImage(drawableId = R.drawable.check_mark2,
                    width = 11.dp * density, height = 17.dp * density, imgPadding = 0f.dp)
            }
        }
    }

    private fun subscriberLanguages() {
        val autoLangauge = getString(R.string.zen_language_auto)

        // mutableMapOf keeps insertion order, so rows appear as auto, Chinese, English. A stored
        // value that matches none of these keys is added as a fourth, selected entry.
        val languageMaps: MutableMap<String, Boolean> = mutableMapOf(
            "auto_tag" to false,
            "简体中文" to false,
            "English" to false)

        val savedLanguage = AppCacheUtil.getPreferenceString(this, "SP_KEY_LANGUAGE", "")
        // A null or empty preference means the automatic choice.
        if (savedLanguage.isNullOrEmpty()) {
            languageMaps["auto_tag"] = true
            this.savedLanguage = "auto_tag"
        } else {
            languageMaps[savedLanguage] = true
            this.savedLanguage = savedLanguage
        }

        // The automatic row shows the localized label; the other rows show their id as their name.
        languageMaps.forEach {
            val langId = it.key
            val selected = it.value
            when(langId) {
                "auto_tag" -> languages.add(Language(langId, autoLangauge, selected))
                else -> languages.add(Language(langId, langId, selected))
            }
        }

        setLanguages(languages)
    }

    private fun getLanguages(): List<Language> {
        return languagesState.value
    }

    private fun getIsSaving(): Boolean {
        return isSaving.value
    }

    private fun saveLanguage() {
        if (getIsSaving())
            return

        // The automatic choice is never stored as "auto_tag"; applyLanguage clears the key to an
        // empty string instead.
        if (selectedId != "auto_tag") {
            AppCacheUtil.putStringSync(this, "SP_KEY_LANGUAGE", selectedId)
        }

        if (selectedId.isNotEmpty()) {
            applyLanguage(selectedId)
        }

        HanhuaCache.flush()

        // Runs only after the preferences and app state have been written.
        finishAllToMain()
    }

    private fun setIsSaving(saving: Boolean) {
        isSaving.value = saving
    }

    private fun setLanguages(languages: List<Language>) {
        languagesState.value = languages
    }

    private fun applyLanguage(langId: String) {
        // Maps the row id to a language code, falling back to appLanguage. Example: "English"
        // gives "en", and "auto_tag" gives the app default.
        val langCode = mutableMapOf(
            "auto_tag" to appLanguage,
            "简体中文" to "zh",
            "English" to "en"
        )[langId] ?: appLanguage

        MainApplication.AppState.selectedLanguage = langCode

        // Automatic clears both keys. Otherwise SP_APP_LANGUAGE gets the code, while saveLanguage
        // has already stored the id under SP_KEY_LANGUAGE.
        when (langId) {
            "auto_tag" -> {
                AppCacheUtil.putStringSync(this, "SP_KEY_LANGUAGE", "")
                AppCacheUtil.putStringSync(this, "SP_APP_LANGUAGE", "")
            }
            else -> {
                AppCacheUtil.putStringSync(this, "SP_APP_LANGUAGE", langCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before any save, since applyLanguage falls back to it.
        appLanguage = MainApplication.AppState.defaultLanguage

        // Runs before setContent, so the first frame shows the built list and not the initial
        // placeholder.
        subscriberLanguages()

        setContent {
            SetShowView()
        }
    }

    /**
     * isSelected is a var, but the screen changes selection only through copy() into a new list.
     */
    data class Language(val id: String, val name: String, var isSelected: Boolean)

    companion object
}
