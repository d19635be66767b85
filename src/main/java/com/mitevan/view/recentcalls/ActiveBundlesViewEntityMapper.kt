/*
 * Turns a stored active bundle into a non-title row, using its country code as flag text and its
 * calls value as minutes.
 */
package com.mitevan.view.recentcalls

import com.mitevan.data.room.model.ActiveBundle
import com.mitevan.view.common.toFlagEmoji

object ActiveBundlesViewEntityMapper{

    fun toEntity(dataEntity : ActiveBundle) =
            ActiveBundlesViewEntity(
                    dataEntity.countryISO.countryFlag(),
                    dataEntity.calls,
                    false)

    /**
     * "global" in any letter case becomes "GLOBAL"; every other code goes through toFlagEmoji.
     */
    private fun String.countryFlag() =
            if (this.lowercase() == "global")
                this.uppercase()
            else
                this.toFlagEmoji()
}
