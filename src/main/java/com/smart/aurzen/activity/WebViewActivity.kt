/*
 * Reads its extras once in onCreate, then draws a title bar over an embedded WebView. Every exit,
 * whether system back or a title bar button, goes through goBack or leave. A WEB_VIEW_TYPE above
 * zero brings in the AM OTA dialog: it is attached in onCreate, composed with the screen, asked to
 * handle the exit and released in onDestroy. With type 0 the dialog is never touched. The WebView
 * is made by the Compose factory and kept in a field for back navigation and teardown.
 */
package com.smart.aurzen.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.login.ui.setTitleView
import com.smart.aurzen.device.DeviceAmOtaDialog

/**
 * In-app web page. Extras: WEB_VIEW_KEY (the url), WEB_VIEW_TITLE (the title bar text),
 * WEB_VIEW_NO_RIGHT_CLICK (true hides the close button on the right of the title bar) and
 * WEB_VIEW_TYPE (the upgrade guide variant, 1 or 2, passed to the page as its "type" parameter).
 */
class WebViewActivity : BaseActivity() {

    private var webView: WebView? = null
    private var url = ""
    private var title = ""
    private var noRightClick = false
    private var type = 0

    // The AM upgrade guide (WEB_VIEW_TYPE 1 or 2, opened once the projector entered AM OTA mode) hosts
    // the dialog that takes the projector out of that mode when the page is left.
    private val amOtaDialog = DeviceAmOtaDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to "", false and 0. An empty url leaves the page blank, because
        // createWebView loads only a non-empty one.
        url = intent.getStringExtra("WEB_VIEW_KEY") ?: ""
        title = intent.getStringExtra("WEB_VIEW_TITLE") ?: ""
        noRightClick = intent.getBooleanExtra("WEB_VIEW_NO_RIGHT_CLICK", false)
        type = intent.getIntExtra("WEB_VIEW_TYPE", 0)
        // leave hands the exit to this dialog instead of finishing, and the screen closes only
        // from the dialog's click callback.
        if (type > 0) {
            amOtaDialog.attach(this)
            amOtaDialog.setOnClick { finishWithTransition() }
        }

        // Back steps through the page history first and closes the screen at its start.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack()
            }
        })

        setContent {
            SetShowView()
        }
    }

    @Composable
    fun SetShowView() {
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(top = 1.dp)) {
            // The title bar gets both exits: one leaves directly, the other steps back through the
            // page history first.
            setTitleView(title, !noRightClick, { leave() }) { goBack() }
            // AndroidView runs the factory once, when the view enters composition, so the page is
            // created and loaded once rather than on every recomposition.
            AndroidView(
                factory = { context -> createWebView(context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        }
        if (type > 0) amOtaDialog.InitProjectorZipOTADialog()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(context: android.content.Context): WebView {
        val view = WebView(context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.useWideViewPort = true
        view.settings.loadWithOverviewMode = true
        view.settings.defaultTextEncodingName = "utf-8"
        view.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Fixed at 100 so page text ignores the system font-size setting.
        view.settings.textZoom = 100
        // Links open inside this view rather than in another app.
        view.webViewClient = WebViewClient()
        webView = view
        if (url.isNotEmpty()) {
            view.loadUrl(pageUrl())
        }
        return view
    }

    private fun pageUrl(): String {
        // With type 0 the url is used exactly as given. Otherwise a type parameter is appended:
        // type 2 turns "…/pages/am-upgrade" into "…/pages/am-upgrade?type=2", and an existing
        // query is kept, with "&type=2" added to it.
        if (type == 0) return url
        return Uri.parse(url).buildUpon().appendQueryParameter("type", type.toString()).build().toString()
    }

    /**
     * Shared by system back and the title bar. The page history is used first, then leave, so the
     * upgrade guide's exit path runs even when back closes the screen.
     */
    private fun goBack() {
        val view = webView
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else {
            leave()
        }
    }

    /** Leaving the upgrade guide first takes the projector out of AM OTA mode. */
    private fun leave() {
        if (type > 0) amOtaDialog.handleAmOta() else finishWithTransition()
    }

    /**
     * Releases the dialog only when it was attached, then destroys the WebView and drops the
     * reference so nothing reaches it after the activity ends.
     */
    override fun onDestroy() {
        if (type > 0) amOtaDialog.release()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
