/*
 * Holds one row of the bundles list as a serializable view entity whose itemType picks the layout
 * to inflate: TITLE rows get the title layout and every other type gets the regular bundle layout.
 * All fields are mutable and nullable with defaults, so a row can be built with only the values it
 * needs.
 */
package com.mitevan.view.buycredit.bundles

import com.mitevan.R
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountryRatesViewEntity
import com.mitevan.view.common.adapter.AbstractItemViewEntity

import java.io.Serializable

/**
 * Java serialization of an instance also needs countryRates to be serializable at runtime when it
 * is set.
 */
class BundlesItemViewEntity(
    var itemType: BundleListItemType = BundleListItemType.NORMAL_BUNDLES_ITEM,
    var id: String? = null,
    var name: String? = null,
    var price: String? = null,
    var countryRates: CountryRatesViewEntity? = null,
    var description: String? = null,
    var tag: String? = null,
    var validity: String? = null,
    var productId: String? = null,
    var ratePerMinute: String? = null,
    var callsMinutes: String? = null,
    var cancellationDate: String? = null,
    var promoCode: String? = null,
    var discountPrice: String? = null
) : AbstractItemViewEntity, Serializable {

    override val layResId: Int get() = when (itemType) {
        BundleListItemType.TITLE -> R.layout.bundles_title_item
        else -> R.layout.bundles_list_item
    }

    enum class BundleListItemType {
        UNLIMITED_BUNDLES_ITEM,
        NORMAL_BUNDLES_ITEM,
        TITLE
    }

}
