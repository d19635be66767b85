/*
 * Runs an APM session by launching APMWebActivity with redirect, return and header values, waiting
 * for its result, and mapping the result code and bundle to a Success or a Failure with a specific
 * APMError. executeSession is the entry point; it wraps performSession so that a thrown exception
 * is reported to Sentry and becomes OtherExceptionError. Results come from ActivityResultProvider
 * rather than a direct callback, so the host must pass activity results into that provider for the
 * wait to end. Unexpected outcomes are also logged as Sentry events through LoggingManager.
 */
package com.renvedex.mobile.core.services.transaction

import android.app.Activity
import android.content.Intent
import com.renvedex.mobile.core.ui.APMWebActivity
import com.renvedex.mobile.core.ui.APMWebActivity.APMResponse
import com.renvedex.mobile.core.ui.WebActivityResult
import io.sentry.SentryLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class APMTransactionManager(
    private val loggingManager: LoggingManager,
) {
    sealed class APMTransactionResult {
        data class Success(
            val apmResponse: APMResponse,
        ) : APMTransactionResult()

        data class Failure(
            val apmError: APMError,
        ) : APMTransactionResult()
    }

    internal suspend fun executeSession(
        redirectUrl: String,
        returnUrl: String,
        activity: Activity,
        activityResultProvider: ActivityResultProvider,
        headerTitle: String,
    ): APMTransactionResult =
        try {
            performSession(redirectUrl, returnUrl, activity, activityResultProvider, headerTitle)
        } catch (exception: Exception) {
            // An exception thrown here, including one from startActivityForResult, is logged and
            // returned as OtherExceptionError, so callers get a Failure instead of an exception.
            loggingManager.sendSentryException(exception)
            APMTransactionResult.Failure(APMError.OtherExceptionError)
        }

    private suspend fun performSession(
        redirectUrl: String,
        returnUrl: String,
        activity: Activity,
        activityResultProvider: ActivityResultProvider,
        headerTitle: String,
    ): APMTransactionResult =
        withContext(Dispatchers.Default) {
            // The extra keys are plain strings, so the receiving activity has to read exactly
            // these three names.
            val intent =
                Intent(activity, APMWebActivity::class.java).apply {
                    putExtra("REDIRECT_URL", redirectUrl)
                    putExtra("RETURN_URL", returnUrl)
                    putExtra("HEADER_TITLE", headerTitle)
                }

            // Request code 456 tags this launch; the loop below waits for a result carrying the
            // same code.
            activity.startActivityForResult(
                intent,
                456,
            )

            // Wait until the provider delivers the result for this request code
            var result: WebActivityResult? = null
            // Polls the provider again and again, discarding null and any result whose requestCode
            // is not 456; the loop ends only once a matching result is returned.
            while (result == null || result.requestCode != 456) {
                result = activityResultProvider.getResult()
            }

            when (result.resultCode) {
                // RESULT_OK
                -1 -> {
                    // Even after a successful close, an APMResponse must be stored under
                    // EXTRA_RESPONSE. A missing bundle, or a value of another type, yields null
                    // through the safe cast and leads to EmptyBundleError.
                    val response =
                        (result.bundle?.getSerializable("EXTRA_RESPONSE") as? APMResponse)

                    if (response != null) {
                        APMTransactionResult.Success(response)
                    } else {
                        // Logged without an explicit level, unlike the -3 and -5 cases.
                        loggingManager.sendSentryEvent(
                            SentryMessages.EmptyBundle,
                            SentryMessages.APMTransactionManagerEvent,
                        )
                        APMTransactionResult.Failure(APMError.EmptyBundleError)
                    }
                }

                -4 -> {
                    // Result code -4 becomes InterruptedByUser and, unlike the other failures,
                    // sends no Sentry event.
                    APMTransactionResult.Failure(APMError.InterruptedByUser("Transaction process interrupted by a user"))
                }

                -5 -> {
                    // Result code -5 becomes WebResourceLoadingError, logged at ERROR level.
                    loggingManager.sendSentryEvent(
                        SentryMessages.WebResourceLoadingError,
                        SentryMessages.APMTransactionManagerEvent,
                        SentryLevel.ERROR,
                    )
                    APMTransactionResult.Failure(APMError.WebResourceLoadingError)
                }

                -3 -> {
                    // Result code -3 means the returned URL lacked required parameters; it is
                    // logged at ERROR level.
                    loggingManager.sendSentryEvent(
                        SentryMessages.MissingUrlParams,
                        SentryMessages.APMTransactionManagerEvent,
                        SentryLevel.ERROR,
                    )
                    APMTransactionResult.Failure(APMError.UrlParametersMissing("Required parameters have not been found in the returned url"))
                }

                else -> {
                    // Any other code, for example 0 or -2, counts as a failure. If the bundle
                    // still holds a response, its settleStatus and transactionReference go into
                    // ZipTransactionError; otherwise the result is EmptyBundleError.
                    val response =
                        (result.bundle?.getSerializable("EXTRA_RESPONSE") as? APMResponse)

                    if (response != null) {
                        APMTransactionResult.Failure(
                            APMError.ZipTransactionError(response.settleStatus, response.transactionReference),
                        )
                    } else {
                        loggingManager.sendSentryEvent(
                            SentryMessages.EmptyBundle,
                            SentryMessages.APMTransactionManagerEvent,
                        )
                        APMTransactionResult.Failure(APMError.EmptyBundleError)
                    }
                }
            }
        }
}
