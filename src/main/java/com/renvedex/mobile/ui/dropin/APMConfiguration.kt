/*
 * Holds the offered alternative payment methods, optional ZIP amount bounds and an optional header
 * title.
 */
package com.renvedex.mobile.ui.dropin

data class APMConfiguration(
    val supportedAPMs: List<APM>,
    val zipMinAmount: Double? = null,
    val zipMaxAmount: Double? = null,
    val headerTitle: String? = null
)
