/*
 * Maps the JSON keys secret, siteReference, username and termUrl onto renamed Kotlin properties,
 * all required, and is Serializable so the whole configuration can be stored or passed on.
 */
package com.mitevan.data.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TrustPaymentConfigurationsResponse(
    @SerializedName("secret")
    val accessKey: String,
    @SerializedName("siteReference")
    val siteReference: String,
    @SerializedName("username")
    val merchantUsername: String,
    @SerializedName("termUrl")
    val termUrl: String
) : BasicResponse(), Serializable
