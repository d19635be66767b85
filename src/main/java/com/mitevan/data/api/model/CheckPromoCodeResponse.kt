/*
 * Promo-code check result with an optional new price and value.
 */
package com.mitevan.data.api.model

data class CheckPromoCodeResponse(
    val newPrice: String? = null,
    val value: String? = null,
) : BasicResponse()
