package com.smart.aurzen.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.login.ui.setTitleView
import app.login.ui.showLocalImage
import app.login.ui.showNoPaddingText
import app.viewmodel.ProfileViewModel
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import app.network.ApiConfig
import app.util.ScaleUtil
import app.logging.AppLogger

class AboutActivity : BaseActivity() {

    /**
     * Read once when the activity is created. Layout sizes below are base numbers multiplied by
     * it, so a density of 1.5 turns the 61 row height into 91.5dp.
     */
    var density = MainApplication.AppState.density// 屏幕密度
    /**
     * Stays empty until onCreate fills it with a "V" prefix. It is appended to the version row
     * title.
     */
    private var versionName = ""
    private val viewModel: ProfileViewModel by viewModels()
    /**
     * Forwards the row type to openWebPage. The rows call it only when type is not 2.
     */
    private val onItemClick: (Int) -> Unit = { type -> openWebPage(type) }

    // 0 - 用户协议、1 - 隐私协议、2 - 版本信息
    @Composable
    fun SetShowColumnItemView(
        title: String,
        type: Int,
    ) {
        // The row clicks with indication = null, so a tap shows no ripple. A type of 2 makes the
        // tap do nothing.
        Row (modifier = Modifier
            .fillMaxWidth()
            .height((61 * density).dp)
            .padding(start = (19 * density).dp, end = (16 * density).dp)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {
                if(type != 2) onItemClick(type) // 打开连接
            } ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start){
            // The weight(1f) title box takes the width the arrow does not use.
            Box (modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                showNoPaddingText(title, Color.White, 16.sp, 2)
            }
            // Rows other than type 2 show a right arrow. Type 2 instead gets a second weighted
            // box, so the title and the fixed already-updated note split the row width evenly.
            if(type != 2) {
                Image(
                    painter = painterResource(id = R.drawable.right_arrow2),
                    contentDescription = "user_icon",
                    contentScale = ContentScale.FillBounds
                )
            }else{
                Spacer(modifier = Modifier.width(ScaleUtil.scaledDp(6)))
                Box (modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                    contentAlignment = Alignment.CenterEnd) {
                    showNoPaddingText(stringResource(R.string.zen_already_update_note), Color.White, 14.sp, 2)
                }
            }
        }
    }

    /**
     * Uses the same row layout as SetShowColumnItemView, except that the right half follows the
     * renew information held by the view model.
     */
    @Composable
    fun SetShowAppVersionItemView(
        title: String,
        type: Int,
    ) {
        // observeAsState recomposes this row each time the LiveData posts a value. Before any
        // value is posted, appRenewInfo is null.
        val appRenewInfo by viewModel.appRenewInfo.observeAsState()
        Row (modifier = Modifier
            .fillMaxWidth()
            .height((61 * density).dp)
            .padding(start = (19 * density).dp, end = (16 * density).dp)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {
                if(type != 2) onItemClick(type) // 打开连接
            } ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start){
            Box (modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                showNoPaddingText(title, Color.White, 16.sp, 2)
            }
            Spacer(modifier = Modifier.width(ScaleUtil.scaledDp(6)))
            Box (modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
                contentAlignment = Alignment.CenterEnd) {
                // There are three outcomes. A non-empty string shows the update button. An empty
                // string shows the already-updated note. Null shows blank text.
                if(!appRenewInfo.isNullOrEmpty()) {
                    // 有新版本时显示更新按钮
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable { openAppRenewLink() },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End,
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.zen_app_renew),
                            contentDescription = ""
                        )
                        Spacer(modifier = Modifier.width(ScaleUtil.scaledDp(3)))
                        Text(stringResource(R.string.zen_update_button),
                            color = colorResource(R.color.zen_fd0404),
                            fontSize = ScaleUtil.scaledSp(14),
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }else{
                    // Null and empty are told apart here. Null leaves the text blank instead of
                    // claiming the app is up to date.
                    val note = if (appRenewInfo == null) "" else stringResource(R.string.zen_already_update_note)
                    showNoPaddingText(note, Color.White, 14.sp, 2)
                }
            }
        }
    }

    @Composable
    fun SetShowView() {
        Column(modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.zen_111111))
            .padding(top = 1.dp)) {
            // The back action in the title bar closes the activity through finishWithTransition.
            setTitleView("") { finishWithTransition() }
            Spacer(modifier = Modifier.height((55 * density).dp))
            Box(modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
                contentAlignment = Alignment.Center) {
                showLocalImage(R.mipmap.zen_auren_icon, (82 * density).dp, (82 * density).dp, (17 * density).dp)
            }
            Spacer(modifier = Modifier.height((10 * density).dp))
            Box(modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
                contentAlignment = Alignment.Center) {
                showNoPaddingText(stringResource(R.string.app_name), colorResource(R.color.zen_white), 24.sp, 1)
            }
            Spacer(modifier = Modifier.height((30 * density).dp))
            // The fixed height of 183 × density matches three rows of 61 × density exactly. Adding
            // or resizing a row needs this number changed too.
            Column(modifier = Modifier
                .fillMaxWidth()
                .height((183 * density).dp)
                .padding(start = (16 * density).dp, end = (16 * density).dp)
                .background(colorResource(R.color.zen_191919), RoundedCornerShape((10 * density).dp))) {
                // The index is passed straight down as the row type. Values 0, 1 and 2 must
                // therefore keep matching openWebPage's codes and the type != 2 checks.
                for (index in 0..2) {
                    when (index) {
                        0 -> SetShowColumnItemView(
                            title = stringResource(R.string.zen_login_user_agreement), type = index
                        ) // 用户协议
                        1 -> SetShowColumnItemView(
                            title = stringResource(R.string.zen_login_privacy_agreement), type = index
                        ) // 隐私政策
                        2 -> SetShowAppVersionItemView(
                            title = stringResource(R.string.zen_about_app_version) + " " + versionName, type = index
                        ) // 版本信息
                        else -> { }
                    }
                }
            }
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(start = 30.dp, end = 30.dp, bottom = (10 * density).dp),
                contentAlignment = Alignment.BottomCenter) {
                showNoPaddingText(stringResource(R.string.zen_about_Copyright), Color.White, 12.sp, 2)
            }
        }
    }

    // 0 - 用户协议、1 - 隐私协议
    fun openWebPage(urlType: Int) {
        // For any urlType other than 0 or 1, the bundle stays without keys and WebViewActivity is
        // still started.
        val bundle = Bundle()
        if (urlType == 0) {
            bundle.putString("WEB_VIEW_KEY", ApiConfig.serviceAgreementUrl)
            bundle.putString("WEB_VIEW_TITLE", getString(R.string.zen_login_user_agreement))
        }else if (urlType == 1){
            bundle.putString("WEB_VIEW_KEY", ApiConfig.privacyPolicyUrl)
            bundle.putString("WEB_VIEW_TITLE", getString(R.string.zen_login_privacy_agreement))
        }
        // startActivityWithBundle comes from BaseActivity and carries both extras to
        // WebViewActivity.
        this.startActivityWithBundle(this, WebViewActivity::class.java, bundle)
    }

    fun openAppRenewLink() {
        // Repeats the UI condition, so no store link opens while no renew information is
        // available.
        if (viewModel.appRenewInfo.value.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW)
        val post = "market://details?id=" + getPackageName()
        intent.setData(Uri.parse(post))
        // startActivity throws when no app handles the market scheme. The error is logged instead
        // of crashing the screen.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            AppLogger.error("openAppRenewLink::err:" + e.localizedMessage)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set before setContent so the first composition already has the version.
        // versionName is a plain field, not Compose state, so later changes would not recompose
        // the screen.
        versionName = "V" + readVersionName(this)

        setContent {
            SetShowView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the update button reflects a fresh check. The
        // version is passed without the "V" prefix.
        viewModel.fetchAppRenewInfo(readVersionName(this))
    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName, the same value
     * shown and sent for the update check.
     */
    fun readVersionName(context: Context): String {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName
    }
}
