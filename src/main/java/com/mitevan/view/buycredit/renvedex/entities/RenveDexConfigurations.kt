/*
 * Immutable, serializable bundle of gateway credentials and order details, sent between screens as
 * an intent extra.
 */
package com.mitevan.view.buycredit.renvedex.entities

import java.io.Serializable

data class RenveDexConfigurations(
    val accessKey: String,
    val siteReference: String,
    val merchantUsername: String,
    val orderReference: String,
    val termUrl: String,
    val isSandBoxed: Boolean = false,
) : Serializable
