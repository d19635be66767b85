// Stand-in for the RenveDex (card gateway) SDK's ResponseErrorCode, which the vendored part of the SDK
// lacks: the gateway's error codes ("0" is success, "70000" a declined card).
package com.renvedex.mobile.core.models.api.response

import com.google.gson.annotations.SerializedName

enum class ResponseErrorCode {
    @SerializedName("0")
    Ok,

    @SerializedName("70000")
    Declined,
}
