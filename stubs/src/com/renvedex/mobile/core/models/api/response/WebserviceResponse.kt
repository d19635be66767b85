// Stand-in for the RenveDex (card gateway) SDK's WebserviceResponse, which the vendored part of the SDK
// lacks: a gateway answer (its JWT) and the JWT's body with the transaction responses.
package com.renvedex.mobile.core.models.api.response

import com.google.gson.annotations.SerializedName

data class WebserviceResponse(
    val jwt: String,
) {
    data class Body(
        val payload: Payload,
    )

    data class Payload(
        @SerializedName("response") val transactionResponses: List<TransactionResponse>,
    )
}
