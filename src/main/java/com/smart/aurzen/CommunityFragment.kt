/*
 * Shows the community home screen from a cached response first, then refreshes it from the network
 * each time the fragment resumes. The Compose content parses the cached JSON, pushes its sections
 * into the view model, and gives the UI its item-click and link callbacks. loadNetData fetches the
 * homepage on the IO dispatcher, applies a successful reply on the main thread, and writes it back
 * to the cache. When nothing is cached, a loading state stays on until data is applied or the
 * request fails.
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
import cache.MallLocalCache
import app.control.CommunityViewModel
import app.logging.AppLogger
import app.login.ui.CommunityFragmentUI
import app.login.ui.StringPair
import app.network.ErrorMessageMapper
import app.util.AppCacheUtil
import app.util.ValidationUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.smart.aurzen.activity.ContactUsActivity
import com.smart.aurzen.activity.FeedBackActivity
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.fragment.BaseFragment
import com.smart.aurzen.modeldata.BaseResponseData
import com.smart.aurzen.modeldata.CommunityBannerItem
import com.smart.aurzen.modeldata.CommunityFollowAndTutorialItem
import com.smart.aurzen.modeldata.CommunityForumItem
import com.smart.aurzen.modeldata.CommunityResponseData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.AurzenApi
import network.RetrofitFactory

class CommunityFragment : BaseFragment() {
    /**
     * These hold the last applied section lists, so a section missing from a later response keeps
     * its earlier items; onCreate fills them before any read.
     */
    private lateinit var imgBannerList: List<CommunityBannerItem>
    private lateinit var imgFollowList: List<CommunityFollowAndTutorialItem>
    private lateinit var imgTutorialList: List<CommunityFollowAndTutorialItem>
    private lateinit var imgForumList: List<CommunityForumItem>

    private val actionHandler = CommunityFragmentUI()

    private val viewModel by viewModels<CommunityViewModel>()

    private fun loadNetData() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val selectedLanguage = MainApplication.AppState.selectedLanguage
                // Any tag containing "zh", such as "zh" or "zh-TW", is sent as "zh-Hans"; other
                // tags pass through unchanged.
                val language: String = if (selectedLanguage.contains("zh")) "zh-Hans" else selectedLanguage
                // Get api instance from retrofit
                val communityApi = RetrofitFactory.retrofit.create(AurzenApi::class.java)
                val response = communityApi.getCommunityHomepage(language)

                // View model and Toast updates run on the main thread; requireContext needs the
                // fragment to still be attached here.
                withContext(Dispatchers.Main) {
                    // A non-"200" code only clears loading and shows the localized message for
                    // that code, so the screen keeps whatever was shown before.
                    if (response.code != "200") {
                        viewModel.setLoading(false)
                        Toast.makeText(requireContext(), ErrorMessageMapper.toLocalizedMessage(
                            response.code,
                            requireContext()
                        ), Toast.LENGTH_SHORT).show();
                    } else {
                        applyCommunityData(response.data)
                    }
                }
                // Runs on the IO dispatcher after the main-thread block finishes, for every reply;
                // saveDataJson itself decides whether to cache it.
                saveDataJson(response)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    stopLoading()
                }
                //catch exception
                AppLogger.logger("MainActivity").error("community exception - " + e.message)
            }
        }
    }

    private fun stopLoading() {
        viewModel.setLoading(false)
    }


    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent { SetShowView() }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logger("MainActivity").info("CommunityFragment onResume")
        // Refetching here means returning from the feedback, contact or web pages also refreshes
        // the data.
        loadNetData()
    }
    
     /**
      * Each run rereads and reparses the cache and reapplies it. Loading is turned on only when
      * the cache is empty, after the UI has been set up.
      */
     @Composable
    fun SetShowView() {
        //Get Local Cache data
        val dataJson = MallLocalCache.getCommunityJson()
        if (dataJson.isNotEmpty()) {
            // The TypeToken carries the generic type argument, so Gson can build the nested
            // CommunityResponseData.
            val resultData : BaseResponseData<CommunityResponseData> = Gson().fromJson(dataJson, object : TypeToken<BaseResponseData<CommunityResponseData>>() {}.type)
            applyCommunityData(resultData.data)
        }

        AppLogger.logger("MainActivity").info("community local SetShowView dataJson - %s", dataJson)
        actionHandler.showCommunityView(viewModel, ::onItemClick)

        if (dataJson.isEmpty()) {
            viewModel.setLoading(true)
        }
        actionHandler.setCallback(::openWebView)
    }

    /**
     * Index 0 opens feedback only if the login check passes, 1 opens contact us, and 2 opens the
     * warranty page in the web view. Other indices do nothing.
     */
    private fun onItemClick(index: Int) {
        // Handle item click
         if(index == 0) {
            if (ValidationUtil.requireLogin(requireContext())) {
                startActivityWithAnimation(requireContext(), FeedBackActivity::class.java)
            }
        }
        if(index == 1){
            startActivityWithAnimation(requireContext(), ContactUsActivity::class.java)
        }

        if(index == 2){
            val data = Bundle()
            data.putString("WEB_VIEW_KEY", "https://brand.example/pages/warranty-policy")
            data.putString("WEB_VIEW_TITLE", getString(R.string.zen_community_warranty))
            startActivityWithBundle(requireContext(), WebViewActivity::class.java, data)
        }
    }


    private fun openWebView(callBackData: StringPair) {
        val bundleData = Bundle()
        // A null or empty URL opens nothing.
        if (callBackData.first.isNullOrEmpty()) {
            return
        }
        AppLogger.logger("MainActivity").info("openWebViewActivity -%s--", callBackData.first)
        bundleData.putString("WEB_VIEW_KEY", callBackData.first)
        bundleData.putString("WEB_VIEW_TITLE", callBackData.second)
        startActivityWithBundle(requireContext(), WebViewActivity::class.java, bundleData)
    }

    private fun saveDataJson(resultData: BaseResponseData<CommunityResponseData>) {
        val gson = Gson()
        val dataJson = gson.toJson(resultData)
        AppLogger.logger("MainActivity").info("community dataJson - %s", dataJson)
        // Only successful replies are cached, so a failed reply never overwrites good cached data.
        // The JSON is still logged in both cases.
        if (resultData.code == "200") {
           AppCacheUtil.putStringAsync(requireContext(), "SP_COMMUNITY_DATA", dataJson)
        }
    }

    /**
     * In each section, a null title leaves the current title unchanged, and a null list re-sends
     * the previous list. Null items are dropped from the follow, tutorial and forum lists, while
     * the banner list is used as it is.
     */
    private fun applyCommunityData(communityData: CommunityResponseData) {
        viewModel.setLoading(false)
        communityData.banner?.list?.let { imgBannerList = it }
        viewModel.setBannerList(imgBannerList)

        communityData.followUs?.moduleName?.let { viewModel.setFollowUsTitle(it) }
        communityData.followUs?.list?.let { imgFollowList = it.filterNotNull() }
        viewModel.setFollowList(imgFollowList)

        communityData.deviceTutorial?.moduleName?.let { viewModel.setTutorialTitle(it) }
        communityData.deviceTutorial?.list?.let { imgTutorialList = it.filterNotNull() }
        viewModel.setTutorialList(imgTutorialList)

        communityData.forum?.moduleName?.let { viewModel.setForumTitle(it) }
        communityData.forum?.list?.let { imgForumList = it.filterNotNull() }
        viewModel.setForumList(imgForumList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empty lists let applyCommunityData read these lateinit fields even when the first
        // response lacks a section.
        imgBannerList = ArrayList()
        imgFollowList = ArrayList()
        imgTutorialList = ArrayList()
        imgForumList = ArrayList()
        AppLogger.logger("MainActivity").info("CommunityFragment onCreate")
    }

}
