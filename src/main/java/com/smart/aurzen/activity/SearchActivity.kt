/*
 * Runs a search screen whose Compose UI, from SearchActivityUI, is driven by SearchViewModel.
 * Submitting a keyword sets the loading flag, starts a network search on the IO dispatcher and
 * records the keyword in the history. The reply is then handled on the main thread, where the
 * results, the recommendations or an empty list are pushed to the view model. The history is an
 * in-memory list with the newest entry first. Each change is pushed to the view model and written
 * to the "Search_History_List" file, which onCreate reads back after setting the content.
 */
package com.smart.aurzen.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import app.control.SearchViewModel
import app.login.ui.SearchActivityUI
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.ResultItem
import network.AurzenApi
import network.RetrofitFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.AppLogger
import app.util.AppCacheUtil

class SearchActivity : BaseActivity() {

    companion object

    /**
     * Assigned only on the main thread just before it is handed to the view model, so it is never
     * read before the first non-empty reply.
     */
    private lateinit var searchResultList: List<ResultItem>
    /**
     * loadHistory replaces this object with a new list, so any reference taken earlier still
     * points at the old list.
     */
    var historyList = mutableListOf<String>()
    private val searchBarState = SearchActivityUI()
    private val viewModel: SearchViewModel by viewModels()

    @Composable
    fun SetShowView() {
        searchBarState.context = this
        searchBarState.SetSearchShowView(viewModel, onCancel = {
            finishWithTransition()
        }, onConfirm = {
            clearHistory()
        })

        // Runs every time SetShowView composes, so both callbacks are registered again on each
        // composition.
        bindSearchBar()
    }

    private fun clearHistory(){
        historyList.clear()
        viewModel.setHistoryList(historyList)
        // If the delete fails, the now-empty list is written under the same name so the stored
        // history is emptied anyway.
        if (File(filesDir, "Search_History_List").delete()) {
            AppLogger.tag("SearchActivity").debug("delete file ok")
        } else {
            AppLogger.tag("SearchActivity").debug("delete file fail")
            AppCacheUtil.writeLines(this, "Search_History_List", historyList)
        }
    }

    private fun bindSearchBar() {
        // The keyword goes into the history as soon as it is submitted, whether or not the search
        // later succeeds.
        searchBarState.setOnTextClick { keyword ->
            viewModel.setLoading(true)
            loadNetData(keyword)
            addToHistory(keyword)
        }
        searchBarState.setOnResultClick { item ->
            val bundle = Bundle()
            bundle.putString("WEB_VIEW_KEY", item.linkUrl)
            bundle.putString("WEB_VIEW_TITLE", item.modelName)
            startActivityWithBundle(this, WebViewActivity::class.java, bundle)
        }
    }

    private fun loadHistory() {
        //加载历史记录
        historyList = AppCacheUtil.readLines(this, "Search_History_List").toMutableList()
        // An empty or missing file leaves the view model's history untouched.
        if (historyList.size > 0) {
            viewModel.setHistoryList(historyList)
        }
    }

    private fun loadNetData(key: String) {
        AppLogger.tag("SearchActivity").debug("loadNetData  %s", key)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                var serviceLanguageType = MainApplication.AppState.selectedLanguage
                // Any language starting with "zh", such as "zh-Hant" or "zh-CN", is sent as
                // "zh-Hans"; all others are sent unchanged.
                if (serviceLanguageType.startsWith("zh")) serviceLanguageType = "zh-Hans"

                val service = RetrofitFactory.retrofit.create(AurzenApi::class.java)
                val searchResponseData = service.searchShop(
                    serviceLanguageType,
                    key
                )

                AppLogger.tag("SearchActivity")
                    .debug("searchResponseData - %s", searchResponseData.toString())

                @Suppress("IMPLICIT_CAST_TO_ANY")
                withContext(Dispatchers.Main) {
                    // The code is compared as a string; any value other than "200" ends the
                    // handling, and showNetworkError clears the loading flag.
                    if (searchResponseData.code != "200") {
                        showNetworkError()
                        return@withContext
                    }
                    // Real results take priority. The recommend list is shown, with the flag set
                    // to true, only when the results are null or empty.
                    if (!searchResponseData.data.resultList.isNullOrEmpty()) {
                        searchResultList = searchResponseData.data.resultList
                        viewModel.setShowRecommend(false)
                        viewModel.setLoading(false)
                        viewModel.setResultList(searchResultList)
                    } else {
                        if (!searchResponseData.data.recommendList.isNullOrEmpty()) {
                            searchResultList = searchResponseData.data.recommendList
                            viewModel.setShowRecommend(true)
                            viewModel.setLoading(false)
                            viewModel.setResultList(searchResultList)
                        } else {
                            // Nothing found and nothing to recommend: the old results go and the
                            // user is told.
                            viewModel.setLoading(false)
                            viewModel.setResultList(emptyList())
                            Toast.makeText(this@SearchActivity, getString(R.string.zen_search_no_result), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception from the request or from reading the reply is reported on the main
                // thread, where the toast must be shown.
                withContext(Dispatchers.Main) {
                    showNetworkError()
                }

                AppLogger.tag("SearchActivity").error("Search exception - %s", e.message)
            }
        }
    }

    private fun showNetworkError() {
        viewModel.setLoading(false)
        Toast.makeText(this, getString(R.string.zen_other_unstable_network_retry), Toast.LENGTH_SHORT)
            .show()
    }

    private fun addToHistory(item: String) {
        // 检查是否已经存在相同元素并去重
        if (historyList.contains(item)) {
            historyList.remove(item)
            historyList.add(0, item)
        } else {
            // The list is capped at 10. With 10 entries, a new keyword drops the oldest (last) one
            // and goes to the front.
            if (historyList.size < 10) {
                historyList.add(0, item)
            } else {
                historyList.removeLast()
                historyList.add(0, item)
            }
        }
        AppLogger.tag("SearchActivity")
            .debug("historyList.size -- %d", historyList.size)

        viewModel.setHistoryList(historyList)
        // The whole list is written again after every submitted keyword.
        AppCacheUtil.writeLines(
            this,
            "Search_History_List",
            historyList
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置 content 为 Jetpack Compose 的可组合函数
        setContent {
            SetShowView()
        }
        loadHistory()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.tag("SearchActivity").debug("onDestroy")
    }

}
