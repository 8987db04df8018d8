/*
 * Opens a book PDF from the cache directory in a zoomable WebView, with the title taken from the
 * intent. The file path is built from PDF_ID the same way BookUtil.pdfExists checks it, so a
 * caller can test for the file before starting this screen.
 */
package com.prilatia.ut.tarbiyah.ui

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import java.io.File

/**
 * Shows a downloaded book, <cacheDir>/<PDF_ID>.pdf, in a WebView. PDF_TITLE names the screen.
 */
class PdfWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_web_view)
        showHomeBackOnToolbar(findViewById<Toolbar>(R.id.toolbar))
        title = intent.getStringExtra("PDF_TITLE") ?: getString(R.string.books)

        val pdfFile = File(cacheDir, intent.getStringExtra("PDF_ID") + ".pdf")
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.allowFileAccess = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.settings.displayZoomControls = false
        webView.loadUrl("file://" + pdfFile.absolutePath)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
