/*
 * A list row that pairs a country name with its bundles and names the layout the row uses; it has
 * no other behaviour.
 */
package com.mitevan.view.buycredit.bundles

import com.mitevan.R
import com.mitevan.view.common.adapter.AbstractItemViewEntity

/**
 * One country row of the bundles list: the country's name and its bundles, shown in a horizontal
 * child list.
 */
class HorizontalBundlesItemViewEntity(
    val countryName: String,
    val bundlesList: List<BundlesItemViewEntity>
) : AbstractItemViewEntity {

    override val layResId: Int get() = R.layout.horizontal_bundles_item
}
