package com.renvedex.mobile.core.ui

import java.io.Serializable

/**
 * The 3D Secure challenge's answer: the response URL the challenge page redirected to, with its
 * query data. Serializable so ThreeDSecureWebActivity can return it as an Intent extra.
 */
data class ThreeDSecureResponse(
    val url: String
) : Serializable
