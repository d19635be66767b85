/*
 * Returns the referrer's name, mobile number and reward value as nullable strings, each bound to a
 * JSON key spelled like its property.
 */
package com.mitevan.data.api.model

import com.google.gson.annotations.SerializedName

data class SubmitReferralResponse(
    @SerializedName("referrerName")
    val referrerName: String? = null,
    @SerializedName("referrerMobileNumber")
    val referrerMobileNumber: String? = null,
    @SerializedName("rewardValue")
    val rewardValue: String? = null
) : BasicResponse()
