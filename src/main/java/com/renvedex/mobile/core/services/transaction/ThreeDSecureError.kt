/*
 * Closed set of error outcomes, so a when over them can be exhaustive. Seven are singleton
 * objects, while InterruptedByUser carries a message that defaults to empty and GeneralError
 * carries a numeric error code.
 */
package com.renvedex.mobile.core.services.transaction

internal sealed class ThreeDSecureError {
    object IncorrectVersion : ThreeDSecureError()
    object ChallengeCanceled : ThreeDSecureError()
    object EmptyChallengeResult : ThreeDSecureError()
    object IncorrectTransactionId : ThreeDSecureError()
    data class InterruptedByUser(val errorMessage: String = "") : ThreeDSecureError()
    object WebResourceLoadingError : ThreeDSecureError()
    object Unknown : ThreeDSecureError()
    data class GeneralError(val errorCode: Int) : ThreeDSecureError()
    object UncaughtExceptionError : ThreeDSecureError()
}
