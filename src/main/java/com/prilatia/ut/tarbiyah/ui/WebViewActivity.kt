/*
 * Opens the URL passed in the "WEB_URL" extra in a WebView with JavaScript and pinch zoom enabled.
 * Link taps inside the page go through CustomWebViewClient, which loads them in the same view only
 * when the network is available and otherwise shows a toast. The back button first walks back
 * through the WebView's history, and only when that history is exhausted, or the device is
 * offline, does it close the activity.
 */
package com.prilatia.ut.tarbiyah.ui

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler

class WebViewActivity : BaseActivity() {
    private var webUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        showHomeBackOnActionbar()

        if (intent != null) {
            // Throws if the extras are missing or the key is absent, so a launched screen always
            // has a URL.
            webUrl = intent.extras?.getString("WEB_URL")!!
        }

        initViews()
    }

    private fun initViews() {
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        // Built-in zoom enables pinch gestures, and hiding the display controls removes the
        // on-screen zoom buttons.
        findViewById<WebView>(R.id.webView).settings.displayZoomControls = false

        val customWebViewClient = CustomWebViewClient()
        val customWebChromeClient = CustomWebChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = customWebViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = customWebChromeClient
        findViewById<WebView>(R.id.webView).loadUrl(webUrl)
    }

    private inner class CustomWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (NetworkHandler.isNetworkAvailable(mContext)) {
                view.loadUrl(url)
            } else {
                showToast(mContext, getString(R.string.no_internet))
            }
            // Returning true tells the WebView the URL is handled here, so when offline the
            // current page stays and nothing loads.
            return true
        }
    }

    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
        }
    }

    override fun onBackPressed() {
        // When offline, back leaves the activity even if the WebView has history.
        if (findViewById<WebView>(R.id.webView).canGoBack() && NetworkHandler.isNetworkAvailable(mContext)) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
