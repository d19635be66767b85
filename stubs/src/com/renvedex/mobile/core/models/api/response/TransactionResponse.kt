// Stand-in for the RenveDex (card gateway) SDK's TransactionResponse, which the vendored part of the SDK
// lacks: one transaction response inside a gateway JWT.
package com.renvedex.mobile.core.models.api.response

import com.google.gson.annotations.SerializedName

data class TransactionResponse(
    @SerializedName("errorcode") val errorCode: ResponseErrorCode?,
    @SerializedName("errormessage") val errorMessage: String,
    @SerializedName("transactionreference") val transactionReference: String?,
    @SerializedName("requesttypedescription") val requestTypeDescription: String?,
    @SerializedName("customeroutput") val customerOutput: String?,
)
