/*
 * Shows and edits the user's profile: the nickname, a new avatar taken with the camera or picked
 * from the gallery, and sign-out. Choosing the camera runs a permission check, then prepares a
 * capture target in tempUri, then starts the camera. A successful photo or a picked image goes to
 * a square crop. The crop result is Base64-encoded and passed to changeAvatar. The capture target
 * is shared between createImageUri, the camera callback and onDestroy, and it is cleared once a
 * photo lands in it so the photo is not deleted.
 */
package com.smart.aurzen.profile.activity

import android.net.Uri
import android.content.ContentValues
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.core.content.FileProvider
import app.profile.view.UserInformationView
import app.util.AppUtils
import util.CropImageContract
import app.viewmodel.ProfileViewModel
import com.smart.aurzen.R
import com.smart.aurzen.common.base.BaseComposeActivity
import com.smart.aurzen.common.bean.CropImageResult
import com.smart.aurzen.common.view.TipMessageDialog
import com.smart.aurzen.profile.view.SelectIconModeDialog
import java.io.File
import permission.OnPermissionCallback
import permission.Permissions
import app.logging.AppLogger
import app.util.ObserverAdapter
import app.network.TokenHelper

class UserInformationActivity : BaseComposeActivity<ProfileViewModel>() {

    override val viewModel: ProfileViewModel by viewModels()
    /**
     * Capture target for the camera. Each createImageUri call replaces it, and takePictureLauncher
     * reads it back to start the crop. An entry no photo was taken into is deleted when it is
     * replaced or the screen is destroyed.
     */
    private var tempUri: Uri? = null
    @Composable
    override fun setComposeView() {
        UserInformationView.renderUserInformation(viewModel = viewModel)
    }

    override fun onResume() {
        super.onResume()
        // The profile is reloaded every time the screen comes back to the foreground, for example
        // after ChangeNickNameActivity closes.
        viewModel.loadProfileInfo()
    }

    override fun initData() {
        viewModel.actionEvent.observe(this, ObserverAdapter<Any?> {
            when(it) {
                is String -> {
                    when(it) {
                        "change_icon" -> showIconModeDialog()
                        "return" -> finishWithTransition()
                        "change_nick_name" -> {
                            val bundle = Bundle()
                            // A null nickname is passed as an empty string under the key "name".
                            bundle.putString("name", viewModel.nickname2.value ?: "")
                            startActivityWithBundle(this, ChangeNickNameActivity::class.java, bundle = bundle)
                        }
                        "sign_out" -> showSignOutDialog()
                    }
                }
            }
        })

        // Only Boolean values are forwarded. Other types are ignored.
        viewModel.nameChanged.observe(this, ObserverAdapter<Any?> {
            when(it) {
                is Boolean -> {
                    onBooleanStateChanged(it)
                }
            }
        })

        // Only a true Boolean clears the session and closes the screen. False leaves the user
        // signed in here.
        viewModel.logoutOk.observe(this, ObserverAdapter<Any?>{
            when(it) {
                is Boolean -> {
                    if (it) {
                        TokenHelper.getInstanceHolder().clearSession()
                        finish()
                    }
                }
            }
        })
    }

    override fun initViews() {
        viewModel.loadProfileInfo()
        // Reserves a capture target at startup. On API 29+ this already inserts a MediaStore
        // entry, which is deleted later if no photo is taken into it.
        createImageUri()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes a reserved capture target that never received a photo. After a successful
        // capture tempUri is null, so the photo survives.
        tempUri?.let { contentResolver.delete(it, null, null) }
    }

    fun onBooleanStateChanged(it: Boolean) {

    }

    /**
     * camera enable check
     */
    private fun checkCameraPermission() {
        var permission = false

        // API 29 and above check the camera alone; older versions check camera plus
        // READ_EXTERNAL_STORAGE as a list.
        if (Build.VERSION.SDK_INT >= 29) {
            permission = !Permissions.isGranted(this, android.Manifest.permission.CAMERA)
        } else {
            val permissions = listOf(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
            permission = !Permissions.isGranted(this, permissions)
        }

        // The flag is true when access is missing. In that case an explanatory tip comes first,
        // and its confirm button calls requestCameraAccess. When access is already granted, the
        // request goes straight through, and its callback launches the camera.
        if (permission) {
            showCameraPermissionTip()
        } else {
            requestCameraAccess()
        }
    }

    private fun requestCameraAccess() {
        if (Build.VERSION.SDK_INT >= 29) {
            Permissions.with(this)
                .permission(android.Manifest.permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>,
                        allGranted: Boolean
                    ) {
                        // A fresh target is made before every launch. createImageUri deletes the
                        // previous unused entry, so each photo goes to a new entry.
                        createImageUri()
                        tempUri?.let { uri ->
                            takePictureLauncher.launch(uri)
                        }
                    }

                    override fun onDenied(
                        permissions: MutableList<String>, doNotAsk: Boolean) {
                        super.onDenied(permissions, doNotAsk)
                        showPermissionDeniedDialog(0)
                    }
                })
        } else {
            Permissions.with(this)
                .permission(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>,
                        allGranted: Boolean
                    ) {
                        // On older versions the camera starts only when both camera and storage
                        // are granted. A partial grant does nothing here.
                        if (allGranted) {
                            createImageUri()
                            tempUri?.let { uri ->
                                takePictureLauncher.launch(uri)
                            }
                        }
                    }

                    override fun onDenied(
                        permissions: MutableList<String>, doNotAsk: Boolean) {
                        super.onDenied(permissions, doNotAsk)
                        // Each denied permission gets its own dialog. CAMERA maps to index 0
                        // (camera texts), and any other permission maps to 1 (photo texts).
                        // Denying both therefore opens two dialogs.
                        permissions.forEach { permission ->
                            if (permission == android.Manifest.permission.CAMERA) {
                                showPermissionDeniedDialog(0)
                            } else {
                                showPermissionDeniedDialog(1)
                            }
                        }
                    }
                })
        }
    }

    private fun requestGalleryAccess() {
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29+ the picker is launched without asking for any permission. Older versions
            // first request READ_EXTERNAL_STORAGE.
            pickImageLauncher.launch("image/*")
        } else {
            Permissions.with(this)
                .permission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>,
                        allGranted: Boolean
                    ) {
                        pickImageLauncher.launch("image/*")
                    }

                    override fun onDenied(
                        permissions: MutableList<String>, doNotAsk: Boolean) {
                        super.onDenied(permissions, doNotAsk)
                        showPermissionDeniedDialog(1)
                    }
                })
        }
    }

    /**
     * On success, the photo at tempUri is cropped to a 1:1 aspect with a 200 × 200 output. On
     * failure or cancel, tempUri is kept, so the empty entry is deleted by the next createImageUri
     * or by onDestroy.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        AppLogger.tag("CropImageUtils").debug("registerForActivityResult::ActivityResultContracts.TakePicture() $success")
        tempUri?.let { uri ->
            if (success) {
                cropImageLauncher.launch(
                    CropImageResult(uri, aspectX = 1, aspectY = 1, outputX = 200, outputY = 200)
                )
                // The photo is kept.
                tempUri = null
            }
        }
    }

    /**
     * The result is null when the user leaves the picker without choosing, and then nothing
     * happens.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { imageUri: Uri? ->
        if (imageUri != null) {
            cropImageLauncher.launch(
                CropImageResult(imageUri, aspectX = 1, aspectY = 1, outputX = 200, outputY = 200)
            )
        }
    }

    /**
     * createTempFile inserts generated characters between the prefix and ".jpeg", so two calls
     * with the same timestamp still get different files. The files go in the app-specific Pictures
     * directory.
     */
    private fun createTempImageFile(fileName: String): File {
        return File.createTempFile(
            fileName,
            ".jpeg",
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
    }

    private fun createImageUri() {
        // Drops the previous target first. If a photo was already taken into it, tempUri was
        // nulled and nothing is deleted.
        tempUri?.let { contentResolver.delete(it, null, null) }
        val timeStamp = System.currentTimeMillis().toString()
        // On API 29+, a MediaStore row is inserted under DCIM, named with the millisecond
        // timestamp. If insert returns null, tempUri stays null and the camera launches are
        // skipped by their ?.let. Older versions expose a temp file through a FileProvider with
        // the authority packageName + ".provider".
        if (Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            tempUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
        } else {
            val imageFile = createTempImageFile(timeStamp)
            tempUri =
                FileProvider.getUriForFile(
                    this,
                    applicationContext.packageName + ".provider",
                    imageFile
                )
        }
    }

    private val cropImageLauncher = registerForActivityResult(CropImageContract()) { imageUri: Uri ->
        try {
            // The cropped image is deleted only after it has been encoded. If encoding returns
            // null, the avatar is not sent and the cropped file stays.
            val avatarBase64 = AppUtils.instance.encodeImageToBase64(this.contentResolver, imageUri)
            if (avatarBase64 != null) {
                viewModel.changeAvatar(avatarBase64)
                this.contentResolver.delete(imageUri, null, null)
            }
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught and logged. Any other exception propagates.
            AppLogger.tag("CropImageUtils").error("CropImageUtils::${e.localizedMessage}")
        }
    }

    /**
     *  show dialog
     */
    private fun showSignOutDialog() {
        val tipDialog = TipMessageDialog.newInstance()
        tipDialog.setTitle(
            resources.getString(
                R.string.zen_profile_sign_out_tip
            )
        )
        tipDialog.setConfirmText(resources.getString(R.string.zen_confirm))
        tipDialog.setConfirmListener {
            // The dialog closes first. Leaving the screen waits for logoutOk to emit true.
            tipDialog.dismiss()
            viewModel.logout()
        }
        tipDialog.show(supportFragmentManager, "tip_message")
    }

    private fun showIconModeDialog() {
        val modeDialog = SelectIconModeDialog()

        modeDialog.setOnModeSelected {
            // Mode 1 takes the camera path. Any other value opens the gallery.
            if (it == 1) {
                checkCameraPermission()
            } else {
                requestGalleryAccess()

            }
        }

        modeDialog.showDialog(supportFragmentManager)

    }
    /**
     *  show dialog
     */
    fun showCameraPermissionTip() {
        val tipDialog = TipMessageDialog.newInstance()
        tipDialog.setTitle(
            resources.getString(
                R.string.zen_camera_permission_description_tip
            )
        )
        tipDialog.setMessage(
            resources.getString(
                R.string.zen_camera_permission_description
            )
        )
        tipDialog.setConfirmText(resources.getString(R.string.zen_confirm))
        tipDialog.setConfirmListener {
            tipDialog.dismiss()
            requestCameraAccess()
        }
        tipDialog.show(supportFragmentManager, "tip_message")
    }

    /**
     *  show dialog
     */
    private fun showPermissionDeniedDialog(index: Int) {

        // Index 0 selects the camera title and text, and any other value selects the photo ones.
        // Confirming opens the permission settings through Permissions.startPermissionActivity.
        val tipDialog = TipMessageDialog.newInstance()
        tipDialog.setTitle(
            if (index == 0) {
                resources.getString(
                    R.string.zen_not_access_camera
                )
            } else {
                resources.getString(
                    R.string.zen_unable_access_photo_title
                )
            }
        )

        tipDialog.setMessage(
            if (index == 0) {
                resources.getString(
                    R.string.zen_unable_access_camera_subtitle
                )
            } else {
                resources.getString(
                    R.string.zen_unable_access_photo_subtitle
                )
            }
        )
        tipDialog.setConfirmText(resources.getString(R.string.zen_go_to_settings_button))
        tipDialog.setConfirmListener {
            tipDialog.dismiss()
            Permissions.startPermissionActivity(this)
        }
        tipDialog.show(supportFragmentManager, "tip_message")
    }
}
