/*
 * Carries an optional balance as text, null by default, on a BasicResponse.
 */
package com.mitevan.data.api.model

data class PaymentResponse(
    var balance: String? = null
) : BasicResponse()
