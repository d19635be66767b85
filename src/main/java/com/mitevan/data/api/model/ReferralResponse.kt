/*
 * Pairs a referral list, empty by default, with a total reward value that only this class can
 * reassign.
 */
package com.mitevan.data.api.model

class ReferralResponse : BasicResponse() {
    var totalRewardValue: String? = null
        private set
    val referrals: List<Referral> = emptyList()
}
