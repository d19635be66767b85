/*
 * Holds a promo code's name, discounted price and activation flag.
 */
package com.mitevan.view.buycredit.bundles

import java.io.Serializable

data class PromoCodeData(
	var bundleNewPrice: Double = 0.0,
	var promoCodeName: String = "",
	var promoCodeActivation: Boolean = false
) : Serializable
