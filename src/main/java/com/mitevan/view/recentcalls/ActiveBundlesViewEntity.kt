/*
 * Holds one active-bundle row or its title row, with country flag text and minutes.
 */
package com.mitevan.view.recentcalls

import com.mitevan.R
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import java.io.Serializable

class ActiveBundlesViewEntity (
    var bundleCountryFlag: String? = null,
    var bundleMins: String? = null,
    var isTitle: Boolean = false
): AbstractItemViewEntity, Serializable {

    /**
     * The title layout is used only when isTitle is set.
     */
    override val layResId get() =
        if (isTitle)
            R.layout.active_bundles_title
        else
            R.layout.active_bundles_item

}
