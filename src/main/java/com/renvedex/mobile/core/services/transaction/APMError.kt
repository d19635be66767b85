/*
 * Failure kinds an APM session can end with: objects for cases with no data, and data classes
 * carrying a message or, for ZipTransactionError, the settle status and transaction reference.
 */
package com.renvedex.mobile.core.services.transaction

sealed class APMError {
    object EmptyBundleError : APMError()

    object OtherExceptionError : APMError()

    object WebResourceLoadingError : APMError()

    data class UrlParametersMissing(
        val errorMessage: String = "",
    ) : APMError()

    data class InterruptedByUser(
        val errorMessage: String = "",
    ) : APMError()

    data class ZipTransactionError(
        val settleStatus: String = "empty status",
        val transactionReference: String = "empty transaction reference",
    ) : APMError()
}
