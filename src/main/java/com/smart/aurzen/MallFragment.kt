/*
 * Mall screen that hosts a Compose UI driven by MallViewModel, showing banners and product
 * categories. When the view is composed, any cached homepage JSON is parsed and shown right away;
 * with no cache, the loading state is switched on instead. Each onResume fetches the shop homepage
 * on the IO dispatcher, applies a successful result on the main thread, and then hands the
 * response to the cache. applyMailData keeps the banner and category lists in fields, so a
 * response that lacks a section keeps the values shown before.
 */
package com.smart.aurzen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.control.MallViewModel
import app.login.ui.MailFragmentUI
import app.login.ui.StringPair
import app.network.ErrorMessageMapper
import app.util.AppCacheUtil
import app.logging.AppLogger
import cache.MallLocalCache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.smart.aurzen.activity.SearchActivity
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.fragment.BaseFragment
import com.smart.aurzen.modeldata.BaseResponseData
import com.smart.aurzen.modeldata.MailBannerItem
import com.smart.aurzen.modeldata.MailProductsItemListItem
import com.smart.aurzen.modeldata.MailResponseData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.AurzenApi
import network.RetrofitFactory

class MallFragment : BaseFragment() {

    companion object

    private val mallUi = MailFragmentUI()
    /**
     * Set to an empty list in onCreate, and replaced only when a response carries a banner list.
     */
    lateinit var imgRecommendList: List<MailBannerItem>
    /**
     * Each element is a single-entry map from one category name to its products, in response
     * order.
     */
    lateinit var allCategoryList: List<HashMap<String, List<MailProductsItemListItem>>>
    private val mallViewModel: MallViewModel by viewModels()

    /**
     网络请求获取数据，并渲染
     */
    private fun loadNetData() {
        // The request runs off the main thread, and every UI call is moved to Dispatchers.Main.
        // lifecycleScope cancels the job when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val selectedLanguage =
                    MainApplication.AppState.selectedLanguage

                // Any tag containing "zh" becomes "zh-Hans", for example "zh-CN" becomes
                // "zh-Hans". Other tags such as "en" are sent unchanged.
                val languageTag = if (selectedLanguage.contains("zh")) {
                    "zh-Hans"
                } else {
                    selectedLanguage
                }

                val mallApi = RetrofitFactory.retrofit.create(AurzenApi::class.java)
                val response = mallApi.getShopHomepage(languageTag)

                // After this block, the same response goes to cacheMallData, which stores it only
                // for code "200".
                withContext(Dispatchers.Main) {
                    // The code is compared as the string "200". Any other code stops the spinner
                    // and shows a localized toast.
                    if (response.code == "200") {
                        applyMailData(response.data)
                    } else {
                        // 停止加载动画
                        hideLoading()
                        Toast.makeText(requireContext(), ErrorMessageMapper.toLocalizedMessage(
                            response.code, requireContext()),
                            Toast.LENGTH_SHORT).show()
                    }
                }

                // 保存最新数据到本地
                cacheMallData(response)

            } catch (e: Exception) {
                // Any failure, network errors included, only clears loading. Content already shown
                // from the cache stays, and no toast is shown.
                withContext(Dispatchers.Main) {
                    hideLoading()
                }
                AppLogger.withTag("MainActivity").error("MallFragment exception - %s",e.message)
            }

        }
    }

    /**
     * 点击链接跳转web页面
     */
    private fun openWebView(callBackData: StringPair) {
        val bundle = Bundle()
        // first is the URL and second is the page title. A null or empty URL means no navigation.
        val url = callBackData.first

        // 安全判空
        if (url.isNullOrEmpty()) return

        AppLogger.withTag("MainActivity").info("callBackData.linkUrl %s",callBackData.first)
        bundle.apply {
            putString("WEB_VIEW_KEY", callBackData.first)
            putString("WEB_VIEW_TITLE", callBackData.second)
        }

        startActivityWithBundle(requireContext(), WebViewActivity::class.java, bundle)

    }

    /**
     停止动画
     */
    private fun hideLoading() {
        mallViewModel.setLoading(false)
    }

    /**
     * The whole response, including its code, is serialized and logged. It is written
     * asynchronously only on code "200", so a failed response never replaces stored data.
     */
    private fun cacheMallData(data:BaseResponseData<MailResponseData>) {
        val gson = Gson()
        val dataJson = gson.toJson(data)
        AppLogger.withTag("MainActivity").info("MallFragment dataJson - %s",dataJson)
        if(data.code == "200"){
            AppCacheUtil.putStringAsync(requireContext(),
                "SP_MALL_DATA", dataJson)
        }
    }
    /**
     * Both lists are set here, before onCreateView composes SetShowView and calls applyMailData,
     * so reading the lateinit fields there cannot fail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imgRecommendList = ArrayList()
        allCategoryList = ArrayList()
        AppLogger.withTag("MainActivity").info("MallFragment onCreate")
        allCategoryList = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppLogger.withTag("MainActivity").info("MallFragment SetShowView")
                SetShowView()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.withTag("MainActivity").info("MallFragment onDestroy")
    }
    /**
     * Cached data is applied before the UI is set up. The spinner turns on only when there is no
     * cache, so cached content shows without it while onResume refreshes.
     */
    @Composable
    fun SetShowView() {
        // 先渲染本地缓存数据
        val dataJson = MallLocalCache.getMallData()
        if (!dataJson.isNullOrEmpty()) {
            // A TypeToken keeps the generic type arguments that Gson would otherwise lose to
            // erasure.
            val type = object : TypeToken<BaseResponseData<MailResponseData>>() {}.type
            val dataBean = Gson().fromJson<BaseResponseData<MailResponseData>>(dataJson, type)
            applyMailData(dataBean.data)
        }

        AppLogger.withTag("MainActivity").info("mail local SetShowView dataJson - %s",dataJson)

        mallUi.SetMailShowView(
            viewModel = mallViewModel,
            onClick = { openSearch() })
        if (dataJson.isNullOrEmpty()) {
            mallViewModel.setLoading(true)
        }

        mallUi.setBannerImageLink {
            openWebView(it)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        AppLogger.withTag("MainActivity").debug("MallFragment onViewStateRestored")
    }
    /**
     * The data is fetched again every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.withTag("MainActivity").info("MallFragment onResume")
        loadNetData()
    }
    private fun openSearch(){
        requireContext().run {
            startActivityWithAnimation(this, SearchActivity::class.java)
        }
    }

    private fun applyMailData(data: MailResponseData) {
        // 1. 停止加载
        hideLoading()

        // 2. 更新 Banner 列表
        data.banner?.list?.let {
            imgRecommendList  = it
        }
        mallViewModel.setBanners(imgRecommendList)

        // 3. 更新分类商品列表
        data.products?.list?.let { products ->
            val tempCategoryList = ArrayList<HashMap<String, List<MailProductsItemListItem>>>()

            // Example: items {"A", 3 products} and {null, 2 products} produce one map {"A" → 3
            // products}. Entries with an empty or null name, or a null list, are dropped.
            products.forEach { item ->
                val category = item.category
                val productList = item.productList
                AppLogger.withTag("MainActivity").info("MallFragment item - %s -- %s", category, productList?.size ?: 0)

                if (!category.isNullOrEmpty() && productList != null) {
                    val categoryMap = HashMap<String, List<MailProductsItemListItem>>()
                    categoryMap[category] = productList
                    tempCategoryList.add(categoryMap)
                }
            }

            // If every entry was dropped, the previous categories stay in place.
            if (tempCategoryList.isNotEmpty()) {
                allCategoryList = tempCategoryList
            }

            AppLogger.withTag("MainActivity").info("MallFragment allCategoryList - %s",allCategoryList.size)
        }

        // This runs even when the response has no products section, so the previous list is sent
        // again.
        mallViewModel.setCategories(allCategoryList)
    }
}
