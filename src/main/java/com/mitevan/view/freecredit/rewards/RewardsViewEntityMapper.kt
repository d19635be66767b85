/*
 * Converts an API referral into a RewardViewEntity, resolving the referee's display name from
 * local contacts and formatting the reward value and date.
 */
package com.mitevan.view.freecredit.rewards

import com.mitevan.controller.ContactsController
import com.mitevan.data.api.model.Referral
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.Utils

object RewardsViewEntityMapper {

  fun toEntity(referral: Referral): RewardViewEntity {
    val referrer = referral.referrer
    // When the matched contact has no name, this falls back to the raw referee with every "sf"
    // removed.
    val referee = ContactsController.getInstance().getContactFromLocalArray(referral.referee).name
      ?: referral.referee?.replace("sf", "")
    val rewardStatus = getRewardStatus(referral.rewardStatus ?: "0")
    // The account's currency sign is prefixed to the value; for example, "$" and "5" give "$5".
    val rewardValue = UserProfile.loggedInAccount.currencySign + referral.rewardValue
    val rewardDate = Utils.getFormatRewardDate(referral.rewardDate).toString()

    return RewardViewEntity(
        referrer,
        referee,
        rewardStatus,
        rewardValue,
        rewardDate)

  }

  private fun getRewardStatus(status: String): RewardsViewModel.RewardStatus {
    // Only "PENDING" yields PENDING; any other value, including the "0" used for a missing status,
    // yields COMPLETED.
    return when (status) {
      "PENDING" -> RewardsViewModel.RewardStatus.PENDING
      "COMPLETED" -> RewardsViewModel.RewardStatus.COMPLETED
      else -> RewardsViewModel.RewardStatus.COMPLETED
    }
  }
}
