/*
 * Hosts a WebView that posts a 3D Secure request to its URL and turns the outcome into an activity
 * result. onCreate reads a serialized ThreeDSecureRequest from the intent extras, sets up a
 * WebViewClient, then loads the request with postUrl. When a page starts at a URL beginning with
 * the request's responseUrl and carrying query parameters, the activity finishes with
 * RESULT_SUCCESSFUL and a ThreeDSecureResponse extra. An info view covers the WebView while pages
 * load or after a main-frame error. The webPageLoadingSuccess flag, cleared by an error, keeps
 * that view up and picks the back-press result code.
 */
package com.renvedex.mobile.core.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.mitevan.R

/**
 * An activity responsible for showing 3D Secure WebView. This is where
 * 3DS challenge happens.
 */
class ThreeDSecureWebActivity : AppCompatActivity() {
    /**
     * RESULT_SUCCESSFUL is -1, the same value as Activity.RESULT_OK, while finishCanceled reports
     * Activity.RESULT_CANCELED (0).
     */
    companion object {
        const val EXTRA_REQUEST = "EXTRA_REQUEST"
        const val EXTRA_RESPONSE = "EXTRA_RESPONSE"
        const val RESULT_INTERRUPTED_BY_USER = -4
        const val RESULT_SUCCESSFUL = -1
        const val RESULT_WEB_RESOURCE_LOADING_ERROR = -5
    }

    private lateinit var webView: WebView
    private lateinit var errorInfoView: View
    private lateinit var goBackButton: View
    /**
     * Only the GeneralError branch changes this, to false, and nothing sets it back, so one
     * main-frame error stays on screen for the rest of the activity.
     */
    private var webPageLoadingSuccess = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep the window content out of screenshots and the recent apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_threedsecureweb)

        webView = findViewById(R.id.webview)
        errorInfoView = findViewById(R.id.errorInfo)
        goBackButton = findViewById(R.id.button)

        // Initialize UI
        webView.visibility = View.VISIBLE
        errorInfoView.visibility = View.GONE
        goBackButton.background = ContextCompat.getDrawable(this, R.drawable.bg_button)
        goBackButton.backgroundTintList = null

        // Missing extras make the safe call yield null, and the cast to a non-null type then
        // throws, as does a wrong type; either way the activity ends as canceled and return skips
        // the rest of setup.
        val request: ThreeDSecureRequest = try {
            intent.extras?.getSerializable(EXTRA_REQUEST) as ThreeDSecureRequest
        } catch (e: Exception) {
            finishCanceled()
            return
        }

        // The button is made visible only in the GeneralError state, so a tap always reports a
        // loading error.
        goBackButton.setOnClickListener { finishFailure(RESULT_WEB_RESOURCE_LOADING_ERROR) }
        webView.settings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Failures of subresources such as images or scripts are ignored; only the
                // top-level page switches to the error view.
                if (request.isForMainFrame) {
                    showInfoView(ThreeDInfoViewType.GeneralError)
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favIcon: Bitmap?) {
                val uri = Uri.parse(url)

                // Check if the URL is related to ThreeDSecureResponseUrl
                // and is also complete with query data for information
                if (url?.startsWith(request.responseUrl) == true && uri.queryParameterNames.size > 0) {
                    val response = ThreeDSecureResponse(url)
                    finishSuccess(response)
                }

                // The progress state stays until onPageFinished calls dismissInfoView.
                showInfoView(ThreeDInfoViewType.InProgress)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissInfoView()
            }
        }
        // The request is sent as a POST, with postData encoded as UTF-8 bytes for the body.
        webView.postUrl(request.url, request.postData.toByteArray())
    }

    override fun onBackPressed() {
        // Pressing back before any error reports a user interruption; after an error it reports a
        // loading error.
        val resultCode = if (webPageLoadingSuccess)
            RESULT_INTERRUPTED_BY_USER
        else RESULT_WEB_RESOURCE_LOADING_ERROR
        finishFailure(resultCode)
    }

    private fun finishCanceled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun finishFailure(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    internal fun finishSuccess(response: ThreeDSecureResponse) {
        val data = Intent().apply {
            putExtra(EXTRA_RESPONSE, response)
        }

        setResult(RESULT_SUCCESSFUL, data)
        finish()
    }

    /**
     * Show a full screen info view with message
     */
    internal fun showInfoView(infoType: ThreeDInfoViewType) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val button = findViewById<Button>(R.id.button)
        val messageView = findViewById<TextView>(R.id.message)

        when (infoType) {
            ThreeDInfoViewType.InProgress -> {
                progressBar.visibility = View.VISIBLE
                button.visibility = View.INVISIBLE
                messageView.text = getText(R.string.tdswa_process_in_progress)
            }

            ThreeDInfoViewType.GeneralError -> {
                progressBar.visibility = View.GONE
                button.visibility = View.VISIBLE
                messageView.text = getText(R.string.tdswa_webViewError_message)
                webPageLoadingSuccess = false
            }
        }

        webView.visibility = View.GONE
        errorInfoView.visibility = View.VISIBLE
    }

    /**
     * Dismiss the full screen info view with message
     */
    internal fun dismissInfoView() {
        // Skipped after an error, so a later page finish cannot hide the error message.
        if (webPageLoadingSuccess) {
            errorInfoView.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
    }
}
