package com.mitevan.data.api.model

/**
 * All fields are nullable strings; numeric values such as balance arrive unparsed.
 */
data class AddReferralResponse(
    var id: String? = null,
    var balance: String? = null,
    var message: String? = null,
    var currency: String? = null,
    var value: String? = null,
    var description: String? = null,
)
