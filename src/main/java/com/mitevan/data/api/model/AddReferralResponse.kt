/*
 * Referral-add result whose fields are all nullable and default to null.
 */
package com.mitevan.data.api.model

data class AddReferralResponse(
    @JvmField var id: String? = null,
    @JvmField var balance: String? = null,
    @JvmField var message: String? = null,
    var currency: String? = null,
    var value: String? = null,
    var description: String? = null,
)
