/*
 * Holds one referral reward's display fields as a list item bound to the reward_item layout.
 */
package com.mitevan.view.freecredit.rewards

import com.mitevan.R
import com.mitevan.view.common.adapter.AbstractItemViewEntity

/**
 * All fields are nullable; the defaults are empty strings and a PENDING status.
 */
data class RewardViewEntity(val referrer: String? = "",
                       val referee: String? = "",
                       val rewardStatus: RewardsViewModel.RewardStatus? = RewardsViewModel.RewardStatus.PENDING,
                       val rewardValue: String? = "",
                       val rewardDate:String? = "")
  : AbstractItemViewEntity {
  override val layResId get() = R.layout.reward_item
}
