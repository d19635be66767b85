/*
 * Converts API bundle offers and stored active bundles into the view entities the bundles screens
 * display, deriving values that are not stored directly. For offers it computes a per-minute rate
 * and picks the item type. For active bundles it computes usage percentage, remaining days, a
 * country flag and whether the progress line is visible.
 */
package com.mitevan.view.buycredit.bundles

import android.view.View
import com.mitevan.data.api.model.BundleResponse
import com.mitevan.data.room.model.ActiveBundle
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountryRatesViewEntity
import com.mitevan.view.common.toFlagEmoji

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object BundlesMapper {

    /**
     * getItemType only returns UNLIMITED or NORMAL, so this mapper never produces TITLE rows.
     */
    fun toEntity(entity: BundleResponse.Bundle, countryISO: String): BundlesItemViewEntity = BundlesItemViewEntity(
        itemType = getItemType(entity.type),
        id = entity.id,
        name = entity.name,
        tag = entity.tag,
        price = entity.price,
        callsMinutes = entity.calls,
        ratePerMinute = getRate(entity.price, entity.calls),
        validity = entity.validity,
        productId = entity.productId,
        countryRates = CountryRatesViewEntity(countryISO),
        discountPrice = entity.discountPrice,
        cancellationDate = entity.cancellationDate

    )

    fun activeBundleToEntity(entity: ActiveBundle): BundlesViewModel.ActiveBundlesViewEntity {
        // Falls back to 0 when the remaining calls cannot be parsed
        val remainingCalls: Long = try {
            entity.remainingCalls.toLong()
        } catch (ne: Exception) {
            0
        }
        return BundlesViewModel.ActiveBundlesViewEntity(
            id = entity.bundleId,
            title = entity.name,
            productId = entity.subscriptionId,
            gatWay = entity.paymentGatWay,
            originalCalls = entity.calls.toLong(),
            remainingCalls = remainingCalls,
            countryFlag = entity.countryISO?.countryFlag() ?: "",
            usagePercentage = callsPercentage(entity.calls.toLong(), remainingCalls),
            cancellationDate = entity.cancellationDate,
            progressLine = shouldShown(entity.subscriptionId, entity.cancellationDate),
            remainingDays = remainingDays(Date(), Date(entity.expiredDate))
        )
    }

    /**
     * Returns GONE when there is no subscription id or the cancellation date parses to a non-zero
     * number; a null or "0" cancellation date with a subscription id keeps the line VISIBLE.
     */
    private fun shouldShown(subscriptionId: String?, cancellationDate: String?): Int {
        val progressVisible = if (
            subscriptionId.isNullOrBlank() ||
            (cancellationDate != null && cancellationDate.toInt() != 0)
        ) {
            View.GONE
        } else
            View.VISIBLE
        return progressVisible
    }

    /**
     * "global" in any letter case becomes "GLOBAL"; any other code goes through toFlagEmoji.
     */
    private fun String.countryFlag() =
        if (this.lowercase(Locale.getDefault()) == "global") this.uppercase(Locale.getDefault()) else this.toFlagEmoji()

    /**
     * Matching is case-insensitive, so "Unlimited" also maps to UNLIMITED; null or any other type
     * is NORMAL.
     */
    private fun getItemType(type: String?): BundlesItemViewEntity.BundleListItemType = when (type?.lowercase(Locale.getDefault())) {
        "unlimited" -> BundlesItemViewEntity.BundleListItemType.UNLIMITED_BUNDLES_ITEM
        else -> BundlesItemViewEntity.BundleListItemType.NORMAL_BUNDLES_ITEM
    }

    /**
     * Price times 100 divided by calls, rounded up to one decimal: price "5" and calls "30" give
     * 16.666… and so "16.7". A missing value or zero calls gives an empty string.
     */
    private fun getRate(price: String?, calls: String?): String {
        return if (price != null && calls != null && calls.toDouble() > 0)
            BigDecimal((price.toDouble() * 100 / calls.toDouble()).toString()).setScale(1, RoundingMode.UP).toString()
        else ""
    }

    /**
     * Share of calls still left: 50 remaining of 200 gives 25.0; zero calls gives 0.0 instead of
     * dividing by zero.
     */
    private fun callsPercentage(calls: Long, remainingCalls: Long): Double {
        return if (calls > 0)
            (remainingCalls / calls.toDouble()) * 100
        else 0.0
    }

    /**
     * The difference is treated as seconds and truncated to whole days.
     */
    private fun remainingDays(subscriptionDate: Date, expiredDate: Date): Long {
        return  TimeUnit.SECONDS.toDays((expiredDate.time - subscriptionDate.time/1000))
    }
}
