/*
 * Shows a web payment page in a WebView and reports how it ended to the calling activity as a
 * result code plus an APMResponse extra. onCreate reads the redirect and return URLs from the
 * intent, loads the redirect URL, and installs a WebViewClient that checks each page start. A
 * started URL that begins with the return URL decides between finishSuccess and finishFailure from
 * its query parameters. The webPageLoadingSuccess flag, cleared by a main-frame error, keeps the
 * error view up and picks the back-press result code.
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
import java.io.Serializable

internal class APMWebActivity : AppCompatActivity() {
    /**
     * Holds the two query values read from the return URL, and is Serializable so it fits in an
     * intent extra.
     */
    data class APMResponse(
        val settleStatus: String,
        val transactionReference: String
    ) : Serializable

    private lateinit var webView: WebView
    private lateinit var errorInfoView: View
    private lateinit var goBackButton: View

    /**
     * Starts true and is set false only by showInfoView(GeneralError). Once it is false,
     * dismissInfoView leaves the error view in place.
     */
    private var webPageLoadingSuccess = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apmweb)

        // prevents to take screenshots
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        webView = findViewById(R.id.webview)
        errorInfoView = findViewById(R.id.errorInfo)
        goBackButton = findViewById(R.id.button)
        // make webview visible and hide error view
        webView.visibility = View.VISIBLE
        errorInfoView.visibility = View.GONE
        // set go back button background drawable
        goBackButton.background = ContextCompat.getDrawable(this, R.drawable.bg_button)
        // Clearing the tint stops the theme's button tint from recoloring the drawable set just
        // above.
        goBackButton.backgroundTintList = null

        // Both URLs are required extras, and the !! makes a missing one throw here before any page
        // loads.
        val redirectUrl = intent.extras?.getString(EXTRA_REDIRECT_URL)!!
        val returnUrl = intent.extras?.getString(EXTRA_RETURN_URL)!!
        val headerTitle = intent.extras?.getString(EXTRA_HEADER_TITLE)
            ?: getString(R.string.default_zip_activity_header)

        findViewById<TextView>(R.id.headerTitleView).text = headerTitle
        // showInfoView makes this button visible only for GeneralError, so pressing it reports a
        // loading error with no response.
        goBackButton.setOnClickListener {
            finishFailure(RESULT_WEB_RESOURCE_LOADING_ERROR, null)
        }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                val uri = Uri.parse(url)
                // This is a prefix test, so the return URL with a query attached, for example
                // returnUrl?settle_status=0&transactionreference=abc, matches here.
                if (url?.startsWith(returnUrl) == true) {
                    val settleStatus = uri.getQueryParameter(QUERY_PARAM_SETTLE_STATUS)
                    val transactionReference = uri.getQueryParameter(QUERY_PARAM_TRANS_REF)
                    // Either transactionReference or settleStatus are missing, fail immediately.
                    if (settleStatus == null || transactionReference == null) {
                        finishFailure(RESULT_MISSING_URL_PARAMS, null)
                        return
                    }
                    val apmResponse = APMResponse(settleStatus, transactionReference)
                    // Only the exact string "0" finishes as success. Any other value, for example
                    // "1", gives RESULT_FAILURE but still returns both parameters.
                    if (settleStatus == "0") {
                        finishSuccess(apmResponse)
                    } else {
                        finishFailure(RESULT_FAILURE, apmResponse)
                    }
                }
                // Every page start, whether it matches the return URL or not, hides the WebView
                // behind the progress message until onPageFinished runs.
                showInfoView(ThreeDInfoViewType.InProgress)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // This runs for subresource failures too, so only a main frame failure puts the
                // screen into the error state.
                super.onReceivedError(view, request, error)
                // show error view
                if (request?.isForMainFrame == true) {
                    showInfoView(ThreeDInfoViewType.GeneralError)
                }
            }

            // Runs after failed loads too. It restores the WebView only while no main-frame error
            // has been shown.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // hide error view (only when page finished successfully)
                dismissInfoView()
            }
        }

        webView.loadUrl(redirectUrl)
    }

    /**
     * Back never walks the WebView history. It always ends the activity, with the result code
     * chosen by whether an error has been shown.
     */
    override fun onBackPressed() {
        if (webPageLoadingSuccess) {
            finishFailure(RESULT_INTERRUPTED_BY_USER, null)
        } else {
            finishFailure(RESULT_WEB_RESOURCE_LOADING_ERROR, null)
        }
    }

    /**
     * Across the calls in this class, the extra is null for every failure code except
     * RESULT_FAILURE, which carries the parsed parameters.
     */
    internal fun finishFailure(resultCode: Int, apmResponse: APMResponse?) {
        val intent = Intent()
        intent.putExtra(EXTRA_RESPONSE, apmResponse)
        setResult(resultCode, intent)
        finish()
    }

    internal fun finishSuccess(apmResponse: APMResponse?) {
        val intent = Intent()
        intent.putExtra(EXTRA_RESPONSE, apmResponse)
        setResult(RESULT_SUCCESSFUL, intent)
        finish()
    }

    /**
     * Both states hide the WebView and show the info view. They differ in spinner versus go-back
     * button and in the message, and only GeneralError clears webPageLoadingSuccess.
     */
    internal fun showInfoView(infoType: ThreeDInfoViewType) {
        val loader = findViewById<ProgressBar>(R.id.progressBar)
        val button = findViewById<Button>(R.id.button)
        val message = findViewById<TextView>(R.id.message)
        when (infoType) {
            ThreeDInfoViewType.InProgress -> {
                loader.visibility = View.VISIBLE
                button.visibility = View.INVISIBLE
                message.text = getText(R.string.tdswa_process_in_progress)
            }
            ThreeDInfoViewType.GeneralError -> {
                loader.visibility = View.GONE
                button.visibility = View.VISIBLE
                message.text = getText(R.string.tdswa_webViewError_message)
                webPageLoadingSuccess = false
            }
        }
        webView.visibility = View.GONE
        errorInfoView.visibility = View.VISIBLE
    }

    internal fun dismissInfoView() {
        if (webPageLoadingSuccess) {
            errorInfoView.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
    }

    companion object {
        internal const val REQUEST_CODE = 456

        internal const val RESULT_SUCCESSFUL = Activity.RESULT_OK
        /**
         * The failure codes -2 to -5 differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the
         * caller can tell them apart from a plain cancel.
         */
        internal const val RESULT_FAILURE = -2
        internal const val RESULT_MISSING_URL_PARAMS = -3
        internal const val RESULT_INTERRUPTED_BY_USER = -4
        internal const val RESULT_WEB_RESOURCE_LOADING_ERROR = -5

        internal const val EXTRA_REDIRECT_URL = "REDIRECT_URL"
        internal const val EXTRA_RETURN_URL = "RETURN_URL"
        internal const val EXTRA_HEADER_TITLE = "HEADER_TITLE"
        internal const val EXTRA_RESPONSE = "EXTRA_RESPONSE"
        internal const val QUERY_PARAM_SETTLE_STATUS = "settle_status"
        internal const val QUERY_PARAM_TRANS_REF = "transactionreference"
    }
}
