/*
 * Shows a web page inside a fragment: the url comes from the fragment arguments, and onCreateView
 * builds a WebView in code, adds it to the layout's container and starts a loading image.
 * setupWebView picks a cache mode from the current network state, attaches WebPageClient and loads
 * the url. When online, a chrome client also keeps the page invisible until loading passes 80
 * percent. WebPageClient hides the loading image when a page finishes and replaces the body of a
 * failed main page, and onDestroyView empties and destroys the WebView and its container.
 */
package com.smart.aurzen.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import loading.LoadingHelper
import com.smart.aurzen.R

class WebSiteFragment() : Fragment() {
    // The url travels in the arguments, so the fragment the system re-creates (rotation, process
    // death) with the no-argument constructor loads the same page.
    constructor(url: String) : this() {
        arguments = Bundle().apply { putString("WEB_SITE_URL", url) }
    }

    /**
     * Read on each access; requireArguments throws when the fragment has no arguments, and a
     * bundle without the key yields an empty string.
     */
    private val url: String get() = requireArguments().getString("WEB_SITE_URL", "")
    private var webView: ExtendedWebView? = null
    private var webContainer: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = layoutInflater.inflate(R.layout.zen_fragment_website, container, false)
        setupWebView(rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // WebView is a ViewGroup, so its child views are removed before destroy releases it; the
        // container is emptied last.
        webView?.let { (it as? ViewGroup)?.removeAllViews() }
        webView?.destroy()
        webContainer?.removeAllViews()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(rootView: View) {

        webContainer = rootView.findViewById(R.id.fl_web_view)

        // The WebView is created in code and placed in the container, so the layout only has to
        // supply the FrameLayout.
        webView = ExtendedWebView(requireContext())
        webView?.setBackgroundColor(rootView.context.resources.getColor(R.color.zen_transparent, null))
        webContainer!!.addView(webView)

        val loadingView = rootView.findViewById<ImageView>(R.id.lot_loading)
        val loadingHelper = LoadingHelper
        // The loading image keeps running until WebPageClient.onPageFinished clears its animation
        // and hides it.
        loadingHelper.start(loadingView)

        // Remote debugging of page contents is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        webView?.run {
            settings.javaScriptEnabled = true
            settings.loadsImagesAutomatically = true
            // A page loaded over https may not load subresources over http.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.blockNetworkImage = false
            settings.useWideViewPort = true
            settings.defaultTextEncodingName = "utf-8"
            settings.loadWithOverviewMode = true
            // Fixed at 100 so the system font size setting does not rescale the page text.
            settings.textZoom = 100
            settings.domStorageEnabled = true
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
        }

        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // With an active, available network the page loads as usual; otherwise it is loaded from
        // the cache.
        if (networkInfo != null && networkInfo.isAvailable) {
            webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            // Kept hidden until the page has mostly loaded
            webView?.visibility = View.INVISIBLE

            // Lets pages in this WebView set and read cookies for other domains.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            webView?.webViewClient = WebPageClient(loadingView)

            webView?.settings?.domStorageEnabled = true
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // Called many times while loading; at 85, for example, the view becomes
                    // visible, and later calls set it again with no further effect.
                    if (newProgress > 80) {
                        webView!!.visibility = View.VISIBLE
                    }
                }
            }

            webView?.loadUrl(url)
        } else {
            // Offline: the page is loaded from the cache where it has one
            webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView?.webViewClient = WebPageClient(loadingView)
            webView?.loadUrl(url)
        }
    }

    private class WebPageClient(private val loadingView: ImageView?) : WebViewClient() {
        /**
         * Any certificate error cancels the request, so the page does not load over that
         * connection.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // A page that fails to load has its body replaced with a fixed message; a failed
            // picture or script within a loaded page leaves it.
            if (request?.isForMainFrame != true) return
            view?.loadUrl("javascript:document.body.innerHTML=\"" + "Page NO FOUND！" + "\"")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            loadingView?.clearAnimation()
            loadingView?.visibility = View.GONE
        }

        /**
         * Returning false lets every link navigate inside this same WebView instead of being
         * handed to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }
    }
}
