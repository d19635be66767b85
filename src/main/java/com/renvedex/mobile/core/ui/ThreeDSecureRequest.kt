/*
 * Carries a web request's method, URL, headers, post body and response URL as one Serializable
 * value.
 */
package com.renvedex.mobile.core.ui

import java.io.Serializable

data class ThreeDSecureRequest(
    val method: String,
    val url: String,
    val headers: HashMap<String, String>,
    val responseUrl: String,
    val postData: String
) : Serializable
