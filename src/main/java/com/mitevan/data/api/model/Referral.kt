/*
 * Describes one referral: referrer, referee, reward status and value, and referral and reward
 * dates, all nullable strings.
 */
package com.mitevan.data.api.model

class Referral(
        val referrer: String? = null,
        val referee: String? = null,
        val rewardStatus: String? = null,
        val rewardValue: String? = null,
        val referralDate: String? = null,
        val rewardDate: String? = null
)
