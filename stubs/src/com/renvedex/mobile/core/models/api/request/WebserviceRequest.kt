// Stand-in for the RenveDex (card gateway) SDK's WebserviceRequest, which the vendored part of the SDK
// lacks: the body of a gateway request, the merchant's JWT.
package com.renvedex.mobile.core.models.api.request

data class WebserviceRequest(
    val jwt: String,
)
