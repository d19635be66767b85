/*
 * Throws a ResponseException for any response whose id is not "0", tagged with an origin code
 * chosen from the response's runtime class; otherwise returns the response unchanged.
 */
package com.mitevan.data.api

import com.mitevan.data.api.model.AccountInfoResponse
import com.mitevan.data.api.model.BasicResponse
import com.mitevan.data.api.model.BundleResponse

fun <T : BasicResponse> checkResponse(response: T): T {
    if (response.id != "0") {
        throw ResponseException.newException(response, getOrigin(response.javaClass))
    }
    return response
}

/**
 * BundleResponse maps to 4, AccountInfoResponse to 5, and any other class to -1.
 */
private fun <T : BasicResponse> getOrigin(responseClass: Class<T>): Int {
    return if (responseClass == BundleResponse::class.java) {
        ResponseException.ORIGIN.AVAILABLE_BUNDLES.value
    } else if (responseClass == AccountInfoResponse::class.java)
        ResponseException.ORIGIN.ACCOUNT_BUNDLES.value
    else
        -1
}
