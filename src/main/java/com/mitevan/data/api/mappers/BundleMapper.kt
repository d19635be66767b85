/*
 * Builds the flat string-to-string request maps for bundle subscription, payment and cancellation
 * calls. Each function keeps no state and returns a new mutable map with fixed key names.
 */
package com.mitevan.data.api.mappers

object BundleMapper {

    fun toSubscription(
        cardToken: String,
        receiptId: String,
        consumerToken: String,
        bundleId: String
    ): Map<String, String> {
        return mutableMapOf(
            "cardToken" to cardToken,
            "receiptId" to receiptId,
            "consumerToken" to consumerToken,
            "bundleId" to bundleId
        )
    }

    /**
     * Unlike toSubscription, this map has a promoCode key and no consumerToken, and a blank
     * promoCode is still included.
     */
    fun toJudoSubscription(
        cardToken: String,
        receiptId: String,
        bundleId: String,
        promoCode: String
    ): Map<String, String> {
        return mutableMapOf(
            "cardToken" to cardToken,
            "receiptId" to receiptId,
            "bundleId" to bundleId,
            "promoCode" to promoCode
        )
    }

    fun toJudoPayment(
        receiptId: String,
        promoCode: String
    ): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            // receiptId is always set, so the map holds one or two entries.
            this["receiptId"] = receiptId
            // The promo code is sent as a referral code only when one was entered
            if (promoCode.isNotBlank()) {
                this["referralCode"] = promoCode
            }
        }
    }

    fun toCancel(
        subscriptionId: String,
        bundleId: String
    ): Map<String, String> {
        return mutableMapOf(
            "subscriptionId" to subscriptionId,
            "bundleId" to bundleId
        )
    }
}
