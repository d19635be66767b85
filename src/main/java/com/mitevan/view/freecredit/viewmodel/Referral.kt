package com.mitevan.view.freecredit.viewmodel

/**
 * The user's own referral code and the reward it gives, as ReferralRewardedScreen shows them.
 */
data class Referral(val referralCode: String, val referralValue: String)
