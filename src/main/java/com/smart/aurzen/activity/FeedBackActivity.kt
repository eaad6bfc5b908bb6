/*
 * Runs the feedback screen. On creation it fetches the product list and the feedback categories in
 * the background, stores each response as JSON in preferences, and passes the lists to the view
 * model. Each composition first reapplies whatever JSON an earlier fetch stored. It then registers
 * submit and image-picker callbacks on the UI state holder. Picking a photo goes through a mode
 * dialog, a permission check, an optional rationale dialog and the permission request before a
 * camera URI is created and capture starts. Submitting validates the input, posts the feedback on
 * an IO coroutine, and closes the screen when the response code is "200".
 */
package com.smart.aurzen.activity

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.compose.runtime.Composable
import app.control.FeedBackViewModel
import app.login.ui.FeedBackActivityUI
import app.network.ApiClient
import app.network.TokenHelper
import app.upload.FeedbackUploader
import app.util.AppCacheUtil
import app.util.AppDisplayUtil
import app.util.AppUtils
import app.util.KvStore
import app.util.ToastUtils
import com.google.gson.Gson
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.modeldata.BaseResponseData
import com.smart.aurzen.modeldata.FeedBackCategoryData
import com.smart.aurzen.modeldata.FeedBackDeviceData
import com.smart.aurzen.modeldata.FeedBackDeviceItem
import com.smart.aurzen.profile.view.SelectIconModeDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.AurzenApi
import network.RetrofitFactory
import permission.OnPermissionCallback
import permission.Permissions
import timber.log.Timber

class FeedBackActivity : BaseActivity() {

    /**
     * Owns the Compose UI. submitPost and bindPickers register this activity's callbacks on it,
     * and the submit path reads the description and image list back from it.
     */
    private val stateHolder = FeedBackActivityUI()

    companion object


    /**
     * Set in onCreate. The submit coroutine reads it with !!, so submitting must not run before
     * onCreate.
     */
    private var context: Context? = null

    private val viewModel: FeedBackViewModel by viewModels()
    /**
     * The URI most recently created for a camera capture. The same value is also handed to the
     * state holder.
     */
    private var cameraUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // The fetch starts before the content is set, so the first compositions see only cached
        // data until the coroutine posts its results to the main thread.
        loadNetData()

        setContent {
            SetShowView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the uploader to cancel the uploads it holds for this activity.
        FeedbackUploader.instance.cancelUploads(this)
    }

    @Composable
    fun SetShowView() {
        // Runs on every composition, reading preferences synchronously, so a recomposition
        // overwrites view-model lists with the cached copies again.
        loadCachedDevices()
        loadCachedCategories()
        stateHolder.showFeedBackView(
            viewModel = viewModel,
            onClick = {
                finishWithTransition()
            }
        )

        // Registering on each composition replaces the submit and picker callbacks with fresh
        // closures over the same view model.
        submitPost()

        bindPickers()
    }

    /** 打开相机前检查权限 */
    private fun checkCameraAccess(
        launcher: ManagedActivityResultLauncher<Uri, Boolean>
    ) {
        // On Q and above only CAMERA is checked. Below Q, CAMERA and READ_EXTERNAL_STORAGE are checked
        // together as one list.
        val needRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            !Permissions.isGranted(this, Manifest.permission.CAMERA)
        } else {
            !Permissions.isGranted(
                this,
                listOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }

        // Even when permissions already look granted, the request still goes through
        // requestCameraPermission, because only its onGranted callback prepares the URI and
        // launches the camera.
        if (needRequest) {
            showCameraRationaleDialog(launcher)
        } else {
            requestCameraPermission(launcher)
        }
    }

    /** 真正发起权限请求 */
    private fun requestCameraPermission(launcher: ManagedActivityResultLauncher<Uri, Boolean>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Permissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(granted: List<String?>, all: Boolean) {
                        prepareCameraUri(launcher)
                    }

                    override fun onDenied(denied: List<String>, never: Boolean) {
                        super.onDenied(denied, never)
                        // Flag 0 selects the camera texts in showPermissionDialog.
                        showPermissionDialog(0)
                    }
                })
        } else {
            Permissions.with(this)
                .permission(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
                .request(object : OnPermissionCallback {
                    override fun onGranted(granted: List<String?>, all: Boolean) {
                        //相机、相册访问权限开启成功;
                        if (all) {
                            // A partial grant below Q, for example camera only, leaves the camera
                            // closed.
                            prepareCameraUri(launcher)
                        }
                    }

                    override fun onDenied(denied: List<String>, never: Boolean) {
                        super.onDenied(denied, never)
                        //相机、相册访问权限未开启,点击去设置打开;
                        // One dialog, for the first permission refused (the camera when both are).
                        for (permission in denied.take(1)) {
                            when (permission) {
                                Manifest.permission.CAMERA -> {
                                    showPermissionDialog(0)
                                }

                                else -> {
                                    showPermissionDialog(1)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Clears loading, then closes the screen. This runs after a successful response.
     */
    private fun resetSubmitState() {
        // Loading is cleared before the activity finishes, so the progress state does not linger
        // during the exit transition.
        viewModel.isLoading = false
        finishWithTransition()
    }

    private fun loadNetData() {
        // Devices are fetched before categories, one after the other. If either call throws,
        // neither list is applied and only the retry toast appears.
        // The requests belong to the screen and end when it is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Built from RetrofitFactory, while submitPost uses ApiClient's service.
                val retrofit =
                    RetrofitFactory.retrofit.create(AurzenApi::class.java)
                val language = MainApplication.AppState.selectedLanguage
                // Any language containing "zh" becomes "zh-Hans", for example "zh-TW" → "zh-Hans".
                // "en" passes through unchanged.
                val newLanguage: String =
                    if (language.contains("zh")) "zh-Hans" else language

                // 获取设备列表数据
                val deviceData = retrofit.getProductList(
                    "AURZEN",
                    newLanguage
                )
                // The whole response is cached before the category call, so the device JSON is
                // already stored when the second request throws.
                saveSpData(
                    deviceData,
                    "SP_DEVICE_DATA"
                )
                Timber.tag("FeedBackActivity")
                    .d(
                        "deviceData.code - %s",
                        deviceData.code
                    )

                // 获取反馈分类数据
                val categoryData = retrofit
                    .getFeedbackCategories(newLanguage)
                saveSpData(
                    categoryData,
                    "SP_CATEGORY_DATA"
                )
                Timber.tag("FeedBackActivity")
                    .d(
                        "categoryData.code - %s",
                        categoryData.code
                    )

                // View-model fields and toasts are touched only on the main thread. A null list in
                // either response shows the retry toast separately, so two toasts can appear.
                withContext(Dispatchers.Main) {
                    // 处理设备列表数据
                    applyDeviceItems(deviceData.data)
                    // 处理反馈分类数据
                    applyCategoryData(categoryData.data)
                }
            } catch (e: Exception) {
                Timber.tag("FeedBackActivity")
                    .e(
                        "netData exception - %s",
                        e.message
                    )
                withContext(Dispatchers.Main) {
                    // On failure the view model keeps whatever cached lists were applied during
                    // composition.
                    showRetryToast()
                }
            }
        }
    }

    private fun loadCachedCategories() {
        val categoryJson =
            AppCacheUtil
                .getPreferenceString(
                    this,
                    "SP_CATEGORY_DATA",
                    ""
                )
        Timber.tag("FeedBackActivity")
            .d(
                "FeedBack categoryJson - %s",
                categoryJson
            )
        // An empty default means nothing was cached yet, so nothing is parsed or applied.
        if (!categoryJson.isNullOrEmpty()) {
            // saveSpData stored the whole response object, so the JSON is read back as
            // BaseResponseData through the TypeToken subclass, which keeps the generic argument.
            val categories: BaseResponseData<FeedBackCategoryData> = Gson().fromJson(
                categoryJson,
                FeedBackCategoryType().type
            )
            applyCategoryData(categories.data)
        }
    }

    private fun loadCachedDevices() {
        val deviceJson =
            AppCacheUtil
                .getPreferenceString(
                    this,
                    "SP_DEVICE_DATA",
                    ""
                )
        Timber.tag("FeedBackActivity")
            .d(
                "FeedBack deviceJson - %s",
                deviceJson
            )
        if (!deviceJson.isNullOrEmpty()) {
            val deviceData: FeedBackDeviceData =
                Gson().fromJson(
                    deviceJson,
                    FeedBackDeviceType().type
                )
            // Like the categories, the stored JSON is the full response, so the list is taken from
            // its data field.
            applyDeviceItems(deviceData.data)
        }
    }

    private fun showRetryToast() {
        Toast.makeText(
            this,
            getString(R.string.zen_other_unstable_network_retry),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun saveSpData(
        data: Any,
        prefsName: String
    ) {
        // Accepts any object. Callers pass the whole network response, not just its list.
        val dataJson = Gson().toJson(data)
        Timber.tag("FeedBackActivity")
            .d(
                "savaSpData dataJson - %s",
                dataJson
            )
        // Stored under the same key that loadCachedDevices or loadCachedCategories reads back.
        AppCacheUtil.putStringAsync(
            this,
            prefsName,
            dataJson
        )
    }

    private fun bindPickers() {
        // The UI supplies both launchers, and they are threaded through the dialog and permission
        // flow down to prepareCameraUri.
        stateHolder.setImagePicker { captureCamera, pickImages ->
            showIconModeDialog(captureCamera, pickImages)
        }
    }

    private fun prepareCameraUri(launcher: ManagedActivityResultLauncher<Uri, Boolean>) {
        // If createImageUri yields null, the state holder receives null and the camera is not
        // launched.
        cameraUri = AppUtils.createImageUri(this)
        stateHolder.setCurrentUri(cameraUri)
        cameraUri?.let { launcher.launch(it) }
    }

    private fun applyCategoryData(data: FeedBackCategoryData) {
        // A null category list shows the retry toast and leaves the previous list and category
        // data in place.
        if (data.categoryList != null) {
            viewModel.categoryList = data.categoryList
            viewModel.categoryData = data
        } else {
            Toast
                .makeText(
                    this,
                    getString(R.string.zen_other_unstable_network_retry),
                    Toast.LENGTH_SHORT
                )
                .show()
        }
    }

    private fun applyDeviceItems(deviceData: List<FeedBackDeviceItem>?) {
        if (deviceData != null) {
            // An empty list is accepted and replaces the current items. Only null triggers the
            // toast.
            viewModel.deviceItems = deviceData
        } else {
            Toast
                .makeText(
                    this,
                    getString(R.string.zen_other_unstable_network_retry),
                    Toast.LENGTH_SHORT
                )
                .show()
        }
    }

    /**
     * Confirm dismisses the dialog before calling Permissions.startPermissionActivity.
     */
    private fun showPermissionDialog(permissionFlags: Int) {
        TipMessageDialog.newInstance().apply {
            // 设置显示的文字内容

            val titleText = if (permissionFlags == 0) {
                this@FeedBackActivity.resources.getString(R.string.zen_not_access_camera)
            } else {
                this@FeedBackActivity.resources.getString(R.string.zen_unable_access_photo_title)
            }
            setTitle(titleText)
            val messageText = if (permissionFlags == 0) {
                this@FeedBackActivity.resources.getString(R.string.zen_unable_access_camera_subtitle)
            } else {
                this@FeedBackActivity.resources.getString(R.string.zen_unable_access_photo_subtitle)
            }
            setMessage(messageText)
            val confirmText = this@FeedBackActivity.resources.getString(R.string.zen_go_to_settings_button)
            setConfirmText(confirmText)
            setConfirmListener {
                dismiss()
                // The dialog is dismissed first, then the permission settings screen is opened.
                Permissions.startPermissionActivity(this@FeedBackActivity)
            }
            show(
                supportFragmentManager,
                "tip_message"
            )
        }
    }

    private fun showIconModeDialog(
        captureCamera: ManagedActivityResultLauncher<Uri, Boolean>,
        pickImages: ManagedActivityResultLauncher<String, List<Uri>>
    ) {
        val selectIconModeDialog = SelectIconModeDialog()
        selectIconModeDialog.apply {
            // Not cancelable, so the user must pick a mode to leave the dialog.
            setCancelable(false)
            setOnModeSelected { mode ->
                if (mode == 1) {
                    //检查相机权限
                    checkCameraAccess(captureCamera)
                } else {
                    pickImages.launch("*/*")
                }
            }
            show(supportFragmentManager)
        }
    }

    private fun showCameraRationaleDialog(
        launcher: ManagedActivityResultLauncher<Uri, Boolean>
    ) {
        TipMessageDialog.newInstance().apply {
            // 设置显示的文字内容

            val titleText =
                this@FeedBackActivity.resources.getString(R.string.zen_camera_permission_description_tip)
            setTitle(titleText)
            val messageText =
                this@FeedBackActivity.resources.getString(R.string.zen_camera_permission_description)
            setMessage(messageText)
            val confirmText = this@FeedBackActivity.resources.getString(R.string.zen_confirm)
            setConfirmText(confirmText)
            setConfirmListener {
                dismiss()
                // Confirming the rationale leads into the actual request. Dismissing without
                // confirming requests nothing.
                requestCameraPermission(launcher)
            }
            show(
                supportFragmentManager,
                "tip_message"
            )
        }
    }

    private fun showErrorToast() {
        // Clears the loading flag so the UI leaves its busy state after a failed submit.
        viewModel.isLoading = false
        ToastUtils.showToast(
            this,
            getString(
                R.string.zen_error_message_toast
            )
        )
    }

    private fun submitPost() {
        stateHolder.setOnSubmit {
            // Validation checks categoryLive, while the request itself sends
            // viewModel.categoryCode.
            val categoryCode = viewModel.categoryLive.value
            // 获取问题描述输入框中的内容
            val questionDescription = stateHolder.getDescription()
            // 验证问题分类是否已选择且问题描述是否已填写
            if (
                !categoryCode.isNullOrEmpty() &&
                questionDescription.isNotEmpty()
            ) {
                val fileArray = stateHolder.getImageList()
                val filterUploaded = viewModel.filterUploaded(fileArray)
                // For example, 3 images with 2 returned by filterUploaded shows the uploading
                // toast and returns without setting isLoading.
                if (filterUploaded.size < fileArray.size) {
                    ToastUtils.showToast(
                        this@FeedBackActivity,
                        resources.getString(R.string.zen_file_uploading)
                    )
                    return@setOnSubmit
                }
                viewModel.isLoading = true
                // Unlike loadNetData, this scope is not tied to the activity lifecycle, so the
                // request keeps running after the screen closes.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // 获取用户信息（UID、令牌和账号）
                        val mUid = KvStore.getString("USER_UID")
                        val mToken = TokenHelper.instanceHolder.getAccessToken()
                        val mAccount = KvStore.getString("USER_ACCOUNT")
                        // 提取产品ID和问题分类代码
                        val productId = viewModel.productId
                        val questionCategoryCode = viewModel.categoryCode
                        // 将文件数组转换为逗号分隔的字符串
                        val fileResult = filterUploaded.joinToString(",")
                        Timber.tag("FeedBackActivity").d("fileResult - %s", fileResult)
                        Timber.tag("FeedBackActivity").d("productId - %s", productId)
                        Timber.tag("FeedBackActivity").d("categoryCode - %s", questionCategoryCode)
                        Timber.tag("FeedBackActivity").d("contact - %s", mAccount)
                        Timber.tag("FeedBackActivity").d("uid - %s", mUid)

                        val appLanguage = MainApplication.AppState.selectedLanguage
                        val newLanguage = if (appLanguage.contains("zh")) "zh-Hans" else appLanguage
                        val retrofit = ApiClient.lazyInstance.createService(AurzenApi::class.java)
                        // phoneSystem concatenates the SDK level, for example 33 → "Android33".
                        // Null account or UID values are sent as "".
                        val feedbackData = retrofit.createFeedback(
                            content = questionDescription,
                            contact = mAccount ?: "",
                            brandName = "AURZEN",
                            productId = productId,
                            questionCategoryCode = questionCategoryCode,
                            phoneSystem = "Android" + Build.VERSION.SDK_INT,
                            phoneModel = Build.MODEL,
                            phoneLang = newLanguage,
                            appVersion = AppDisplayUtil.getVersionName(context!!),
                            mcuVersion = "",
                            wifiModuleVersion = "",
                            fileList = fileResult,
                            applogUrl = "",
                            uid = mUid ?: "",
                            token = mToken
                        )

                        Timber.tag("FeedBackActivity")
                            .d(
                                "setSubmitClick - %s",
                                feedbackData.toString()
                            )

                        // Success is only the string code "200". Any other code shows the error
                        // toast and keeps the screen open.
                        withContext(Dispatchers.Main) {
                            // 根据反馈结果处理界面状态
                            if (feedbackData.code == "200") {
                                // 显示成功消息
                                ToastUtils.showToast(
                                    this@FeedBackActivity,
                                    resources.getString(R.string.zen_feedback_received_successfully)
                                )
                                // 重置提交状态
                                resetSubmitState()
                            } else {
                                showErrorToast()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // The error toast also clears loading, so the user can submit again.
                        withContext(Dispatchers.Main) {
                            showErrorToast()
                        }
                        Timber.tag("FeedBackActivity")
                            .e(
                                "exception - %s",
                                e.message
                            )
                    }
                }
            } else {
                ToastUtils.showToast(
                    this@FeedBackActivity,
                    getString(R.string.zen_incomplete_toast)
                )
            }
        }
    }

}
