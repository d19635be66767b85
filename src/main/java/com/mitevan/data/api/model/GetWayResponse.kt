/*
 * Response with an optional gateway string that is null when absent.
 */
package com.mitevan.data.api.model

data class GetWayResponse(
    var gateway: String? = null
) : BasicResponse()
