/*
 * Models a bundle listing: the value holds an optional discount countdown and bundle lists grouped
 * by string key. Every level is Serializable, so the whole tree serializes together.
 */
package com.mitevan.data.api.model

import java.io.Serializable

data class BundleResponse(
    val value: BundleData
) : BasicResponse(), Serializable {
    data class BundleData(
        var discountRemainingSeconds: String? = null,
        val bundle: HashMap<String, ArrayList<Bundle>>
    ) : Serializable

    /**
     * All fields are nullable strings, including price and rate, so callers must parse them.
     */
    data class Bundle(
        var id: String? = null,
        var name: String? = null,
        var price: String? = null,
        var validity: String? = null,
        var description: String? = null,
        var calls: String? = null,
        var miniCalls: String? = null,
        var type: String? = null,
        var ratePerMinute: String? = null,
        var tag: String? = null,
        var discountPrice: String? = null,
        var productId: String? = null,
        var cancellationDate: String? = null,
    ) : Serializable
}
