/*
 * Holds one country rate row: its ISO code, its formatted rate and its item layout. It builds flag
 * and localized-name strings, and treats "global" separately.
 */
package com.mitevan.view.buycredit.payasyougo.countriesrates

import com.mitevan.R
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.toFlagEmoji
import java.io.Serializable
import java.util.Locale

data class CountryRatesViewEntity(val countryIso: String, val rate: String? = null) :
    AbstractItemViewEntity, Serializable {
    override val layResId: Int get() = R.layout.country_rate_item

    fun countryFlag(): String {
        // Any casing of "global" gets its code uppercased instead of a flag.
        return if (countryIso.lowercase(Locale.getDefault()) != "global") {
            countryIso.toFlagEmoji()
        } else {
            countryIso.uppercase(Locale.getDefault())
        }
    }

    fun countryNameWithFlag(): String {
        return if (countryIso.lowercase(Locale.getDefault()) != "global") {
            // Four spaces separate the flag from the name, which is shown in the device's default
            // locale.
            countryIso.toFlagEmoji() + "    " + Locale("", countryIso).displayCountry

        } else {
            countryIso.uppercase(Locale.getDefault())
        }
    }

    fun countryName(): String {
        return Locale("", countryIso).displayCountry
    }
}
