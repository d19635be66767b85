/*
 * Holds a mutable list of bundle items, empty by default, plus a nullable remainingSec string.
 */
package com.mitevan.view.buycredit

import com.mitevan.view.buycredit.bundles.BundlesItemViewEntity

data class BundlesResponseViewEntity(
    val bundles: MutableList<BundlesItemViewEntity> = mutableListOf(),
    var remainingSec: String? = null
)
